/*
 * Holds one expert's profile as a serializable data object: identity and display text,
 * consultation channels with their open flags and prices, counts, and lists of works, evaluations,
 * articles, addresses, comments and service projects. Each method only reads or assigns one field,
 * so nothing is validated, derived or kept in step with another field. Open flags mix int 1/0
 * fields with booleans, and count fields are kept apart from the lists they count. With no
 * serialVersionUID declared, the JVM derives one from the class shape, so adding or removing a
 * member stops copies serialized before the change from reading back.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;
import java.util.List;

/**
 * 专家model模型
 */
public class Expert implements Serializable {

    /**
     * All three flags are plain ints that default to 0, so a new Expert reads as not opened on
     * every channel until a setter assigns 1. No setter rejects other values.
     */
    private int phoneStatus, meetStatus, wechatStatus; //1是开通，0是未开通

    /**
     * Defaults to 0, which is neither listed value, until setAreaType runs. The getter returns
     * whatever int was stored.
     */
    private int areaType; //1：身边        2:指定医院

    /**
     * Null until setCommentList is called. getCommentList returns this same reference, not a copy,
     * so callers must check for null, and any change they make to the list shows up here.
     */
    private List<Comment> commentList;

    /**
     * 作者名称
     */
    private String expertName;

    /**
     * 作者头像图片链接
     */
    private String icon;

    /**
     * 评分
     */
    private double score;

    /**
     * 科室
     */
    private String department;

    /**
     * 职位
     */
    private String position;

    /**
     * 作者工作年限
     */
    private int workTime;

    /**
     * 被咨询总数
     */
    private int consulted;

    /**
     * 所在医院
     */
    private String hospital;

    /**
     * 作者介绍
     */
    private String expertIntroduce;

    /**
     * 1痣斑青春痘，2色斑黄褐斑，3皱纹，4抗衰老，5自体脂肪，6肤色不均，7美白祛斑，8毛孔粗大，9妇科，10敏感性肌肤
     * 11干燥缺水，12镭射光子，13水光针，14干细胞，15除狐臭，16除水桶腰，17修脸瘦脸，18细胞再生，19细胞导入
     * 20水润美肤，21整形美容，22失眠不安，23体重管理，24其他，25皮肤管理，26全脸护理，27面部补水，28面部滋养
     * 29面部美白，30面部祛粉刺，31身体管理，32手足护理,
     */
    private List<String> activitys;

    /**
     * goodAt and goodAtList are separate fields, and setting one leaves the other unchanged. Code
     * that shows specialties must fill whichever field it reads.
     */
    private String goodAt;

    /**
     * 1为免费专家，0是收费专家
     */
    private int isInvite;

    /**
     * 0为收费专家，1为免费专家
     */
    private boolean isExpert;

    /**
     * 钻石图片
     */
    private String bigIcon;

    /**
     * 1为不可接单，0是可接单
     */
    private boolean isRest;

    /**
     * A single address string, independent of addresseList; neither setter updates the other.
     */
    private String address;

    /**
     * Defaults to false; only setOnLine changes it.
     */
    private boolean onLine;

    private List<String> goodAtList;

    /**
     * 活动标签
     */
    private String activityTag;

    /**
     * 是否营养专家
     */
    private boolean isNutritionExpert;

    /**
     * 预约状态
     */
    private int bespeakStatus;

    /**
     * 预约时间
     */
    private String bespeakTime;

    /**
     * 缺省智能排序查询和医院查询没有简介，搜索查询有简介
     */
    private String introduction;

    /**
     * 推荐查询的简介
     */
    private String intro;

    /**
     * Kept as text rather than a number, so any sorting or comparing by distance needs parsing
     * elsewhere. This class does no conversion.
     */
    private String distance;
    /**
     * 是否被收藏
     * true表示被收藏了，false表示没被收藏
     */
    private boolean isCollected;

    /**
     * 面部诊断开通状况，为0表示不开通，1表示开通
     */
    private int faceConsult;
    /**
     * 面部诊断费用
     */
    private double faceConsultCost;

    /**
     * 图文咨询费用
     */
    private double picConsultCost;

    /**
     * 电话咨询费用
     */
    private double phoneConsultCost;

    /**
     * 视频咨询费用
     */
    private double videoConsultCost;

    /**
     * Null until set; the value is not checked here.
     */
    private String expertH5Url;
    /**
     * 专家主页我的作品
     */
    private List<Video> expertWorks;

