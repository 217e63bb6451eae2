/*
 * Holds the network addresses the client talks to: API paths, web pages, a static file and one
 * external payment page, each kept in a public static String field. The class has no methods, so
 * all of its work is field initialization. Four fields are plain literals: AGREEMENT,
 * DEFAULT_SHARE_ICON_URL, CMB_PAY and QUESTIONS. Every other field holds the value that
 * EnvUtil.getTargetUrl returned for a fixed address when the class was initialized. Callers read
 * these fields directly, and the blank lines and headings only group related endpoints.
 */
package com.obnelia.yuerdashi.config;

import com.obnelia.yuerdashi.utils.EnvUtil;

/**
 * The JVM runs the static initializers once, top to bottom, the first time any field that is not a
 * compile-time constant is read. If EnvUtil.getTargetUrl throws for any entry, initialization
 * fails with ExceptionInInitializerError, and every later use of the class throws
 * NoClassDefFoundError.
 */
public class UserInterface {

    /**
     * Because this is a static final field set to a plain literal, it is a compile-time constant.
     * The compiler copies the text into every class that reads it, so those classes must be
     * recompiled to see a change. It is also never passed through getTargetUrl.
     */
    public static final String AGREEMENT = "http://api.parenting.example/files/minicourseuser_pact.html";
    /**
     * Follows the same compile-time constant rule as AGREEMENT. It sits on the resource host, not
     * the API host, and is not routed through getTargetUrl.
     */
    public static final String DEFAULT_SHARE_ICON_URL = "http://resource.parenting.example/images/commons/ic_invite_logo.png";
    /**
     * Points to an external payment page outside the app's own hosts and is left as a literal, not
     * passed to getTargetUrl. PAY_BY_CMB further down is the app's own endpoint and is a separate
     * address.
     */
    public static final String CMB_PAY = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?MB_EUserPay";
    /**
     * From this field on, each value is the single result of an EnvUtil.getTargetUrl call made
     * during class initialization. These fields are not compile-time constants, and each read
     * returns that stored string, not a fresh call per request.
     */
    public static final String GET_HOME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/Home");
    public static final String GET_EXPERT_INFO_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertInfoList");
    /**
     * Its path is written in lower case. It is a different endpoint from GET_EXPERT_DETAIL further
     * down, which requests GetBookExpertDetail, so the two fields cannot stand in for each other.
     */
    public static final String GET_EXPERT_DETAIL2 = EnvUtil.getTargetUrl("http://api.parenting.example/v2/childcareuser/getexpertdetail");
    public static final String GET_EXPERT_EVALUATE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertEvaluateList");
    public static final String GET_ORGANLIST_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrganList");
    public static final String GET_ORGAN_DETAIL = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrganDetail");
    public static final String GET_ORGAN_DETAIL_EXPERTS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrganDetailExperts");
    /**
     * The path asks for the V3 expert filter set, which the field name does not show.
     * GET_IGS_EXPERT_FILTERS further down requests a separate filter endpoint.
     */
    public static final String GET_EXPERT_FILTERS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetV3ExpertFilters");
    public static final String GET_ORGAN_FILTERS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrganFilters");
    public static final String GET_CATEGORY_FILTERS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetCategoryFilters");
    /**
     * Requests GetAllAreas. GET_CITYS, READ_AREA, GET_MAINLAND_CITYS and GET_OVERSEA_CITYS each
     * request their own paths, so choose the field by its path, not by its name.
     */
    public static final String GET_REGION = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetAllAreas");
    public static final String GET_CITYS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetCitys");
    public static final String GET_ORG_COURSE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrganDetailCourses");
    public static final String GET_ORG_COURSE_DETAILS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetCourseDetail");
    /**
     * Despite the GET_ prefix, the path submits a course order. In this class the name prefix does
     * not tell you what an endpoint does, so go by the path.
     */
    public static final String GET_COURSE_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitCourseOrder");
    public static final String GET_AUDITORIUM_HOME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CourseHome");
    public static final String GET_AUDITORIUM_NEW_HOME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/NewCourseHome");
    public static final String GET_EXPERT_SCHEDULE_STATUS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertScheduleStatus");
    public static final String GET_EXPERT_SCHEDULE_TIME_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/ExpertScheduleTimeList");
    /**
     * Its address text is the same as SUBMIT_BOOK_ORDER further down. The two fields come from
     * separate getTargetUrl calls, so editing one string leaves the other unchanged.
     */
    public static final String SUBMIT_APPOINTMENT_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitOrder");
    public static final String COLLECT_EXPERT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CollectExpert");
    public static final String GET_EXPERT_WORKS_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertWorksLsit");
    /**
     * Unlike most paths here, it has no /v2 segment. A refactor that builds every path from one
     * shared versioned prefix would change this address. ORDER_DETAILS has the same shape.
     */
    public static final String STATISTICS = EnvUtil.getTargetUrl("http://api.parenting.example/ChildCareUser/Statistics");
    public static final String GET_EXPERT_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertInfoForPush");
    public static final String GET_MINI_COURSE_HOME_NEW = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/NewMiniCourseHome");
    /**
     * The text passed to getTargetUrl ends in a slash, as does GET_MINI_COURSE's, while most
     * entries do not. If the returned string keeps that ending, anything a caller appends becomes
     * a further path segment.
     */
    public static final String GET_MINI_COURSE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMiniCourseList/");
    public static final String GET_MINI_COURSE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMiniCourse/");
    public static final String RECOMMEND_MINICOURSE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/RecommendMiniCourseList");
    /**
     * The address sits on the web host, not the API host, and ends in an empty id= query
     * parameter. It is therefore a prefix to be completed with an id, not a complete address.
     */
    public static final String COURSE_DETAILS_SHARE = EnvUtil.getTargetUrl("http://www.parenting.example/home/detail?id=");
    public static final String GET_MINI_COURSE_LIVE_RESERVE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/LiveReserve");
    public static final String DIRECT_SEEDING_LIST_CANCEL_SUBSCRIBE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/UnLiveReserve");
    /**
     * Lives under /api/ instead of /v2/ChildCareUser and ends in a slash, in the same way as
     * GET_SHARE_INFO and GET_QRCODE_INFO use /api/ near the end.
     */
    public static final String RECORD_WECOURSE = EnvUtil.getTargetUrl("http://api.parenting.example/api/playrecord/");
    public static final String GET_MINICOURSE_VIDEO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMiniCourseVideoFilePath");
    /**
     * Uses /v2/Payment with a capital P, while the payment-order entries further down use
     * lower-case /v2/payment. The two spellings are kept exactly as written.
     */
    public static final String SEND_ADMIRE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/Payment/GenerateRewardInfo");

