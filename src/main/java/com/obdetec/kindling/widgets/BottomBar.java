/*
 * Bottom navigation with three tabs, home, promotion and mine, which map to pages 0, 1 and 2. Taps
 * move the highlight between tabs through mLastImageText and report the page index to the listener
 * as a string. updateBottomBarPosition moves only the highlight. The mine tab is reachable only
 * with a non-empty TOKEN_KEY in shared preferences; otherwise the login screen opens instead.
 */
package com.obdetec.kindling.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.basepackage.KindlingLinearLayout;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;

/**
 * 底部导航栏
 */

public class BottomBar extends KindlingLinearLayout {

    // 控件
    private ImageText mHomePageView;// 首页
    private ImageText mPromotionView;// 试玩
    private ImageText mMineView;// 我的

    private EventListener mListener;

    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The currently highlighted tab, starting as home; it is the one ImageText whose selected
     * state is true.
     */
    private ImageText mLastImageText;


    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            mHomePageView = findViewById(R.id.id_homePageView);
            mPromotionView = findViewById(R.id.id_promotionView);
            mMineView = findViewById(R.id.id_mineView);

            // Home starts selected to match mLastImageText, which is set below.
            mHomePageView.setImageTextSelected(true);
            mPromotionView.setImageTextSelected(false);
            mMineView.setImageTextSelected(false);

            mHomePageView.setOnClickListener(this);
            mPromotionView.setOnClickListener(this);
            mMineView.setOnClickListener(this);

            mLastImageText = mHomePageView;
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_homePageView:
                updateImageTextStatus(mHomePageView);
                /*更新首页视图*/
                updateViewPagePosition(0);
                break;
            case R.id.id_promotionView:
                updateImageTextStatus(mPromotionView);
                /*更新赚钱视图*/
                updateViewPagePosition(1);
                break;
            case R.id.id_mineView:
                try {
                    // Without a stored token the highlight stays where it was and the listener is
                    // not called, so the current page is kept while login opens.
                    String token = SharePreUtil.getString(mContext, "TOKEN_KEY");
                    if (!TextUtils.isEmpty(token)) {
                        updateImageTextStatus(mMineView);
                        /*更新我的视图*/
                        updateViewPagePosition(2);
                    } else {
                        Tools.getInstance().intoIntent(mContext, LoginActivity.class);
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;

        }
    }

    /**
     * Selecting the already highlighted tab does nothing. Otherwise the old tab is cleared before
     * the new one is set, so exactly one stays selected.
     */
    private void updateImageTextStatus(ImageText imageText) {
        try {
            if (mLastImageText != imageText) {
                mLastImageText.setImageTextSelected(false);
                mLastImageText = imageText;
                mLastImageText.setImageTextSelected(true);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * The listener receives the index as text; position 2 is sent as "2".
     */
    private void updateViewPagePosition(int position) {
        if (mListener != null) {
            mListener.listener(position + "");
        }
    }

    /**
     * 更新底部栏位置
     *
     * @param position
     */
    public void updateBottomBarPosition(int position) {
        // Unlike onClick this never calls the listener, so a caller syncing the bar to its own
        // page change gets no callback. Positions other than 0 to 2 are ignored. Position 2
        // without a token opens login, just as a tap would.
        switch (position) {
            case 0:
                updateImageTextStatus(mHomePageView);
                break;
            case 1:
                updateImageTextStatus(mPromotionView);
                break;
            case 2:
                try {
                    String token = SharePreUtil.getString(mContext, "TOKEN_KEY");
                    if (!TextUtils.isEmpty(token)) {
                        updateImageTextStatus(mMineView);
                    } else {
                        Tools.getInstance().intoIntent(mContext, LoginActivity.class);
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.bottom_bar_view;
    }
}
