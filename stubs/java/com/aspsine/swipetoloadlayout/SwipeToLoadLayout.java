/*
 * Stand-in for the SwipeToLoadLayout library's layout. It holds the children with the ids
 * swipe_target, swipe_refresh_header and swipe_load_more_footer. Pulling the target down at its
 * top calls onRefresh and shows the header; pulling it up at its end calls onLoadMore and shows
 * the footer. setRefreshing/setLoadingMore(false) move the content back.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private View mTarget, mHeader, mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing, mLoadingMore, mDragging;
    private float mDownY, mOffset;
    private final int mTouchSlop;
    private final int mMinTrigger;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinTrigger = (int) (64 * getResources().getDisplayMetrics().density);
    }

    private View child(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTarget = child("swipe_target");
        mHeader = child("swipe_refresh_header");
        mFooter = child("swipe_load_more_footer");
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Setting true only moves the content to show the header and does not call onRefresh, unlike
     * the SwipeToLoadLayout library, where setRefreshing(true) starts a refresh and calls the
     * listener; this stub also jumps to each position at once instead of scrolling there with an
     * animation.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        moveTo(refreshing ? height(mHeader) : 0);
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
        moveTo(loadingMore ? -height(mFooter) : 0);
    }

    private int height(View v) {
        return v == null ? 0 : v.getMeasuredHeight();
    }

    private int trigger(View v) {
        return Math.max(height(v), mMinTrigger);
    }

    private void moveTo(float offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int hSpec = c == mTarget ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, c.getLayoutParams().height);
            c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
        }
    }

    /** The target fills the layout; the header sits just above it and the footer just below. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop(), bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int ch = c.getMeasuredHeight();
            int ct = c == mHeader ? top - ch : c == mFooter ? bottom : top;
            c.layout(left, ct, left + c.getMeasuredWidth(), ct + ch);
        }
    }

    private boolean canPullDown() {
        return mRefreshListener != null && !mLoadingMore && mTarget != null && !mTarget.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return mLoadMoreListener != null && !mRefreshing && mTarget != null && !mTarget.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        return mDragging;
    }

    private void checkDrag(MotionEvent ev) {
        if (!mDragging && !mRefreshing && !mLoadingMore) {
            float dy = ev.getY() - mDownY;
            mDragging = dy > mTouchSlop && canPullDown() || dy < -mTouchSlop && canPullUp();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (mDragging) {
                    float dy = (ev.getY() - mDownY) / 2;
                    moveTo(dy > 0 ? Math.min(dy, trigger(mHeader) * 2) : Math.max(dy, -trigger(mFooter) * 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void release(boolean up) {
        boolean wasDragging = mDragging;
        mDragging = false;
        if (wasDragging && up && mOffset >= trigger(mHeader) && canPullDown()) {
            setRefreshing(true);
            mRefreshListener.onRefresh();
        } else if (wasDragging && up && -mOffset >= trigger(mFooter) && canPullUp()) {
            setLoadingMore(true);
            mLoadMoreListener.onLoadMore();
        } else if (!mRefreshing && !mLoadingMore) {
            moveTo(0);
        }
    }
}
