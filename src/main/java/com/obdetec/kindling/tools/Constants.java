/*
 * Holds app-wide keys, preference and event names, and a few values changed at run time, in one
 * instance created when the class loads. Callers use getInstance, so mutable fields such as
 * MSA_OAID and inviteCode are shared between them. A separate instance made with the public
 * constructor would have its own copies.
 */
package com.obdetec.kindling.tools;

public class Constants {

    private static Constants constants = new Constants();

    public String WECHAT_APPID = "YOUR_WECHAT_APPID";
    public String WECHAT_APPSECRET = "YOUR_WECHAT_APPSECRET";

    public final String CRASH_APPID = "YOUR_CRASH_APPID";
    public final String YOUMENG_APPKEY = "YOUR_UMENG_APPKEY";
    public final String YOUMENG_UMS = "YOUR_UMENG_SECRET";
    public String inviteCode;//邀请码
    /**
     * Starts empty. AgreementToJumpUtil fills it from shared preferences and treats empty as not
     * yet obtained.
     */
    public String MSA_OAID = "";
    public String SCAN_CODE ="SCAN_CODE";//扫一扫
    public String getVerificationCode="GETVERIFICATIONCODE";//获取验证码
    public String MESSAGE_PUSH="MESSAGE_PUSH";//消息推送
    public String DOWNLOAD_AUTO_INSTALL="DOWNLOAD_AUTO_INSTALL";//下载完成自动安装
    public String INSTALL_AUTO_DEL_APK="INSTALL_AUTO_DEL_APK";//安装完毕删除安装包
    public int REQUEST_CODE_SCAN =111;//二维码扫描
    public String USER_INFO_KEY ="USER_INFO_KEY";//用户数据
    public String WECHAT_FRIEND ="WECHAT_FRIEND";//微信好友
    public String WECHAT_CIRCLE ="WECHAT_CIRCLE";//微信朋友圈
    public String HOME_PROMOTION_EVENT ="home_promotion_event";//首页-爆文
    public String HOME_RECOMMEND_EVNET ="home_recommend_evnet";//首页-推书
    public String HOME_SLIDESHOW_EVENT ="home_slideshow_event";//首页-轮播banner
    public String DOWNLOAD_COMPLETED ="download_completed";//游戏下载结束
    public String DOWNLOAD_START ="download_start";//游戏开始下载

    public Constants() {
    }

    public static Constants getInstance() {
        return constants;
    }

    public enum actionType{
        skip
    }

    public enum platform {
        findPassword, bindPhone
    }
}
