package com.obnelia.yuerdashi.model2;

import java.util.List;

/**
 * A question of the talent test. From JSON it has index, subject and options; the page also builds
 * its own with id, currPage, title, progressVal and quesList.
 */
public class Question {

    /**
     * index, subject and options are read from the data. id, currPage, title, progressVal and
     * quesList are set by the page, so an instance usually fills only one of the two groups.
     */
    private int index;//题号
    private String subject;//题目
    private List<String> options;//选项
    private int id;//题目id
    private int currPage;//页码
    private String title;//题目
    private int progressVal;//进度
    private List<String> quesList;//选项

    public int getIndex() {
        return index;
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getOptions() {
        return options;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCurrPage() {
        return currPage;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProgressVal() {
        return progressVal;
    }

    public void setProgressVal(int progressVal) {
        this.progressVal = progressVal;
    }

    public List<String> getQuesList() {
        return quesList;
    }

    public void setQuesList(List<String> quesList) {
        this.quesList = quesList;
    }
}
