/*
 * Holds the app's shared constants: string keys, each followed by its allowed int values, request
 * codes for activity results, cache lifetimes, and status and type codes for orders, services,
 * consultations, courses and messages. There are no methods, and the groups are tied only by
 * matching numbers, such as the SERVICE_TYPE_ fields that alias ORDER_SERVICE_ codes. Cache
 * lifetimes are milliseconds multiplied in int arithmetic before widening to long: 7 days is
 * 7×24×60×60×1000 = 604,800,000, under the int limit, while a span of 25 days or more would
 * overflow before the widening.
 */
package com.obnelia.yuerdashi.config;

public class Constant {

    public static final int HTTP_TXT = 1;
    public static final int HTTP_PIC = 2;

    /**
     * 点击消息是否需要更新
     */
    public static final String ACTION_TYPE = "action_type";
    /**
     * Values for the ACTION_TYPE key are 1 for update, -1 for delete and 0 for unknown, so the
     * sign alone separates delete from update.
     */
    public static final int ACTION_TYPE_UPDATE = 1;
    public static final int ACTION_TYPE_DELETE = -1;
    public static final int ACTION_TYPE_UNKOWN = 0;

    /**
     * TAB缓存失效时间，默认是12小时
     */
    public final static long CACHE_EXPIRES_HALF_DAYS = 12 * 60 * 60 * 1000;

    /**
     * TAB缓存失效时间，默认是7天
     */
    public final static long CACHE_EXPIRES_7DAYS = 7 * 24 * 60 * 60 * 1000;

    /**
     * 检查更新缓存失效时间，默认是3天
     */
    public final static long UPDATE_EXPIRES = 3 * 24 * 60 * 60 * 1000;

    //行业地区
    public final static int CN_AREA_TYPE = 1;
    /**
     * Area types are 1 and 2, with CN_AREA_TYPE above as 1; no area uses 0, so a zero-initialised
     * int matches neither area.
     */
    public final static int TW_AREA_TYPE = 2;

    /**
     * Request codes must stay distinct from one another, or results would go to the wrong handler.
     * Support-library activities accept only the lower 16 bits, so keep values small. The numbers
     * in use are 1–11, 16 and 18–30, so 12–15 and 17 are still free.
     */
    public final static int REQUEST_CODE_CAMERA = 1;
    public final static int REQUEST_CODE_GALLERY = 2;
    public static int REQUEST_CODE_CROP = 3;
    public static int REQUEST_MODIFYBABY_ACTIVITY = 4;
    public static int REQUEST_CODE_VIDEO = 5;
    public static int REQUEST_CODE_SELECT_BABY = 6;
    public static int REQUEST_CODE_VIDEO_PLAY = 7;
    public static final int REQUEST_CODE_COLLECT_EXPERT = 8;
    public static int REQUEST_CODE_BIND_OPEN_PLATFORM = 9;
    /**
     * Codes 21–30 form one block, but 26 and 27 are declared further down with the order
     * constants, so check there before reusing a number in this range.
     */
    public static final int REQUEST_CODE_MEMBER_LIST = 21;
    public static final int REQUEST_CODE_MEMBER_EDIT = 22;
    public static final int REQUEST_CODE_REGION = 23;
    public static final int REQUEST_CODE_COUPON_LIST = 24;
    public static final int REQUEST_CODE_CARD_LIST = 25;
    public static final int REQUEST_CODE_PAY = 28;
    public static final int REQUEST_CODE_CMBPAY = 29;
    public static final int REQUEST_CODE_REFUND = 30;
    /**
     * 预约再次选择时间
     */
    public static final int REQUEST_CODE_AGAIN_SELECT_TIME = 10;
    /**
     * 选择专家服务地址
     */
    public static final int REQUEST_CODE_ADDRESS_LIST = 11;
    public static int REQUEST_CODE_ORDER_CARD = 16;
    /**
     * Order list and details take 26 and 27, which fall inside the 21–30 block declared above.
     */
    public static final int REQUEST_CODE_ORDER_LIST = 26;
    public static final int REQUEST_CODE_ORDER_DETAILS = 27;
    public static int REQUEST_CODE_EXPERT_REGION = 18;
    public static int REQUEST_CODE_ORG_REGION = 19;
    public static int REQUEST_CODE_COLLECT_VIDEO = 20;