    //预约专家
    public static final String GET_AD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetAdvertisement");  //广告图
    public static final String READ_AREA = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/ReadArea");  //城市下的区域
    public static final String GET_HOSPITAL = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetHospitals");  //区域内的医院
    public static final String GET_DISEASE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetDiseases");  //疾病列表
    public static final String GET_DEPARTMENTS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetDepartments");  //科室列表
    public static final String GET_EXPERTS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExperts");  //专家列表
    /**
     * Is a separate endpoint from GET_DISEASE just above. That one lists diseases, while this path
     * looks up experts for a disease.
     */
    public static final String QUERY_DISEASE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/QueryDiseaseExperts");  //按疾病查专家
    public static final String GET_BOOK_EXPERTS_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetBookExperts");  //可预约医生列表

    //微课
    public static final String GET_WECOURSE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetWeCourseHome");  //微课首页(专家与课程)
    public static final String COURSE_NEW = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetNewCourses");  //最新微课
    public static final String COURSE_POPULAR = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetPopularCourses");  //最热微课

    /**
     * Despite the field name, the path requests GetLivesList, and GET_MY_LIVES further down is a
     * different, per-user path.
     */
    public static final String GET_COURSE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetLivesList");
    /**
     * Course collections map to the package endpoints: GetPackageList for the list and
     * GetPackageDetail for one entry.
     */
    public static final String GET_COURSE_COLLECTION_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetPackageList");
    public static final String GET_COURSE_COLLECTION_DETAILS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetPackageDetail");

