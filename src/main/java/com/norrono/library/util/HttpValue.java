/*
 * Holds the constants shared by the HTTP layer: result codes, the marker strings that HttpTool's
 * POST methods return on failure, base and page addresses, signing values, endpoint paths and
 * request header names. The endpoint paths have no leading slash and the API base ends in '/', so
 * the two join by plain concatenation. MD5_KEY is appended by HttpTool.getMd5Crc when signing
 * parameters, so changing it changes every signature.
 */
package com.norrono.library.util;

public class HttpValue {

    /**成功*/
    public static final int SUCCESS = 100;
    /**失败*/
    public static final int FAIL = -100;
    /**超时*/
    public static final String IOEXCEPTION = "IOException";
    /**
     * Must stay equal to the literal HttpTool.postRequest returns when a SocketTimeoutException is
     * caught, as IOEXCEPTION must for IOException; callers compare results against these
     * constants.
     */
    public static final String SOCKETTIMEOUTEXCEPTION = "SocketTimeoutException";
    public static final String NONETWORK = "noNetwork";

    /**域名地址*/
    public static final String APP_URL = "https://service.example/api/";

    public static final String APP_TEST_URL = "https://staging.example/";

    /**
     * Ends with "id=", so the id value is appended directly to build a page address.
     */
    public static final String WEB_URL = "https://service.example/api/h?id=";
    /**分享链接*/
    public static final String SHARE_URL = "https://service.example/h5/#/pages/index/down?id=";

    /**引流首页*/
    public static final String KINDLING_DOWNLOAD_URL = "https://service.example/h5#/pages/index/home?in_code=";
    /**
     * Ends with "gameid=", so the game id is appended directly.
     */
    public static final String H5_GAME_URL = "https://service.example/h5/#/pages/index/h5game?gameid=";
    /**平台公约*/
    public static final String USER_AGREEMENT = "https://docs.example/#/pages/news/show?id=1&platform=android";
    /**关于我们*/
    public static final String ABOUT_US_URL = "https://service.example/h5/#/pages/index/info?id=13&platform=android";

    /**
     * Like the other H5 page addresses, it already carries a platform=android query, so any
     * further parameters must be joined with '&', not '?'.
     */
    public static final String PROMOTION_NORMAL = "https://service.example/h5/#/pages/index/index?platform=android";

    public static final String PROMOTION_INDEX = "https://service.example/h5/#/pages/index/tgy?platform=android";

    /**金额记录*/
    public static final String DEPOSIT_RECORD_H5 = "https://service.example/h5/#/pages/index/apply?platform=android";

    /**我的礼包*/
    public static final String MINE_GIFTS_H5 = "https://service.example/h5/#/pages/index/gift?platform=android";
    /**消息中心*/
    public static final String MESSAGE_CENTER_H5 = "https://service.example/h5/#/pages/index/msg?platform=android";
    /**我的优惠券*/
    public static final String DISCOUNT_COUPON_H5 = "https://service.example/h5/#/pages/index/coupon?platform=android";
    /**邀请好友*/
    public static final String INVITE_FRIEND_H5 = "https://service.example/h5/#/pages/index/yq?platform=android";
    /**邀请好友*/
    public static final String MINE_INVITE_FRIEND_H5 = "https://service.example/h5/#/pages/index/inviter?platform=android";
    /**游戏记录*/
    public static final String EXPENSE_RECORD_H5 = "https://service.example/h5/#/pages/index/game?platform=android";
    /**我的客服*/
    public static final String MINE_CUNTOMER_H5 = "https://service.example/h5/#/pages/index/kefu?platform=android";

