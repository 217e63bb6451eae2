package com.obnelia.yuerdashi.model2;

/**
 * A live lesson; isBook tells whether the user reserved it.
 */
public class Gaam {

    private int liveId;//直播id
    private String title;//标题
    private String image;//封面
    private String liveUrl;//直播地址
    private boolean isBook;//是否已预约

    public int getLiveId() {
        return liveId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public boolean isBook() {
        return isBook;
    }

    /**
     * isBook is the only field that can change after creation.
     */
    public void setIsBook(boolean isBook) {
        this.isBook = isBook;
    }
}