    /**
     * The fourth plain literal, so it is a compile-time constant and is not passed through
     * getTargetUrl, unlike TOPIC_DETAILS just below on the same web host. It carries a fixed
     * from=8 query parameter.
     */
    public static final String QUESTIONS = "http://www.parenting.example/help/questions/?from=8";
    /**
     * Both topic fields are prefixes that end in id=. TOPIC_DETAILS also carries from=8, the same
     * value QUESTIONS uses, while TOPIC_DETAILS_SHARE leaves it out.
     */
    public static final String TOPIC_DETAILS = EnvUtil.getTargetUrl("http://www.parenting.example/article.html?from=8&id=");
    public static final String TOPIC_DETAILS_SHARE = EnvUtil.getTargetUrl("http://www.parenting.example/article.html?id=");
    public static final String TOPIC_LIST_MAIN = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/TopicList");

    public static final String LIST_COUPON = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/ListCoupon");

    /**
     * Is a web registration page, not an API call, yet it is still routed through getTargetUrl,
     * unlike the literal page addresses at the top.
     */
    public static final String WAP_REGISTER = EnvUtil.getTargetUrl("http://www.parenting.example/Invitepatients/userreg.html");
    public static final String GET_CUSTOMER_SERVICE_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetServiceInfo");
    //user
    public static final String LOGIN = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/login"); //普通帐号登录
    //登录授权
    public static final String LOGIN_AUTHORIZATION = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/sign/");
    //绑定手机
    public static final String SIGN_BINDING_PHONE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/signbindingphone/");
    //注册
    public static final String REGISTET = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/register");
    //第三方注册的用户绑定手机
    public static final String BINDING_PHONE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/bindingphone/");
    //更换绑定手机
    public static final String UPDATE_PHONE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/updatebindphone");
    //验证手机号、发送验证码
    public static final String VALIDATE_PHONE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/verifymobile");
    //发送验证码
    public static final String SMS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/sms");

    //刷新token
    public static final String REFRESH_TOKEN = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/refreshtoken");

    //忘记密码
    public static final String RESETPWD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/resetpassword");

    //修改密码
    public static final String RETPASSWORD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/updatepassword");

    //获取用户信息
    public static final String GET_USER_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/getUserInfo");

    /**
     * Ends in a slash, as do the sign, signbindingphone and bindingphone auth paths above it.
     */
    public static final String SET_NICK_NAME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/updateusername/");

    /**
     * Despite the name, the path sits under ChildCareUser, not under auth with the other account
     * fields, and requests Headportrait.
     */
    public static final String UPLOAD_PICTURE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/Headportrait");

    public static final String SEND_FEEDBACK = EnvUtil.getTargetUrl("http://api.parenting.example/v2/help/feedback");

    public static final String HELP_CONTENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/help/content");

    /**
     * Uses Help with a capital H, while SEND_FEEDBACK and HELP_CONTENT use lower-case help. Each
     * path is kept exactly as written.
     */
    public static final String GET_APP_VERSION_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/Help/getNewestApp");

    public static final String UPDATA_BREED_STAGE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/UpdateBreedStage");//修改宝宝阶段

    public static final String ACCOUNT_BIND_SNS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/bindthirdparty");//账号绑定第三方
    public static final String MY_TAGS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMyLabels");//我的标签
    public static final String ADD_TAGS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SaveMyLabels");//保存我的标签
    public static final String SETTING_TAGS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetAllLabels");//全部可选标签

