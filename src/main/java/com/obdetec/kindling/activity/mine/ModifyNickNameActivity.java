/*
 * Lets the user change their nickname. An event from the action bar triggers a POST of the text in
 * the input widget to "index/nickname", and the response handler closes the screen. Nothing is
 * loaded up front, so initData only defers to the base class.
 */
package com.obdetec.kindling.activity.mine;

import android.text.TextUtils;

import com.norrono.library.network.OkHttpUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;
import com.obdetec.kindling.widgets.EditTextWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>修改昵称</p>
 *
 */
public class ModifyNickNameActivity extends KindlingActivity {

    private ActionBar               mActionBar;
    private EditTextWidget          mPutNickNameWidget;

    @Override
    protected void initView() {
        super.initView();
        mActionBar = (ActionBar)findViewById(R.id.id_actionBar);
        mPutNickNameWidget = (EditTextWidget)findViewById(R.id.id_putNickNameWidget);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try{
            mActionBar.setmListener(new EventListener() {
                @Override
                public void listener(String... arg) {
                    try{
                        // Any event carrying at least one argument submits; the argument values
                        // themselves are not read.
                        if(arg!=null&&arg.length>0){
                            modifyNickNameDo();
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
        return R.layout.activity_modify_nickname;
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try{
            boolean status = TextUtils.isEmpty(jsonData);
            if(status){
            }
            // The screen finishes on every response that reaches this handler, whether the body is
            // empty or not, unless an exception is thrown first.
            finish();
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 修改昵称
     */
    private void modifyNickNameDo() {
        try{
            String nickName = mPutNickNameWidget.getEditValue();
            // An empty nickname sends no request, so the screen stays open.
            if(!TextUtils.isEmpty(nickName)) {
                Map<String, String> params = new HashMap<String, String>();
                // The server field name is "nickname", and the activity is passed as the response
                // callback.
                params.put("nickname", nickName);
                OkHttpUtil.getInstance().postHttp("index/nickname",params,ModifyNickNameActivity.this);
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }
}
