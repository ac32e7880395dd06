/*
 * Shows a shareable card for one game. Screenshots from the DETAIL_VALUE extra fill a ViewPager,
 * and a post to index/downqrcode with the ID extra is sent with this activity as its callback.
 * serviceJsonData parses a reply that holds the name, brief, discount ratio and a URL, which it
 * draws as a QR code, and keeps the reply in mShareMap. Each share button renders mImgLayout to a
 * bitmap and hands it to UMengShare for SHARE_MEDIA.WEIXIN or WEIXIN_CIRCLE. The save button
 * writes that bitmap to the album.
 */
package com.obdetec.kindling.activity.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrono.library.adapters.FragmentAdapter;
import com.norrono.library.entity.HttpParamsEntity;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.FileUtils;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.ToolBarUtils;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.fragments.gamedetail.ShareFragment;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UMengShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.util.ArrayList;
import java.util.Map;

public class ShareActivity extends KindlingActivity {
    private TextView mWechatView;
    private TextView mWechatCircleView;
    private TextView mSavePhoneView;
    private TextView mGameNameView;
    private TextView mGameContentView;
    private TextView mDiscountView;
    private TextView mSellView;
    private TextView mRechargeView;
    private ImageView mQrCodeImageView;
    private ViewPager mViewPager;
    private FragmentAdapter fragmentAdapter;
    private ArrayList<Fragment> mFragmentList;
    /**
     * Null until serviceJsonData parses a non-empty reply. Until then both share buttons do
     * nothing.
     */
    private Map<String,Object> mShareMap;
    private RelativeLayout mImgLayout;
    private Gson mGson;
    @Override
    protected int getResouceLayoutId() {
        return R.layout.dialog_game_detail_share_view;
    }

    @Override
    protected void initView() {
        super.initView();
        mViewPager =  findViewById(R.id.id_viewPager);
        mWechatView =  findViewById(R.id.id_wechatView);
        mWechatCircleView =  findViewById(R.id.id_wechatCircleView);
        mSavePhoneView =  findViewById(R.id.id_savePhoneView);
        mGameNameView =  findViewById(R.id.id_gameNameView);
        mGameContentView =  findViewById(R.id.id_gameContentView);
        mDiscountView =  findViewById(R.id.id_discountView);
        mQrCodeImageView =  findViewById(R.id.id_qrCodeImageView);
        mImgLayout =  findViewById(R.id.id_imgLayout);
        mSellView =  findViewById(R.id.id_sellView);
        mRechargeView =  findViewById(R.id.id_rechargeView);
    }