    public static final String GET_GRAPHIC_CODE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/getverifycode");//获取图形验证码

    public static final String VALIDATE_GRAPHIC_CODE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/smsByCodes");//验证图形验证码(登录)

    public static final String MY_COLLECTION_VIDEO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMyFavoriteVideos");//我的收藏-视频
    public static final String DEL_COLLECTION_VIDEO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeteleCollection");//删除我的收藏-视频

    public static final String MY_COLLECTION_EXPERTS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMyFavoriteExperts");//我的收藏-专家
    public static final String DEL_COLLECTION_EXPERTS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeteleMycollectionExperts");//删除我的收藏-专家

    public static final String GET_PLAY_RECORD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/PlayedRecord");//播放记录
    public static final String DEL_VIDEO_RECORD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DetelePlayingRecord");//删除播放记录
    public static final String VIDEO_RECORD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetVideoRecord");//视频观看记录

    /**
     * Requests GetOrdertList, which is not the GetOrderList path held by GET_ORDER_LIST further
     * down. The two fields address different endpoints.
     */
    public static final String ALL_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrdertList");//获取全部订单
    public static final String SUBMIT_ORDER_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetSubmitOrderInfo");//确认订单
    public static final String DEL_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeleteOrderInfo");//删除全部订单
    /**
     * Like STATISTICS, it has no /v2 segment. ORDER_DETAILS_NEW and GET_ORDER_DETAILS each request
     * other order-detail paths, so the three are not interchangeable.
     */
    public static final String ORDER_DETAILS = EnvUtil.getTargetUrl("http://api.parenting.example/ChildCareUser/GetOrderInfo");//订单详情
    public static final String ORDER_DETAILS_NEW = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrderDetail");//订单详情(候诊)
    public static final String ORDER_CALL_EXPERT_OPEN_SERVICE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CallExpertOpenService");//约见专家，开启服务
    public static final String ORDER_INVITE_EXPERT_OPEN_SERVICE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/InviteExpertOpenService");//预约专家，开启服务
    public static final String ORDER_GET_ORDER_VISIT_RECORD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrderVisitRecord");//查看问诊记录
    public static final String ORDER_REFUND = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/RefundOrder");//退款
    public static final String REPLACE_EXPERT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/ReplaceExpert");//更换专家
    public static final String GET_EXPERT_INFO_FOR_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertInfoForOrder");//获取专家预约信息
    public static final String GET_NETEASE_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/getneteaseinfo");//获取网易云通信信息
    public static final String GET_OTHER_NETEASE_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/auth/getotherneteaseinfo");//第三方获取网易云通信信息
    public static final String MODIFY_ORDER_TIME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/ReSelectTime");//客服修改订单时间
    public static final String COMFIRM_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/ComfirmOrder");//确认修改时间
    public static final String CALL_AND_BOOK_TIME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CallAndBookTime");//约与预约时间
    public static final String ACCID_NOT_THE_SAME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/AccIDNotTheSame");//获accid
    public static final String SUBMIT_TALENT_ANSWER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitTalentAnswer");//提交有才测试答案

    public static final String SYSTEM_MSG = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetSystemMessage");//初始化我的消息(系统消息)
    public static final String SYSTEM_MSG_DETAILS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetSystemMessageDetail");//查看我的消息详情(系统消息)
    public static final String DEL_SYSTEM_MSG = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeleteSystemMessage");//删除我的消息(系统消息)
    /**
     * MY_COMMMENT requests CetMyComments, and GET_MESSAGE_OF_COMMENT_LIST further down requests
     * MyComments. These are two paths, each tied to its own field.
     */
    public static final String MY_COMMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CetMyComments");//我的评论
    /**
     * Requests DeleteMyComments, while DEL_COMMENT_MSG in the message-centre group requests
     * DeleteComment.
     */
    public static final String DEL_COMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeleteMyComments");//删除评论

