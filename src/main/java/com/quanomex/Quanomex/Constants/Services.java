/*
 * Gathers the server base URLs and the endpoint path strings for the app's server calls in one
 * holder class. The base URLs are built once, when the class is initialized: each reads the system
 * property quanomex.host, falls back to the release host, and appends a path suffix. The nested
 * final classes group the relative endpoint names by feature. Every endpoint name is a static
 * final String constant, while the base URLs and host-type values are plain static fields that
 * other code can reassign.
 */
package com.quanomex.Quanomex.Constants;

public class Services {
    /**
     * Non-final and never initialized here, so it holds Java's default 0 until some code assigns
     * it; 0 matches neither TYPE_RUDY (100) nor TYPE_LINUX (101).
     */
    public static int TEST_HOST_TYPE;
    //服务接口地址
    public static final String SERVER_URL_WINDOWS = "http://192.168.199.254:8080/";//Windows系统
    /**
     * These host roots each end in a slash, so a path suffix can be appended to any of them by
     * plain string concatenation.
     */
    public static final String SERVER_URL_RUDY = "http://192.168.199.99:8080/";
    public static final String SERVER_URL_LINUX = "http://192.168.199.8:8080/";//Linux系统;
    public static final String SERVER_URL_ALIYUN = "http://203.0.113.10:8080/";//Aliyun服务器；
    /**
     * The release host is the fallback in all three base-URL expressions below whenever
     * quanomex.host is not set.
     */
    public static final String SERVER_URL_ALIYUN_RELEASE = "http://203.0.113.20/";//Aliyun服务器正式环境；
    /**
     * Path suffixes end in a slash and have no leading one, because they are joined directly after
     * a host root that already ends in a slash.
     */
    public static final String SERVER_URL_MY_CLASS_PATH = "static/train/";
    public static final String SERVER_URL_H5_PATH = "static/heart/";

    /**
     * Forms the tail of SERVER_URL, so with the property unset SERVER_URL is the release host
     * followed by this segment.
     */
    public static final String SERVER_URL_WEB_PATH = "quanomex-web-1.1/";
    /**
     * Complete URLs such as this one and the agreement and guide pages below are used as they
     * stand, not joined to any base. For that reason the quanomex.host property does not change
     * them.
     */
    public static final String SHARE_ONLINE_PAGE_IMAGE = "http://www.app-vendor.example/static/heart/images/lianxian.png";

    /**
     * 东逆的官方电视台地址
     */
    public static final String QuanoMex_Tv = "http://mp.weixin.qq.com/s/JvF7fzIh3r7DK5GJ_7rp_g";

    public final static String USER_AGREEMENT="http://www.app-vendor.example/agreement.html";

    public final static String GUIDER_AGREEMENT="http://www.app-vendor.example/agreement-doctor.html";

    public final static String GUIDER_TRAINING="http://www.app-vendor.example:8080/peixun/index.html";

    public final static String GUIDER_STANDARD="http://www.app-vendor.example/standard.html";


    /**
     * The system property "quanomex.host" (for example http://127.0.0.1:8080/) points the app at another server;
     * without it the given addresses stand.
     */
    public static String SERVER_URL = System.getProperty("quanomex.host", SERVER_URL_ALIYUN_RELEASE) + SERVER_URL_WEB_PATH;//请求接口Base地址
    /**
     * Evaluated once, at class initialization, like SERVER_URL: a host value H yields H +
     * "static/train/" with no slash added between them, so the property value must end in a slash.
     * Changing the property after startup has no effect; only reassigning this non-final field
     * moves it.
     */
    public static String SERVER_URL_MY_CLASS = System.getProperty("quanomex.host", SERVER_URL_ALIYUN_RELEASE) + SERVER_URL_MY_CLASS_PATH;
    /**
     * Built the same way, giving the host followed by static/heart/; with the property unset that
     * is the release host plus static/heart/.
     */
    public static String SERVER_URL_H5 = System.getProperty("quanomex.host", SERVER_URL_ALIYUN_RELEASE) + SERVER_URL_H5_PATH;
    /**
     * Starts as an empty string and, unlike the three bases above, is not derived from
     * quanomex.host.
     */
    public static String SERVER_HOST = "";
    /**
     * These are non-final ints, so they are not compile-time constants and cannot be used as
     * switch case labels; their values 100 and 101 can also be changed at runtime.
     */
    public static int TYPE_RUDY = 100;
    public static int TYPE_LINUX = 101;

