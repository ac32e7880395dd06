/*
 * A centred gray text footer with 16 dp of vertical padding that shows a loading-more message
 * unless XML has already given it text.
 */
package com.widgetlibrary.views.recyclerfooter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * SwipeToLoadLayout 的上拉加载尾部：加载更多时露出，显示“正在加载更多…”。
 * 没有更多时由调用方提示（HomeSubFragment 的“已经到底部了”）。
 */
public class ClassicLoadMoreFooterView extends TextView {

    public ClassicLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        setTextColor(Color.GRAY);
        // Text from XML attributes is applied by the super constructor and is kept; only a view
        // with empty text gets the default message.
        if (getText().length() == 0) {
            setText("正在加载更多…");
        }
    }
}
