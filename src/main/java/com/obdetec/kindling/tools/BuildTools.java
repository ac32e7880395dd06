/*
 * Carries out server-sent actions, each a map whose "action_type" names the action and whose
 * "action_data" holds a JSON string of its settings. eventFunction is the entry point: it records
 * the context in the shared mContext, cancels the tracked dialogs and drops most of their
 * references, runs the branch for the type, then toasts any top-level "message". Several paths
 * lead back into eventFunction: doCopy's "callback_do", an AJAX response's "next", and a popup's
 * click and close events. "proxy" hands a link to AgreementToJumpUtil.jump instead. Click handling
 * and AJAX responses cast mContext to Activity; with another kind of context the exception is
 * caught and logged.
 */
package com.obdetec.kindling.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.norrono.library.ExitApplication;
import com.norrono.library.dialog.AlertDialog;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.HttpRequest;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.widgetlibrary.utils.CountdownTime;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class BuildTools {
    /**
     * Each dialog field below is closed by dialogDismiss when it is showing. dialogCancel also
     * nulls all of them except mGuideDialg and mSingleImgDialog.
     */
    private AlertDialog mImmediateGetDialog;//立即领取时钟/光环动画弹窗
    private Dialog mCoinsDialog;//金币奖励界面
    private AlertDialog mHelpDialog;//帮助中心消息弹窗
    private AlertDialog mTimeDialog;//倒计时界面
    private AlertDialog mZeroBonusDialog;//0点领奖弹窗
    private AlertDialog mGuideDialg;//新手引导
    private AlertDialog attendDialog;

    /**
     * Values of "action_type" that eventFunction compares against. Matching uses equals, so it is
     * exact and case-sensitive, and "user-guide" and "user_guide_dialog" are distinct types.
     */
    private final String C_OPEN_SCREEN = "c_open_screen";//开屏
    private final String MRD_OPEN_SCREEN = "mrd_open_screen";
    private final String POPUP_IMG = "popup_img";//单张图片
    private final String POPUP_C_INSERT_SCREEN_AD = "popup_c_insert_screen_ad";//幸运转盘
    private final String C_VIDEO = "c_video";//视频播放
    private final String POPUP_SIGN_COIN = "popup_sign_coin";//立即领取弹窗
    private final String PROXY = "proxy";//二段跳转
    private final String AJAX = "ajax";
    private final String POPUP_USER_LAST_ZERO_BONUS = "popup_user_last_zero_bonus";//0点领奖
    private final String OPEN_H5_PAGE = "open_h5_page";
    private final String OPEN_SDK_JXW = "open_sdk_jxw";
    private final String POPUP_HELP_WINDOW = "popup_help_window";//消息
    private final String OPEN_SDK_JL_BOOK = "open_sdk_jl_book";
    private final String USER_GUIDE = "user-guide";//新手引导
    private final String USER_GUIDE_DIALOG = "user_guide_dialog";//新手引导
    private final String POPUP_BOTTOM_USER_WITHDRAW = "popup_bottom_user_withdraw";//兑换弹窗
    private final String POPUP_CONFIRM = "popup_confirm";//确认弹窗
    private final String DO_COPY = "do_copy";//点击复制对方微信号
    private final String DO_WXOPEN = "do_wxopen";//打开微信

    private CountdownTime mCountdownTime;
    private AlertDialog mSingleImgDialog;

    private AlertDialog mExchangeDialog;
    private AlertDialog mImmediateDialog;

    /**
     * Context of the latest eventFunction call, shared by every dialog, click handler and callback
     * here. requestAjaxDo may replace it with the current activity.
     */
    private Context mContext;

    private static BuildTools tools;

    /**
     * Lazily creates one shared instance, so dialog state and mContext carry over between calls
     * made from different screens.
     */
    public static BuildTools getInstance() {
        if (tools == null) {
            tools = new BuildTools();
        }
        return tools;
    }

    /**
     * 1、action_type:满足下述字符串要求则执行的Function
     * 2、action_data:不同Function定制需求，json格式数据
     */
    public void eventFunction(Context context, Map<String, Object> dataMap) {
        try {
            // Saved first, so nested calls and click handlers created later use this context.
            mContext = context;
            // A null map does nothing, not even the toast.
            if (dataMap != null) {
                // Any dialog left open by a previous action is closed first, so each action starts
                // with no tracked dialog showing.
                dialogCancel();
                final String actionType = Tools.getInstance().getString(dataMap.get("action_type"));
                //开屏
                if (C_OPEN_SCREEN.equals(actionType) || MRD_OPEN_SCREEN.equals(actionType)) {
                } else if (POPUP_IMG.equals(actionType)) {
                    showPopupImg(dataMap);
                } else if (POPUP_C_INSERT_SCREEN_AD.equals(actionType)) {//幸运转盘
                } else if (C_VIDEO.equals(actionType)) {
                } else if (POPUP_SIGN_COIN.equals(actionType)) {//立即领取
                } else if (PROXY.equals(actionType)) {
                    final String actionData = Tools.getInstance().getString(dataMap.get("action_data"));
                    Map<String, Object> actionDataMap = JsonConvertor.getMap(actionData);
                    final String url = Tools.getInstance().getString(actionDataMap.get("url"));
                    AgreementToJumpUtil.jump(context, url);
                } else if (AJAX.equals(actionType)) {
                    requestAjaxDo(dataMap);
                } else if (POPUP_USER_LAST_ZERO_BONUS.equals(actionType)) {
                } else if (OPEN_H5_PAGE.equals(actionType)) {
                    String actionData = JsonConvertor.map2json(dataMap);
                    if (!TextUtils.isEmpty(actionData)) {
                        Map<String, Object> outDataMap = new HashMap<>();
                        outDataMap.put("PARAMVALUE", actionData);
                    }
                } else if (OPEN_SDK_JXW.equals(actionType)) {
                    final String actionData = Tools.getInstance().getString(dataMap.get("action_data"));
                    Map<String, Object> actionDataMap = JsonConvertor.getMap(actionData);
                    final String mid = Tools.getInstance().getString(actionDataMap.get("mid"));
                    final String resource_id = Tools.getInstance().getString(actionDataMap.get("resource_id"));
                    final String token = Tools.getInstance().getString(actionDataMap.get("token"));
                } else if (POPUP_HELP_WINDOW.equals(actionType)) {
                    final String actionData = Tools.getInstance().getString(dataMap.get("action_data"));
                    Map<String, Object> actionDataMap = JsonConvertor.getMap(actionData);
                    final String title = Tools.getInstance().getString(actionDataMap.get("title"));
                    final String content = Tools.getInstance().getString(actionDataMap.get("content"));
                } else if (OPEN_SDK_JL_BOOK.equals(actionType) || USER_GUIDE.equals(actionType) || USER_GUIDE_DIALOG.equals(actionType)) {
                } else if (POPUP_BOTTOM_USER_WITHDRAW.equals(actionType)) {
                } else if (POPUP_CONFIRM.equals(actionType)) {
                } else if (DO_COPY.equals(actionType)) {
                    doCopy(dataMap);
                } else if (DO_WXOPEN.equals(actionType)) {
                    Tools.getInstance().openWechatAPP(mContext);
                    if (attendDialog != null) {
                        attendDialog.cancel();
                    }
                }
                // Runs after every branch, including unknown types and types whose branch is
                // empty, so a bare {"message":"..."} map just shows a toast.
                showToast(dataMap);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 点击复制对方微信号
     *
     * @param dataMap
     */
    private void doCopy(Map<String, Object> dataMap) {
        try {
//            {"action_type":"do_copy","action_data":{"content":"u_1","callback_do":{"action_type":"do_wxopen"}}}
            String actionData = Tools.getInstance().getString(dataMap.get("action_data"));
            Map<String, Object> actionDataMap = JsonConvertor.getMap(actionData);
            String content = Tools.getInstance().getString(actionDataMap.get("content"));
            String callback_do = Tools.getInstance().getString(actionDataMap.get("callback_do"));
            Map<String, Object> callbackDoMap = JsonConvertor.getMap(callback_do);
            Tools.getInstance().copyClipData(mContext, content, true);
            // The recursive call cancels dialogs again and shows that map's own message; a null
            // parse result makes it do nothing.
            eventFunction(mContext, callbackDoMap);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 展示一个单张图片
     */
    private void showPopupImg(Map<String, Object> dataMap) {
        // Shows a single-image popup. A "source" containing ".json" is taken as a Lottie animation
        // URL that is fetched and played; any other source is loaded into the image. Either runs
        // "click_event" when tapped. The close button runs "close_event" if one is given,
        // otherwise it just cancels the popup.
        if (dataMap != null) {
            try {
                // Closes any tracked dialog still showing before the popup is built; the old
                // mSingleImgDialog reference is then replaced.
                dialogDismiss();
                mSingleImgDialog = new AlertDialog.Builder(mContext)
                        .setContentView(R.layout.dialog_single_img_view)
                        .setCancelable(true)
                        .show();
                // All three views come from dialog_single_img_view; below, either the image or the
                // animation is used, depending on the source.
                ImageView singleImgView = mSingleImgDialog.getView(R.id.id_singleImg);
                TextView closeView = mSingleImgDialog.getView(R.id.id_closeView);
                final LottieAnimationView animationView = mSingleImgDialog.getView(R.id.id_lottieView);
                String action_data = Tools.getInstance().getString(dataMap.get("action_data"));
                Map<String, Object> actionDataMap = JsonConvertor.getMap(action_data);
                String source = Tools.getInstance().getString(actionDataMap.get("source"));
                String clickEvent = Tools.getInstance().getString(actionDataMap.get("click_event"));
                String close_event = Tools.getInstance().getString(actionDataMap.get("close_event"));
                // With a close_event, the close button dismisses tracked dialogs and dispatches
                // that event through SignClickEvent; without one it only cancels this popup.
                if (!TextUtils.isEmpty(close_event)) {
                    closeView.setOnClickListener(new SignClickEvent(close_event));
                } else {
                    closeView.setOnClickListener(v -> mSingleImgDialog.cancel());
                }
                if (!TextUtils.isEmpty(source)) {
                    if (source.contains(".json")) {
                        // INVISIBLE keeps the image's layout space while the animation is shown.
                        singleImgView.setVisibility(View.INVISIBLE);
                        animationView.setVisibility(View.VISIBLE);
                        animationView.setOnClickListener(new SignClickEvent(clickEvent));
                        // Stops any running animation before new data is loaded.
                        animationView.cancelAnimation();
                        // Fetches the raw animation JSON over HTTP. A failed fetch leaves the
                        // animation view empty and reports nothing.
                        OkHttpUtil.getInstance().getHttp(source, new HttpRequestCallback() {
                            @Override
                            public void onRequestSuccess(String data) {
                                try {
                                    // The view is updated through the host activity's UI thread
                                    // rather than on whatever thread delivers the response; this
                                    // needs mContext to be an Activity.
                                    if (!TextUtils.isEmpty(data)) {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Lottie reads the composition directly from the
                                                    // JSON text through an Android JsonReader.
                                                    JsonReader reader = new JsonReader(new StringReader(data));
                                                    animationView.setAnimation(reader);
                                                    animationView.playAnimation();
                                                } catch (Exception e) {
                                                    Tools.getInstance().printLog(e);
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    Tools.getInstance().printLog(e);
                                }
                            }

                            @Override
                            public void onRequestFail(String msg, int code) {

                            }
                        });
                    } else {
                        // Any other non-empty source is loaded as a picture. An empty source
                        // leaves both views without content.
                        Util.glideLoadImg(mContext, 0, source, singleImgView, 0);
                        singleImgView.setOnClickListener(new SignClickEvent(clickEvent));
                    }
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * Posts to the API named in action_data and dispatches the response's "next" action. A null
     * map, or an exception while building the request, does nothing and logs nothing.
     */
    private void requestAjaxDo(Map<String, Object> dataMap) {
        if (dataMap != null) {
            try {
                String action_data = Tools.getInstance().getString(dataMap.get("action_data"));
                Map<String, Object> actionDataMap = JsonConvertor.getMap(action_data);
                final String api = Tools.getInstance().getString(actionDataMap.get("api"));
                String param = Tools.getInstance().getString(actionDataMap.get("param"));
                // "param" is a JSON object turned into a key-sorted map; if parsing gives null, an
                // empty map is sent.
                Map<String, String> paramMap = JsonConvertor.getTreeMap(param);
                if (paramMap == null) {
                    paramMap = new HashMap<>();
                }
                HttpRequest.requestHttpParams(paramMap, api, new HttpRequestCallback() {
                    @Override
                    public void onRequestSuccess(String data) {
                        try {
                            if (!TextUtils.isEmpty(data)) {
                                Map<String, Object> dataMap = JsonConvertor.getMap(data);
                                String next = Tools.getInstance().getString(dataMap.get("next"));
                                // "next" is a JSON string holding another action map, for example
                                // {"action_type":"popup_img",...}.
                                Map<String, Object> nextMap = JsonConvertor.getMap(next);
                                // If the screen that started the request is finishing, it is
                                // exited when it is still the current activity. mContext is then
                                // reset to ExitApplication's current activity, so the next action
                                // is shown there.
                                if (((Activity) mContext).isFinishing()) {
                                    Activity activity = ExitApplication.getInstance().currentActivity();
                                    if (mContext == activity) {
                                        ExitApplication.getInstance().exit(activity);
                                    }
                                    mContext = ExitApplication.getInstance().currentActivity();
                                }
                                eventFunction(mContext, nextMap);
                            }
                        } catch (Exception e) {
                            Tools.getInstance().printLog(e);
                        }
                    }

                    @Override
                    public void onRequestFail(String msg, int code) {
                        // A failure is only logged, with empty text, and no next action runs.
                        Tools.getInstance().myLog("", "");
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Click handler for popups. It dismisses the tracked dialogs that are showing, then dispatches
     * the JSON action string it was built with; an empty string only dismisses.
     */
    private class SignClickEvent implements View.OnClickListener {

        private String confirmEvent;

        public SignClickEvent(String confirmEvent) {
            this.confirmEvent = confirmEvent;
        }

        @Override
        public void onClick(View v) {
            try {
                // Each dismissal is skipped once the host activity is finishing. Seven dialogs are
                // covered here; mImmediateGetDialog, mHelpDialog and attendDialog are not touched.
                if (mCoinsDialog != null && mCoinsDialog.isShowing()) {
                    if (!((Activity) mContext).isFinishing()) {
                        mCoinsDialog.dismiss();
                    }
                }
                if (mExchangeDialog != null && mExchangeDialog.isShowing()) {
                    if (!((Activity) mContext).isFinishing()) {
                        mExchangeDialog.dismiss();
                    }
                }
                if (mTimeDialog != null && mTimeDialog.isShowing()) {
                    if (!((Activity) mContext).isFinishing()) {
                        mTimeDialog.dismiss();
                    }
                }
                if (mSingleImgDialog != null && mSingleImgDialog.isShowing()) {
                    if (!((Activity) mContext).isFinishing()) {
                        mSingleImgDialog.dismiss();
                    }
                }
                if (mZeroBonusDialog != null && mZeroBonusDialog.isShowing()) {
                    if (!((Activity) mContext).isFinishing()) {
                        mZeroBonusDialog.dismiss();
                    }
                }
                if (mGuideDialg != null && mGuideDialg.isShowing()) {
                    if (!((Activity) mContext).isFinishing()) {
                        mGuideDialg.dismiss();
                    }
                }
                if (mImmediateDialog != null && mImmediateDialog.isShowing()) {
                    if (!((Activity) mContext).isFinishing()) {
                        mImmediateDialog.dismiss();
                    }
                }
                if (!TextUtils.isEmpty(confirmEvent)) {
                    // eventFunction cancels the dialogs again, so any dialog not dismissed above
                    // is still closed before the new action runs.
                    Map<String, Object> dataMap = JsonConvertor.getMap(confirmEvent);
                    if (dataMap != null) {
                        eventFunction(mContext, dataMap);
                    }
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * Closes every tracked dialog, then nulls eight of the references. mGuideDialg and
     * mSingleImgDialog stay set, so a later dialogDismiss can still close them if they are
     * showing.
     */
    public void dialogCancel() {
        try {
            dialogDismiss();
            mCoinsDialog = null;
            mExchangeDialog = null;
            mTimeDialog = null;
            mImmediateGetDialog = null;
            mHelpDialog = null;
            mZeroBonusDialog = null;
            mImmediateDialog = null;
            attendDialog = null;
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 弹窗消失
     */
    private void dialogDismiss() {
        try {
            // Uses cancel rather than dismiss, so each dialog's cancel listener, if any, also
            // runs; only dialogs currently showing are touched.
            if (mCoinsDialog != null && mCoinsDialog.isShowing()) {
                mCoinsDialog.cancel();
            }
            if (mExchangeDialog != null && mExchangeDialog.isShowing()) {
                mExchangeDialog.cancel();
            }
            if (mTimeDialog != null && mTimeDialog.isShowing()) {
                mTimeDialog.cancel();
            }
            if (mImmediateGetDialog != null && mImmediateGetDialog.isShowing()) {
                mImmediateGetDialog.cancel();
            }
            if (mHelpDialog != null && mHelpDialog.isShowing()) {
                mHelpDialog.cancel();
            }
            if (mGuideDialg != null && mGuideDialg.isShowing()) {
                mGuideDialg.cancel();
            }
            if (mSingleImgDialog != null && mSingleImgDialog.isShowing()) {
                mSingleImgDialog.cancel();
            }
            if (mZeroBonusDialog != null && mZeroBonusDialog.isShowing()) {
                mZeroBonusDialog.cancel();
            }
            if (mImmediateDialog != null && mImmediateDialog.isShowing()) {
                mImmediateDialog.cancel();
            }
            if (attendDialog != null && attendDialog.isShowing()) {
                attendDialog.cancel();
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 展示提示信息
     *
     * @param dataMap
     */
    private void showToast(Map<String, Object> dataMap) {
        if (dataMap != null) {
            try {
                // Reads "message" from the outer action map, not from action_data.
                String message = Tools.getInstance().getString(dataMap.get("message"));
                if (!TextUtils.isEmpty(message)) {
                    Tools.getInstance().myToast(mContext, message, true);
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
