/*
 * Singleton helpers for the ad-page feature: fetching a device identifier through MiitHelper and
 * opening the ad list page for the logged-in user. setMsaOaid stores the identifier both in shared
 * preferences and in the Constants singleton. XWADPageList takes an identifier as an argument and
 * passes it into the page configuration.
 */
package com.obdetec.kindling.gamepackage;

import android.content.Context;
import android.text.TextUtils;

import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.interfaces.RequestCallBack;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.Tools;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;

public class GameTools {
    private static GameTools mGameTools;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static GameTools getInstance() {
        if (mGameTools == null) {
            mGameTools = new GameTools();
        }
        return mGameTools;
    }

    /**
     * 获取MSA OAID
     */
    public void setMsaOaid(final Context context, final RequestCallBack requestCallBack) {
        try {
            MiitHelper miitHelper = new MiitHelper();
            // The identifier arrives asynchronously in OnIdsAvailed; isSupported is not consulted,
            // only whether the returned string is empty.
            miitHelper.getDeviceIds(context, new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvailed(boolean isSupported, String oaid) {
                    try {
                        // An empty or null identifier saves nothing and never invokes
                        // requestCallBack, so a caller waiting on it gets no signal in that case.
                        if (!TextUtils.isEmpty(oaid)) {
                            SharePreUtil.saveString(context, "KEY_MSAOAID", oaid);
                            Constants.getInstance().MSA_OAID = oaid;
                            if (requestCallBack != null) {
                                requestCallBack.callback();
                            }
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏广告列表方法
     */
    public void XWADPageList(Context context, String oaid) {
        try {
            //获取当前登录用户ID
            String uid = Tools.getInstance().getUid(context);
            // Without a stored user ID the ad page is not opened, and the user is sent to
            // LoginActivity instead.
            if (TextUtils.isEmpty(uid)) {
                Tools.getInstance().intoIntent(context, LoginActivity.class);
                return;
            }
            XWADPageConfig xwADPageConfig = new XWADPageConfig.Builder(uid)
                    .pageType(0)//广告页模式
                    .actionBarTitle("闲玩")//actionBar名称
                    .msaOAID(oaid)
                    .build();

            XWADPage.jumpToAD(xwADPageConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
