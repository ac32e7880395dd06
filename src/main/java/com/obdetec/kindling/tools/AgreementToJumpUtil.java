package com.obdetec.kindling.tools;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.norrono.library.dialog.AlertDialog;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.cash.DepositActivity;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.dialogs.H5WebViewDialog;
import com.obdetec.kindling.gamepackage.GameTools;
import com.obdetec.kindling.interfaces.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

public class AgreementToJumpUtil {

    //拼多多搜索页
    private static final String APP_PDD_SEARCH = "mrdapp://app/pdd/search";
    /**
     * Kept static so the two button lambdas, built before show() returns, can reach the dialog
     * through this field once it is assigned; each new prompt overwrites it.
     */
    private static AlertDialog msaoaidAlertDialog;
    /**
     * The single listener run after each successful fire_ajax request; setting a new one replaces
     * the old, and null turns it off.
     */
    private RequestCallBack requestCallBack;

    private static AgreementToJumpUtil jumpUtil;

    /**
     * Lazily creates the one shared instance. Static jump reads its listener from here, so
     * setRequestCallBack only takes effect when called on this same instance.
     */
    public static AgreementToJumpUtil getInstance() {
        try {
            if (jumpUtil == null) {
                jumpUtil = new AgreementToJumpUtil();
            }
        } catch (Exception e) {
        }
        return jumpUtil;
    }