    /**
     * Each nested holder is a static final class containing only constants, so a path is read as
     * Services.Common.schoolList without creating any instance.
     */
    public static final class Common{
        /**
         * Marked deprecated, yet updateBlacklist below holds the identical string, so both names
         * resolve to one endpoint.
         */
        @Deprecated
        public static final String upload_action = "dnupload";
        public static final String schoolList = "schoollist";
        public static final String getValidateCode = "validatetele";
        //幸运星-发红包页面
        public static final String INCOME = "getamount";
        public static final String INCOME_DETAIL = "getamountdetail";
        //用户价格列表
        public static final String servicePrice = "servicepricelist";

       public static final String skillDetailSearch = "searchareaelements";
        public static final String skillDetailAdd = "addareaitems";
        //相拥到list请求后台更新标记
        public static final String updateMark = "relation/follow";
        /**
         * Some names carry a resource prefix such as relation/ that adds a sub-path under the
         * base, while others are single bare words.
         */
        public static final String followList = "relation/followlist";
        //检测是否可以随便打招呼
        public static final String canRepeatHello = "relation/cansayhi";
        //拉黑列表更新
        public static final String updateBlacklist = "dnupload";
        //上报坐标
        public static final String updateLocation = "setposition";
        //博主收藏
        public static final String blogFavorites = "favo/list";
        //获取七牛的TOKEN
        public static final String qiniuUploadToken = "uploadtoken/get";
    }

    /**
     * The two session endpoints share the session/ sub-path; available_arrangement is a bare name
     * even though it is grouped here.
     */
    public static final class messageBox{
        public static final String LOAD_MSGBOX_API = "session/pull";
        public static final String DEL_MESSAGE_BOX_API = "session/delete";
        //获取最近两周可用的排班
        public static final String available_arrangement = "comingtalkorderlist";
    }

    public static final class Study{
        public static final String mainList = "friendsblog";
        public static final String userList = "myfriendsblog";
        public static final String itemDetail = "blogdetail";
        public static final String editlist = "mynewratenum";
        /**
         * delete and collBlog use the feed/ and favo/ sub-paths; collBlog sits in the same favo/
         * group as Common.blogFavorites.
         */
        public static final String delete = "feed/rem";
        public static final String collBlog = "favo/do"; //收藏和取消收藏
        public static final String subreport = "subreport";
        //转发日志
        public static final String forwardBlog = "blog/forward";
    }

    public static final class user{
        public static final String update_action = "subinfo";
        public static final String get_card_action = "dngetotherinfo";
        public static final String SIGNIN_DATA = "lrget";
        public static final String SIGNIN_CH_FACE = "chface";
        public static final String SAW_ME = "whosawme";
        public static final String SWITCH_STEALTH = "onofftoggle";
        public static final String get_mood = "allareas";
        public static final String get_random_nickname = "dnamelist";
        public static final String MESSAGE_BOX_SEARCH = "user/search";
        public static final String USER_CARD_SEARCH = "doctor/search";
        public static final String USER_REPORT = "user/report";
        public static final String GET_USER_INFO = "user/customize";
        public static final String SUBMIT_USERITEM = "user/subitem";
    }

    public static final class register{
        public static final String register_action = "quickregistdx";
    }

    public static final class reset{
        /**
         * Holds the same string as VerifyUser.updateLoginPwd, so resetting a password and changing
         * the login password target one endpoint.
         */
        public static final String reset_action = "modifypasw";
    }

    public static final class blackRoom{
        public static final String onLineList = "onlinelist";
    }

    /**
     * Two of the logins use login/ plus a provider suffix, login_wx_action is the bare login path,
     * and phone login uses a separate name.
     */
    public static final class Login{
        public static final String login_sina_action = "login/sina";
        public static final String login_qq_action = "login/qq";
        public static final String login_wx_action = "login";
        public static final String login_phone_action = "logindn";
    }

