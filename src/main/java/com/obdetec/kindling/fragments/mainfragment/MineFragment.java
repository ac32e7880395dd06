/*
 * Shows the signed-in user's profile and balances on a tab screen and sends each tap on a row to
 * the screen or web page behind it. On every onResume the user info is requested again, and its
 * callback runs setData, which reads the cached JSON and fills the views; setData also stores the
 * account value that the charge button checks later. initView looks up the views, initData writes
 * the version label and initEvent attaches listeners, with most of them routed to onClick's switch
 * on view id. Scanning first asks for runtime permissions and opens either the scanner or the
 * app's system settings page.
 */
package com.obdetec.kindling.fragments.mainfragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.cash.BindAlipayActivity;
import com.obdetec.kindling.activity.cash.DepositActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.activity.mine.BillDetailActivity;
import com.obdetec.kindling.activity.mine.MineGameActivity;
import com.obdetec.kindling.activity.mine.MineQrCodeActivity;
import com.obdetec.kindling.activity.mine.PersonDatumActivity;
import com.obdetec.kindling.activity.mine.SetCenterActivity;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.interfaces.RequestCallBack;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.RequestTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UpdateVersionTools;
import com.obdetec.kindling.tools.ali.AliTools;
import com.obdetec.kindling.widgets.mine.MoneyItemView;
import com.widgetlibrary.utils.ImgUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的
 */
public class MineFragment extends KindlingFragment
{

    /***扫码***/
    private TextView mScanCodeView;

    /***设置***/
    private TextView mSetView;

    /***我的头像***/
    private ImageView mUserHeadImg;

    /***姓名***/
    private TextView mUserNameView;

    /***二维码***/
    private TextView mQrCodeView;

    /***邀请码***/
    private TextView mInviteView;

    /***复制***/
    private TextView mCopyView;

    /***可提现***/
    private TextView mMoneyView;

    /***充值***/
    private TextView mChargeView;

    /***推广布局***/
    private RelativeLayout mPromotionLayout;

    /***所有的赚***/
    private LinearLayout mEarnLayout;

    //buff个数
    private MoneyItemView mTotalMoneyView;

    //推广收入
    private MoneyItemView mPromotionMoneyView;

    //试玩收入
    private MoneyItemView mTrialMoneyView;

    //会员图标
    private ImageView mVipImg;

    //我的游戏
    private TextView mMineGameView;

    //我的礼包
    private TextView mMineGiftsView;

    //消费记录
    private TextView mExpenseRecordView;

    //消息中心
    private TextView mMessageCenterView;

    //优惠券
    private TextView mDiscountCouponView;

    //邀请好友
    private TextView mInviteFriendView;

    //在线客服
    private TextView mMineCuntomerView;

    //版本更新
    private TextView mVersionUpdateView;

    /**
     * Shows the app version text set in initData; it has its own click listener, so it is not
     * handled in onClick's switch.
     */
    private TextView mVersionView;

    //支付宝账号
    private String mAliAccount;

    private String msaOAID;


