/*
 * Shows an array of image addresses as a swipeable pager inside a themed AlertDialog, opened at a
 * chosen page. The constructor builds the dialog once. Each show() call inflates a fresh layout,
 * attaches a new adapter and installs it as the dialog content. Each page loads its image with
 * Glide into a TouchImageView, and tapping an image closes the dialog through dismiss().
 */
package com.obdetec.kindling.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.TouchImageView;

/**  这是图片的滑动显示
 *
 */

public class ImgTouchDialog {


    private Context mContext;
    private Dialog mDialog;
    private ViewPager mViewPager;




    public ImgTouchDialog(Context mContext) {
        this.mContext = mContext;
        // The dialog is created once here, so later show() calls reuse the same window and only
        // swap its content.
        mDialog=new AlertDialog.Builder(mContext, R.style.activity_dialogStyle).create();
    }


    public void show(int position,String[] pictures){

        try {
            View view= LayoutInflater.from(mContext).inflate(R.layout.img_touch_dialog_view,null);

            mViewPager= (ViewPager) view.findViewById(R.id.id_viewPager);
            ViewPagerAdapter viewPagerAdapter=new ViewPagerAdapter(pictures);
            mViewPager.setAdapter(viewPagerAdapter);
            // The start page is set after the adapter is attached, because the pager needs the
            // page count to place it.
            mViewPager.setCurrentItem(position);

            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            // On an AlertDialog, show() builds the default alert layout, so the custom view is set
            // afterwards to replace it rather than be overwritten.
            mDialog.setContentView(view);

        } catch (Exception e) {
            // Any failure while inflating or showing is only logged, so the dialog may simply not
            // appear.
            Tools.getInstance().printLog(e);
        }

    }

    public void dismiss() {
        // The context must be an Activity for this cast. Dismissing is skipped while that activity
        // is finishing or when the dialog is not showing.
        if ((mContext != null && !((Activity)mContext).isFinishing()) && (mDialog != null&& mDialog.isShowing())) {
            mDialog.dismiss();
        }
    }



    private class ViewPagerAdapter extends PagerAdapter {


        private String[] mPictures;

        private ViewPagerAdapter(String[] mPictures) {
            this.mPictures = mPictures;
        }


        @Override
        public int getCount() {
            // A null array gives an empty pager instead of failing.
            return mPictures !=null? mPictures.length:0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View view= LayoutInflater.from(mContext).inflate(R.layout.img_touch_dialog_item_view,null);
            TouchImageView imageView= (TouchImageView) view.findViewById(R.id.id_imageView);

            // The memory cache is skipped but everything is kept on disk, so reopened images are
            // read again from the disk cache rather than from memory.
            Glide.with(mContext).load(mPictures[position]).fitCenter().placeholder(R.drawable.trans_bg).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object item) {
            // Returning POSITION_NONE makes the pager discard and rebuild every page whenever the
            // data set is reported as changed.
            return POSITION_NONE;
        }


    }








}
