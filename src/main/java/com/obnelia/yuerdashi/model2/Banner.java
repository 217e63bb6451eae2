package com.obnelia.yuerdashi.model2;

/**
 * A banner of the course pages; type tells what a tap opens.
 */
public class Banner {

    /**
     * An int code read by callers; nothing here checks its range.
     */
    private int type;//类型
    /**
     * The id of what a tap opens. Its meaning depends on type.
     */
    private int multiId;//目标id
    private String title;//标题
    private String url;//链接
    private String image;//图片
    /**
     * Kept apart from the share fields; nothing here clears them when it is false.
     */
    private boolean isEnableShare;//是否可分享
    private String shareIcon;//分享图标
    private String shareTitle;//分享标题
    private String shareContent;//分享内容
    private String shareUrl;//分享链接

    public int getType() {
        return type;
    }

    public int getMultiId() {
        return multiId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public boolean isEnableShare() {
        return isEnableShare;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
