package com.obdetor.ylplatform.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so code reaches it as Const.NAME with no instance. Each mutable field is
 * a single copy shared by the whole process, and none is marked volatile or guarded by
 * synchronization.
 */
public class Const {
    public static final String BASE_URL = "https://app.example";
    /**
     * The final key strings from here to SHOW_AD_CENG all have distinct text, so two of them never
     * collide in one key-value store. If a value serves as a storage key, changing its text leaves
     * data saved under the old text unreachable. HOME_HISTORY alone is upper case.
     */
    public static final String SHOW_RULE = "show_rule";
    public static final String SHOW_AD = "show_ad";
    public static final String USERID = "user_id";
    public static final String LOGIN_MOBILE = "login_mobile";
    public static final String QRCODE = "qr_code";
    public static final String HOME_HISTORY = "HOME_HISTORY";
    public static final String TOKEN = "token";
    /**
     * Unlike its neighbours this is not final: it starts as "qq", and any class may reassign it at
     * run time, so a read returns whatever was stored last.
     */
    public static String Channel="qq";
    public static final String USERSIG = "userSig";
    /**
     * Both flags start false, the Java default for boolean fields, and stay false until some class
     * sets them. They are independent, so one can be true while the other is false.
     */
    public static boolean wx_pay;//是否微信支付，可能取消了
    public static boolean wx_pay_done;//是否微信支付成功
    /**
     * This one list is created when the class loads, so it starts empty rather than null. The
     * field is not final, so a class can also swap in a new list; anyone holding the old reference
     * then no longer sees the changes.
     */
    public static List<String> listPics = new ArrayList<>();
    /**
     * Because this is a final String with a constant value, wxid below is also a compile-time
     * constant with the same text, and both are inlined into callers.
     */
    public static final String APPIDSHARE = "YOUR_WECHAT_APP_ID";
    /** The same WeChat app id, under the name the pay screen reads. */
    public static final String wxid = APPIDSHARE;
    /**
     * A compile-time int constant, so, like the strings, its value is copied into each caller when
     * that caller is compiled.
     */
    public static final int APPIDTRTC = 0;
    public static final String SHOW_AD_CENG = "show_ad_ceng";
    /**
     * The flags from here to isDismissCoupon are mutable statics that start as false, false, true
     * and false. Each is shared by the whole process, so setting one on any screen changes it for
     * every later reader until it is set again or the process ends.
     */
    public static boolean isClickShare = false;
    public static boolean isShowGroupAdd = false;
    public static boolean debug = true;
    public static boolean isDismissCoupon = false;

    /**
     * Both ints start at 0, the Java default, so 0 is what a reader sees before any write.
     */
    public static int lastClick;
    public static int lastIndex;
    /**
     * These three strings start as empty text rather than null, so callers can call methods on
     * them or concatenate them before any value is set without a NullPointerException.
     */
    public static String yhPrice = "";
    public static String yhTime = "";
    public static String unionId = "";
    /** The push channel id (XG token) that WelcomeActivity reads; RegisterPwdActivity binds it. */
    public static String cToken = "";

