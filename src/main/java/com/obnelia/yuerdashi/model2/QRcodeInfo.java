package com.obnelia.yuerdashi.model2;

/**
 * What a member QR code holds.
 */
public class QRcodeInfo {

    private String title;//标题
    private String name;//姓名
    /**
     * Only 1 is documented, as male; no other value is given a meaning here.
     */
    private int gender;//1 男
    private String content;//内容
    private int memberId;//成员id

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getContent() {
        return content;
    }

    public int getMemberId() {
        return memberId;
    }
}
