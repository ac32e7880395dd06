/*
 * Serves two flows chosen by the TYPE intent extra: resetting a password with a phone number, new
 * password and SMS code, or binding a phone number with an SMS code. initData uses the type to set
 * the title and show or hide the password field, the skip action and the customer-service link.
 * Each field listener enables the confirm button only when every visible field is non-empty. The
 * verification request, the endpoint posted on confirm, and the screen opened after a success
 * reply also depend on the type.
 */
package com.obdetec.kindling.activity.login;

import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrono.library.network.OkHttpUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.RequestTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;
import com.obdetec.kindling.widgets.EditTextWidget;

public class FindPasswordActivity extends KindlingActivity{

    private ActionBar mActionBar;
    private TextView mTitleWayView,mCustomerView;
    private EditTextWidget mAccountWidget,mPutPasswordWidget,mObtainAuthWidget;
    private Button mSureButton;
    /**
     * Holds the TYPE extra; it is compared with Constants.platform values turned into strings, and
     * every branch in the class follows it.
     */
    private String mType;

    @Override
    protected void initView() {
        super.initView();
        mActionBar = (ActionBar)findViewById(R.id.id_actionBar);
        mTitleWayView = (TextView) findViewById(R.id.id_titleWayView);
        mAccountWidget = (EditTextWidget) findViewById(R.id.id_accountWidget);
        mPutPasswordWidget = (EditTextWidget) findViewById(R.id.id_putPasswordWidget);
        mObtainAuthWidget = (EditTextWidget) findViewById(R.id.id_obtainAuthWidget);
        mSureButton = (Button) findViewById(R.id.id_sureButton);
        mCustomerView = (TextView) findViewById(R.id.id_customerView);

    }

