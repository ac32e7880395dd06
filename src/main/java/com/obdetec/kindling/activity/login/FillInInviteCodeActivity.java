/*
 * Lets the user link an inviter to the account by typing or scanning an invite code, shows that
 * inviter, and then binds it. A code is looked up through index/getinviter from three places: the
 * saved or shared code when the screen opens, a typed code of exactly six characters, or a scanned
 * QR result. serviceJsonData reads any non-empty reply as inviter details, shows the referrer card
 * and keeps agent_uid and in_code in fields. The confirm button later posts that agent_uid to
 * index/bindinviter, saves the code and opens the main screen.
 */
package com.obdetec.kindling.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;
import com.obdetec.kindling.widgets.EditTextWidget;
import com.widgetlibrary.utils.ImgUtils;
import com.widgetlibrary.utils.WidgetUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FillInInviteCodeActivity extends KindlingActivity{

    private ActionBar mActionBar;
    private EditTextWidget mInviteWidget;
    private LinearLayout mReferrerLayout;
    private ImageView mUserHeadImg;
    private TextView mReferrerView;
    private Button mSureButton;
    /**
     * Both start as null and are filled only by serviceJsonData, so they hold the details of the
     * latest inviter reply.
     */
    private String mAgentUid,mInCode;
    /**
     * Tags the scanner launch; onActivityResult acts only on results that carry this same request
     * code.
     */
    private int REQUEST_CODE_SCAN = 111;

    @Override
    protected void initView() {
        super.initView();
        // These fields are dereferenced in initData and initEvent, so initView must run before
        // either of them.
        mActionBar = (ActionBar)findViewById(R.id.id_actionBar);
        mInviteWidget = (EditTextWidget) findViewById(R.id.id_inviteWidget);
        mReferrerLayout = (LinearLayout) findViewById(R.id.id_referrerLayout);
        mUserHeadImg = (ImageView) findViewById(R.id.id_userHeadImg);
        mReferrerView = (TextView) findViewById(R.id.id_referrerView);
        mSureButton = (Button) findViewById(R.id.id_sureButton);

    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // A code saved after an earlier successful bind overrides the shared Constants value,
            // so a returning user sees the bound code again.
            String inviteCode = SharePreUtil.getString(this, "invite_parent_code");
            if (!TextUtils.isEmpty(inviteCode)){
                Constants.getInstance().inviteCode = inviteCode;
            }
            // Prefilling and looking up the code at once lets the referrer card appear without any
            // typing.
            if (!TextUtils.isEmpty(Constants.getInstance().inviteCode)){
                mInviteWidget.setEditValue(Constants.getInstance().inviteCode);
                getInviterDo(Constants.getInstance().inviteCode);
            }
            // Any non-empty MODIFY extra clears the right-hand action text and shows a back icon
            // instead.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("MODIFY"))){
                mActionBar.setRightView("");
                mActionBar.setImageView(R.mipmap.back_black);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void getInviterDo(String inviteCode){
        try {
            // Reuses the inherited httpParamsEntity and sets only in_code; the activity itself is
            // passed as the callback.
            httpParamsEntity.setIn_code(inviteCode);
            OkHttpUtil.getInstance().postHttp("index/getinviter", httpParamsEntity, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mSureButton.setOnClickListener(this);
            // The widget reports either the SCAN_CODE marker, when its scan control is used, or
            // its current text.
            mInviteWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... params) {
                    try {
                        if (params != null && params.length > 0) {
                            if (params[0].equals(Constants.getInstance().SCAN_CODE)) {
                                getScanningQR();
                            }else{
                                // Only a length of exactly six triggers a lookup: "12345" sends
                                // nothing, "123456" posts getinviter, and a seventh character
                                // sends nothing more.
                                if (params[0].length() == 6){
                                    getInviterDo(params[0]);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mActionBar.setmListener(new EventListener() {
                @Override
                public void listener(String... params) {
                    try {
                        // Skipping the invite code goes on to the main screen, as a bound code does.
                        if (params != null && params.length > 0 && params[0].equals(Constants.actionType.skip + "")) {
                            Tools.getInstance().intoIntent(FillInInviteCodeActivity.this, KindlingMainActivity.class);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }

    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_sureButton:
                bindInviterDo();
                break;
        }
    }

    /**
     *扫描二维码
     */
     public void getScanningQR(){
         // Opens the scanner only after both CAMERA and READ_EXTERNAL_STORAGE are granted; if they
         // are refused, it opens the settings page and shows a toast instead.
         AndPermission.with(this).permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
                 .onGranted(new Action() {
             @Override
             public void onAction(List<String> permissions) {
                 Intent intent = new Intent(FillInInviteCodeActivity.this, CaptureActivity.class);
                 ZxingConfig config = new ZxingConfig();
                 // The two values passed here are colour resource ids, not resolved colour values.
                 config.setReactColor(R.color.color_widget_ffdb26);
                 config.setFrameLineColor(R.color.color_widget_ffdb26);
                 intent.putExtra("zxingConfig", config);
                 // The scanner is started for a result, so the decoded text comes back through
                 // onActivityResult under REQUEST_CODE_SCAN.
                 startActivityForResult(intent, REQUEST_CODE_SCAN);
             }
         }).onDenied(new Action() {
             @Override
             public void onAction(List<String> permissions) {
                 //权限被拒绝时打开应用详情设置页
                 Uri packageUri = Uri.parse("package:" + getPackageName());
                 Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(intent);
                 Tools.getInstance().myToast(FillInInviteCodeActivity.this, getResources().getString(R.string.without_permission), true);
             }
         }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描结果回调
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            try {
                if (null != data) {
                    String content = data.getStringExtra("codedContent");
                    // A plain six-character result is treated as the code itself; otherwise the
                    // text must contain in_code, or a toast is shown.
                    if (!TextUtils.isEmpty(content) && content.length() == 6){
                        getInviterDo(content);
                    } else if (!TextUtils.isEmpty(content) && content.contains("in_code")){
                        // Takes everything after "in_code=" up to the end of the string: for
                        // "a?in_code=ABC123", indexOf returns 2, 2 + 8 = 10, and substring(10)
                        // gives "ABC123".
                        String inCode = content.substring(content.indexOf("in_code=")+8,content.length());
                        getInviterDo(inCode);
                    } else {
                        // Shown when the scanned text is empty or is neither a six-character code
                        // nor contains in_code; the toast asks for an invite QR code.
                        Tools.getInstance().myToast(this, "请识别火种邀请二维码",true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestFail(String msg, int code) {
        super.onRequestFail(msg, code);
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try{
            // An empty reply leaves the card hidden and the stored inviter fields unchanged.
            if (!TextUtils.isEmpty(jsonData)) {
                Map<String, Object> jsonMap = JsonConvertor.getMap(jsonData);
                String nickname = Tools.getInstance().getString(jsonMap.get("nickname"));
                // agent_uid is what bindInviterDo sends, and in_code is what it saves after a
                // successful bind.
                mAgentUid = Tools.getInstance().getString(jsonMap.get("agent_uid"));
                String face = Tools.getInstance().getString(jsonMap.get("face"));
                mInCode = Tools.getInstance().getString(jsonMap.get("in_code"));
                // The referrer card stays hidden until the first non-empty inviter reply arrives.
                mReferrerLayout.setVisibility(View.VISIBLE);
                mReferrerView.setText(nickname);
                // The display options are built from the 32dp dimension resource before the face
                // image is loaded into the head view.
                DisplayImageOptions displayImageOptions = ImgUtils.mDisplayImageOptions(this, WidgetUtil.getInstance().getDimension(this,R.dimen.space_32dp),0);
                ImageLoader.getInstance().displayImage(face, mUserHeadImg,displayImageOptions);
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Sends only the agent_uid from the latest lookup; if no lookup has answered yet, the map
     * carries null. It passes its own callback, so this reply never reaches serviceJsonData.
     */
    private void bindInviterDo(){
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("agent_uid", mAgentUid);
            OkHttpUtil.getInstance().postHttp("index/bindinviter",paramsMap,new HttpRequestCallback(){
                @Override
                public void onRequestSuccess(String result) {
                    try {
                        // Saving the code lets initData prefill it and look it up the next time
                        // this screen opens.
                        SharePreUtil.saveString(FillInInviteCodeActivity.this, "invite_parent_code",mInCode);
                        Tools.getInstance().intoIntent(FillInInviteCodeActivity.this, KindlingMainActivity.class);
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
                @Override
                public void onRequestFail(String msg, int code) {
                    try {
                        // The message is shown to the user as is.
                        Tools.getInstance().myToast(FillInInviteCodeActivity.this, msg, true);
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }

    }

    @Override
    protected int getResouceLayoutId() {
        // The base class inflates this layout, so it must contain every view id looked up in
        // initView.
        return R.layout.activity_fill_in_invite_code;
    }
}
