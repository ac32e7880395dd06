/*
 * Builds the home carousel pages. Each page is a new ImageView that loads a map's "bigimg" image
 * with rounded corners. Clicking a page jumps according to the map's "url" and sends an analytics
 * event. In roll mode the page count is Integer.MAX_VALUE / 2, and instantiateItem wraps each
 * position modulo the list size, so the same few images repeat endlessly.
 */
package com.obdetec.kindling.adapters.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrono.library.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.AgreementToJumpUtil;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.Tools;
import com.umeng.analytics.MobclickAgent;
import com.widgetlibrary.utils.ImgUtils;

import java.util.List;
import java.util.Map;

/**
 * 首页轮播适配器
 */
public class HomeViewPageAdapter extends PagerAdapter {

	/**
	 * Assigned only through setmList, which ignores null or empty lists and keeps the previous
	 * data.
	 */
	private List<Map<String, Object>> mList;//轮播数据

	private Context mContext;
	/**
	 * Refers only to the most recently instantiated page.
	 */
	private ImageView mImgView;

	//是否可以无限滚动
	private boolean mIsRoll = false;

	public HomeViewPageAdapter(Context mContext,
			boolean mIsRoll){
		this.mContext = mContext;
		this.mIsRoll = mIsRoll;
	}
	/**
	 * Image加载的ScaleType
	 */
	private ImageView.ScaleType mScaleType;

	/**
	 * 设置Image加载的ScaleType
	 * @param mScaleType
	 */
	public void setmScaleType(ImageView.ScaleType mScaleType) {
		this.mScaleType = mScaleType;
	}

	public void setmList(List<Map<String, Object>> mList) {
		if(mList != null && mList.size()>0){
			this.mList = mList;
			notifyDataSetChanged();
		}
	}
	
	public List<Map<String, Object>> getmList() {
		return mList;
	}
	
	@Override
	public int getCount() {
		if(!mIsRoll){
			return mList != null ? mList.size() : 0;
		}
		// Gives a very large fixed count; for example, with 3 items position 7 shows item 7 % 3 =
		// 1.
		return Integer.MAX_VALUE / 2;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
	
	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		mImgView = new ImageView(mContext);
		try {
			// With no data the ImageView is returned without being added to the container.
			if(mList == null || mList.size() < 1)
				return mImgView;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mImgView.setLayoutParams(params);
			if(mScaleType != null){
				mImgView.setScaleType(mScaleType);
			}else {
				mImgView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// Maps the virtual position onto a real item, for example 7 % 3 = 1.
			position %= mList.size();

			Map<String, Object> map = mList.get(position);
			String lodeImgurl = Util.getString(map.get("bigimg"));
            //设置圆角
            int radius = ImgUtils.getDimension(mContext, R.dimen.space_6dp);
			// The corner radius comes from the space_6dp dimension and is passed to ImgUtils to
			// build the display options.
			DisplayImageOptions mOptions = ImgUtils.mDisplayImageOptions(mContext, radius, 0);
			ImageLoader.getInstance().displayImage(lodeImgurl, mImgView, mOptions);
			mImgView.setOnClickListener(new ClickListener(map));
			container.addView(mImgView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mImgView;
	}
	
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// object is the ImageView that instantiateItem returned for this position.
		container.removeView((View)object);
	}

	/**
	 * 点击事件
	 */
	private class ClickListener implements View.OnClickListener{
		private Map<String,Object> mMap = null;

		public ClickListener(Map<String, Object> map) {
			this.mMap = map;
		}

		@Override
		public void onClick(View v) {
			try {
				if(mMap!=null){
					String url = Tools.getInstance().getString(mMap.get("url"));
					//根据协议跳转
					AgreementToJumpUtil.jump(mContext,url);
				}

				// The analytics event is sent on every click, even when mMap is null.
				MobclickAgent.onEventObject(mContext, Constants.getInstance().HOME_SLIDESHOW_EVENT, null);
			}catch (Exception ex){
				Tools.getInstance().printLog(ex);
			}
		}
	}
}