    public static final String SUBMIT_VALUATION = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/Submitvaluation");//提交测评
    public static final String NEW_SUBMIT_COMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitTeamComment");//提交团队评论
    public static final String NEW_GET_COMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetStartComment");//获取团队评论

    /**
     * Counts unread team messages. GET_UNREAD_COUNT in the message-centre group requests a
     * separate UnReadCount path.
     */
    public static final String NEW_MSG = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/MessageNotReadNum");//团队新消息数（环信）

    public static final String GET_ALL_COMMENT_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetLessonCommentList");//查看全部评论
    public static final String SEND_COMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitComment");//发送评论
    public static final String REPORT_COMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SendReportComment");//评论举报
    public static final String PRAISE_COMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CommentZan");//评论点赞
    public static final String SEND_REPLY = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/ReplyComment");//回复评论

    public static final String GET_EXPERT_IMPRESSIONS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertImpressions");//获取专家印象
    /**
     * The MC comment fields form their own set, separate from the lesson-comment fields just
     * above. Each has its own list, floor, detail and submit path.
     */
    public static final String GET_MC_COMMENT_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMCCommentList");//获取小课评论列表
    public static final String GET_MC_COMMENT_FLOOR = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMCCommentFloor");//获取小课楼层评论列表
    public static final String GET_COMMENT_DETAIL = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetCommentDetail");//评论详情(含楼层回复)
    public static final String SUBMIT_MC_COMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitMCComment");//提交评论

    /**
     * The four payment-order entries under /v2/payment (this one, PAY_BY_WECHAT, PAY_BY_CMB and
     * PAY_BY_CARD_PAYMENT) end in a slash. GET_ORDER_PAY_STATUS has no trailing slash and sits
     * under ChildCareUser.
     */
    public static final String PAY_BY_ALI = EnvUtil.getTargetUrl("http://api.parenting.example/v2/payment/generatealipayorderinfo/");//支付宝支付
    public static final String PAY_BY_WECHAT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/payment/generatewechatorderinfo/");//微信支付
    /**
     * This is the app's own order-info endpoint. CMB_PAY near the top is the external gateway
     * page, a separate address that is not passed through getTargetUrl.
     */
    public static final String PAY_BY_CMB = EnvUtil.getTargetUrl("http://api.parenting.example/v2/payment/GenerateCMBChinaOrderInfo/");//招商银行支付
    public static final String GET_ORDER_PAY_STATUS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrderStatus");//获取订单支付状态
    public static final String PAY_BY_CARD_PAYMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/payment/OrganCardPayment/");//时间卡支付

    /**
     * SEARCH and SEARCH_LIST share the same note but request different paths, search and
     * searchlist. All five search paths use lower-case childcareuser.
     */
    public static final String SEARCH = EnvUtil.getTargetUrl("http://api.parenting.example/v2/childcareuser/search");//  搜索
    public static final String SEARCH_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/childcareuser/searchlist");   //搜索
    public static final String LIST_SEARCH_PROMPT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/childcareuser/searchprompt");   //搜索页提示(热门搜索、专家、医院)
    public static final String LIST_SEARCH_EXPERT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/childcareuser/searchexpertlist");   //搜索专家列表
    public static final String LIST_SEARCH_VIDEO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/childcareuser/searchvideolist");   //搜索视频列表

    /**
     * Babies have separate list, add, delete and edit paths. Family members further down instead
     * use one SaveFamilyMember path for both adding and changing.
     */
    public static final String BABY_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetBabyList");  //儿童列表
    public static final String ADD_BABY = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/AddBaby");  //添加宝宝
    public static final String DELETE_BABY = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeleteBaby");  //删除儿童
    public static final String EDIT_BABY = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/EditBaby");  //编辑宝宝

    public static final String MASTER_FIND = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/FindMaster");  //大牛列表

