/*
 * A centring LinearLayout, built in code, that holds one gray TextView with a fixed no-data
 * message.
 */
package com.widgetlibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 无数据时显示的提示
 */
public class NoDataWidget extends LinearLayout {

    public NoDataWidget(Context context) {
        this(context, null);
    }

    public NoDataWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The text view is added without layout params, so it gets the LinearLayout default of
        // wrap content in both directions.
        TextView textView = new TextView(context);
        textView.setText("暂无数据");
        textView.setTextColor(Color.GRAY);
        addView(textView);
    }
}