    /**
     * The evaluation items and userEvaluateNum are stored separately, and the count is not taken
     * from the list size. For example, after setUserEvaluate with 3 items, getUserEvaluateNum
     * still returns 0 until setUserEvaluateNum is called.
     */
    private List<UserEvaluate> userEvaluate;

    /**
     * 专家主页面推荐文章
     */
    private List<Article> articles;

    /**
     * 作品个数
     */
    private int expertWorksNum;

    /**
     * Same pattern as expertWorksNum: an int that defaults to 0 and is unaffected by its matching
     * list.
     */
    private int userEvaluateNum;

    /**
     * Independent of the size of articles; set it explicitly whenever the article list changes.
     */
    private int articleNum;

    /**
     * 图文咨询开通状态，1为开通，0为不开通
     */
    private int picConsult;

    /**
     * 电话咨询开通状态，1为开通，0为不开通
     */
    private int phoneConsult;

    /**
     * 视频咨询开通状态，1为开通，0为不开通
     */
    private int videoConsult;

    /**
     * 专家地址列表
     */
    private List<Address> addresseList;

    /**
     * 专家名字(通讯录里好友的备注名或者专家名称)
     */
    private String name;

    /**
     * 专家职位
     */
    private String identity;

    /**
     * 个人签名
     */
    private String sign;

    /**
     * Defaults to 0, outside the three codes in the trailing comment, until setJobType assigns
     * one.
     */
    private int jobType;// 1-医生,2-护士,3-其他

    /**
     * 系统消息---拿药 好友
     */
    private String phone;

    /**
     * Because Expert is Serializable, serializing an instance also writes every non-null list.
     * IGSProject, like Comment, Video, UserEvaluate, Article and Address, must therefore be
     * serializable, or writing the object fails. igsList and serviceList share an element type but
     * are separate lists, each null until its own setter runs.
     */
    private List<IGSProject> igsList;

    private List<IGSProject> serviceList;

    /**
     * 版权编码
     */
    private int IGSNum;

    /**
     * 版权状态
     */
    private boolean IGSStatus;

    /**
     * 专家主页的订制版权
     *
     * @return
     */
    public List<IGSProject> getIgsList() {
        return igsList;
    }

    public void setIgsList(List<IGSProject> igsList) {
        this.igsList = igsList;
    }

    /**
     * 专家主页的服务项目
     *
     * @return
     */
    public List<IGSProject> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<IGSProject> serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * 专家版权的服务状态
     *
     * @return
     */
    public boolean isIGSStatus() {
        // IGSStatus defaults to false and IGSNum to 0, so an expert read before either setter runs
        // reports no status and code 0.
        return IGSStatus;
    }

    public void setIGSStatus(boolean IGSStatus) {
        this.IGSStatus = IGSStatus;
    }

    /**
     * @return 版权编码
     */
    public int getIGSNum() {
        return IGSNum;
    }

    public void setIGSNum(int IGSNum) {
        this.IGSNum = IGSNum;
    }