    public static final String MASTER_DEPARTMENTS_TAG_DATAIL = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DepartmentsTagDetail");  //大牛列表详情

    public static final String MASTER_MORE_ARTICLE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/childcareuser/MoreExpertArticleList");  // 大牛说---更多
    public static final String MASTER_MORE_SMALL_CLASS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/MoreSmallClassList");  // 免抵家宝-更多


    public static final String MY_RESERVED_CARD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/MyCardList");  //我的时间卡
    /**
     * Is a static HTML file on the resource host. Unlike AGREEMENT, it is routed through
     * getTargetUrl, so it is set at class initialization and is not a compile-time constant.
     */
    public static final String REGULATION = EnvUtil.getTargetUrl("http://resource.parenting.example/files/yuerdashi/cardrules.html");  //卡规则
    public static final String VALIDATE_CARD_NUM = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CardVerification");  //验证时间卡卡号
    public static final String ADD_CARD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/AddCard");  //添加卡
    public static final String CARD_DETAIL = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CardDeatail");  //卡包详情

    /**
     * This group has no notes, so the paths are the only guide: whether an expert has a service
     * address, an invitation to open service, and an address list.
     */
    public static final String IS_HAS_ADDRESS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertIsHasServiceAddress");
    public static final String INVITE_EXPERT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/InviteOpenService");
    public static final String GET_ADDRESS_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/AddressList");
    /**
     * Despite the field name, the path requests GetTwExpertInfo and does not mention a QR code.
     * GET_QRCODE_INFO near the end is a different endpoint.
     */
    public static final String EXPERT_QR = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTwExpertInfo");

    /**
     * The fields in this group carry an IGS prefix, while their paths say Talent. Search by path
     * when tracing a request to its field.
     */
    public static final String GET_IGS_HOME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/TalentHome");  //有才新首页
    public static final String GET_IGS_SERVICE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentServiceList");  //有才-自评列表
    public static final String GET_IGS_PROJECT_DETAIL = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentProjectDetail");  //有才-自评项详情
    public static final String SEARCH_IGS_EXPERT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/childcareuser/SearchTalentExpert");  //搜索有才专家
    public static final String GET_IGS_EXPERT_FILTERS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentExpertFilters");  //有才专家筛选器
    public static final String GET_IGS_EXPERT_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentExpertList");  //有才专家列表
    /**
     * Is built from the same path text as GET_IGS_EXPERT_LIST, though the notes differ. They are
     * still two fields, each set by its own getTargetUrl call.
     */
    public static final String GET_IGS_EXPERT_LIST2 = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentExpertList");  // 测评列表
    public static final String GET_IGS_EXPERT_DETAILS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentExpertDetail");  //有才-专家详情
    public static final String GET_IGS_EXPERT_COMMENT_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentCommentList");  //专家评论列表
    public static final String GET_IGS_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitTalentOrder");  //提交有才订单
    public static final String GET_IGS_REPORT_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentReport");  //有才报告生成
    public static final String IGS_REPORT_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTalentList");  //获取有才报告列表
    /**
     * Mainland and overseas cities each have their own path, separate from GET_CITYS near the top.
     */
    public static final String GET_MAINLAND_CITYS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMainLandCitys");//获取大陆城市
    public static final String GET_OVERSEA_CITYS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOverseaCitys");//获取海外城市
    public static final String GET_IS_HAS_TALENT_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetIsHasTalentOrder");
    /**
     * Requests GetShareInfoForHome under ChildCareUser. GET_SHARE_INFO near the end uses a
     * different /api/getShareInfo path.
     */
    public static final String GET_IGS_SHARE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetShareInfoForHome");

    public static final String GET_COURSE_ORDER_DETAILS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetCourseOrderDetail");
    /**
     * Despite the field name, the path requests RefundRule. CHILD_VIP_REFUND_RULE is a separate
     * rule endpoint for the child VIP order.
     */
    public static final String REPLACE_RULE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/RefundRule");

