/*
 * Shows one remote image, loaded with Glide into an inner ImageView. setGameDetailImg scales the
 * image to fit the view and shows icon_no if loading fails. An empty URL leaves the current image
 * unchanged.
 */
package com.obdetec.kindling.widgets.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;

public class GameDetailImage extends BaseLinearLayout{

    private ImageView mImageView;

    public GameDetailImage(Context context) {
        this(context, null);
    }

    public GameDetailImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameDetailImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            mImageView = (ImageView) this.findViewById(R.id.id_imageView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    public void setGameDetailImg(String imageUrl) {
        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                // Glide.with(mContext) ties the request to that context's lifecycle. fitCenter
                // scales the whole image inside the view bounds without cropping.
                Glide.with(mContext).load(imageUrl).fitCenter().error(R.mipmap.icon_no).into(mImageView);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.game_detail_image;
    }
}
