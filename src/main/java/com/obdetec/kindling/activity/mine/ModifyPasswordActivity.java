/*
 * Lets the user change their password with three masked fields (the old password, the new one and
 * its repeat), a confirm button, and a link to the find-password screen. A listener on each field
 * sets the button status to 1.0f only while all three fields hold text, and to 0.5f otherwise. A
 * confirm click posts the three values to "index/updatepwd", and the response handler closes the
 * screen. initData and initEvent both use the views found in initView, so they must run after it.
 */
package com.obdetec.kindling.activity.mine;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrono.library.network.OkHttpUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.login.FindPasswordActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.WidgetTools;
import com.obdetec.kindling.widgets.EditTextWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * <p><b>修改密码</b></p>
 *
 */
public class ModifyPasswordActivity extends KindlingActivity {

    private EditTextWidget          mOriginalPdWidget;
    private EditTextWidget          mPutNewPdWidget;
    private EditTextWidget          mAgainPutPdWidget;
    private Button                  mConfirmButton;
    private TextView                mFindPdView;

    @Override
    protected void initView() {
        super.initView();
        mOriginalPdWidget = (EditTextWidget)findViewById(R.id.id_originalPdWidget);
        mPutNewPdWidget = (EditTextWidget)findViewById(R.id.id_putNewPdWidget);
        mAgainPutPdWidget = (EditTextWidget)findViewById(R.id.id_againPutPdWidget);
        mConfirmButton = (Button)findViewById(R.id.id_confirmButton);
        mFindPdView = (TextView)findViewById(R.id.id_findPdView);
    }

    @Override
    protected void initData() {
        super.initData();
        try{
            // The text class combined with the password variation masks typed characters; the same
            // is applied to all three fields.
            mOriginalPdWidget.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPutNewPdWidget.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mAgainPutPdWidget.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try{
            mConfirmButton.setOnClickListener(this);
            mFindPdView.setOnClickListener(this);
            mOriginalPdWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... arg) {
                    try{
                        // arg[0] is taken as this field's text, and the other two lengths are read
                        // straight from their widgets. Example: old "abc", new empty and repeat
                        // "x" give 0.5f; once the new field becomes "1", its own listener sees
                        // lengths 3 and 1 and sets 1.0f.
                        if(arg!=null&&arg.length>0&&!TextUtils.isEmpty(arg[0])){
                            int newNum = mPutNewPdWidget.getEditValue().length();
                            int againNum = mAgainPutPdWidget.getEditValue().length();
                            if(newNum>0&&againNum>0){
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton,1.0f);
                            }else{
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton,0.5f);
                            }
                        }else{
                            WidgetTools.getInstance().setButtonStatus(mConfirmButton,0.5f);
                        }
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }
            });

            // Same rule as for the old-password field, with the roles of the fields rotated, so
            // whichever field changed last decides the button status.
            mPutNewPdWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... arg) {
                    try{
                        if(arg!=null&&arg.length>0&&!TextUtils.isEmpty(arg[0])){
                            int orginNum = mOriginalPdWidget.getEditValue().length();
                            int againNum = mAgainPutPdWidget.getEditValue().length();
                            if(orginNum>0&&againNum>0){
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton,1.0f);
                            }else{
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton,0.5f);
                            }
                        }else{
                            WidgetTools.getInstance().setButtonStatus(mConfirmButton,0.5f);
                        }
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }
            });

            // Same rule again, this time checking the old and new fields while the repeat field
            // reports its own text.
            mAgainPutPdWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... arg) {
                    try{
                        if(arg!=null&&arg.length>0&&!TextUtils.isEmpty(arg[0])){
                            int orginNum = mOriginalPdWidget.getEditValue().length();
                            int newNum = mPutNewPdWidget.getEditValue().length();
                            if(orginNum>0&&newNum>0){
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton,1.0f);
                            }else{
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton,0.5f);
                            }
                        }else{
                            WidgetTools.getInstance().setButtonStatus(mConfirmButton,0.5f);
                        }
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_confirmButton:
                // The click calls modifyPasswordDo whatever status the button currently shows.
                modifyPasswordDo();
                break;
            case R.id.id_findPdView:
                // Opens FindPasswordActivity through the shared Tools helper.
                Tools.getInstance().intoIntent(ModifyPasswordActivity.this,FindPasswordActivity.class);
                break;
        }
    }

    /**
     * 修改密码
     */
    private void modifyPasswordDo() {
        try{
            String originalPd = mOriginalPdWidget.getEditValue();
            String newPd = mPutNewPdWidget.getEditValue();
            String againPd = mAgainPutPdWidget.getEditValue();
            // "password" and "repassword" carry the new value and its repeat, and "oldpassword"
            // carries the current one; values are sent as typed, empty strings included, and the
            // repeat is not compared here.
            Map<String, String> params = new HashMap<String, String>();
            params.put("password", newPd);
            params.put("repassword", againPd);
            params.put("oldpassword", originalPd);
            OkHttpUtil.getInstance().postHttp("index/updatepwd",params,ModifyPasswordActivity.this);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try{
            boolean status = TextUtils.isEmpty(jsonData);
            if(status){
            }
            // Closes on any response that reaches this handler, whether the body is empty or not.
            finish();
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

}