    /**
     * 从什么地方登录
     */
    public static final String JUMP_FLAG = "jump_flag";
    /**
     * Values for the JUMP_FLAG key are the distinct numbers 1–4, one for each screen the login is
     * entered from.
     */
    public static final int JUMP_FROM_LOGIN_ACT = 1;
    public static final int JUMP_FROM_MANAGER_ACCOUNT_ACT = 2;
    public static final int JUMP_FROM_ORDER_PAY_ACT = 3;
    public static final int JUMP_FROM_PUSH_ACT = 4;

    /**
     * 请求重试次数
     */
    public static final int RETRY_TIMES = 2;
    /**
     * 请求超时时间
     */
    public static final int TIME_OUT = 6500;

    /**
     * 搜索列表类型
     */
    public static String TYPE_SEARCH_LISTT = "type";
    /**
     * Values for the TYPE_SEARCH_LISTT key, whose string is "type", run from 1 to 6 with one value
     * per searchable kind and no gaps.
     */
    public static int TYPE_SEARCH_LIST_EXPERT = 1;
    public static int TYPE_SEARCH_LIST_VIDEO = 2;
    public static int TYPE_SEARCH_LIST_ORGANIZATION = 3;
    public static int TYPE_SEARCH_LIST_TOPIC = 4;
    public static int TYPE_SEARCH_LIST_COURSE = 5;
    public static int TYPE_SEARCH_LIST_PACKAGE = 6;

    /**
     * 关于协议的类型
     */
    public static final String TYPE_AGREEMENT = "1";
    /**
     * Agreement types are strings, not ints, so compare them with equals; an int 1 or 2 will not
     * match "1" or "2".
     */
    public static final String TYPE_ABOUT = "2";

    /**
     * apk状态类型
     */
    public static final int STATUS_NORMAL = 0; //普通状态
    /**
     * Any int other than 0 or 1 matches neither mode.
     */
    public static final int STATUS_EDIT = 1; //编辑状态

    /**
     * 红点状态类型
     */
    public static final int STATUS_OK = 1;

    /**
     * 支付状态类型
     */
    public static final int STATUS_UNPAID = 1;

    /**
     * 是否绑定
     */

    public static final int STATUS_BIND = 1;
    /**
     * STATUS_OK, STATUS_UNPAID and STATUS_BIND all equal 1, so a raw value can't show which group
     * it came from; compare it only against the constant of the field being read.
     */
    public static final int STATUS_UNBIND = 0;


    //妊娠阶段
    public static final int STAGE_UNCHOICE = 0;//未选择
    /**
     * Stages run from 0 to 3 in order of progression, and STAGE_UNCHOICE (0) equals a
     * zero-initialised int field, so an unset stage reads as unchosen.
     */
    public static final int STAGE_PREPARE = 1;//备孕
    public static final int STAGE_PREGNANT = 2;//怀孕
    public static final int STAGE_CHILD = 3;//出生

    /**
     * 性别
     */
    public static final int SEX_UNKNOW = 0;
    /**
     * Unknown is 0, so a zero-initialised sex field reads as unknown rather than as a boy.
     */
    public static final int SEX_BOY = 1;
    public static final int SEX_GRIL = 2;

    /**
     * ##       问答状态类型
     * 3 已回复
     * 2 待回复
     * 1 待支付
     * 4 待确认
     */
    public static final int iGS_STATUS_UNPAID = 1;//待支付
    /**
     * Question statuses run from 1 to 9 with no gaps; the list above covers only 1–4, and 5–9
     * extend it.
     */
    public static final int iGS_STATUS_UNCONSULT = 2;//待回复
    public static final int iGS_STATUS_REPORT = 3;//已回复
    public static final int iGS_STATUS_UNCONFIRM = 4;/*待确认*/
    public static final int iGS_STATUS_UNCONFIRM_USER = 5;/*待用户确认*/
    public static final int iGS_STATUS_UNCONFIRM_ADMIN = 6;/*待管理员确认*/
    public static final int iGS_STATUS_COMMENTED = 7;/* (评论)首次评论状态改变 */
    public static final int iGS_STATUS_COMMENTEDED = 8;//评论了
    public static final int iGS_STATUS_APPLY_REFUDD = 9;//申请退款
    /**
     * 订单服务类型
     */
    public static final int ORDER_SERVICE_MEET = 1;         // 预约见面
    public static final int ORDER_SERVICE_IM = 3;         // 图文咨询
    public static final int ORDER_SERVICE_PHONE = 4;         // 电话咨询
    public static final int ORDER_SERVICE_VIDEO = 5;         // 视频咨询
    public static final int ORDER_SERVICE_IGS_MEET = 6;         // 见面解读
    public static final int ORDER_SERVICE_IGS_PHONE = 7;         // 电话解读
    public static final int ORDER_SERVICE_IGS_WEIXIN = 8;         // 微信解读
    public static final int ORDER_SERVICE_IGS_FREE = 9;         // 免费体验


