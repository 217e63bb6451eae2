/*
 * Pairs an int booking-type code with a display name and offers two fixed menus of such pairs.
 */
package com.obnelia.yuerdashi.model2;

import java.util.ArrayList;
import java.util.List;

public class BookType {

    private int bookType;
    private String name;

    public BookType(int bookType,String name){
        this.bookType=bookType;
        this.name=name;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    /**
     * Builds a new list on each call with codes 0, 1 and 2: code 0 is labelled all (全部), and the
     * others are phone and in-person readings.
     */
    public static List<BookType> getCNDatas(){
        List<BookType> dataList=new ArrayList<BookType>();
        dataList.add(new BookType(0,"全部"));
        dataList.add(new BookType(1,"电话解读"));
        dataList.add(new BookType(2,"见面解读"));
        return dataList;
    }

    /**
     * Also starts with code 0 for all, then holds only code 3, a WeChat reading; codes 1 and 2 do
     * not appear in this list.
     */
    public static List<BookType> getTWDatas(){
        List<BookType> dataList=new ArrayList<BookType>();
        dataList.add(new BookType(0,"全部"));
        dataList.add(new BookType(3,"微信解读"));
        return dataList;
    }
}
