package com.obnelia.yuerdashi.model2;

import java.util.List;

/**
 * A course package with its courses, as the package details page shows it. The haggle fields are
 * what a "help me cut the price" share carries.
 */
public class CourseCollection {

    private int packageId;//套餐id
    private String packageName;//套餐名称
    private String desc;//简介
    private double price;//套餐价格
    /**
     * The three counts are kept as sent; courseNum is not derived from courseList's size.
     */
    private int watchNum;//观看人数
    private int purchaseNum;//购买人数
    private int courseNum;//课程数
    private String shareIcon;//分享图标
    private String shareUrl;//分享链接
    /**
     * The haggle fields and kanLink serve the price-cut share, while shareIcon and shareUrl serve
     * the plain share.
     */
    private String haggleIcon;//砍价分享图标
    private String haggleTitle;//砍价分享标题
    private String haggleContent;//砍价分享内容
    private String kanLink;//砍价链接
    private boolean isbuy;//是否已购买
    /**
     * Within this class Course names the nested type, which shadows model2.Course even if that one
     * is imported.
     */
    private List<Course> courseList;//套餐内课程

    /**
     * A course of the package.
     */
    public static class Course {

        private int courseId;//课程id
        private String courseListUrl;//课程地址
        private String title;//标题
        private String courseImage;//封面
        private String expertIcon;//专家头像
        private String name;//专家姓名
        private String department;//科室
        /**
         * Each course carries its own price; nothing here ties the package price to the sum of
         * these.
         */
        private double price;//价格

        public int getCourseId() {
            return courseId;
        }

        public String getCourseListUrl() {
            return courseListUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getCourseImage() {
            return courseImage;
        }

        public String getExpertIcon() {
            return expertIcon;
        }

        public String getName() {
            return name;
        }

        public String getDepartment() {
            return department;
        }

        public double getPrice() {
            return price;
        }
    }

    public int getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDesc() {
        return desc;
    }

    public double getPrice() {
        return price;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public int getPurchaseNum() {
        return purchaseNum;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getHaggleIcon() {
        return haggleIcon;
    }

    public String getHaggleTitle() {
        return haggleTitle;
    }

    public String getHaggleContent() {
        return haggleContent;
    }

    public String getKanLink() {
        return kanLink;
    }

    public boolean isbuy() {
        return isbuy;
    }

    public List<Course> getCourseList() {
        return courseList;
    }
}