    public void setRequestCallBack(RequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    public RequestCallBack getRequestCallBack() {
        return requestCallBack;
    }

    /**
     * title is optional: only title[0] is used, as the page title for fire_h5 and http links. A
     * null or empty url does nothing, and any exception is logged, not thrown.
     */
    public static void jump(final Context context, String url, String... title) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> paramMap = null;
                if (url.indexOf("fire_tui://") != -1) {
                    // When already on the main screen, only its pager is switched to page 1.
                    // Elsewhere the main activity is started with type "1".
                    if (context instanceof KindlingMainActivity) {
                        ((KindlingMainActivity) context).getViewPager().setCurrentItem(1);
                    } else {
                        paramMap = new HashMap<>();
                        paramMap.put("type", "1");
                        Tools.getInstance().intoParamIntent(context, KindlingMainActivity.class, paramMap);
                    }
                } else if (url.indexOf("fire_game://") != -1) {
                    url = url.substring("fire_game://".length(), url.length());
                    paramMap = new HashMap<>();
                    paramMap.put("ID", url);
                    // Outside the main screen, only the main activity is opened and the id is not
                    // passed on. The detail page opens only from the main screen, and only with a
                    // non-empty id.
                    if (!(context instanceof KindlingMainActivity)) {
                        Tools.getInstance().intoIntent(context, KindlingMainActivity.class);
                    } else {
                        if (!TextUtils.isEmpty(url)) {
                            Tools.getInstance().intoParamIntent(context, GameDetailActivity.class, paramMap);
                        }
                    }
                } else if (url.indexOf("fire_playgame://") != -1) {
                    gameMsaoaid(context);
                } else if (url.indexOf("fire_h5://") != -1) {
                    url = url.replace("fire_h5://", "");
                    paramMap = new HashMap<>();
                    paramMap.put("URL", url);
                    if (title != null && title.length > 0) {
                        paramMap.put("TITLE", title[0]);
                    }
                    Tools.getInstance().intoParamIntent(context, HtmlActivity.class, paramMap);
                } else if (url.indexOf("fire_ajax://") != -1) {
                    if (!TextUtils.isEmpty(url)) {
                        url = url.replace("fire_ajax://api/", "");
                    }
                    // The POST carries an empty parameter map.
                    HashMap<String, String> params = new HashMap<>();
                    OkHttpUtil.getInstance().postHttp(url, params, new HttpRequestCallback() {
                        @Override
                        public void onRequestSuccess(String data) {
                            try {
                                Tools.getInstance().myToast(context, context.getResources().getString(R.string.receive_success), true);
                                // The listener is read from the singleton when the response
                                // arrives, so whichever one is registered at that moment is
                                // called, not the one present when the request was sent.
                                if (AgreementToJumpUtil.getInstance().getRequestCallBack() != null) {
                                    AgreementToJumpUtil.getInstance().getRequestCallBack().callback();
                                }
                                if (!TextUtils.isEmpty(data)) {
                                    // The response's "next" link is passed back into jump, so one
                                    // request can open another screen or start another request; an
                                    // empty next does nothing.
                                    Map<String, Object> dataMap = JsonConvertor.getMap(data);
                                    String next = Tools.getInstance().getString(dataMap.get("next"));
                                    AgreementToJumpUtil.jump(context, next);
                                }
                            } catch (Exception e) {
                                Tools.getInstance().printLog(e);
                            }
                        }

                        @Override
                        public void onRequestFail(String msg, int code) {
                            // On failure the server message is shown and no listener is called.
                            Tools.getInstance().myToast(context, msg, true);
                        }
                    });
                } else if (url.indexOf("fire_reward://") != -1) {
                    Tools.getInstance().intoIntent(context, DepositActivity.class);
                } else if (url.indexOf("fire_user://") != -1) {
                    paramMap = new HashMap<>();
                    // type "2" asks the main activity for a different page than fire_tui's "1".
                    paramMap.put("type", "2");
                    Tools.getInstance().intoParamIntent(context, KindlingMainActivity.class, paramMap);
                } else if (url.indexOf("fire_login://") != -1) {
                    Tools.getInstance().intoIntent(context, LoginActivity.class);
                } else if (url.indexOf("fire_box://") != -1) {
                    url = url.replace("fire_box://", "");
                    showWebDialog(context, url);
                } else if (url.indexOf("fire_close://") != -1) {

                } else if (url.indexOf("http") != -1) {
                    // Any remaining link containing "http" opens in the in-app web page.
                    // fire_close links are matched just before this branch and stop there, doing
                    // nothing.
                    paramMap = new HashMap<>();
                    paramMap.put("URL", url);
                    if (title != null && title.length > 0) {
                        paramMap.put("TITLE", title[0]);
                    }
                    Tools.getInstance().intoParamIntent(context, HtmlActivity.class, paramMap);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 点开游戏
     *
     * @param context
     */
    private static void gameMsaoaid(Context context) {
        try {
            // Lookup order is the in-memory value, then the shared preference "KEY_MSAOAID". The
            // loaded value is stored in Constants even when it is empty.
            if (TextUtils.isEmpty(Constants.getInstance().MSA_OAID)) {
                Constants.getInstance().MSA_OAID = SharePreUtil.getString(context, "KEY_MSAOAID");
                if (TextUtils.isEmpty(Constants.getInstance().MSA_OAID)) {
                    // On Android 10 (Q) and later, the user confirms first, and the game list
                    // opens only after setMsaOaid reports back. Cancel closes the prompt and opens
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        msaoaidAlertDialog = new AlertDialog.Builder(context)
                                .setContentView(R.layout.dialog_h5_close_view)
                                .setText(R.id.id_dialogContentView, "获取安全联盟ID")
                                .setOnClickListener(R.id.id_cancelView, v -> msaoaidAlertDialog.cancel())
                                .setOnClickListener(R.id.id_sureView, v -> {
                                    msaoaidAlertDialog.dismiss();
                                    GameTools.getInstance().setMsaOaid(context, new RequestCallBack() {
                                        @Override
                                        public void callback() {
                                            GameTools.getInstance().XWADPageList(context, Constants.getInstance().MSA_OAID);
                                        }
                                    });
                                })
                                .show();
                    } else {
                        // Below Android 10, the list opens with the empty id.
                        GameTools.getInstance().XWADPageList(context, Constants.getInstance().MSA_OAID);
                    }
                    // Returns so the list is not opened a second time by the call below.
                    return;
                }
            }
            // Reached when an id was already in memory or was found in preferences.
            GameTools.getInstance().XWADPageList(context, Constants.getInstance().MSA_OAID);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the URL in a dialog with the my_dialog style instead of a separate activity; a failure
     * is logged.
     */
    private static void showWebDialog(Context context, String url) {
        try {
            new H5WebViewDialog(context, R.style.my_dialog, url).show();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
}