    /**
     * Returns the layout resource fragment_mine_view; every id that initView looks up is expected
     * in it.
     */
    @Override
    protected int getResourceId()
    {
        return R.layout.fragment_mine_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            RequestTools.getInstance().requestUserInfo(getActivity(), new RequestCallBack() {
                @Override
                public void callback() {
                    setData();
                }
            });
        } catch (Exception e) {
            // A failure here is only logged; the views keep their last values, or the layout
            // defaults on first show.
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initView(View view)
    {
        super.initView(view);
        // All lookups share one try, so an exception partway leaves the later fields null;
        // initEvent then fails on the first null field and its remaining listeners are never
        // attached, with both failures only logged.
        try {
            mScanCodeView = view.findViewById(R.id.id_scanCodeView);
            mSetView = view.findViewById(R.id.id_setView);
            mUserHeadImg = view.findViewById(R.id.id_userHeadImg);
            mUserNameView = view.findViewById(R.id.id_userNameView);
            mQrCodeView = view.findViewById(R.id.id_qrCodeView);
            mInviteView = view.findViewById(R.id.id_inviteView);
            mCopyView = view.findViewById(R.id.id_copyView);
            mMoneyView = view.findViewById(R.id.id_moneyView);
            mChargeView = view.findViewById(R.id.id_chargeView);
            mPromotionLayout = view.findViewById(R.id.id_promotionLayout);
            mTotalMoneyView = view.findViewById(R.id.id_totalMoneyView);
            mPromotionMoneyView = view.findViewById(R.id.id_promotionMoneyView);
            mTrialMoneyView = view.findViewById(R.id.id_trialMoneyView);
            // mEarnLayout and mTotalMoneyView are looked up, but neither is given a click listener
            // in initEvent, so tapping them does nothing.
            mEarnLayout = view.findViewById(R.id.id_earnLayout);
            mMineGameView = view.findViewById(R.id.id_mineGameView);
            mMineGiftsView = view.findViewById(R.id.id_mineGiftsView);
            mExpenseRecordView = view.findViewById(R.id.id_expenseRecordView);
            mMessageCenterView = view.findViewById(R.id.id_messageCenterView);
            mDiscountCouponView = view.findViewById(R.id.id_discountCouponView);
            mInviteFriendView = view.findViewById(R.id.id_inviteFriendView);
            mMineCuntomerView = view.findViewById(R.id.id_mineCuntomerView);
            mVersionUpdateView = view.findViewById(R.id.id_versionUpdateView);
            mVersionView = view.findViewById(R.id.id_versionView);
            mVipImg = view.findViewById(R.id.id_vipImg);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData()
    {
        super.initData();
        try {
            // Util.getVersionName is called with the host activity and its result is appended to
            // the label prefix.
            mVersionView.setText("当前版本："+ Util.getVersionName(getActivity()));
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent(){
        super.initEvent();
        try {
            // Passing this routes each of these views to onClick below, where the view id picks
            // the action.
            mScanCodeView.setOnClickListener(this);
            mSetView.setOnClickListener(this);
            mQrCodeView.setOnClickListener(this);
            mCopyView.setOnClickListener(this);
            mChargeView.setOnClickListener(this);
            mPromotionLayout.setOnClickListener(this);
            mUserHeadImg.setOnClickListener(this);
            mPromotionMoneyView.setOnClickListener(this);
            mTrialMoneyView.setOnClickListener(this);
            mMineGameView.setOnClickListener(this);
            mMineGiftsView.setOnClickListener(this);
            mExpenseRecordView.setOnClickListener(this);
            mMessageCenterView.setOnClickListener(this);
            mDiscountCouponView.setOnClickListener(this);
            mInviteFriendView.setOnClickListener(this);
            mMineCuntomerView.setOnClickListener(this);
            mVersionUpdateView.setOnClickListener(this);
            mVersionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //支付宝登录授权
                    AliTools.getInstance().authV2(getActivity());
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    //数据
    private void setData(){
        try {
            String response = DbCacheTools.getInstance().getUserInfo(getActivity());
            if(!TextUtils.isEmpty(response)){
                // JsonConvertor turns the JSON text into a key-to-value map, and each value is
                // read through Tools.getString using the key spellings as they stand, such as
                // "all_moeny" and "tx_moeny".
                Map<String,Object> mapResponse = JsonConvertor.getMap(response);

                //推广收入
                String money = Tools.getInstance().getString(mapResponse.get("money"));
                //试玩收入
                String playMoney = Tools.getInstance().getString(mapResponse.get("play_money"));
                //buff个数
                String allMoney = Tools.getInstance().getString(mapResponse.get("all_moeny"));
                //可提现
                String txMoney = Tools.getInstance().getString(mapResponse.get("tx_moeny"));

                //头像
                String face = Tools.getInstance().getString(mapResponse.get("face"));
                //昵称
                String nickname = Tools.getInstance().getString(mapResponse.get("nickname"));
                //邀请码
                String inCode = Tools.getInstance().getString(mapResponse.get("in_code"));
                //会员等级
                String grade = Tools.getInstance().getString(mapResponse.get("grade"));
                //支付宝账号
                mAliAccount = Tools.getInstance().getString(mapResponse.get("ali_account"));

                //可提现
                mMoneyView.setText(txMoney);
                //buff个数
                mTotalMoneyView.setMoney(allMoney);
                //推广收入
                mPromotionMoneyView.setMoney(money);
                //试玩收入
                mTrialMoneyView.setMoney(playMoney);

                // The pixel size of the 30dp dimension and the R.mipmap.icon_no resource are
                // passed to ImgUtils to build the image display options for the avatar.
                int width = getResources().getDimensionPixelOffset(R.dimen.space_30dp);
                DisplayImageOptions options = ImgUtils.mDisplayImageOptions(getActivity(),width, R.mipmap.icon_no);
                String url = face.replace("https", "http");
                //头像
                ImageLoader.getInstance().displayImage(url,mUserHeadImg,options);

                //昵称
                mUserNameView.setText(nickname);
                //邀请码
                mInviteView.setText(inCode);

                //会员
                if (grade.equals("1") || grade.equals("2")) {
                    mVipImg.setVisibility(View.VISIBLE);
                    mPromotionLayout.setVisibility(View.GONE);
                }else{
                    mPromotionLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String response)
    {
        // Only forwards to the base class; this fragment adds no handling of its own for that
        // response.
        super.serviceJsonData(response);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Only views registered with this in initEvent can arrive here; an id without a case
            // falls through the switch and does nothing.
            switch (v.getId()) {
                //点击头像
                case R.id.id_userHeadImg:
                    Tools.getInstance().intoIntent(getActivity(), PersonDatumActivity.class);
                    break;
                //我的推广
                case R.id.id_promotionLayout:
                    try {
                        // The tab page is switched to index 1 only when the host is
                        // KindlingMainActivity; in any other host the tap does nothing.
                        if(getActivity()instanceof KindlingMainActivity){
                            ((KindlingMainActivity)getActivity()).getViewPager().setCurrentItem(1);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                    break;
                //充值
                case R.id.id_chargeView:
                    // The choice depends on mAliAccount from the last setData run: a non-empty
                    // account opens the deposit screen, while null or "" opens the account binding
                    // screen.
                    if (!TextUtils.isEmpty(mAliAccount)) {
                        //有支付宝账号就提现
                        Tools.getInstance().intoIntent(getActivity(), DepositActivity.class);
                    } else {
                        //没有支付宝账号就绑定支付宝
                        Tools.getInstance().intoIntent(getActivity(), BindAlipayActivity.class);
                    }

                    break;
                //扫二维码
                case R.id.id_scanCodeView:
                    getScanningQR();
                    break;
                //设置
                case R.id.id_setView:
                    Tools.getInstance().intoIntent(getActivity(), SetCenterActivity.class);
                    break;
                //我的二维码
                case R.id.id_qrCodeView:
                    Tools.getInstance().intoIntent(getActivity(), MineQrCodeActivity.class);
                    break;
                //复制
                case R.id.id_copyView:
                    // The code is taken from the text that setData last showed, so nothing is
                    // copied until the user info has loaded at least once.
                    String inCode = mInviteView.getText().toString();
                    if(!TextUtils.isEmpty(inCode)){
                        Tools.getInstance().copyClipData(getActivity(), inCode, true);
                    }
                    break;
                //推广收入
                case R.id.id_promotionMoneyView:
                {
                    // BillDetailActivity receives TYPE "1" for promotion income here and "2" for
                    // trial income in the next case; both use the same screen and differ only in
                    // this value.
                    Map<String,Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("TYPE", "1");
                    Tools.getInstance().intoParamIntent(getActivity(),BillDetailActivity.class,paramMap);
                    break;
                }
                //试玩收入
                case R.id.id_trialMoneyView:
                {
                    Map<String,Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("TYPE", "2");
                    Tools.getInstance().intoParamIntent(getActivity(),BillDetailActivity.class,paramMap);
                    break;
                }
                //我的游戏
                case R.id.id_mineGameView:
                    Tools.getInstance().intoIntent(getActivity(), MineGameActivity.class);
                    break;
                //我的礼包
                case R.id.id_mineGiftsView:
                {
                    Map<String,Object> paramMap = new HashMap<String, Object>();
                    // Each of the web page cases passes the same two keys, URL and TITLE, to
                    // HtmlActivity; only the page path and the title string resource differ.
                    paramMap.put("URL", "https://fire.kindling.example/h5/#/pages/index/gift?platform=android");
                    paramMap.put("TITLE",getResources().getString(R.string.mine_gifts));
                    Tools.getInstance().intoParamIntent(getActivity(),HtmlActivity.class,paramMap);
                    break;
                }
                //消费记录
                case R.id.id_expenseRecordView:
                {
                    Map<String,Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("URL", "https://fire.kindling.example/h5/#/pages/index/game?platform=android");
                    paramMap.put("TITLE",getResources().getString(R.string.expense_record));
                    Tools.getInstance().intoParamIntent(getActivity(),HtmlActivity.class,paramMap);
                    break;
                }
                //消息中心
                case R.id.id_messageCenterView:
                {
                    Map<String,Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("URL", "https://fire.kindling.example/h5/#/pages/index/msg?platform=android");
                    paramMap.put("TITLE",getResources().getString(R.string.message_center));
                    Tools.getInstance().intoParamIntent(getActivity(),HtmlActivity.class,paramMap);
                    break;
                }
                //优惠券
                case R.id.id_discountCouponView:
                {
                    Map<String,Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("URL", "https://fire.kindling.example/h5/#/pages/index/coupon?platform=android");
                    paramMap.put("TITLE",getResources().getString(R.string.discount_coupon));
                    Tools.getInstance().intoParamIntent(getActivity(),HtmlActivity.class,paramMap);
                    break;
                }
                //邀请好友
                case R.id.id_inviteFriendView:
                {
                    Map<String,Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("URL", "https://fire.kindling.example/h5/#/pages/index/yq?platform=android");
                    paramMap.put("TITLE",getResources().getString(R.string.invite_friend));
                    Tools.getInstance().intoParamIntent(getActivity(),HtmlActivity.class,paramMap);
                    break;
                }
                //在线客服
                case R.id.id_mineCuntomerView:
                    // This case has its own try, so a failure while building the parameters or
                    // starting the screen is logged here and does not reach the outer catch.
                    try {
                        Map<String,Object> paramMap = new HashMap<String, Object>();
                        paramMap.put("URL", "https://fire.kindling.example/h5/#/pages/index/kefu?platform=android");
                        paramMap.put("TITLE",getResources().getString(R.string.mine_customer));
                        Tools.getInstance().intoParamIntent(getActivity(),HtmlActivity.class,paramMap);
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                    break;
                case R.id.id_versionUpdateView:
                    // The version check is started from a user tap, using the checkVersionByUser
                    // entry point of UpdateVersionTools.
                    UpdateVersionTools.getInstance().checkVersionByUser(getActivity());
                    break;
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 开启扫码
     */
    public void getScanningQR(){
        //调用摄像头获取权限
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The scanner is started for a result with Constants.REQUEST_CODE_SCAN, so
                        // its outcome returns through this fragment's onActivityResult under that
                        // request code.
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        /*ZxingConfig是配置类*/
                        ZxingConfig config = new ZxingConfig();
                        // The setters receive color resource ids from R.color, and the config is
                        // attached under the extra key "zxingConfig" for CaptureActivity to read.
                        config.setReactColor(R.color.color_widget_ffdb26);//设置扫描框四个角的颜色
                        config.setFrameLineColor(R.color.color_widget_ffdb26);//设置扫描框边框颜色
                        intent.putExtra("zxingConfig", config);
                        startActivityForResult(intent, Constants.getInstance().REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //拒绝后跳转到应用设置页
                        Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        // FLAG_ACTIVITY_NEW_TASK starts the settings page in its own task,
                        // separate from this app's back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The toast appears after the settings page has been started, telling the
                        // user the permission is missing.
                        Tools.getInstance().myToast(getActivity(),getResources().getString(R.string.without_permission),true);
                    }
                }).start();
    }
}