    /**
     * GET_MY_COUSES requests GetMyCourses, while GET_MY_COURSE in the message-centre group
     * requests GetMyLearnPlans. The names are close, but the endpoints differ.
     */
    public static final String GET_MY_COUSES = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMyCourses");
    public static final String GET_MY_LIVES = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMyLives");

    public static final String GET_ORDER_PAYMENT_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrderPaymentInfo");//获取订单支付信息
    public static final String SUBMIT_CHILD_VIP_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitChildVipOrder");     //提交儿童会员订单
    public static final String GET_CHILD_VIP_PAY_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetChildVipOrderPaymentInfo");      //获取儿童会员支付信息
    public static final String GET_CHILD_VIP_ORDER_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetChildVipOrderInfo");      //儿童会员订单详情
    public static final String CHILD_VIP_REFUND_RULE = EnvUtil.getTargetUrl("http://api.parenting.example/v2//ChildCareUser/ChildVipRefundRule");     //儿童会员退款规则

    //TODO 管理收货地址，新增收货地址
    public static final String GET_SHIPPING_ADDRESS_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetShippingAddressList");  //收货地址列表
    /**
     * The shipping-address endpoints are separate from GET_ADDRESS_LIST and
     * GET_EXPERT_ADDRESS_LIST. Note that UPDATE_SHIPPING_ADDRESS maps to EditShippingAddress.
     */
    public static final String ADD_SHIPPING_ADDRESS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/AddShippingAddress");   //添加收货地址
    public static final String UPDATE_SHIPPING_ADDRESS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/EditShippingAddress");   //编辑收货地址
    public static final String DELETE_SHIPPING_ADDRESS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeleteShippingAddress");  //删除收货地址

    //TODO 我的家庭
    public static final String GET_MEMBER_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetFamilyMemberList");      //家庭成员列表
    /**
     * A single path, SaveFamilyMember, serves both creating and changing a member. There is no
     * separate update address for the caller to choose.
     */
    public static final String SAVE_OR_UPDATE_MEMBER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SaveFamilyMember");    //新增修改家庭成员
    public static final String DELETE_MEMBER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeleteFamilyMember");      //删除家庭成员

    //TODO 专家直约
    public static final String GET_EXPERT_ADDRESS_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetScheduleAddressList");  //直约专家ID获取地址列表
    /**
     * Requests GetScheduleStatus, which is a different path from GET_EXPERT_SCHEDULE_STATUS near
     * the top (GetExpertScheduleStatus). The same split applies to GET_EXPERT_SCHEDULING_TIME and
     * GET_EXPERT_SCHEDULE_TIME_LIST.
     */
    public static final String GET_EXPERT_SCHEDULING = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetScheduleStatus");     //获取专家排班状态
    public static final String GET_EXPERT_SCHEDULING_TIME = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetScheduleTimeList");  //直约条件下获取排班时间列表
    public static final String GET_EXPERT_BOOK_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetAppointmentInfo");     //预约确认
    public static final String GET_EXPERT_DETAIL = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetBookExpertDetail");  //预约专家详情
    public static final String GET_EXPERT_SCHEDULING_SUMMARY = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetExpertSchedulingSummary");  //专家各服务地点的排班概况
    public static final String GET_SCHEDULING_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetSchedulingList");  //某服务地点某天的排班时间列表
    /**
     * Holds the same address text as SUBMIT_APPOINTMENT_ORDER, set by its own getTargetUrl call.
     */
    public static final String SUBMIT_BOOK_ORDER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SubmitOrder");    //提交订单

    //TODO 订单
    public static final String GET_ORDER_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetOrderList");   //订单列表
    /**
     * The order payment and order detail fields in this group use the Trade paths
     * (GetTradeDetailForPay and GetTradeDetail). These are separate from GET_ORDER_PAYMENT_INFO,
     * ORDER_DETAILS and ORDER_DETAILS_NEW.
     */
    public static final String GET_ORDER_PAY = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTradeDetailForPay");   //订单支付
    public static final String GET_ORDER_DETAILS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTradeDetail");   //订单详情


