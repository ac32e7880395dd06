/*
 * Binds an Alipay account to the user. The confirm button reads the account and real name, trims
 * them, shows a toast and stops if either is blank, and otherwise posts both to the bind endpoint
 * with this screen as the callback. When the reply reaches serviceJsonData, the account sent
 * earlier is written into the cached user-info JSON. A success toast is then shown, the withdrawal
 * screen opens, and this screen closes.
 */
package com.obdetec.kindling.activity.cash;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定支付宝：支付宝账号 + 真实姓名，成功后更新缓存的用户信息并进入提现
 */
public class BindAlipayActivity extends KindlingActivity {

    private ActionBar mActionBar;

    private EditText mAccountEditView;

    private EditText mNameEditView;

    private Button mSureButton;

    /**
     * Kept at submit time because the reply handler gets only the server JSON, not the form
     * values; the cache later stores this value even if the field is edited while the request is
     * in flight.
     */
    private String mAliAccount;

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_bind_alipay;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionBar = (ActionBar) findViewById(R.id.id_actionBar);
        mAccountEditView = (EditText) findViewById(R.id.id_aliAccountEditView);
        mNameEditView = (EditText) findViewById(R.id.id_aliNameEditView);
        mSureButton = (Button) findViewById(R.id.id_sureButton);
    }

    @Override
    protected void initData() {
        super.initData();
        mActionBar.setActionBarTextView(getString(R.string.bind_alipay));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Clicks come back to this activity's onClick, which filters by view id.
        mSureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.id_sureButton) {
            bindAlipayDo();
        }
    }

    /**
     * 两项都填了才提交
     */
    private void bindAlipayDo() {
        try {
            String account = mAccountEditView.getText().toString().trim();
            String name = mNameEditView.getText().toString().trim();
            // TextUtils.isEmpty runs after trim, so input made only of spaces counts as blank.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
                Tools.getInstance().myToast(this, getString(R.string.please_put_alipay), true);
                return;
            }
            mAliAccount = account;
            Map<String, String> params = new HashMap<>();
            params.put("ali_account", account);
            params.put("ali_name", name);
            OkHttpUtil.getInstance().postHttp(HttpValue.INDEX_BINDALIPAY, params, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 绑定成功：缓存的用户信息记下 ali_account，再进入提现
     */
    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try {
            String info = DbCacheTools.getInstance().getUserInfo(this);
            // If nothing is cached or the JSON gives no map, the cache is left as it is, but the
            // success toast and navigation still happen.
            Map<String, Object> infoMap = TextUtils.isEmpty(info) ? null : JsonConvertor.getMap(info);
            if (infoMap != null) {
                infoMap.put("ali_account", mAliAccount);
                // The whole map is written back, so the other cached user fields survive and only
                // ali_account is added or replaced.
                DbCacheTools.getInstance().saveUserInfo(this, new Gson().toJson(infoMap));
            }
            Tools.getInstance().myToast(this, getString(R.string.bind_success), true);
            // The withdrawal screen is started before finish(), so the user lands there rather
            // than on whatever was behind this screen.
            Tools.getInstance().intoIntent(this, DepositActivity.class);
            finish();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
}
