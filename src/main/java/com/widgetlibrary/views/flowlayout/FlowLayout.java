/*
 * Lays out its children from left to right and starts a new row when the next child would exceed
 * the available width. onMeasure measures each visible child with its margins, then runs
 * placeChildren without positioning to find the size it needs. onLayout runs the same pass with
 * positioning, so both passes break rows at the same places for the same width. Children must
 * carry MarginLayoutParams, which the layout-params overrides provide.
 */
package com.widgetlibrary.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit every child stays on one row; otherwise the row width is the given
        // size minus the horizontal padding.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each child is measured against the parent's full specs with no used space; rows
                // are only worked out afterwards by placeChildren.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        int[] size = placeChildren(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width here is the final width inside the padding, which can differ from the measure
        // pass when the parent resolved another size, and then rows break differently.
        placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * 按行排列已测量的子控件，layout为true时摆放它们
     *
     * @return {所用宽度, 所用高度}
     */
    private int[] placeChildren(int maxWidth, boolean layout) {
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child starts a new row only when the current row already holds something, so a
            // child wider than the row gets a row of its own instead of an empty row before it.
            // Example: maxWidth 100 and children 60 and 50 wide: 60 + 50 = 110 > 100, so the
            // second child moves down by the first row's height.
            if (x > 0 && x + w > maxWidth) {//换行
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            if (layout) {
                // Margins shift the child's position, but its bounds span only its measured size.
                int left = getPaddingLeft() + x + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // usedWidth is the right edge of the widest row, margins included; the returned height
            // adds the finished rows and the last row.
            usedWidth = Math.max(usedWidth, x);
        }
        return new int[]{usedWidth, y + rowHeight};
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type are converted through generateLayoutParams(LayoutParams) when a
        // child is added, so the cast in placeChildren holds.
        return p instanceof MarginLayoutParams;
    }
}
