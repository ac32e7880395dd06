package com.obdetec.kindling.activity;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.tools.RequestTools;
import com.obdetec.kindling.tools.Tools;

/**
 * 启动页：请求配置(结果缓存为 CONFIG_KEY)，然后进入主界面
 */
public class StartActivity extends KindlingActivity {

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // The config reply is saved whenever it arrives, so the request holds the application
            // context rather than this short-lived screen.
            RequestTools.getInstance().requestConfig(getApplicationContext());
            Tools.getInstance().intoIntent(this, KindlingMainActivity.class);
            finish();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
}