    @Override
    protected void initData() {
        super.initData();
        try{
            mType = getIntent().getStringExtra("TYPE");
            // Password mode keeps all three fields and removes the right-hand action text, so
            // there is no skip.
            if (!TextUtils.isEmpty(mType) && mType.equals(Constants.platform.findPassword+"")){
                mTitleWayView.setText(R.string.find_password);
                mActionBar.setRightView("");
            }else if (!TextUtils.isEmpty(mType) && mType.equals(Constants.platform.bindPhone+"")){
                mTitleWayView.setText(R.string.bind_phone);
                mCustomerView.setVisibility(View.GONE);
                // The skip action appears only when the ISHIDE extra is absent or empty.
                if (TextUtils.isEmpty(getIntent().getStringExtra("ISHIDE"))){
                    mActionBar.setRightView(getString(R.string.skip));
                }
                // Once this field is GONE, the button checks treat it as filled, so phone and code
                // alone are enough to enable confirm.
                mPutPasswordWidget.setVisibility(View.GONE);
            }
            String htmlStr = getResources().getString(R.string.unbind_contact_customer);
            // Html.fromHtml renders the markup held in the string resource as styled text.
            mCustomerView.setText(Html.fromHtml(htmlStr));

            mAccountWidget.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);//设置数字键盘
            mObtainAuthWidget.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            mPutPasswordWidget.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try{
            mSureButton.setOnClickListener(this);
            mCustomerView.setOnClickListener(this);
            // Skipping goes to the invite-code screen, the same place a successful phone bind
            // leads.
            mActionBar.setmListener(new EventListener() {
                @Override
                public void listener(String... params) {
                    try{
                        if (params != null && params.length > 0){
                            if (params[0].equals(Constants.actionType.skip+"")) {
                                Tools.getInstance().intoIntent(FindPasswordActivity.this, FillInInviteCodeActivity.class);
                            }
                        }
                    }catch(Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            // The three field listeners share one rule: the button is enabled only if the
            // reporting field's new value and the current text of the other required fields are
            // all non-empty.
            mAccountWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... params) {
                    try{
                        if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0]) ) {
                            // Example in bind mode: phone "138" with the password field GONE and
                            // code "1234" enables the button; an empty code disables it.
                            if (mPutPasswordWidget != null && ((mPutPasswordWidget.getEditText().getText().toString().length() > 0) || mPutPasswordWidget.getVisibility() ==View.GONE )
                                    && mObtainAuthWidget.getEditText().getText().toString().length() > 0) {
                                setSureButtonStatus(1.0f);
                            } else {
                                setSureButtonStatus(0.5f);
                            }
                        } else {
                            setSureButtonStatus(0.5f);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mPutPasswordWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... params) {
                    try {
                        if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                            if (mAccountWidget != null && mAccountWidget.getEditText().getText().toString().length() > 0
                                    && mObtainAuthWidget.getEditText().getText().toString().length() > 0) {
                                setSureButtonStatus(1.0f);
                            } else {
                                setSureButtonStatus(0.5f);
                            }
                        } else {
                            setSureButtonStatus(0.5f);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mObtainAuthWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... params) {
                    try {
                        if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                            // The getVerificationCode marker starts an SMS request and leaves the
                            // button state as it was.
                            if (params[0].equals(Constants.getInstance().getVerificationCode)){
                                getVerificationCode();
                            } else if (mAccountWidget != null && mAccountWidget.getEditText().getText().toString().length() > 0
                                    && (mPutPasswordWidget.getEditText().getText().toString().length() > 0 || mPutPasswordWidget.getVisibility() ==View.GONE) ) {
                                setSureButtonStatus(1.0f);
                            } else {
                                setSureButtonStatus(0.5f);
                            }
                        } else {
                            setSureButtonStatus(0.5f);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        }catch(Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Only exactly 1.0f enables the button; any other value, for example 0.8f, disables it and
     * sets the alpha to 0.5.
     */
    private void setSureButtonStatus(float alpha) {
        try {
            if (alpha == 1.0f) {
                mSureButton.setAlpha(alpha);
                mSureButton.setEnabled(true);
            } else {
                mSureButton.setAlpha(0.5f);
                mSureButton.setEnabled(false);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_sureButton:
                // If mType is missing or matches neither mode, tapping confirm does nothing here.
                if (!TextUtils.isEmpty(mType) && mType.equals(Constants.platform.findPassword+"")){//找回密码
                    commitFindPdSure();
                }else if (!TextUtils.isEmpty(mType) && mType.equals(Constants.platform.bindPhone+"")){//绑定手机
                    bindPhoneDo();
                }
                break;
        }
    }

    private void getVerificationCode(){
        try{
            String phone = mAccountWidget.getEditValue();
            String mark = "update";
            // The server is asked for an "update" code in password mode and a "bind" code in
            // phone-binding mode.
            if (!TextUtils.isEmpty(mType) && mType.equals(Constants.platform.bindPhone+"")){mark = "bind"; }//绑定手机
            // The code widget is passed along with the mark and phone, so RequestTools can act on
            // that widget.
            RequestTools.getInstance().requestVerificationCode(mark,phone,FindPasswordActivity.this,mObtainAuthWidget);
        }catch(Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 找回密码确认操作
     */
    private void commitFindPdSure() {
        try {
            // Raw field text is sent as is; the only check before this is the non-empty rule that
            // enables the button.
            String phone = mAccountWidget.getEditText().getText().toString();
            String password = mPutPasswordWidget.getEditText().getText().toString();
            String vcode = mObtainAuthWidget.getEditText().getText().toString();

            // Fills the shared inherited entity with phone, passwd and vcode and passes the
            // activity as the callback.
            httpParamsEntity.setPhone(phone);
            httpParamsEntity.setPasswd(password);
            httpParamsEntity.setVcode(vcode);
            OkHttpUtil.getInstance().postHttp("index/findpasswd", httpParamsEntity, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 绑定手机操作
     */
    private void bindPhoneDo() {
        try {
            String phone = mAccountWidget.getEditText().getText().toString();
            String vcode = mObtainAuthWidget.getEditText().getText().toString();

            // Only phone and vcode are set here; passwd is not touched on this path.
            httpParamsEntity.setPhone(phone);
            httpParamsEntity.setVcode(vcode);
            OkHttpUtil.getInstance().postHttp("index/bindphone", httpParamsEntity, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try {
            // Any non-empty or empty reply counts as success. Password mode goes to the main
            // screen, while the else branch, which covers phone binding and any other type, goes
            // to the invite-code screen.
            if (!TextUtils.isEmpty(mType) && mType.equals(Constants.platform.findPassword+"")){
                Tools.getInstance().myToast(FindPasswordActivity.this,getString(R.string.passwd_update_success),true);
                Tools.getInstance().intoIntent(FindPasswordActivity.this, KindlingMainActivity.class);
            } else {
                Tools.getInstance().myToast(FindPasswordActivity.this,getString(R.string.bind_success),true);
                Tools.getInstance().intoIntent(FindPasswordActivity.this, FillInInviteCodeActivity.class);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        // This layout must hold every view id looked up in initView.
        return R.layout.activity_find_password;
    }
}
