/*
 * Collects a real name and an ID card number, and enables the confirm button only while both
 * fields hold text. A click posts them to index/idcard as realname and idcard. Any non-empty
 * response closes the screen, and the response content is never examined.
 */
package com.obdetec.kindling.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.norrono.library.network.OkHttpUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.WidgetTools;
import com.obdetec.kindling.widgets.EditTextWidget;

import java.util.HashMap;
import java.util.Map;

//身份证实名认证
public class IdentificationNameActivity extends KindlingActivity {
    private EditTextWidget mPutRealNameWidget;
    private EditTextWidget mPutIdentityCardWidget;
    private Button mConfirmButton;

    /**
     * initEvent dereferences these widgets, so this lookup has to come first.
     */
    @Override
    protected void initView() {
        super.initView();
        mPutRealNameWidget = (EditTextWidget) findViewById(R.id.id_putRealNameWidget);
        mPutIdentityCardWidget = (EditTextWidget) findViewById(R.id.id_putIdentityCardWidget);
        mConfirmButton = (Button) findViewById(R.id.id_confirmButton);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mConfirmButton.setOnClickListener(this);
            // Each field's listener checks its own reported value plus the other field's text. For
            // example, a name with an empty ID field gives 0.5, and typing the ID number then
            // gives 1 through the second listener.
            mPutRealNameWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... value) {
                    try {
                        if (value != null && value.length > 0 && !TextUtils.isEmpty(value[0])) {
                            if (mPutIdentityCardWidget.getEditValue().length() > 0) {
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton, 1);
                            } else {
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton, 0.5f);
                            }
                        } else {
                            WidgetTools.getInstance().setButtonStatus(mConfirmButton, 0.5f);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mPutIdentityCardWidget.setmListener(new EventListener() {
                @Override
                public void listener(String... value) {
                    try {
                        if (value != null && value.length > 0 && !TextUtils.isEmpty(value[0])) {
                            if (mPutRealNameWidget.getEditValue().length() > 0) {
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton, 1);
                            } else {
                                WidgetTools.getInstance().setButtonStatus(mConfirmButton, 0.5f);
                            }
                        } else {
                            WidgetTools.getInstance().setButtonStatus(mConfirmButton, 0.5f);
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
    protected void serviceJsonData(String jsonData) {
        // Success is judged only by a non-empty body; empty responses leave the screen open.
        super.serviceJsonData(jsonData);
        try {
            if (!TextUtils.isEmpty(jsonData)) {
                finish();
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_confirmButton:
                identityRealNameDo();
                break;
        }
    }

    /**
     * No validation beyond the button state: the raw field values are sent exactly as typed.
     */
    private void identityRealNameDo() {
        try {
            String realName = mPutRealNameWidget.getEditValue();
            String identityCard = mPutIdentityCardWidget.getEditValue();
            Map<String, String> params = new HashMap<>();
            params.put("realname", realName);
            params.put("idcard", identityCard);
            OkHttpUtil.getInstance().postHttp("index/idcard", params, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_identification_name;
    }
}