    /**
     * expertId is declared further down the class. Java lets a method use a field declared later,
     * so moving that declaration changes nothing here.
     */
    public void setExpertId(int expertId) {
        this.expertId = expertId;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setWorkTime(int workTime) {
        this.workTime = workTime;
    }

    public void setConsulted(int consulted) {
        this.consulted = consulted;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setExpertIntroduce(String expertIntroduce) {
        this.expertIntroduce = expertIntroduce;
    }

    public void setActivitys(List<String> activitys) {
        this.activitys = activitys;
    }

    public int getExpertId() {

        return expertId;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getIcon() {
        return icon;
    }

    public double getScore() {
        return score;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }

    public int getWorkTime() {
        return workTime;
    }

    public int getConsulted() {
        return consulted;
    }

    public String getHospital() {
        return hospital;
    }

    public String getExpertIntroduce() {
        return expertIntroduce;
    }

    public List<String> getActivitys() {
        return activitys;
    }

    public List<Address> getAddresseList() {
        return addresseList;
    }

    public void setAddresseList(List<Address> addresseList) {
        this.addresseList = addresseList;
    }

    /**
     * @Fields expertId : 作者id
     */
    private int expertId;

    public List<String> getGoodAtList() {
        return goodAtList;
    }

    public void setGoodAtList(List<String> goodAtList) {
        this.goodAtList = goodAtList;
    }

    /**
     * The picture, phone and video consult flags are ints (1 open, 0 not, per their field
     * comments). They are not tied to the matching cost fields, so a price can be set while its
     * flag is 0.
     */
    public int getPicConsult() {
        return picConsult;
    }

    public void setPicConsult(int picConsult) {
        this.picConsult = picConsult;
    }

    public int getPhoneConsult() {
        return phoneConsult;
    }

    public void setPhoneConsult(int phoneConsult) {
        this.phoneConsult = phoneConsult;
    }

    public int getVideoConsult() {
        return videoConsult;
    }

    public void setVideoConsult(int videoConsult) {
        this.videoConsult = videoConsult;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public boolean isCollected() {
        return isCollected;
    }

    /**
     * The getter is isCollected but the setter is setIsCollected. Under JavaBeans naming the
     * getter maps to a property collected and the setter to isCollected, so tools that pair
     * accessors by property name see two different properties.
     */
    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public String getExpertH5Url() {
        return expertH5Url;
    }

    public void setExpertH5Url(String expertH5Url) {
        this.expertH5Url = expertH5Url;
    }

    /**
     * faceConsult is the open flag and faceConsultCost the price; they are stored independently of
     * each other.
     */
    public int getFaceConsult() {
        return faceConsult;
    }

    public void setFaceConsult(int faceConsult) {
        this.faceConsult = faceConsult;
    }

    public double getFaceConsultCost() {
        return faceConsultCost;
    }

    public void setFaceConsultCost(double faceConsultCost) {
        this.faceConsultCost = faceConsultCost;
    }

    public double getPicConsultCost() {
        return picConsultCost;
    }

    public void setPicConsultCost(double picConsultCost) {
        this.picConsultCost = picConsultCost;
    }

    public double getPhoneConsultCost() {
        return phoneConsultCost;
    }

    public void setPhoneConsultCost(double phoneConsultCost) {
        this.phoneConsultCost = phoneConsultCost;
    }

    public double getVideoConsultCost() {
        return videoConsultCost;
    }

    public void setVideoConsultCost(double videoConsultCost) {
        this.videoConsultCost = videoConsultCost;
    }

    public List<Video> getExpertWorks() {
        return expertWorks;
    }

    public void setExpertWorks(List<Video> expertWorks) {
        this.expertWorks = expertWorks;
    }

    public List<UserEvaluate> getUserEvaluate() {
        return userEvaluate;
    }

    public void setUserEvaluate(List<UserEvaluate> userEvaluate) {
        this.userEvaluate = userEvaluate;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public int getExpertWorksNum() {
        return expertWorksNum;
    }

    public void setExpertWorksNum(int expertWorksNum) {
        this.expertWorksNum = expertWorksNum;
    }

    public int getUserEvaluateNum() {
        return userEvaluateNum;
    }

    public void setUserEvaluateNum(int userEvaluateNum) {
        this.userEvaluateNum = userEvaluateNum;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public void setArticleNum(int articleNum) {
        this.articleNum = articleNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public boolean isExpert() {
        return isExpert;
    }

    /**
     * Same getter and setter naming split as isCollected and setIsCollected.
     */
    public void setIsExpert(boolean isExpert) {
        this.isExpert = isExpert;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public boolean isRest() {
        return isRest;
    }


    /**
     * Same naming split again: isRest pairs with setIsRest.
     */
    public void setIsRest(boolean isRest) {
        this.isRest = isRest;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    /**
     * Returns the raw int, so callers compare it with 1 or 0 themselves; there is no boolean form
     * of this flag.
     */
    public int getIsInvite() {
        return isInvite;
    }

    public void setIsInvite(int isInvite) {
        this.isInvite = isInvite;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }

    public boolean isNutritionExpert() {
        return isNutritionExpert;
    }

    /**
     * Also follows the isX getter and setIsX setter split.
     */
    public void setIsNutritionExpert(boolean isNutritionExpert) {
        this.isNutritionExpert = isNutritionExpert;
    }

    public int getBespeakStatus() {
        return bespeakStatus;
    }

    public void setBespeakStatus(int bespeakStatus) {
        this.bespeakStatus = bespeakStatus;
    }

    public String getBespeakTime() {
        return bespeakTime;
    }

    public void setBespeakTime(String bespeakTime) {
        this.bespeakTime = bespeakTime;
    }

    /**
     * introduction and intro are independent fields. Reading one never falls back to the other
     * when it is null.
     */
    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public int getMeetStatus() {
        return meetStatus;
    }

    public void setMeetStatus(int meetStatus) {
        this.meetStatus = meetStatus;
    }

    public int getWechatStatus() {
        return wechatStatus;
    }

    public void setWechatStatus(int wechatStatus) {
        this.wechatStatus = wechatStatus;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }


    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }
}