    //登陆获取验证码
    public static final String GET_CODE_URL = BASE_URL + "/api/user/sendSms";
    //验证码登录
    public static final String LOGIN_BY_CODE_URL = BASE_URL + "/api/user/loginReg";
    //密码登录
    public static final String LOGIN_BY_PWD_URL = BASE_URL + "/api/user/login";
    //问卷调查答题
    public static final String GET_QUESTION_URL = BASE_URL + "/api/user/answer";
    //问卷调查提交
    public static final String SUBMIT_ANSWER_URL = BASE_URL + "/api/user/answerSubmit";
    //获取轮播
    public static final String GET_BANNER_URL = BASE_URL + "/api/common/bannerList";
    //获取用户信息
    public static final String GET_USER_INFO_URL = BASE_URL + "/api/user/userInfoo";
    //获取服务商价格
    public static final String GET_FWS_URL = BASE_URL + "/api/common/serviceProviderPrice";
    public static final String GET_SPECIAL_URL = BASE_URL + "/api/common/special";
    //获取排行
    public static final String GET_RANK_URL = BASE_URL + "/api/user/rankingList";
    //获取等级
    public static final String GET_LEVEL_URL = BASE_URL + "/api/common/consultClass";
    //获取推荐开关
    public static final String GET_RECOMMEND_SWITCH_URL = BASE_URL + "/api/common/appAuth";
    //获取职业分类
    public static final String GET_JOB_ITEM_URL = BASE_URL + "/api/common/professionalCategory";
    //搜索职位
    public static final String GET_JOBS_URL = BASE_URL + "/api/user/jobSearch";
    //获取可推广详情
    public static final String GET_SHARE_URL = BASE_URL + "/api/job/index";
    //修改资料
    public static final String SAVE_INFO_URL = BASE_URL + "/api/user/userUpdate";
    //获取消息
    public static final String GET_MSG_URL = BASE_URL + "/api/user/message";
    //获取消息平台公告
    public static final String GET_PUSH_MSG_URL = BASE_URL + "/api/common/getPushMsg";
    //获取团队
    public static final String GET_TEAM_URL = BASE_URL + "/api/user/team";
    //获取团队统计
    public static final String GET_TEAM_TABLE_URL = BASE_URL + "/api/user/statement";
    //获取收益
    public static final String GET_LOVE_INCOME_URL = BASE_URL + "/api/user/myIncome";
    //退出
    public static final String QUIT_URL = BASE_URL + "/api/user/userWrite";
    //设置情感用户显示隐藏
    public static final String SET_LOVE_MODEL_URL = BASE_URL + "/api/love/LoveShowHide";
    //搜索
    public static final String SEARCH_URL = BASE_URL + "/api/consult/consultList";
    //获取历史记录
    public static final String GET_SEARCH_HISTORY_URL = BASE_URL + "/api/consult/searchHistory";
    //清除搜索
    public static final String CLEAR_SEARCH_HISTORY_URL = BASE_URL + "/api/consult/clearHistory";
    //获取浏览记录
    public static final String GET_HISTORY_URL = BASE_URL + "/api/consult/browseHistory";
    //查询收藏
    public static final String GET_COLLECTION_URL = BASE_URL + "/api/consult/collectConsultList";
    //获取情感列表
    public static final String GET_LOVE_LIST_URL = BASE_URL + "/api/love/loveList";
    //获取家族列表
    public static final String GET_LOVE_NATION_LIST_URL = BASE_URL + "/api/user/lovelist";
    //获取情感搜索历史
    public static final String GET_LOVE_SEARCH_HISTORY_URL = BASE_URL + "/api/love/searchHistoryLove";
    //清除情感搜索历史
    public static final String CLEAR_LOVE_SEARCH_HISTORY_URL = BASE_URL + "/api/love/clearSearchHistory";
    //获取情感详情
    public static final String GET_LOVE_DETAILS_URL = BASE_URL + "/api/love/loveUserInfo";
    //查看情感详情电话
    public static final String CHECK_LOVE_DETAILS_PHONE_URL = BASE_URL + "/api/love/loveUserEtx";
    //添加情感用户
    public static final String SUBMIT_LOVE_USER_URL = BASE_URL + "/api/love/loveUserReg";
    /**
     * This shares the /api/love prefix with the user add and update endpoints around it but ends
     * in loveUserSet, so all three are separate requests.
     */
    public static final String SUBMIT_LOVE_INCOME_EDIT_URL = BASE_URL + "/api/love/loveUserSet";
    //修改情感用户
    public static final String UPDATE_LOVE_USER_URL = BASE_URL + "/api/love/loveUserUpdate";
    //上传情感用户图片
    public static final String UPDATE_LOVE_IMAGE_URL = BASE_URL + "/api/love/loveImgUpdate";
    //获取情感标签
    public static final String GET_LOVE_LABEL_URL = BASE_URL + "/api/love/idealLabel";
    //绑定用户
    public static final String LOVE_BIND_URL = BASE_URL + "/api/user/lovebind";
    //获取情感活动
    public static final String GET_LOVE_ACTIVITY_URL = BASE_URL + "/api/love/activityList";
    //获取情感活动详情
    public static final String GET_LOVE_ACTIVITY_DETAILS_URL = BASE_URL + "/api/love/loveActivityInfo";
    //获取情感历史喜欢
    public static final String GET_LOVE_HISTORY_URL = BASE_URL + "/api/love/loveHistory";
    //获取情感收藏列表
    public static final String GET_LOVE_COLLECTION_URL = BASE_URL+"/api/love/collectLoveList";
    //收藏情感用户
    public static final String COLLECTION_LOVE_URL = BASE_URL + "/api/love/collectLove";
    //首页获取分类
    public static final String GET_HOME_TYPE_URL = BASE_URL + "/api/common/consultCategory";
    //添加老师
    public static final String ADD_TEACHER_URL = BASE_URL + "/api/consult/consultDredge";
    //获取老师评论
    public static final String GET_TEACHER_COMMENT_URL = BASE_URL + "/api/consult/consultComment";
    //获取老师详情
    public static final String GET_TEACHER_DETAILS_URL = BASE_URL + "/api/consult/consultDetail";
    //收藏老师
    public static final String COLLECTION_TEACHER_URL = BASE_URL + "/api/consult/collectConsult";
    //获取老师商品
    public static final String GET_TEACHER_GOODS_URL = BASE_URL + "/api/ConsultCourse/listData";
    //删除服务
    public static final String DELETE_SERVICE_URL = BASE_URL + "/api/ConsultCourse/oneDelete";
    //设置课程开关
    public static final String SET_COURSE_SWITCH = BASE_URL + "/api/ConsultCourse/onoff";

