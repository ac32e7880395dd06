/*
 * Handles an incoming link. initData reads the URI the activity was launched with and stores any
 * invite code carried in its query. It then opens the main screen for a given game version, or
 * falls back to the start screen. When the intent has no URI, nothing is opened, and any exception
 * on the way is only logged.
 */
package com.obdetec.kindling.activity.scheme;

import android.net.Uri;
import android.text.TextUtils;

import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.StartActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class SchemeActivity extends KindlingActivity {
    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            //获取外链数据
            Uri uri = getIntent().getData();
            // A null URI skips all routing, so the activity stays on its own layout.
            if (uri != null) {
                // 完整的url信息
                if (!TextUtils.isEmpty(uri.getQuery())) {
                    String gameVerId = uri.getQueryParameter("game_ver_id");
                    // 邀请码
                    String inviteCode = uri.getQueryParameter("in_code");
                    if (!TextUtils.isEmpty(inviteCode)) {
                        // The code is stored only when it differs from the one Tools already
                        // returns for this user, so a link carrying the user's own code leaves the
                        // saved parent code untouched.
                        if(!inviteCode.equals(Tools.getInstance().getIncode(SchemeActivity.this))){
                            //设置邀请码
                            SharePreUtil.saveString(this, "invite_parent_code", inviteCode);
                        }
                    }
                    if (!TextUtils.isEmpty(gameVerId)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("ID", gameVerId);
                        map.put("AUTO_DOWNLOAD", gameVerId);
                        Tools.getInstance().intoParamIntent(this, KindlingMainActivity.class, map);
                    } else {
                        Tools.getInstance().intoIntent(SchemeActivity.this, StartActivity.class);
                    }
                }
                else{
                    Tools.getInstance().intoIntent(SchemeActivity.this, StartActivity.class);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_scheme;
    }
}