    @Override
    protected void initData() {
        try{
            setStatusBarColor(R.color.transparent);
            ToolBarUtils.setStatusTextColor(false, this);
            httpParamsEntity = new HttpParamsEntity();
            mFragmentList = new ArrayList<>();
            // mGson and mFragmentList must exist before setGameInfo runs, because it uses both. If
            // they were created later, it would throw, the error would only be logged, and the
            // pager would get no adapter.
            mGson = new Gson();
            String gameId = getIntent().getStringExtra("ID");
            String detial_value = getIntent().getStringExtra("DETAIL_VALUE");
            if(!TextUtils.isEmpty(detial_value))setGameInfo(detial_value);
            // The ID extra is passed to the request as is, even when it is absent.
            httpParamsEntity.setId(gameId);
            OkHttpUtil.getInstance().postHttp("index/downqrcode",httpParamsEntity,this);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try{
            mWechatView.setOnClickListener(this);
            mWechatCircleView.setOnClickListener(this);
            mSavePhoneView.setOnClickListener(this);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Triggers a fresh measure and layout of the pager each time a page is
                    // selected.
                    mViewPager.requestLayout();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }

    }
    /**
     * The "morepic" field holds a JSON string array, and each entry becomes one ShareFragment page
     * in order. For example, ["a.png","b.png"] gives two pages. If fromJson returns null, the
     * adapter is still set with no pages. If parsing throws, the catch logs the error and no
     * adapter is set.
     */
    private void setGameInfo(String detial_value){
        try{
            if(!TextUtils.isEmpty(detial_value)){
                Map<String,Object> map = JsonConvertor.getMap(detial_value);
                String pics = Tools.getInstance().getString(map.get("morepic"));
                String[] morePics = mGson.fromJson(pics,String[].class);
                if(morePics!=null){
                    for(int i=0;i<morePics.length;i++){
                        KindlingFragment mContentFragment = ShareFragment.getInstance(morePics[i]);
                        mFragmentList.add(mContentFragment);
                    }
                }
                fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
                mViewPager.setAdapter(fragmentAdapter);
                mViewPager.setCurrentItem(0);
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }

    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try{
            if(!TextUtils.isEmpty(jsonData)){
                Map<String,Object> map = JsonConvertor.getMap(jsonData);
                mShareMap = map;
                String gameName = Tools.getInstance().getString(map.get("gamename"));
                String brief = Tools.getInstance().getString(map.get("brief"));
                String discount = Tools.getInstance().getString(map.get("dis_ratio"));
                String url = Tools.getInstance().getString(map.get("url"));
                mGameNameView.setText(gameName);
                mGameContentView.setText(brief);
                float ratio = Tools.getInstance().getFloat(discount);
                // The discount row shows only when the ratio string is non-empty and parses below
                // 10. For example, "8.5" shows the three views, while "10" or an empty value hides
                // them.
                if(!TextUtils.isEmpty(discount)&&ratio<10){
                    mDiscountView.setText(""+discount);
                    mSellView.setVisibility(View.VISIBLE);
                    mDiscountView.setVisibility(View.VISIBLE);
                    mRechargeView.setVisibility(View.VISIBLE);
                }else{
                    mSellView.setVisibility(View.GONE);
                    mDiscountView.setVisibility(View.GONE);
                    mRechargeView.setVisibility(View.GONE);
                }
                // Draws the reply's URL as a 400 by 400 pixel QR code, passing the kindling_logo
                // bitmap to CodeCreator. A null result leaves the image view unchanged.
                Bitmap mBitmap = CodeCreator.createQRCode(url,400,400, BitmapFactory.decodeResource(getResources(), R.mipmap.kindling_logo));
                if(mBitmap!=null) mQrCodeImageView.setImageBitmap(mBitmap);
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_wechatView:{
                // share data is only available once the server has answered
                if(mShareMap == null) break;
                String gameName = Tools.getInstance().getString(mShareMap.get("gamename"));
                String brief = Tools.getInstance().getString(mShareMap.get("brief"));
                UMengShare uMengShare = new UMengShare(ShareActivity.this,"",null,gameName,brief);
                Bitmap bitmap = Tools.getInstance().createViewBitmap(mImgLayout);
                if(bitmap != null){
                    uMengShare.shareSingleImage(bitmap,SHARE_MEDIA.WEIXIN);
                }
            }
            break;
            case R.id.id_wechatCircleView:{
                if(mShareMap == null) break;
                String gameName = Tools.getInstance().getString(mShareMap.get("gamename"));
                String brief = Tools.getInstance().getString(mShareMap.get("brief"));
                UMengShare uMengShare = new UMengShare(ShareActivity.this,"",null,gameName,brief);
                Bitmap bitmap = Tools.getInstance().createViewBitmap(mImgLayout);
                if(bitmap != null){
                    uMengShare.shareSingleImage(bitmap,SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            }
            break;
            case R.id.id_savePhoneView:{
               try{
                   // Unlike the share buttons, saving does not wait for mShareMap. It renders
                   // whatever mImgLayout shows at that moment, saves it through saveAlbum with the
                   // disk cache directory, and toasts the result. A null bitmap shows no toast.
                   Bitmap mBitmap = Tools.getInstance().createViewBitmap(mImgLayout);
                   if(mBitmap!=null){
                       if(Tools.getInstance().saveAlbum(mBitmap, FileUtils.getInstance().getDiskCache(),ShareActivity.this)){
                           Tools.getInstance().myToast(ShareActivity.this,getResources().getString(R.string.save_success),true);
                       }else{
                           Tools.getInstance().myToast(ShareActivity.this,getResources().getString(R.string.save_fail),true);
                       }
                   }
               }catch (Exception e){
                   Tools.getInstance().printLog(e);
               }
            }
            break;
        }
    }
}
