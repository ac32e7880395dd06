/*
 * Combines a ProgressBar with a text label, both set up from the MineProgressBar attributes. The
 * constructor applies the label text, color and pixel size, then the progress drawable, max and
 * initial progress. The defaults are color_widget_464d5c, font_11, 100 and 0. Afterwards, callers
 * update the label through the two setText overloads and the bar through setProgress, and errors
 * in any of these are logged rather than thrown.
 */
package com.obdetec.kindling.widgets.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;

/**
 * 自定义私有 progressbar
 */

public class MineProgressBar extends BaseLinearLayout {
    private TextView mDownloadView;
    private ProgressBar mDownloadBar;

    public MineProgressBar(Context context) {
        this(context, null);
    }

    public MineProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // An exception at any step is logged, and every attribute after that step is skipped.
        try {
            mDownloadBar = (ProgressBar) findViewById(R.id.id_downloadBar);
            mDownloadView = (TextView) findViewById(R.id.id_mineProgressBarView);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineProgressBar);

            CharSequence charSequence = typedArray.getText(R.styleable.MineProgressBar_mp_text);
            if (!TextUtils.isEmpty(charSequence)) {
                mDownloadView.setText(charSequence);
            }

            mDownloadView.setTextColor(typedArray.getColor(R.styleable.MineProgressBar_mp_textColor, getResources()
                    .getColor(R.color.color_widget_464d5c)));
            // getDimensionPixelSize already returns pixels, so the size is applied with
            // COMPLEX_UNIT_PX. The default sp unit would scale the value a second time.
            int textSizeValue = typedArray.getDimensionPixelSize(R.styleable.MineProgressBar_mp_textSize, getResources()
                    .getDimensionPixelOffset(R.dimen.font_11));
            mDownloadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);

            Drawable drawableValue = typedArray.getDrawable(R.styleable.MineProgressBar_mp_progressDrawable);
            if (drawableValue != null) {
                mDownloadBar.setProgressDrawable(drawableValue);
            }
            // setMax runs before setProgress because ProgressBar clamps progress to the current
            // max. With mp_max 200 and mp_progress 150, the bar ends at 150 of 200. In the reverse
            // order, 150 would first be clamped to the default max of 100 and stay at 100.
            int maxValue = typedArray.getInt(R.styleable.MineProgressBar_mp_max, 100);
            mDownloadBar.setMax(maxValue);
            int progressValue = typedArray.getInt(R.styleable.MineProgressBar_mp_progress, 0);
            mDownloadBar.setProgress(progressValue);

            typedArray.recycle();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置文字输出
     */
    public void setText(CharSequence charSequence) {
        try {
            // Null or empty text is ignored, so the label keeps its last value.
            if (!TextUtils.isEmpty(charSequence)) {
                mDownloadView.setText(charSequence);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    public void setText(int valueId) {
        try {
            // An id of 0 is skipped because 0 is never a valid resource id.
            if (valueId != 0) {
                mDownloadView.setText(valueId);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        try {
            // ProgressBar clamps values outside 0 to max, so a value above the configured max
            // shows as full.
            mDownloadBar.setProgress(progress);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.mine_progress_bar;
    }
}