    //TODO 消息中心
    public static final String GET_MESSAGE_CENTER_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMessageCenter");  //消息中心消息列表
    /**
     * Requests SystemMessageList, which is a separate endpoint from SYSTEM_MSG (GetSystemMessage)
     * in the earlier messages group.
     */
    public static final String GET_SYSTEM_MESSAGE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SystemMessageList");   //系统消息列表
    public static final String GET_ORDER_MESSAGE_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/OrderMessageList");    //订单消息列表
    public static final String GET_MESSAGE_OF_COMMENT_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/MyComments");     //评论列表
    public static final String GET_MY_COURSE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetMyLearnPlans");   //拉取我的课程(订单课程)
    public static final String SET_MSG_ALL_READ = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SetMessageToReaded");  //设置消息为已读
    public static final String DEL_COMMENT_MSG = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DeleteComment");   //删除评论消息
    public static final String GET_UNREAD_COUNT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/UnReadCount");   //消息中心未读数量
    public static final String SEND_CHAT_MESSAGE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/SendTeamMessage");   //团队聊天消息发送
    /**
     * Pairs with SEND_CHAT_MESSAGE. Both use the team-message paths (SendTeamMessage to send,
     * GetTeamMessage to fetch).
     */
    public static final String GET_HTTP_CHAT_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTeamMessage");  //补充获取团队聊天记录

    /**
     * This is the first field declared without final, so any code that can reach it may assign a
     * new string at run time, and later reads then see that string instead of the initialized one.
     * The share, QR-code and Tmr entries declared without final below follow the same rule.
     */
    public static String GET_USER_COMMENT = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/CommentDetail");
    /**
     * Uses an /api/ path like RECORD_WECOURSE, not the /v2/ChildCareUser prefix, and it is not
     * final.
     */
    public static String GET_SHARE_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/api/getShareInfo");
    public static String GET_QRCODE_INFO = EnvUtil.getTargetUrl("http://api.parenting.example/api/getQRCodeInfo");

    //TODO 家庭医生-独立首页
    public static String ADD_TM_MEMBER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/AddTmrMember");  //添加成员
    /**
     * Like ADD_TM_MEMBER above it, this field and GET_TM_DATA are not final and can be reassigned.
     */
    public static String DEL_TM_MEMBER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/DelTmrMember");  //删除成员
    public static String GET_TM_DATA = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/TmrHome");   //家医首页

    /**
     * These two record paths are written getTmRecord and saveTmRecord, while the member and home
     * paths around them use Tmr. Both fields are assignable.
     */
    public static String GET_TM_RECORD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/getTmRecord");  //根据条件(PC端只能看)
    public static String SAVE_TM_RECORD = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/saveTmRecord");
    /**
     * Is final again, sitting between fields that are not, so it cannot be reassigned even though
     * its neighbours can.
     */
    public static final String GET_PERSON_DATA = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetPersonData");

    /**
     * Is not final and requests AddTmrDegree. GET_TM_LIST and SET_TMR_NOTICE after it are final.
     */
    public static String ADD_TM_RECORDS = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/AddTmrDegree");  // 新的数据上传
    public static final String GET_TM_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetTmrList");    //获取列表
    public static final String SET_TMR_NOTICE = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/setTmrNotic");    //设置提醒

    /**
     * Is final. Its path, TmrIdentityAuth, sits with the other Tmr endpoints under ChildCareUser.
     */
    public static final String AUTH_TMR_MEMBER = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/TmrIdentityAuth");

    //获取专家列表
    public static final String GET_EXPERT_LIST = EnvUtil.getTargetUrl("http://api.parenting.example/v2/ChildCareUser/GetV3Experts");


}
