/*
 * Builds a dialog with no title and a transparent window around a layout the Builder inflates.
 * Text and click listeners are set on the inflated views before the dialog exists, and show()
 * creates, shows and optionally widens the dialog in one step. Afterwards getView finds more views
 * in that same layout.
 */
package com.norrono.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * 自定义布局对话框: no title, transparent background, built with {@link Builder}.
 */
public class AlertDialog extends Dialog {

    private final View mContentView;

    private AlertDialog(Context context, View contentView) {
        super(context);
        mContentView = contentView;
        // The no-title feature must be requested before setContentView; the framework refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The cast is unchecked and takes whatever type the caller assigns to, so a wrong id or
        // type fails with ClassCastException at the call site.
        return (T) mContentView.findViewById(viewId);
    }

    public static class Builder {

        private final Context mContext;
        private View mContentView;
        private boolean mCancelable = true;
        private boolean mFullWidth;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(int layoutRes) {
            // The layout is inflated without a parent, so its root's layout params are dropped.
            // setText and setOnClickListener read mContentView, so this call has to come before
            // them.
            mContentView = LayoutInflater.from(mContext).inflate(layoutRes, null);
            return this;
        }

        public Builder setText(int viewId, CharSequence text) {
            ((TextView) mContentView.findViewById(viewId)).setText(text);
            return this;
        }

        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            mContentView.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** 宽度铺满屏幕 */
        public Builder fullWith() {
            mFullWidth = true;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(mContext, mContentView);
            dialog.setCancelable(mCancelable);
            dialog.show();
            // This is applied after show(). Clearing the decor padding lets MATCH_PARENT reach the
            // screen edges, while the height still wraps the content.
            if (mFullWidth) {
                dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