    //服务添加
    public static final String ADD_SERVICE_URL = BASE_URL + "/api/ConsultCourse/add";
    //小节内容添加
    public static final String ADD_SECTION_URL = BASE_URL + "/api/CourseContent/add";
    //修改小节内容
    public static final String UPDATE_SECTION_URL = BASE_URL + "/api/Course/updateCourse";
    //删除小节
    public static final String DELETE_SECTION_URL = BASE_URL + "/api/CourseContent/del";


    //获取课程文章
    public static final String GET_COURSE_ARTICLE_URL = BASE_URL + "/api/Course/courseList";
    //获取课程文章详情
    public static final String GET_COURSE_DETAILS_URL = BASE_URL + "/api/Course/courseDetail";
    //         获取协议详情
    public static final String GET_RULE_URL = BASE_URL +"/api/Treaty/detail";

    //        商品订阅列表
    public static final String GET_ORDER_LIST_URL = BASE_URL +"/api/Order/orderList";
    //        切换角色
    public static final String CHECK_ROLE_URL = BASE_URL +"/api/user/switchRoles";
    //        获取用户优惠券
    public static final String GET_COUPON_URL = BASE_URL +"/api/user/couponUser";
    //        领取优惠券
    public static final String OWN_COUPON_URL = BASE_URL +"/api/user/getCoupon";
    //        获取优惠券url
    public static final String GET_COUPON_IMAGE_URL = BASE_URL +"/api/common/couponUrl";
    //        获取商品订单详情
    public static final String GET_ORDER_DETAILS_URL = BASE_URL +"/api/Order/orderDetail";
    /**
     * The Order segment keeps its capital O, as in the other /api/Order constants. Segment case is
     * mixed across the file (Order, Course, Bank next to user, love, union), and each path is kept
     * exactly as written.
     */
    public static final String EDIT_ORDER_DETAILS_URL = BASE_URL +"/api/Order/orderChatId";
    //        获取支付方式
    public static final String GET_PAY_TYPE_URL = BASE_URL +"/api/pay/paylist";
    //        获取与专家聊天权限
    public static final String CHECK_CHAT_URL = BASE_URL +"/api/user/beforehandChat";
    //        评价专家商品订单
    public static final String EVALUATE_ORDER_URL = BASE_URL +"/api/Order/orderEvaluate";
    //        取消专家商品订单
    public static final String CANCEL_ORDER_URL = BASE_URL +"/api/Order/cancelDetail";
    /**
     * From here on, the paths fall into groups by the first segment after /api: Order, love,
     * group, pay, Recharge, teacher_course, Course, consult, common, Withdrawal, Bank, Vip, user,
     * union and Agent.
     */
    public static final String GET_BLACK_URL = BASE_URL +"/api/Order/blacklist";
    /**
     * This shares the blacklist stem with GET_BLACK_URL and adds Delete, so the two differ only in
     * how the path ends.
     */
    public static final String REMOVE_BLACK_URL = BASE_URL +"/api/Order/blacklistDelete";
    public static final String GET_GIFT_URL = BASE_URL +"/api/love/loveGift";
    public static final String SEND_GIFT_URL = BASE_URL +"/api/love/getOrderPayGift";
    /**
     * This constant and the next sit under /api/love and start with getOrderPay, as do
     * SEND_GIFT_URL, BUY_LOVE_VIP_LEVEL_URL and SUBMIT_LOVE_ACTIVITY_URL. Only the suffix after
     * getOrderPay tells them apart.
     */
    public static final String PAY_SQ_HN_URL = BASE_URL +"/api/love/getOrderPayLove";
    public static final String PAY_HN_1V1_URL = BASE_URL +"/api/love/getOrderPayMatchmaker";
    public static final String BUY_GROUP_URL = BASE_URL +"/api/group/buyGroup";
    /**
     * This holds a full URL even though its name lacks the _URL suffix. SET_COURSE_STATUS,
     * GET_SERVICE_INIT_PRICE, GET_HN_PEOPLE_PRICE and GET_SERVICE_PEOPLE_PRICE are the same kind.
     */
    public static final String UPDATE_GROUP_PRICE = BASE_URL +"/api/group/modifyPrice";
    public static final String CREATE_GROUP_URL = BASE_URL +"/api/group/add";
    /**
     * The path ends in onlineAdd, like CREATE_BOOK_ORDER_URL, but sits under /api/love instead of
     * /api/Order, so the two are different URLs.
     */
    public static final String PAY_LOVE_1V1_URL = BASE_URL +"/api/love/onlineAdd";
    public static final String GET_GROUP_LIST_URL = BASE_URL +"/api/group/list";
    public static final String GET_LOVE_HN_URL = BASE_URL +"/api/love/matchmakerList";
    /**
     * This is also in the Order group. recordedAdd here and onlineAdd on the next constant are
     * separate paths.
     */
    public static final String PAY_COURSE_ORDER_URL = BASE_URL +"/api/Order/recordedAdd";
    public static final String CREATE_BOOK_ORDER_URL = BASE_URL +"/api/Order/onlineAdd";
    public static final String JOIN_GROUP_URL = BASE_URL +"/api/group/enterGroup";
    /**
     * Names that begin with CREATE_ don't share a path stem. This one is /api/pay/createOrder,
     * while the recharge one is /api/Recharge/getOrderPay and the course one is
     * /api/teacher_course/subscribeAdd.
     */
    public static final String CREATE_ORDER_URL = BASE_URL +"/api/pay/createOrder";
    /**
     * This and the wallet record and wallet index constants below share the /api/Recharge group.
     */
    public static final String GO_ON_PAY_URL = BASE_URL +"/api/Recharge/orderPay";
    public static final String GET_LOVE_VIP_LEVEL_URL = BASE_URL +"/api/love/loveVip";
    public static final String BUY_LOVE_VIP_LEVEL_URL = BASE_URL +"/api/love/getOrderPayVip";
    public static final String GET_REPORT_TYPE_URL = BASE_URL +"/api/Order/complaintCategory";
    public static final String REPORT_ORDER_URL = BASE_URL +"/api/Order/orderComplaint";
    /**
     * teacher_course is the only path segment in the file that is written with an underscore.
     */
    public static final String CREATE_COURSE_ORDER_URL = BASE_URL +"/api/teacher_course/subscribeAdd";
    public static final String CREATE_RECHARGE_ORDER_URL = BASE_URL +"/api/Recharge/getOrderPay";
    /**
     * Course is a different segment from ConsultCourse, which the service add and delete constants
     * above use. Both keep their capital letters.
     */
    public static final String SET_COURSE_STATUS = BASE_URL +"/api/Course/upDown";
    public static final String DELETE_COURSE_URL = BASE_URL +"/api/Course/courseDelete";
    /**
     * Three related paths stay separate: this points to consultDredgeNew, SUBMIT_ZXS_AUTH_URL
     * further down points to consultAttestation, and ADD_TEACHER_URL above points to
     * consultDredge.
     */
    public static final String SUBMIT_ZXS_AUTH_NEW_URL = BASE_URL +"/api/consult/consultDredgeNew";
    public static final String SUBMIT_ZFH_AUTH_URL = BASE_URL +"/api/consult/openZfh";
    public static final String GET_CASH_RATE_URL = BASE_URL +"/api/common/cremactericReflex";
    /**
     * SUBMIT_CASH_URL and GET_CASH_RECORD_URL share /api/Withdrawal, while the rate lookup above
     * sits under /api/common.
     */
    public static final String SUBMIT_CASH_URL = BASE_URL +"/api/Withdrawal/add";
    /**
     * The Bank group covers the add, update and list constants here, plus the check-list and
     * sign-info constants further down.
     */
    public static final String ADD_BANK_CARD_URL = BASE_URL +"/api/Bank/add";
    public static final String EDIT_BANK_CARD_URL = BASE_URL +"/api/Bank/updateBank";
    public static final String GET_BANK_CARD_URL = BASE_URL +"/api/Bank/bankList";
    public static final String GET_CASH_RECORD_URL = BASE_URL +"/api/Withdrawal/withdrawalList";
    public static final String GET_WALLET_RECORD_URL = BASE_URL +"/api/Recharge/bill";
    public static final String GET_WALLET_INDEX_URL = BASE_URL +"/api/Recharge/setMeal";
    public static final String SAVE_ZXS_INFO_URL = BASE_URL +"/api/consult/consultUpdate";
    /**
     * VIP endpoints are split across groups: the lookups sit under /api/Vip, and the order sits at
     * /api/Order/vipOrder.
     */
    public static final String GET_USER_VIP_URL = BASE_URL +"/api/Vip/userVip";
    public static final String PAY_VIP_ORDER_URL = BASE_URL +"/api/Order/vipOrder";
    public static final String GET_VIP_LIST_URL = BASE_URL +"/api/Vip/vipList";
    public static final String GET_TEAM_TOTAL_URL = BASE_URL +"/api/user/teamTatal";
    public static final String GET_TEAM_ORDER_URL = BASE_URL +"/api/user/teamOrder";
    /**
     * UPLOAD_URL and UPLOAD_SIGN_URL differ only by the Base64 suffix on the path.
     */
    public static final String UPLOAD_URL = BASE_URL +"/api/common/upload";
    public static final String UPLOAD_SIGN_URL = BASE_URL +"/api/common/uploadBase64";
    public static final String SUBMIT_AUTH_URL = BASE_URL +"/api/user/userAuth";
    /**
     * Three add endpoints differ only in their path: /api/Course/add here, ADD_SERVICE_URL at
     * /api/ConsultCourse/add, and ADD_UNION_COURSE_URL at /api/union/unionCourseAdd.
     */
    public static final String ADD_COURSE_URL = BASE_URL +"/api/Course/add";
    public static final String EDIT_UNION_COURSE_URL = BASE_URL +"/api/union/unionCourseEdit";
    public static final String ADD_UNION_COURSE_URL = BASE_URL +"/api/union/unionCourseAdd";
    /**
     * ENTER_ROOM_URL and CHECK_ROOM_URL both sit under /api/Order, ending in getRoom and lookRoom.
     */
    public static final String ENTER_ROOM_URL = BASE_URL +"/api/Order/getRoom";
    public static final String CHECK_ROOM_URL = BASE_URL +"/api/Order/lookRoom";
    public static final String RESET_PWD_URL = BASE_URL +"/api/user/resetpwd";
    public static final String GET_AREA_URL = BASE_URL +"/api/user/searchAddress";
    /**
     * The union group runs from here to GET_UNION_BANNER_URL. It then resumes, after the Bank,
     * user and Agent entries, with the news, banner, price, teacher and order-pay constants.
     */
    public static final String GET_UNION_INFO_URL = BASE_URL +"/api/union/unionInfo";
    public static final String GET_UNION_LIST_URL = BASE_URL +"/api/union/unionList";
    public static final String GET_UNION_TYPE_URL = BASE_URL +"/api/union/unionTypes";
    public static final String GET_UNION_USER_INFO_URL = BASE_URL +"/api/union/userInfo";
    public static final String SAVE_UNION_INFO_URL = BASE_URL +"/api/union/updateUnion";
    public static final String GET_UNION_MEMBER_URL = BASE_URL +"/api/union/memberList";
    public static final String GET_UNION_COURSE_URL = BASE_URL +"/api/union/unionCourseList";
    public static final String GET_UNION_COURSE_DETAILS_URL = BASE_URL +"/api/union/unionCourseDetail";
    public static final String GET_UNION_NEWS_URL = BASE_URL +"/api/union/unionNewsList";
    public static final String GET_UNION_NEWS_DETAILS_URL = BASE_URL +"/api/union/unionNewsInfo";
    public static final String GET_UNION_TEACHER_URL = BASE_URL +"/api/union/unionConsultList";
    public static final String GET_UNION_BANNER_URL = BASE_URL +"/api/union/unionBannerList";
    public static final String GET_BANK_URL = BASE_URL +"/api/Bank/bankCheckList";
    public static final String GET_SIGN_URL = BASE_URL +"/api/Bank/bankSignInfo";
    /**
     * This sits next to the Bank sign constant, but its path is under /api/user, not /api/Bank.
     */
    public static final String PAY_FOR_SIGN_URL = BASE_URL +"/api/user/signFromOrder";
    public static final String ADD_AGENT_URL = BASE_URL +"/api/Agent/agentDredge";
    public static final String SAVE_UNION_NEWS_URL = BASE_URL +"/api/union/updateUnionNews";
    public static final String SAVE_UNION_AD_URL = BASE_URL +"/api/union/updateUnionBanner";
    public static final String GET_SERVICE_INIT_PRICE = BASE_URL +"/api/union/conf";
    public static final String PAY_UNION_PAR_URL = BASE_URL +"/api/union/getOrderPayLeader";
    public static final String BIND_JS_URL = BASE_URL +"/api/union/bandUnionTeacher";
    public static final String OPERA_UNION_TEACHER_URL = BASE_URL +"/api/union/unionConsultSet";
    public static final String GET_JS_BIND_STATUS_URL = BASE_URL +"/api/union/unionUserTeacher";
    public static final String GET_JS_URL = BASE_URL +"/api/union/unionTeachersList";
    public static final String BIND_JIGUANG_URL = BASE_URL +"/api/common/setUserTags";
    /**
     * The matchmaker paths all sit under /api/love: bindMatchmaker here, plus matchmakerList,
     * getOrderPayMatchmaker and loveMatchmakerSetInfo elsewhere.
     */
    public static final String BIND_LOVE_HN_URL = BASE_URL +"/api/love/bindMatchmaker";
    public static final String GET_HN_PEOPLE_PRICE = BASE_URL +"/api/love/loveMatchmakerSetInfo";
    public static final String SUBMIT_LOVE_ACTIVITY_URL = BASE_URL +"/api/love/getOrderPayActivity";
    /**
     * loveSetInfo here and loveMatchmakerSetInfo on the matchmaker price constant share the
     * SetInfo ending under /api/love, but they are separate paths.
     */
    public static final String GET_SERVICE_PEOPLE_PRICE = BASE_URL +"/api/love/loveSetInfo";
    public static final String SUBMIT_LOVE_AUTH_URL = BASE_URL +"/api/love/certification";
    public static final String SUBMIT_ZXS_AUTH_URL = BASE_URL +"/api/consult/consultAttestation";
    public static final String GET_VERSION_URL = BASE_URL +"/api/common/appVersion";
    /**
     * New endpoints go above the closing brace in the same BASE_URL-plus-slash-path form, so they
     * pick up a change of server automatically.
     */
    public static final String GET_SERVICE_ORDER_URL = BASE_URL +"/api/love/loveOrderList";
}
