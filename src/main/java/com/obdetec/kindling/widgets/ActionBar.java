/*
 * Custom title bar. The constructor reads the ActionBar styleable attributes to set the title,
 * left image, background, divider, right area and its image and text. It then registers itself as
 * the click listener for the back views and the right area. Taps become EventListener calls, and
 * back taps also close the hosting activity through ExitApplication. The setters let callers
 * change the title, left image and right text after inflation, or replace the back handling.
 */
package com.obdetec.kindling.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrono.library.ExitApplication;
import com.norrono.library.util.AndroidBug54971Workaround;
import com.obdetec.kindling.R;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;

/**
 * 定制标题控件
 */
public class ActionBar extends BaseLinearLayout {

    // 控件
    private ImageView m_imageView = findViewById(R.id.id_imageView);
    /**
     * Field initializers run after the superclass constructor returns, so these lookups find only
     * views already attached by then. They all complete before the constructor body below touches
     * the views.
     */
    private TextView m_textView = findViewById(R.id.id_textView);
    private LinearLayout m_layout = findViewById(R.id.id_layout);
    private RelativeLayout m_constraintLayout = findViewById(R.id.id_constraintLayout);
    private View m_lineView = findViewById(R.id.id_lineView);
    private View m_viewTop = findViewById(R.id.id_viewTop);
    private RelativeLayout m_right = findViewById(R.id.id_right);
    private TextView m_right_text = findViewById(R.id.id_right_text);
    private ImageView m_rightImg = findViewById(R.id.id_rightImg);

    private EventListener mListener;

    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each styled attribute changes a view only when it is present; a missing text or drawable
     * leaves the layout's default. The line and the right area are made visible only when their
     * flags are true and are never hidden here. A failure while reading attributes is logged and
     * skips the remaining attributes, but the click wiring below still runs.
     */
    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
            CharSequence text = typedArray.getText(R.styleable.ActionBar_ab_title);
            if (text != null) {
                m_textView.setText(text);
            }
            Drawable src = typedArray.getDrawable(R.styleable.ActionBar_ab_image);
            if (src != null) {
                m_imageView.setImageDrawable(src);
            }
            Drawable bk = typedArray.getDrawable(R.styleable.ActionBar_ab_background);
            if (bk != null) {
                m_constraintLayout.setBackground(bk);
            }
            boolean lineView = typedArray.getBoolean(R.styleable.ActionBar_ab_showLine, false);
            if (lineView) {
                m_lineView.setVisibility(VISIBLE);
            }
            boolean right = typedArray.getBoolean(R.styleable.ActionBar_ab_showRight, false);
            if (right) {
                m_right.setVisibility(VISIBLE);
            }
            Drawable rightImg = typedArray.getDrawable(R.styleable.ActionBar_ab_rightImage);
            if (rightImg != null) {
                m_rightImg.setBackground(rightImg);
            }
            CharSequence rightText = typedArray.getText(R.styleable.ActionBar_ab_rightText);
            if (rightText != null) {
                m_right_text.setText(rightText);
            }
            typedArray.recycle();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }

        // The back image and the layout around it share one branch in onClick, and
        // setGoBackListener replaces these two registrations.
        m_layout.setOnClickListener(this);
        m_imageView.setOnClickListener(this);
        m_right.setOnClickListener(this);

        // Only an Activity context can be checked for a notch. Any other context throws on the
        // cast, which is logged and leaves the top spacer as the layout set it.
        try {
            if (AndroidBug54971Workaround.hasNotchScreen((Activity) context)) {
                m_viewTop.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Back taps call the listener with no argument before finishing the activity, so the listener
     * runs while the activity is still alive. The right area passes the skip action type as a
     * string and closes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_imageView:
            case R.id.id_layout:
                try {
                    if (mListener != null) {
                        mListener.listener();
                    }
                    ExitApplication.getInstance().exitFinish((Activity) mContext);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case R.id.id_right:
                if (mListener != null) {
                    mListener.listener(Constants.actionType.skip + "");
                }
                break;
        }
    }

    /**
     * 给标题设置内容
     *
     * @param text
     */
    public void setActionBarTextView(CharSequence text) {
        // Null leaves the current title in place, while an empty string clears it.
        if (text != null) {
            m_textView.setText(text);
        }
    }

    /**
     * 点击事件
     *
     * @param listener
     */
    public void setGoBackListener(OnClickListener listener) {
        // After this call, onClick's back branch no longer runs for these views. Neither the
        // EventListener call nor the ExitApplication finish happens unless the given listener does
        // it.
        m_layout.setOnClickListener(listener);
        m_imageView.setOnClickListener(listener);
    }

    /**
     * 设置左边图片
     *
     * @param resIds 资源id
     */
    public void setImageView(int resIds) {
        try {
            // A resource id of 0 hides the left image instead of loading it.
            if (resIds != 0) {
                this.m_imageView.setImageResource(resIds);
                this.m_imageView.setVisibility(VISIBLE);
            } else {
                this.m_imageView.setVisibility(GONE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置右边显示内容
     *
     * @param text
     */
    public void setRightView(CharSequence text) {
        try {
            // Null and empty both clear the right text; the right area's visibility is not changed
            // here.
            if (!TextUtils.isEmpty(text)) {
                m_right_text.setText(text);
            } else {
                m_right_text.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.action_bar_view;
    }
}