    /**
     * VIP is 12, so order service codes skip 2, 10 and 11.
     */
    public static final int ORDER_SERVICE_VIP = 12;         // 专家全权陪护

    /**
     * 服务 Tab 类型
     */
    public static final int SERVICE_TYPE_UNKOWN = -1;
    /**
     * Each tab type from MEET to VIP aliases the matching ORDER_SERVICE_ code, so tab and order
     * values compare equal and change together; video (5) has no tab alias.
     */
    public static final int SERVICE_TYPE_MEET = ORDER_SERVICE_MEET;         // 预约见面
    public static final int SERVICE_TYPE_IM = ORDER_SERVICE_IM;         // 图文咨询
    public static final int SERVICE_TYPE_PHONE = ORDER_SERVICE_PHONE;         // 电话咨询
    public static final int SERVICE_TYPE_IGS_MEET = ORDER_SERVICE_IGS_MEET;         // 见面解读
    public static final int SERVICE_TYPE_IGS_PHONE = ORDER_SERVICE_IGS_PHONE;         // 电话解读
    public static final int SERVICE_TYPE_IGS_WECHAT = ORDER_SERVICE_IGS_WEIXIN;         // 微信解读
    public static final int SERVICE_TYPE_IGS_FREE = ORDER_SERVICE_IGS_FREE;         // 免费体验
    public static final int SERVICE_TYPE_VIP = ORDER_SERVICE_VIP;         // 专家全权陪护
    /**
     * Tab-only types 13, 14, 15 and 19 lie past ORDER_SERVICE_VIP (12), so they match no
     * ORDER_SERVICE_ code defined here; -1 marks an unknown tab.
     */
    public static final int SERVICE_TYPE_COURSE = 13;         // 课程表
    public static final int SERVICE_TYPE_AUDITORIUM = 14;
    //月聘
    public static final int SERVICE_TYPE_INSTRUMENT = 15;
    //医院&科室&团队
    public static final int SERVICE_TYPE_TEAM = 19;         // 医院&科室&团队

    /**
     * 服务名字带状态
     */

    /**
     * 见面解读
     */
    public static final int NEW_STATUS_UNPAID = 1;//待支付
    public static final int NEW_STATUS_UNCONSULT = 2;//待面谈
    /**
     * 电话解读,微信解读,免费体验
     */
    public static final int NEW_STATUS_COMMENTED_3 = 3;//待评价(可以点击评价，同时可以跳到详情)
    public static final int NEW_STATUS_COMMENTED_4 = 4;//待评价(不可以点击评价，可以跳到详情)
    public static final int NEW_STATUS_COMMENTEDED = 5;//已评价(可以跳到详情)
    public static final int NEW_STATUS_APPLY_REFUDD = 6;//申请退款(不能点击跳到详情)
    /**
     * Status 7 is unassigned here; 8 and 9 are the same numbers as ORDER_STATUS_CHANGE and
     * ORDER_STATUS_CONSULTING.
     */
    public static final int NEW_STATUS_TRANSFER = 8;//转单中(不能点击跳到详情)
    public static final int NEW_STATUS_CONSULTIMG = 9;//等待咨询(点击跳图文界面)

    /**
     * Refund reasons 61–63 differ from NEW_STATUS_APPLY_REFUDD (6), so a test for 6 will not match
     * them and each must be checked separately.
     */
    public static final int NEW_STATUS_APPLY_REFUDD_SYS = 61;//系统原因申请退款(不能点击跳到详情)
    public static final int NEW_STATUS_APPLY_REFUDD_ADMIN = 62;//客服原因申请退款(不能点击跳到详情)
    public static final int NEW_STATUS_APPLY_REFUDD_USER = 63;//用户原因申请退款(不能点击跳到详情)

