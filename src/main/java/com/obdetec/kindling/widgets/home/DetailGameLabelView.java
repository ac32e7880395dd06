/*
 * Small label tile made of an image, a label text, an explanation text and a background container.
 * All four are filled from the DetailGameLabelView XML attributes. The constructor finds the
 * children and applies each attribute only when it is present and non-empty, so the layout's own
 * values remain for anything left out. There are no setters, so the content is fixed once the view
 * is built.
 */
package com.obdetec.kindling.widgets.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;

public class DetailGameLabelView extends BaseLinearLayout {
    private RelativeLayout mLayout;
    private ImageView mImageView;
    private TextView mLabelTextView, mExplainView;

    public DetailGameLabelView(Context context) {
        this(context, null);
    }

    public DetailGameLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailGameLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            mLayout = (RelativeLayout) this.findViewById(R.id.id_layout);
            mImageView = (ImageView) this.findViewById(R.id.id_imageView);
            mLabelTextView = (TextView) this.findViewById(R.id.id_labelTextView);
            mExplainView = (TextView) this.findViewById(R.id.id_explainView);

            // Attributes are read through mContext, not the constructor's context parameter. Empty
            // texts and missing drawables are skipped.
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.DetailGameLabelView);
            Drawable drawableValue = typedArray.getDrawable(R.styleable.DetailGameLabelView_dg_image);
            if (drawableValue != null) {
                mImageView.setImageDrawable(drawableValue);
            }

            CharSequence stringValue = typedArray.getText(R.styleable.DetailGameLabelView_dg_label);
            if (!TextUtils.isEmpty(stringValue)) {
                mLabelTextView.setText(stringValue);
            }
            CharSequence explainValue = typedArray.getText(R.styleable.DetailGameLabelView_dg_explain);
            if (!TextUtils.isEmpty(explainValue)) {
                mExplainView.setText(explainValue);
            }
            // The background goes to the inner id_layout container, not to this view itself.
            Drawable drawable = typedArray.getDrawable(R.styleable.DetailGameLabelView_dg_background);
            if (drawable != null) {
                mLayout.setBackground(drawable);
            }

            // recycle releases the TypedArray, so it must come after every read above.
            typedArray.recycle();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.detail_game_label_view;
    }
}
