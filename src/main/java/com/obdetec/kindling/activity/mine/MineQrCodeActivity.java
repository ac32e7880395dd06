/*
 * Shows the signed-in user's personal QR code screen, built from cached user info: the nickname,
 * the avatar, and a QR image that encodes a link carrying the user's "in_code". initData parses
 * the cached JSON once into mUserInfoMap, and the share branch of onClick reads that map again.
 * Both click actions render mQrCodeLayout, as drawn on screen, into a bitmap. One saves that
 * bitmap to the photo album and the other attaches it to a share. initEvent registers the activity
 * itself as the click listener for both actions.
 */
package com.obdetec.kindling.activity.mine;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrono.library.util.FileUtils;
import com.norrono.library.util.JsonConvertor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UMengShare;
import com.widgetlibrary.utils.ImgUtils;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.util.Map;

/**
 * <p><b>个人二维码</b></p>
 *
 */
public class MineQrCodeActivity extends KindlingActivity {

    private TextView            mUserNameView;
    private RelativeLayout      mQrCodeLayout;
    private ImageView           mHeadImageView;
    private ImageView           mQrCodeImageView;
    private TextView            mSaveToPhoneView;
    private TextView            mShareView;
    /**
     * Parsed cached user info, set in initData; it stays null when nothing is cached, and the
     * share action reads it.
     */
    private Map<String,Object>  mUserInfoMap;

    @Override
    protected void initView() {
        super.initView();
        mUserNameView = (TextView)findViewById(R.id.id_userNameView);
        mQrCodeLayout = (RelativeLayout)findViewById(R.id.id_qrCodeLayout);
        mHeadImageView = (ImageView)findViewById(R.id.id_headImageView);
        mQrCodeImageView = (ImageView)findViewById(R.id.id_qrCodeImageView);
        mSaveToPhoneView = (TextView)findViewById(R.id.id_saveToPhoneView);
        mShareView = (TextView)findViewById(R.id.id_shareView);
    }

    @Override
    protected void initData() {
        super.initData();
        try{
            // If no user info is cached, nothing on the screen is filled and mUserInfoMap stays null.
            String userInfo = DbCacheTools.getInstance().getUserInfo(MineQrCodeActivity.this);
            if(!TextUtils.isEmpty(userInfo)){
                mUserInfoMap = JsonConvertor.getMap(userInfo);
                // Three keys are read: "nickname" for the name view, "face" as the image address
                // given to the image loader, and "in_code" for the QR content.
                String nickName = Tools.getInstance().getString(mUserInfoMap.get("nickname"));
                String face = Tools.getInstance().getString(mUserInfoMap.get("face"));
                String join_code = Tools.getInstance().getString(mUserInfoMap.get("in_code"));

                mUserNameView.setText(nickName);
                // The options are built from a pixel size derived from 30dp and the icon_no
                // drawable.
                DisplayImageOptions options = ImgUtils.mDisplayImageOptions(MineQrCodeActivity.this,getResources().getDimensionPixelOffset(R.dimen.space_30dp),R.mipmap.icon_no);
                ImageLoader.getInstance().displayImage(face,mHeadImageView,options);

                // The join code is appended as the in_code query value of a fixed link, so the
                // encoded text carries this user's code.
                String content = "https://qrcode.example/h5#/pages/index/home?in_code=" + join_code;
                // The code is drawn at 400 by 400 pixels; if creation returns null, the image view
                // keeps whatever it showed before.
                Bitmap bitmap = CodeCreator.createQRCode(content, 400, 400, null);
                if(bitmap!=null){
                    mQrCodeImageView.setImageBitmap(bitmap);
                }
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try{
            mSaveToPhoneView.setOnClickListener(this);
            mShareView.setOnClickListener(this);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_saveToPhoneView:
                try{
                    // The bitmap is drawn from the whole QR layout as currently laid out, so
                    // everything inside that layout ends up in the saved image; if rendering gives
                    // null, nothing is saved and no toast appears.
                    Bitmap bitmap =Tools.getInstance().createViewBitmap(mQrCodeLayout);
                    if(bitmap!=null){
                        // saveAlbum takes the disk cache directory from FileUtils and returns a
                        // boolean, which picks the success toast or the failure toast.
                        boolean isSaved = Tools.getInstance().saveAlbum(bitmap,FileUtils.getInstance().getDiskCache(),MineQrCodeActivity.this);
                        if(isSaved){
                            Tools.getInstance().myToast(MineQrCodeActivity.this,getResources().getString(R.string.save_success),true);
                        }else{
                            Tools.getInstance().myToast(MineQrCodeActivity.this,getResources().getString(R.string.save_fail),true);
                        }
                    }
                }catch (Exception e){
                    Tools.getInstance().printLog(e);
                }
                break;
            case R.id.id_shareView:
                try{
                    // The sharer's own name and code, from the "nickname" and "in_code" keys of
                    // the cached map, as the QR content uses.
                    String nickName = Tools.getInstance().getString(mUserInfoMap.get("nickname"));
                    String join_code = Tools.getInstance().getString(mUserInfoMap.get("in_code"));
                    UMengShare share = new UMengShare(MineQrCodeActivity.this, "", null, nickName, join_code);
                    // The same rendering as for saving; if it gives null, the share is still
                    // posted, just without the single image.
                    Bitmap bitmap = Tools.getInstance().createViewBitmap(mQrCodeLayout);
                    if(bitmap!=null){
                        share.setShareSingleImage(true,bitmap);
                    }
                    share.postShare();
                }catch (Exception e){
                    Tools.getInstance().printLog(e);
                }
                break;
        }
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_mine_qr_code;
    }
}
