/*
 * Shows one shared image whose URL comes in through getInstance's arguments. onCreate copies the
 * URL into mImgUrl, initView finds the ImageView, and initData hands the URL to Glide, which loads
 * it into that view in the background.
 */
package com.obdetec.kindling.fragments.gamedetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.tools.Tools;

/**
 * 分享
 */
public class ShareFragment extends KindlingFragment {
    private ImageView mImageView;

    private String mImgUrl;

    /**
     * 获得实例对象
     *
     * @param url 图片URL
     * @return
     */
    public static KindlingFragment getInstance(String url) {
        try {
            // Stored in the base class's static mFragment, which is also the value returned.
            mFragment = new ShareFragment();
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            mFragment.setArguments(bundle);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                mImgUrl = getArguments().getString("URL");
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_share_view;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        try {
            mImageView = (ImageView) rootView.findViewById(R.id.id_imageView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            if (!TextUtils.isEmpty(mImgUrl)) {
                // fitCenter scales the image to fit inside the view and keeps its proportions. If
                // loading fails, Glide shows the icon_no mipmap instead. With a null or empty URL
                // nothing is loaded and the view keeps its layout content.
                Glide.with(getActivity()).load(mImgUrl).error(R.mipmap.icon_no).fitCenter().into(mImageView);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


}
