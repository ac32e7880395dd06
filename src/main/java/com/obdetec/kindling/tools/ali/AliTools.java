package com.obdetec.kindling.tools.ali;

import android.app.Activity;

import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;

/**
 * Stand-in for Alipay sign-in (Alipay SDK authV2): the SDK is not available here, so the user is
 * told that Alipay authorisation cannot be used.
 */
public class AliTools {

    private static AliTools aliTools = new AliTools();

    public static AliTools getInstance() {
        return aliTools;
    }

    /**
     * 支付宝登录授权
     */
    public void authV2(Activity activity) {
        Tools.getInstance().myToast(activity, activity.getString(R.string.alipay_auth_unavailable), true);
    }
}
