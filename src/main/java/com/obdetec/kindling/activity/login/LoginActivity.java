/*
 * Signs a user in with a phone number and password and keeps the session data the server returns.
 * The two field listeners enable the login button only while both fields are non-empty.
 * loginRequest posts the values to index/login with the activity as callback. serviceJsonData
 * caches the user info, saves the token and opens the main screen, and a separate link opens
 * registration.
 */
package com.obdetec.kindling.activity.login;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.EditTextWidget;

import java.util.Map;

/**
 * 用户登录的主类
 */
public class LoginActivity extends KindlingActivity{

    private EditTextWidget mAccountWidget,mPutPasswordWidget;
    private Button mLoginButton;
    private TextView mCelerityRegister;

    @Override
    protected void initView() {
        super.initView();
        mAccountWidget = (EditTextWidget) findViewById(R.id.id_accountWidget);
        mPutPasswordWidget = (EditTextWidget) findViewById(R.id.id_putPasswordWidget);
        mLoginButton = (Button) findViewById(R.id.id_loginButton);
        mCelerityRegister = (TextView) findViewById(R.id.id_celerityRegister);
    }

    @Override
    protected void initData() {
        super.initData();
        try{
            // Masks the password as it is typed.
            mPutPasswordWidget.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }catch(Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mLoginButton.setOnClickListener(this);
            mCelerityRegister.setOnClickListener(this);
            // Both listeners apply the same rule: the button is enabled only if the reporting
            // field's new value and the other field's current value are both non-empty.
            mAccountWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... params) {
                    try {
                        if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                            if (mPutPasswordWidget != null && mPutPasswordWidget.getEditValue().length() > 0) {
                                setLoginButtonStatus(1.0f);
                            } else {
                                setLoginButtonStatus(0.5f);
                            }
                        } else {
                            setLoginButtonStatus(0.5f);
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
                            if (mAccountWidget != null && mAccountWidget.getEditValue().length() > 0) {
                                setLoginButtonStatus(1.0f);
                            } else {
                                setLoginButtonStatus(0.5f);
                            }
                        } else {
                            setLoginButtonStatus(0.5f);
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

    /**
     * Only exactly 1.0f enables the button; every other value disables it and sets the alpha to
     * 0.5.
     */
    private void setLoginButtonStatus(float alpha) {
        try {
            if (alpha == 1.0f) {
                mLoginButton.setAlpha(alpha);
                mLoginButton.setEnabled(true);
            } else {
                mLoginButton.setAlpha(0.5f);
                mLoginButton.setEnabled(false);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_celerityRegister:
                // Registration is started from the application context rather than from the
                // activity.
                Tools.getInstance().intoIntent(getApplicationContext(),RegisterActivity.class);
                break;
            case R.id.id_loginButton:
                loginRequest();
                break;
        }
    }

    private void loginRequest(){
        try{
            String phone = mAccountWidget.getEditText().getText().toString();
            String password = mPutPasswordWidget.getEditText().getText().toString();
            // The phone field is sent as username, and the raw text of both fields is sent
            // unchanged.
            httpParamsEntity.setUsername(phone);
            httpParamsEntity.setPasswd(password);
            OkHttpUtil.getInstance().postHttp("index/login", httpParamsEntity, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try{
            if (!TextUtils.isEmpty(jsonData)) {
                Map<String, Object> jsonMap = JsonConvertor.getMap(jsonData);
                String info = Tools.getInstance().getString(jsonMap.get("info"));
                // info is itself a JSON string: it is cached whole and also parsed a second time
                // to read the token.
                Map<String, Object> infoMap = JsonConvertor.getMap(info);
                DbCacheTools.getInstance().saveUserInfo(this,info);
                String token = Tools.getInstance().getString(infoMap.get("token"));
                // The token is stored under TOKEN_KEY in shared preferences.
                SharePreUtil.saveString(LoginActivity.this, "TOKEN_KEY", token);
            }
            // This sits outside the emptiness check, so an empty reply still opens the main
            // screen; a parsing exception skips it.
            Tools.getInstance().intoIntent(LoginActivity.this, KindlingMainActivity.class);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        // This layout must hold the four view ids used in initView.
        return R.layout.activity_login;
    }
}
