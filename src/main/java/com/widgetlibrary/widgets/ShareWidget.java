/*
 * Shows two equal-width text entries side by side, one for each share target named by the fields.
 * It exposes both views through getters so that callers can attach click handling. Each entry is
 * built by addItem and kept in its field.
 */
package com.widgetlibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分享面板：微信好友、微信朋友圈两个入口
 */
public class ShareWidget extends LinearLayout {

    private TextView mWeixinShare;//微信好友

    private TextView mWeixinFriendShare;//微信朋友圈

    public ShareWidget(Context context) {
        this(context, null);
    }

    public ShareWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mWeixinShare = addItem(context, "微信好友");
        mWeixinFriendShare = addItem(context, "朋友圈");
    }

    private TextView addItem(Context context, String text) {
        // 16 dp converted to pixels with the current display metrics; every entry gets the same
        // top and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.DKGRAY);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, padding, 0, padding);
        // Width 0 with weight 1 makes the entries split the row equally, whatever their text
        // length.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    /**
     * Both getters return the entries typed as View, so callers that need TextView methods must
     * cast.
     */
    public View getmWeixinFriendShare() {
        return mWeixinFriendShare;
    }

    public View getmWeixinShare() {
        return mWeixinShare;
    }
}
