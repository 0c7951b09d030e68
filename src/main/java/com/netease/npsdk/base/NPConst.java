/*
 * Holds the SDK's shared constants and process-wide settings. These include numeric server result
 * codes, login-type and event strings, selectors for verification-code and unbind requests, and
 * the server addresses. init() derives every URL from DEBUG and QA, so those flags must be set
 * before it runs, and the URL fields stay null until then. The non-final statics such as
 * INIT_SUCCESS, LANG and the IS_ flags act as global mutable state read and written across the
 * SDK.
 */
package com.netease.npsdk.base;

public class NPConst {

    public static final int URS_LOGIN = 1;
    public static final int URS_BIND = 2;
    
    /**
     * Generic failure codes next to success (0); the 1xxxx, 2xxxx and 3xxxx groups below cover
     * parameter, account and payment errors.
     */
    public static final int COMMON_ERROR_CODE_FAIL_2 = 2;
    public static final int COMMON_ERROR_CODE_FAIL_1 = 1;
    //成功
    public static final int COMMON_ERROR_CODE_SUCCESS = 0;
    //参数错误
    public static final int COMMON_ERROR_CODE_INVALID_PARAMS = 10001;
    //参数缺失
    public static final int COMMON_ERROR_CODE_MISSING_PARAMS = 10000;
    
    //登陆session失效，重新登陆
    public static final int USER_LOGIN_SESSION_EXPIRE = 20100;
    //账号被冻结
    public static final int USER_LOGIN_ACCOUNT_FREEZE = 20101;
    //用户账号不存在
    public static final int URER_BIND_ACCOUNT_INEXISTENT = 20103;
    /**
     * Bind failures for an account that is already logged in and one that is already bound.
     */
    public static final int URER_BIND_ACCOUNT_LOGINED = 20104;
    public static final int URER_BIND_ACCOUNT_BINDED = 20105;
    
    public static final int USER_LOGIN_SYSTEM_ERROR = 20200;

    /**
     * Sits out of numeric order among the 201xx login codes but has its own distinct value.
     */
    public static final int URS_TOKEN_VALIDATION_FAILED = 20102;
    
    //点击用户协议取消，登陆取消
    public static final String CANCLE_USERPROTOCOL = "cancle_user_protocol";
    //初始化失败
    public static final String INIT_FAIL = "init_fail";
    /**
     * Returned as-is by NPSDKHelper.getSdkVersion.
     */
    public static String NPSDK_VERSION = "1.4.8";
    public static String REQUEST_SERVER_URL;
    public static String GET_USER_AVATARS;
    public static String REGISTER_URL;
    public static String RESET_PASSWPRD_URL;
    public static String REAL_NAME_URL;
    public static String USER_HELP;
    /**
     * NPSDKHelper.login reads this to decide whether to run login-config initialization before
     * logging in.
     */
    public static boolean INIT_SUCCESS = false;
    public static boolean IS_USER_CENTER = true;
    public static boolean IS_EMAIL_LOGIN = true;
    public static boolean IS_CLICK_EMAIL_LOGIN = false;
    public static String LOGIN_TYPE_DEFAULT = "";
    public static boolean IS_CCF_VISITOR = false;
    /**
     * Chooses test hosts over production ones in init; changing it later has no effect on the URLs
     * until init runs again.
     */
    public static boolean DEBUG = false;
    public static boolean IS_WEBVIEW_DEBUG = false;
    public static boolean IS_PERMISSION = false;
    public static boolean IS_SHOW_FLOAT = true;
    //支付测试环境
    public static int QA = 1;
    //用户管理界面地址
    public static String USER_MANNAGE;

    //微信返回首页和关闭微信
    public static final String WX_HOME = "WX_HOME";
    public static final String WX_CLOSE = "CLOSE_WX";
    
    //usercenter登陆方式
    public static final String LOGIN_TYPE_MOBILE = "mobile";
    public static final String LOGIN_TYPE_WECHAT = "wechat";
    public static final String LOGIN_TYPE_VISITOR = "visitor";
    public static final String CCF_VISITOR = "ccf_visitor";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_MOBILE_PASSWORD = "mobile_pass";
    //支付错误码
    public static final int PAY_WECHAT_PREPAY_FAIL = 30100;
    public static final int PAY_SAVE_ORDERNUM_FAIL = 30200;
    
    //屏幕方向
    public static int SCREEN_ORI = 0;
    //服务端基础地址
    private static String BASE_URL;
    
    //统计接口
    public static String STATISTIC_URL;

    //选择语言
    public static String LANG = "";
    
    /**
     * Selectors for the code-sending and code-checking requests. Values overlap between the
     * GET_VERITY_CODE, CHECK_CODE and UNBIND groups, so a value only has meaning within its own
     * group.
     */
    public static final int  GET_VERITY_CODE_BY_PHONE = 1;
    public static final int  GET_VERITY_CODE_BY_EMAIL = 2;
    public static final int  CHECK_CODE_BY_PHONE_REG = 1;
    public static final int  CHECK_CODE_BY_PHONE_BIND = 2;
    public static final int  CHECK_CODE_BY_PHONE_FIND_PASSWD = 3;
    public static final int  CHECK_CODE_BY_EMAIL_BIND = 4;
    public static final int  CHECK_CODE_BY_EMAIL_FIND_PASSWD = 5;
    public static final int UNBIND_PHONE = 1;
    public static final int	UNBIND_EMAIL = 2;

    public static boolean IS_GOOGLE_PAY_SETUP = true;

    //未实名制未成年
    public static final String NOT_REAL_NAME = "not_real_name_auth";
    public static final String NOT_ADULTS_AUTH = "not_adults_auth";

    public static String SYNCHROKEY = "12345678";

    /**
     * Rebuilds every URL from the flags. For example, DEBUG false gives the HTTPS production hosts
     * whatever QA holds. DEBUG true with QA 2 gives the HTTP development pay host.
     */
    public static void init()
    {
        REGISTER_URL = (DEBUG ? "http://portal-test.example/pass/sdk" : "https://portal.example/pass/sdk");
        USER_HELP = (DEBUG ? "http://portal-test.example/pass/help" : "https://portal.example/pass/help");
        RESET_PASSWPRD_URL = (DEBUG ? "http://portal-test.example/pass/sdk/resetpwd" : "https://portal.example/pass/sdk/resetpwd");
        REAL_NAME_URL = (DEBUG ? "http://portal-test.example/pass/sdk/realname" : "https://portal.example/pass/sdk/realname");
        USER_MANNAGE = (DEBUG ? "http://portal-test.example/pass/sdk/manage" : "https://portal.example/pass/sdk/manage");
        BASE_URL = (DEBUG ? (QA == 1 ? "http://payhost-staging.example/payserver" : "http://payhost-devel.example/payserver") : "https://payhost.example/payserver");
        // Built by appending paths, so these three always share the host chosen for BASE_URL.
        REQUEST_SERVER_URL = BASE_URL + "/fs/service";
        GET_USER_AVATARS = BASE_URL + "/bs/avatars";
        STATISTIC_URL = BASE_URL + "/statistic";
    }
}
