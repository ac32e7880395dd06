/*
 * Settings row built by inflating set_item into this LinearLayout, with a name, an optional
 * content text, a divider line, an optional arrow and an optional toggle. The constructor reads
 * the si_ attributes once to set texts and visibility. After that, setContentText and
 * setToggleButtonState change the row, and toggle changes reach the EventListener as a string.
 */
package com.obdetec.kindling.widgets.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdetec.kindling.R;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;

public class SetItemView extends LinearLayout {

    private TextView name, mContent;

    private View mLine;

    private ToggleButton mTaggleBtn;

    private ImageView mIvMoveNext;

    /**
     * Set through setmListener. While it is null, toggle changes are not reported.
     */
    private EventListener mListener;

    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }

    public SetItemView(Context context) {
        this(context, null);
    }

    public SetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Inflation attaches the layout as children, and init must run after it so its lookups
            // find the views.
            LayoutInflater.from(context).inflate(R.layout.set_item, this,
                    true);
            init();
            // With null attrs from the one-argument constructor, every lookup returns its default.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SetItemView);
            CharSequence _name = typedArray.getText(R.styleable.SetItemView_si_name);
            // Only texts present in the attributes replace the layout's text; absent ones return
            // null and are skipped.
            if (_name != null) {
                name.setText(_name);
            }
            CharSequence _content = typedArray.getText(R.styleable.SetItemView_si_content);
            if (_content != null) {
                mContent.setText(_content);
            }
            // These flags can only show the content, hide the line or show the arrow, never the
            // reverse. The defaults are false, true and false, so a plain row keeps the layout's
            // own visibility.
            boolean isContentShow = typedArray.getBoolean(R.styleable.SetItemView_si_showContent, false);
            if (isContentShow) {
                mContent.setVisibility(VISIBLE);
            }
            boolean isLineDisPlay = typedArray.getBoolean(R.styleable.SetItemView_si_showLine, true);
            if (!isLineDisPlay) {
                mLine.setVisibility(GONE);
            }
            boolean isMoveNextDisPlay = typedArray.getBoolean(R.styleable.SetItemView_si_showArrow, false);
            if (isMoveNextDisPlay) {
                mIvMoveNext.setVisibility(VISIBLE);
            }
            boolean isToggleButtonShow = typedArray.getBoolean(R.styleable.SetItemView_si_showToggle, false);
            // The toggle takes priority: when si_showToggle is true, the arrow is hidden even if
            // si_showArrow asked for it. Otherwise the toggle is hidden.
            if (isToggleButtonShow) {
                mTaggleBtn.setVisibility(VISIBLE);
                mIvMoveNext.setVisibility(GONE);
            } else {
                mTaggleBtn.setVisibility(GONE);
            }
            typedArray.recycle();
            // Fires on user taps and also when setToggleButtonState actually changes the checked
            // state, because both go through the same callback.
            mTaggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (mListener != null) {
                            // The checked state is converted by Tools.getString and sent as the
                            // listener's only argument.
                            String value = Tools.getInstance().getString(isChecked);
                            mListener.listener(value);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void init() {
        name = (TextView) findViewById(R.id.name);
        mContent = (TextView) findViewById(R.id.content);
        mLine = findViewById(R.id.line);
        mTaggleBtn = (ToggleButton) findViewById(R.id.id_setTaggleBtn);
        mIvMoveNext = (ImageView) findViewById(R.id.iv_move_next);
    }

    /**
     * Returns the inner view itself, so callers can change it directly.
     */
    public TextView getName() {
        return name;
    }

    public TextView getContent() {
        return mContent;
    }

    /**
     * 设置显示内容
     * @param content
     */
    public void setContentText(CharSequence content) {
        try {
            // Empty content is ignored, so this cannot clear the text.
            if (!TextUtils.isEmpty(content)) {
                mContent.setText(content);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置开关选中状态
     */
    public void setToggleButtonState(boolean isShow) {
        try {
            mTaggleBtn.setChecked(isShow);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

}
