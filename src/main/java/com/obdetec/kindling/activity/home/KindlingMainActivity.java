/*
 * Runs the app's main screen: a ViewPager of three fragments (home, promotion, mine) kept in step
 * with a BottomBar. Taps on the bar move the pager, and page changes move the bar highlight. On
 * setup and on each new intent it posts to index/eject for a popup, and the reply is passed
 * through mHandler, which shows or rebinds one reused dialog and then starts a version check. The
 * intent extras "type", "ID" and "AUTO_DOWNLOAD" choose the starting tab or forward to a game
 * detail screen. It also handles double-back-to-exit, scanned invite codes returned to
 * onActivityResult, and a connectivity receiver tied to resume and pause.
 */
package com.obdetec.kindling.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.library.ExitApplication;
import com.norrono.library.adapters.FragmentAdapter;
import com.norrono.library.dialog.AlertDialog;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.login.FindPasswordActivity;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.fragments.mainfragment.HomeFragment;
import com.obdetec.kindling.fragments.mainfragment.MineFragment;
import com.obdetec.kindling.fragments.mainfragment.PromotionDivisionFragment;
import com.obdetec.kindling.gamepackage.GameTools;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.interfaces.RequestCallBack;
import com.obdetec.kindling.receiver.NetBroadcastReceiver;
import com.obdetec.kindling.tools.AgreementToJumpUtil;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.RequestTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UpdateVersionTools;
import com.obdetec.kindling.tools.WidgetTools;
import com.obdetec.kindling.widgets.BottomBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KindlingMainActivity extends KindlingActivity implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private BottomBar mBottomBar;
    private ArrayList<Fragment> mFragmentList;
    private FragmentAdapter fragmentAdapter;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always falls outside the 2000 ms window.
     */
    private long mClickTime;
    /**
     * Message codes for mHandler. HANDLER_EJECT carries a non-empty popup reply. VERSION_UPDATE is
     * sent for an empty reply and leads only to the version check at the end of handleMessage.
     */
    private final int HANDLER_EJECT = 10000;
    private final int VERSION_UPDATE = 10001;
    private NetBroadcastReceiver mNetWorkStateReceiver;
    /**
     * The popup dialog, created from the first usable reply and then reused. Later replies show it
     * again or rebind its views instead of building a new one.
     */
    Dialog mRedOpenDialog;

    public KindlingMainActivity() {

    }

    public ViewPager getViewPager() { return mViewPager; }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because skipGameDetail reads its extras through
        // getIntent(). Without this call it would see the extras the activity was first launched
        // with.
        setIntent(intent);
        try {
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type)) {
                // The "type" extra is parsed to a page index. Indexes follow the add order in
                // initData: 0 home, 1 promotion, 2 mine.
                int position = Tools.getInstance().getInt(type);
                mViewPager.setCurrentItem(position);
            }
            skipGameDetail();
            showRedEnvelopDialog();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.kinding_activity_main;
    }

    @Override
    protected void initView() {
        super.initView();
        mViewPager = findViewById(R.id.id_viewPager);
        mBottomBar = findViewById(R.id.id_bottomBar);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Clearing the existing list instead of adding to it keeps pages from doubling if
            // initData runs more than once.
            if (mFragmentList == null) {
                mFragmentList = new ArrayList<>();
            } else {
                mFragmentList.clear();
            }
            HomeFragment mHomeFragment = new HomeFragment();
            PromotionDivisionFragment mPromotionFragment = new PromotionDivisionFragment();
            MineFragment mMineFragment = new MineFragment();
            mFragmentList.add(mHomeFragment);
            mFragmentList.add(mPromotionFragment);
            mFragmentList.add(mMineFragment);
            // The adapter receives the list in this order, and that order fixes the page index
            // used by the "type" extra, the BottomBar's position strings and onPageSelected.
            fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
            mViewPager.setAdapter(fragmentAdapter);
            mViewPager.setCurrentItem(0);
            showRedEnvelopDialog();
            // The device request and download check run only while the stored flag is empty. The
            // flag is saved before they run, so later launches skip them even if either call
            // fails.
            String firstOpenApp = SharePreUtil.getString(KindlingMainActivity.this, "first_open_app");
            if (TextUtils.isEmpty(firstOpenApp)) {
                SharePreUtil.saveString(KindlingMainActivity.this, "first_open_app", "openSuccess");
                RequestTools.getInstance().requestIndevice(KindlingMainActivity.this, null);
                WidgetTools.getInstance().checkDownloadGame(KindlingMainActivity.this);
            }
            skipGameDetail();
            GameTools.getInstance().setMsaOaid(KindlingMainActivity.this, null);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mViewPager.addOnPageChangeListener(this);
            // The bar sends its position as msg[0]. A value that Util.getInt cannot parse is only
            // logged, and the current page stays unchanged.
            mBottomBar.setmListener(new EventListener() {
                @Override
                public void listener(String... msg) {
                    int position;
                    if (msg != null && msg.length > 0) {
                        try {
                            position = Util.getInt(msg[0]);
                            mViewPager.setCurrentItem(position);
                        } catch (Exception e) {
                            Tools.getInstance().printLog(e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to GameDetailActivity only when both ID and AUTO_DOWNLOAD are non-empty, passing
     * both through unchanged. It is called from initData for the launch intent and from
     * onNewIntent for later ones.
     */
    private void skipGameDetail(){
        try {
            String gameId = getIntent().getStringExtra("ID");
            String automaticDown = getIntent().getStringExtra("AUTO_DOWNLOAD");
            if(!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(automaticDown)){
                Map<String,Object> paramMap = new HashMap<>();
                paramMap.put("ID",gameId);
                paramMap.put("AUTO_DOWNLOAD",automaticDown);
                Tools.getInstance().intoParamIntent(this,GameDetailActivity.class,paramMap);
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }

    }
    @Override
    public void onPageSelected(int position) {
        try{
            mBottomBar.updateBottomBarPosition(position);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Example: a back press at time t saves t and shows the toast. A second press at t+1500 is
     * within 2000 ms and exits. A second press at t+2500 instead saves the new time and shows the
     * toast again. Back always returns true, which consumes the event so the activity is not
     * finished by default. Other keys return false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long mCurrentClickTime = new Date().getTime();
            if (mCurrentClickTime - mClickTime <= 2000L) { // 两次点击的间隔在规定时间内，则退出
                ExitApplication.getInstance().exit();
            } else {
                this.mClickTime = mCurrentClickTime;
                Tools.getInstance().myToast(KindlingMainActivity.this, getResources().getString(R.string.click_exit), false);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result with data is treated as a scan, because requestCode is not
        // checked.
        if(resultCode== RESULT_OK && data!=null){
            try{
                String result = data.getStringExtra("codedContent");
                // A result of exactly six characters, such as "AB12CD", is sent directly as the
                // invite code. A longer result must contain an "in_code" marker. Anything else
                // only shows a toast.
                if(!TextUtils.isEmpty(result) && result.length()==6){
                    RequestTools.getInstance().getInviterDo(this,result,inCodeCallBack);
                }else if(!TextUtils.isEmpty(result)&&result.contains("in_code")){
                    // Takes everything after the first "in_code=", where 8 is that marker's
                    // length. For example, "x?in_code=AB12CD" yields "AB12CD".
                    String inCode = result.substring(result.indexOf("in_code=")+8,result.length());
                    RequestTools.getInstance().getInviterDo(this,inCode,inCodeCallBack);
                }else{
                    Tools.getInstance().myToast(this,"请识别火种邀请二维码",true);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the inviter lookup started by onActivityResult. It reads agent_uid and in_code from
     * the reply and passes them to bindInviterDo. Failures and empty replies are ignored.
     */
    private HttpRequestCallback inCodeCallBack = new HttpRequestCallback() {
        @Override
        public void onRequestSuccess(String data) {
            try{
                if(!TextUtils.isEmpty(data)){
                    Map<String,Object> map = JsonConvertor.getMap(data);
                    String agentId = Tools.getInstance().getString(map.get("agent_uid"));
                    String in_code = Tools.getInstance().getString(map.get("in_code"));
                    RequestTools.getInstance().bindInviterDo(KindlingMainActivity.this,agentId,in_code);
                }
            }catch (Exception e){
                Tools.getInstance().printLog(e);
            }
        }

        @Override
        public void onRequestFail(String msg, int code) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The receiver instance is created once and reused. It is registered on every resume
            // and unregistered on pause.
            if (mNetWorkStateReceiver == null) {
                mNetWorkStateReceiver = new NetBroadcastReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetWorkStateReceiver, intentFilter);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void onPause() {
        // If the registration in onResume threw, this unregister also throws, and the error is
        // only logged.
        super.onPause();
        try {
            unregisterReceiver(mNetWorkStateReceiver);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Posts an empty parameter map to index/eject. Success results go to mHandler, whose
     * handleMessage runs on the thread that created it (the activity's thread for this field), so
     * the dialog work happens there whichever thread runs the callback.
     */
    public void showRedEnvelopDialog(){
        try {
            HashMap<String ,String> paramsMap = new HashMap<>();
            OkHttpUtil.getInstance().postHttp("index/eject", paramsMap, new HttpRequestCallback() {
                @Override
                public void onRequestSuccess(String data) {
                    try{
                        if(!TextUtils.isEmpty(data)){
                            Message message = new Message();
                            message.obj = data;
                            message.what = HANDLER_EJECT;
                            mHandler.sendMessage(message);
                        }else{
                            Message message = new Message();
                            message.obj = data;
                            message.what = VERSION_UPDATE;
                            mHandler.sendMessage(message);
                        }
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }

                @Override
                public void onRequestFail(String message, int code) {
                    // On failure only the server message is shown as a toast. No message reaches
                    // mHandler, so no version check runs on this path.
                    Tools.getInstance().myToast(KindlingMainActivity.this,message,true);
                }
            });
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                try{
                    if(msg.what == HANDLER_EJECT){
                        // The reply must be a JSON object whose "next" field is itself a JSON
                        // object. For example, {"next":{"img":"u","clickevent":"e"}} shows a
                        // popup, while a reply without a parsable "next" skips the popup and goes
                        // straight to the version check.
                        Map<String,Object> map = JsonConvertor.getMap(Tools.getInstance().getString(msg.obj));
                        if(map==null){
                            UpdateVersionTools.getInstance().checkVersionUpdate(KindlingMainActivity.this);
                            return;
                        }
                        Map<String,Object> infoMap =  JsonConvertor.getMap(Tools.getInstance().getString(map.get("next")));
                        if(infoMap==null){
                            UpdateVersionTools.getInstance().checkVersionUpdate(KindlingMainActivity.this);
                            return;
                        }
                        // The dialog is reused. If it exists and is hidden, it is shown again. If
                        // it is missing, a new one is built. A finishing activity gets no dialog.
                        // If it is already showing, it stays open and only its content is rebound
                        // below.
                        if (mRedOpenDialog != null && !mRedOpenDialog.isShowing() && !isFinishing()) {
                            mRedOpenDialog.show();
                        }else if(mRedOpenDialog == null && !isFinishing()){
                            mRedOpenDialog = new AlertDialog.Builder(KindlingMainActivity.this).setContentView(R.layout.dialog_single_img_view).setCancelable(true).show();
                        }
                        ImageView singleImg = ((AlertDialog)mRedOpenDialog).getView(R.id.id_singleImg);
                        TextView closeView = ((AlertDialog)mRedOpenDialog).getView(R.id.id_closeView);
                        // A non-empty clickevent makes the image call clickOpen with that value.
                        // Without it, tapping the image just cancels the dialog, the same as the
                        // close view.
                        String jumpValue = Tools.getInstance().getString(infoMap.get("clickevent"));
                        String closeEvent = Tools.getInstance().getString(infoMap.get("closeevent"));
                        String redUrl = Tools.getInstance().getString(infoMap.get("img"));
                        Util.glideLoadImg(KindlingMainActivity.this, 0, redUrl, singleImg, R.mipmap.huozhong_logo);
                        if(!TextUtils.isEmpty(jumpValue)){
                            singleImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    clickOpen(jumpValue);
                                }
                            });
                        }else{
                            singleImg.setOnClickListener((View view)->mRedOpenDialog.cancel());
                        }
                        closeView.setOnClickListener((View view)->mRedOpenDialog.cancel());
                    }
                    UpdateVersionTools.getInstance().checkVersionUpdate(KindlingMainActivity.this);
                }catch (Exception e){
                    Tools.getInstance().printLog(e);
                }
            }
        }
    };

    /**
     * Gates the popup action on login state. A stored token, cached user info and a phone number
     * together open the action. With a token and user info but no phone, it goes to
     * FindPasswordActivity in bindPhone mode with ISHIDE. A missing token or missing user info
     * goes to LoginActivity. In the redirect cases the dialog stays open.
     */
    final void clickOpen(String value){
        try{
            String token = SharePreUtil.getString(KindlingMainActivity.this, "TOKEN_KEY");
            if(!TextUtils.isEmpty(token)){
                String userInfo = DbCacheTools.getInstance().getUserInfo(this);
                if(!TextUtils.isEmpty(userInfo)){
                    Map<String,Object> infoMap = JsonConvertor.getMap(userInfo);
                    String phone = Tools.getInstance().getString(infoMap.get("phone"));
                    if(!TextUtils.isEmpty(phone)){
                        openRedEnvelopDo(value);
                    }else{
                        Map<String,Object> mValueMap = new HashMap<>();
                        mValueMap.put("TYPE", Constants.platform.bindPhone);
                        mValueMap.put("ISHIDE","ISHIDE");
                        Tools.getInstance().intoParamIntent(KindlingMainActivity.this, FindPasswordActivity.class,mValueMap);
                    }
                }else{
                    Tools.getInstance().intoIntent(KindlingMainActivity.this, LoginActivity.class);
                }
            }else{
                Tools.getInstance().intoIntent(KindlingMainActivity.this, LoginActivity.class);
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * The callback is set before jump is called, and when invoked it refreshes user info through
     * requestUserInfo. The dialog is dismissed after the jump starts.
     */
    private void openRedEnvelopDo(String value){
        try{
            AgreementToJumpUtil.getInstance().setRequestCallBack(new RequestCallBack() {
                @Override
                public void callback() {
                    RequestTools.getInstance().requestUserInfo(KindlingMainActivity.this,null);
                }
            });
            AgreementToJumpUtil.jump(KindlingMainActivity.this,value);
            if(mRedOpenDialog!=null) mRedOpenDialog.dismiss();
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }
}