    public static final class chat{
        public static final String pull_offline_msg = "dnpullchat";
        public static final String VOICE_FILE_LIST = "recordlist";
        public static final String VOICE_FILE_SAVE = "recaudiosave";
        public static final String VOICE_FILE_DELETE = "deleteaudios";
        public static final String VOICE_STATUS = "audio/swget";
    }
    public static final class VerifyUser{
        public static final String bindPhone = "bindtele";
        public static final String updatePayPwd = "modifypaypasw";   // 修改或设置支付密码
        public static final String updateLoginPwd = "modifypasw"; // 修改或设置登录密码

        //上传用户认证图片信息
        public static final String submitVerify = "subauthenticationinfo";
        //获取用户认证图片信息
        public static final String getDetail = "getauthenticationinfo";

    }

    public static final class VerifyGuider{
        public static final String submit = "subrealinfo";
        public static final String commit = "subtoverify";
        public static final String getDetail = "doctordetail";
        public static final String getLatestDetail = "doctortempdetail";
        public static final String getSkillDetail = "areaelements";
        public static final String commitZone = "subzone";
        public static final String applyLeader = "/doctor/applydaka";
    }
        /**
         * 支付接口
         */
    public static final class Pay{
        /**
         * The only payment path in this holder; order payment uses the names in Order instead.
         */
        public static final String url = "dnreward";
    }

    public static final class Mine{
        //钱包充值和充值列表
        public static final String chargeList = "chargelist";
        public static final String charge = "charge";
    }

    public static final class Order{
        public static final String create = "ordercreate";
        public static final String payOrder = "payorder";

        //我的订单
        public static final String orderList = "orderlist";
        //修改订单
        public static final String refund = "retrieve";
        //修改查询
        public static final String refundDetail = "orderfailedreason";
        //评价标签
        public static final String showEvaluate = "orderateget";
        //评价
        public static final String evaluate = "rateorder";
        //续费加油包
        public static final String buyFuelPkg = "goontalkingpay";
        //再次预约、取消预约单
        public static final String confirm = "respappoint";
        //确认订单付款
        public static final String payOrderLeft = "payorderleft";
        //汇总订单
        public static final String summaryOrder = "summaryorder";
        //汇总详情单个订单详情
        public static final String summaryDetail = "summaryget";
        //查询是否有未支付订单
        public static final String hasUnPayOrder = "hasunpaid";
        //交易记录
        public static final String transList = "amountdetail";
        //疑难杂症
        public static final String ACCURATE = "accurate/ring";
        //查询电台
        public static final String ROB_LIST ="roblist";
        //抢单列表
        public static final String MY_ROB_LIST = "docroblist";
        //获取精准通单ID
        public static final String CREATE_ACCURATE_ORDER = "appoint/accurate";
        //抢单
        public static final String ROB_ORDER = "accurate/rob";
        //留言板对话
        public static final String MESSAGE_BOARRD_REPLY = "msg/replay";
        //=============================================
        public static final String MESSAGE_BOARRD = "msg/leave";
        /**
         * The help paths nest under msg/help, with list and reply as deeper segments of that same
         * path.
         */
        public static final String MESSAGE_HELP = "msg/help";
        public static final String MESSAGE_HELP_LIST = "msg/help/list";
        public static final String MESSAGE_HELP_REPLY = "msg/help/reply";

    }
    /**
     * [年月日接口]
     */
    public static final class schedule{
        /**查询每月天数*/
        public static final String month = "daily/monthdays";
        /**查询一天日程*/
        public static final String day = "daily/get";
        /**添加日程*/
        public static final String add  = "daily/add";
        /**删除日程*/
        public static final String del  = "daily/delete";
        /**取消医生的预约*/
        public static final String GUIDER_CANCLE_API = "cancelappoint";//取消医生的预约
        /**检测是否立即呼叫*/
        public static final String CHECK_RIGHT_NOW = "canorderightnow";
        /**立即拨号价格*/
        public static final String RIGHT_NOW_PRICE = "doctor/price";
        /**
         * Pairs with CHECK_RIGHT_NOW and RIGHT_NOW_PRICE above; unlike the calendar paths at the
         * top of this group, it has no daily/ prefix.
         */
        public static final String RIGHT_NOW_CREATE_ORDER = "orderightnow";
    }

    /**
     * Holds a single configuration endpoint in its own group.
     */
    public static final class GlobalConfig {
        //全网配置项目
        public static final String GLOBAL_CONFIG_API = "globalcfg";
    }

}
