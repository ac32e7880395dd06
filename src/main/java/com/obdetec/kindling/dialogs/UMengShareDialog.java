/*
 * A full-screen share dialog built on BaseDialog that reports which share target was picked.
 * onCreate inflates the layout, stretches the window edge to edge and only then calls
 * super.onCreate. initView looks up the ShareWidget, and initEvent wires its two share buttons and
 * the root view. Each share button passes a constant from Constants to the EventListener given
 * through setmListener and then closes the dialog. Tapping the backdrop closes it without
 * reporting anything.
 */
package com.obdetec.kindling.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrono.library.dialogs.BaseDialog;
import com.obdetec.kindling.R;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.widgetlibrary.widgets.ShareWidget;

public class UMengShareDialog extends BaseDialog implements View.OnClickListener{

    private View mContentView;
    private ShareWidget mShareWidget;
    private EventListener mListener;

    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }

    public UMengShareDialog(Context context) {
        super(context);
        // mContext is not declared in this class; it is stored here because onCreate inflates the
        // layout with it.
        mContext=context;
    }

    public UMengShareDialog(Context context, int theme) {
        super(context, theme);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContentView= LayoutInflater.from(mContext).inflate(R.layout.umeng_share_view,null);
        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
        // Full-size layout with zero decor padding lets the content view cover the whole screen,
        // so the backdrop click listener covers everything outside the widget.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setWindowAnimations(R.style.dialogTransAnimation);
        // The base onCreate is called last, after the content view and window settings are in
        // place.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initView() {

        mShareWidget= (ShareWidget) findViewById(R.id.id_shareWidget);

    }

    @Override
    protected void initEvent() {
        // A tap on the backdrop closes the dialog without notifying the listener.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Giving the widget its own click listener makes it consume taps, so taps inside it do not
        // reach the backdrop listener and close the dialog; onClick handles no ids.
        mShareWidget.setOnClickListener(this);

        mShareWidget.getmWeixinFriendShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is optional, and the dialog closes whether or not one is set.
                if(mListener!=null){
                    mListener.listener(Constants.getInstance().WECHAT_CIRCLE);
                }
                dismiss();
            }
        });

        mShareWidget.getmWeixinShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mListener!=null){
                    // This button reports WECHAT_FRIEND, while the other share button reports
                    // WECHAT_CIRCLE.
                    mListener.listener(Constants.getInstance().WECHAT_FRIEND);
                }
                dismiss();
            }
        });




    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