    /**
     * ##请求uimg状态,是否进行标题的设置
     * 见面解读:3
     * 电话解读:2
     * 微信解读:2
     * 免费体验:2
     * 转单中:1
     * 已评价:1
     * 申请退款:1
     */
    public static final int TTILE_STATUS_UNPAID = 1;//待支付
    public static final int TTILE_STATUS_UNCONSULT = 2;//待咨询
    public static final int TTILE_STATUS_CONSULTIMG = 3;//等待咨询(点击跳图文界面)
    public static final int TTILE_STATUS_END = 4;//已评价
    /**
     * Title status 5 is unassigned; refund keeps 6, the same value as NEW_STATUS_APPLY_REFUDD.
     */
    public static final int TTILE_STATUS_APPLY_REFUDD = 6;//申请退款(不能点击跳到详情)


    /**
     * 选择图文咨询类型
     */
    public static final int MEET_CONSULT_TYPE = 1;// 预约咨询
    /**
     * Consult types repeat 1, 3 and 4 from ORDER_SERVICE_MEET, ORDER_SERVICE_IM and
     * ORDER_SERVICE_PHONE as literals, not references, so changing one side won't update the
     * other.
     */
    public static final int PIC_CONSULT_TYPE = 3;// 图文咨询
    public static final int PHONE_CONSULT_TYPE = 4;// 电话咨询

    /**
     * Values 1 and 2 are meant for the FROM_FLAG key declared below.
     */
    public static final int FROM_FLAG_ORDER_DETAILS = 1; // 从订单详情进入
    public static final int FROM_FLAG_ORDER_LIST = 2; // 从订单列表进入

    /**
     * 详情再进入时信息
     */
    //订单详情的来源key
    public static final String FROM_FLAG = "from_flag";


    /**
     * 订单状态
     */
    public static final int ORDER_STATUS_NO_PAY = 1; // "待付款"
    public static final int ORDER_STATUS_NO_CONSULT = 2; // "发送", “待客服安排咨询”（专家确认后可发）
    public static final int ORDER_STATUS_NO_COMFIRM = 3; // "待专家确认"），服务信息详情可进(直接进入在线咨询) （专家未确认）
    public static final int ORDER_STATUS_NO_COMMENT = 4; // "待评价",
    public static final int ORDER_STATUS_COMMENTED = 5; // "已评价",
    public static final int ORDER_STATUS_CANCLE = 6; // "已取消",
    /**
     * Order status 7 is unassigned, and transfer (8) and consulting (9) come after the cancelled
     * state (6).
     */
    public static final int ORDER_STATUS_CHANGE = 8; // "转单中",  ORDER_STATUS_CHANGE
    public static final int ORDER_STATUS_CONSULTING = 9; // "正在咨询",  ORDER_STATUS_CONSULTING

    /**
     * 课程状态
     */
    public static final int CLASS_STATUS_SIGN_UP = 1; // 报名中
    public static final int CLASS_STATUS_STARTING = 2; // 正在上课
    public static final int CLASS_STATUS_END = 3; // 已结束
    /**
     * Values 4–6 track a refund: pending, then either success or failure.
     */
    public static final int CLASS_STATUS_REFUND = 4; // 退款中
    public static final int CLASS_STATUS_REFUND_SUCCESS = 5; // 退款成功
    public static final int CLASS_STATUS_REFUND_FAIL = 6; // 退款失败


    /**
     * 消息中心
     */
    public static final int MSG_SYS = 2; //  消息中心  ---分割线---
    /**
     * The MSG_SYS_ values 0–4 are all distinct, with the divider MSG_SYS (2) placed between the
     * course and comment notices, so each value names one kind of entry.
     */
    public static final int MSG_SYS_DATE = 0; //  消息中心  ---时间分割线---
    public static final int MSG_SYS_COURSE = 1; //  爱股赛通知 课程咨询
    public static final int MSG_SYS_COMMENT = 3; //  爱股赛通知 服务评论
    public static final int MSG_SYS_INVITE = 4;
    //     消息中心的点击事件
    public static final int MSG_CENTER_UNKNOW = 0; // 未知 默认
    public static final int MSG_CENTER_CHAT = 1; // 聊天
    public static final int MSG_CENTER_COMMENT = 2; // 评论
    public static final int MSG_CENTER_SYSTEM = 3; //  系统


}
