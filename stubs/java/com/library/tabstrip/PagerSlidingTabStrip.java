/*
 * Stand-in for the tab strip of com.library.tabstrip: one TextView tab per page title of a
 * ViewPager. The selected tab takes the selected colour and size, an indicator line runs under it
 * (sliding with the swipe when setIndicatorinFollower(true)), and a tap selects that page.
 * Text sizes are in pixels, as the callers pass them.
 */
package com.library.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabs;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    private boolean mFollow;
    private int mSelected;
    private float mOffset;
    private int mTextColor = 0xFF666666, mSelectedColor = 0xFF333333, mTabBackground;
    private float mTextSize, mSelectedSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mSelectedSize = mTextSize;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (mFollow) {
                    mSelected = position;
                    mOffset = offset;
                    invalidate();
                }
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        buildTabs();
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    private void buildTabs() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        select(mPager == null ? 0 : mPager.getCurrentItem());
    }

    private void select(int position) {
        mSelected = position;
        mOffset = 0;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextColor(i == position ? mSelectedColor : mTextColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == position ? mSelectedSize : mTextSize);
            if (mTabBackground != 0) {
                tab.setBackgroundResource(mTabBackground);
            } else {
                tab.setBackground(null);
            }
        }
        final View tab = mTabs.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabs.getChildAt(mSelected);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = mTabs.getChildAt(mSelected + 1);
        if (next != null && mOffset > 0) {
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        float h = 2 * getResources().getDisplayMetrics().density;
        mPaint.setColor(mSelectedColor);
        canvas.drawRect(left, getHeight() - h, right, getHeight(), mPaint);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    /** true: the indicator slides with the swipe; false: it moves when a page is selected. */
    public void setIndicatorinFollower(boolean follow) {
        mFollow = follow;
    }

    public void setSelectTabTextSize(int px) {
        mSelectedSize = px;
        select(mSelected);
    }

    public void setSelectedTextColor(int color) {
        mSelectedColor = color;
        select(mSelected);
    }

    /** A drawable resource for each tab; 0 for none. */
    public void setTabBackground(int resId) {
        mTabBackground = resId;
        select(mSelected);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        select(mSelected);
    }

    public void setTextSize(int px) {
        mTextSize = px;
        select(mSelected);
    }
}