    /**密钥**/
    public static final String APP_KEY = "<APP_KEY>";
    /**签名盐**/
    public static final String MD5_KEY = "<APP_KEY>";
    /**渠道号*/
    public static final String APP_ID = "10001";
    /**口令*/
    public static final String GET_AUTHENTICATION_CODE = "";
    /**是否选择账号登录方式*/
    public static final String SQLITE_LOGIN = "SQLITE_LOGIN";
    /**发送短信*/
    public static final String INDEX_SENDSMS = "index/sendsms";
    /**游戏列表*/
    public static final String INDEX_GAMELIST = "index/gamelist";
    /**游戏详情*/
    public static final String INDEX_GAMEINFO = "index/gameinfo";
    /**申请游戏*/
    public static final String INDEX_APPLY = "index/apply";
    /**新版申请游戏*/
    public static final String INDEX_NEWOPT = "index/newopt";
    /**王者段位接口*/
    public static final String INDEX_OPT = "index/opt";
    /**遇到问题？下载二维码*/
    public static final String INDEX_INDEVICE = "index/indevice";
    /**下载二维码*/
    public static final String INDEX_DOWNQRCODE = "index/downqrcode";
    /**绑定邀请人*/
    public static final String INDEX_BINDINVITER = "index/bindinviter";
    /**获取邀请人*/
    public static final String INDEX_GETINVITER = "index/getinviter";
    /**领取礼包**/
    public static final String INDEX_GETGIFT = "index/getgift";
    /**我的礼包**/
    public static final String INDEX_GIFTLIST = "index/giftlist";
    /**领取大额礼包**/
    public static final String INDEX_GETBIGGIFT = "index/getbiggift";
    /**绑定支付宝**/
    public static final String INDEX_BINDALIPAY = "index/bindalipay";
    /**绑定手机号**/
    public static final String INDEX_BINDPHONE = "index/bindphone";
    /**人脸认证回调**/
    public static final String INDEX_FACE = "index/face";
    /**实名认证回调**/
    public static final String INDEX_IDCARD = "index/idcard";
    /**设置账号和密码**/
    public static final String INDEX_REGACCOUNT = "index/regaccount";
    /**账密登录**/
    public static final String INDEX_LOGIN = "index/login";
    /**验证码登录**/
    public static final String INDEX_CHECKLOGIN = "index/checklogin";
    /**手机号注册**/
    public static final String INDEX_REGPHONE = "index/regphone";
    /**配置信息**/
    public static final String INDEX_CONFIG = "index/config";
    /**修改密码**/
    public static final String INDEX_UPDATEPWD = "index/updatepwd";
    /**修改气泡文字**/
    public static final String INDEX_EJECT = "index/eject";
    /**修改性别**/
    public static final String INDEX_SEX = "index/sex";
    /**修改昵称**/
    public static final String INDEX_NICKNAME = "index/nickname";
    /**绑定金额记录**/
    public static final String INDEX_MONEYLOG = "index/moneylog";
    /**申领金额记录**/
    public static final String INDEX_PLAYMONEYLOG = "index/playmoneylog";
    /**申领审核通过阶段**/
    public static final String INDEX_PLAYAPPLY = "index/playapply";
    /**解绑手机号**/
    public static final String INDEX_UNBINDPHONE = "index/unbindphone";
    /**找回密码**/
    public static final String INDEX_FINDPASSWD = "index/findpasswd";
    /*延时启动 **/
    public static final String INDEX_LATEPLAY = "index/lateplay";
    /**激活广告**/
    public static final String INDEX_ACTIVE_AD = "index/active_ad";
    /**游戏启动上传**/
    public static final String INDEX_DOWN_NUM = "index/down_num";
    /**点击下载上传**/
    public static final String INDEX_DOWN_CLICK_NUM = "index/down_click_num";

    /**
     * Androidheader参数
     */
    public static final String X_TOKEN = "TOKEN";
    /**
     * Header names are stored without any prefix; the X_ appears only in the constant names, e.g.
     * X_SDK_ID holds "SDK-ID".
     */
    public static final String X_MRDSIGN = "MRDSIGN";
    public static final String X_DEVICE = "DEVICE";
    public static final String X_SDK_ID = "SDK-ID";
    public static final String X_PLATFORM = "PLATFORM";
    //    系统版本
    public static final String X_SYSTEM = "SYSTEM";
    //    	版本名称
    public static final String X_VERSION = "VERSIONNAME";

    /**
     * Header for the numeric version code, sent separately from the version name in VERSIONNAME.
     */
    public static final String X_VERSIONCODE = "VERSIONCODE";
    //    	硬件型号
    public static final String X_MODEL = "MODEL";
    public static final String X_CHANNEL = "CHANNEL";
    public static final String X_SCREEN = "SCREEN";
}
