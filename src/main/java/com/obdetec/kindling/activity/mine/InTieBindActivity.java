/*
 * Unbinds the account's phone number. initData reads the phone from cached user info and shows it
 * in a formatted message. The single code field either requests an "unbind" SMS code or, once
 * filled, enables confirm. Confirm posts the phone and code to index/unbindphone. Any response
 * then leads to FindPasswordActivity with the bindPhone type and an ISHIDE flag.
 */
package com.obdetec.kindling.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.login.FindPasswordActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.RequestTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.WidgetTools;
import com.obdetec.kindling.widgets.EditTextWidget;

import java.util.HashMap;
import java.util.Map;

//inTie绑定状态
public class InTieBindActivity extends KindlingActivity {
    private TextView mIdentityToastView;
    private EditTextWidget mObtainAuthWidget;
    private Button mConfirmButton;
    /**
     * Set once in initData; both the code request and the unbind post use it, so they always
     * target the same number.
     */
    private String mPhone;

    @Override
    protected void initView() {
        super.initView();
        mIdentityToastView = (TextView) findViewById(R.id.id_identityToastView);
        mObtainAuthWidget = (EditTextWidget) findViewById(R.id.id_obtainAuthWidget);
        mConfirmButton = (Button) findViewById(R.id.id_confirmButton);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // The cached user info is a JSON string; its "phone" entry is parsed out and kept for
            // the later requests.
            mPhone = Tools.getInstance().getString(JsonConvertor.getMap(DbCacheTools.getInstance().getUserInfo(this)).get("phone"));//身份信息
            String identityString = getResources().getString(R.string.account_security_identity);
            // The phone number is filled into the identity message template from resources.
            String content = Tools.getInstance().getFormatString(identityString, mPhone);
            mIdentityToastView.setText(content);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mObtainAuthWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... value) {
                    try {
                        if (value != null && value.length > 0 && !TextUtils.isEmpty(value[0])) {
                            // The getVerificationCode value from Constants requests a code without
                            // changing the button. Any other non-empty value enables confirm,
                            // since this is the only required field, and an empty value disables
                            // it.
                            if (value[0].equals(Constants.getInstance().getVerificationCode)) {
                                //解除绑定
                                getVerificationCode();
                            }else{
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton, 1);
                            }
                        }else{
                            WidgetTools.getInstance().setButtonStatus(mConfirmButton, 0.5f);
                        }
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mConfirmButton.setOnClickListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        // The body is not inspected, even for emptiness, so every response here moves on to the
        // phone-binding screen.
        try {
            //解除绑定成功
            Map<String, Object> params = new HashMap<>();
            params.put("TYPE", Constants.platform.bindPhone);
            params.put("ISHIDE", "ISHIDE");
            Tools.getInstance().intoParamIntent(this, FindPasswordActivity.class, params);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_confirmButton:
                inTieBindPhoneDo();
                break;
        }
    }

    private void getVerificationCode(){
        try{
            // "unbind" names the purpose of the code; the code widget is passed along with the
            // activity.
            RequestTools.getInstance().requestVerificationCode("unbind", mPhone, this, mObtainAuthWidget);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /*解除绑定手机号*/
    private void inTieBindPhoneDo() {
        // The code is sent as typed, paired with the cached phone rather than any value the user
        // can edit.
        try {
            String authCode = mObtainAuthWidget.getEditValue();
            Map<String, String> params = new HashMap<>();
            params.put("phone", mPhone);
            params.put("vcode", authCode);
            OkHttpUtil.getInstance().postHttp("index/unbindphone", params, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_in_tie_bind;
    }
}
