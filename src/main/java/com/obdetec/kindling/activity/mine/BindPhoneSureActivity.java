/*
 * Phone-binding screen. initData reads the phone number from the cached user-info JSON into mPhone
 * and uses it to choose the label and button text. onClick reads the same mPhone to choose the
 * next screen. An empty number opens FindPasswordActivity with TYPE set to the bind-phone value; a
 * stored number opens InTieBindActivity to change it. This screen finishes in both cases.
 */
package com.obdetec.kindling.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.login.FindPasswordActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机：显示已绑定的手机号，可去解绑(更换)；没有绑定时去绑定
 */
public class BindPhoneSureActivity extends KindlingActivity {

    private ActionBar mActionBar;

    private TextView mPhoneView;

    private Button mConfirmButton;

    /**
     * Empty when the cache is empty or unreadable or holds no phone; onClick treats empty as not
     * bound.
     */
    private String mPhone;

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_bind_phone_sure;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionBar = (ActionBar) findViewById(R.id.id_actionBar);
        mPhoneView = (TextView) findViewById(R.id.id_phoneView);
        mConfirmButton = (Button) findViewById(R.id.id_confirmButton);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            mActionBar.setActionBarTextView(getString(R.string.bind_phone));
            String info = DbCacheTools.getInstance().getUserInfo(this);
            // An empty cache skips JSON parsing and is handled like a missing phone.
            Map<String, Object> infoMap = TextUtils.isEmpty(info) ? null : JsonConvertor.getMap(info);
            mPhone = infoMap == null ? "" : Tools.getInstance().getString(infoMap.get("phone"));
            if (TextUtils.isEmpty(mPhone)) {
                mPhoneView.setText(R.string.leave_bind);
                mConfirmButton.setText(R.string.bind_phone);
            } else {
                // bound_phone is a format string with one slot, which the stored number fills.
                mPhoneView.setText(Tools.getInstance().getFormatString(getString(R.string.bound_phone), mPhone));
                mConfirmButton.setText(R.string.change_phone);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.id_confirmButton) {
            if (TextUtils.isEmpty(mPhone)) {
                Map<String, Object> map = new HashMap<>();
                // FindPasswordActivity is reused for binding. intoParamIntent passes this TYPE
                // value as a string extra, which tells that screen which flow to run.
                map.put("TYPE", Constants.platform.bindPhone);
                Tools.getInstance().intoParamIntent(this, FindPasswordActivity.class, map);
            } else {
                Tools.getInstance().intoIntent(this, InTieBindActivity.class);
            }
            // Runs on both branches, so going back from the next screen does not return here.
            finish();
        }
    }
}
