/*
 * Pairs an image with a caption, both configured from the ImageText XML attributes. The
 * constructor reads the image, text, text color, top padding, initial selected state and a square
 * image size. It applies each one only when present or nonzero, except the color, which falls back
 * to color_222222. Afterwards, setTextView changes the caption, and setImageTextSelected switches
 * both children between the selected and unselected colors and states.
 */
package com.obdetec.kindling.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingLinearLayout;
import com.obdetec.kindling.tools.Tools;

public class ImageText extends KindlingLinearLayout {
    private ImageView mImgView;
    private TextView mTextView;

    public ImageText(Context context) {
        this(context, null);
    }

    public ImageText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            mImgView = (ImageView) this.findViewById(R.id.id_imageView);
            mTextView = (TextView) this.findViewById(R.id.id_textView);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageText);
            // A missing drawable or missing text leaves whatever the layout already set for that
            // child.
            if (typedArray != null) {
                Drawable drawableValue = typedArray.getDrawable(R.styleable.ImageText_it_image);
                if (drawableValue != null) {
                    mImgView.setImageDrawable(drawableValue);
                }

                CharSequence charSequenceValue = typedArray.getText(R.styleable.ImageText_it_text);
                if (charSequenceValue != null) {
                    mTextView.setText(charSequenceValue);
                }
                // The text color is always applied. Without it_textColor, the caption becomes
                // color_222222 even if the layout gave it another color.
                mTextView.setTextColor(typedArray.getColor(R.styleable.ImageText_it_textColor, getResources()
                        .getColor(R.color.color_222222)));
                typedArray.getDimensionPixelSize(R.styleable.ImageText_it_unused, 0);

                // The top padding replaces all four paddings. For example, an it_textTop of 8px
                // gives padding (0, 8, 0, 0), which drops any left, right or bottom padding from
                // the layout. Only positive values are applied.
                int top = typedArray.getDimensionPixelSize(R.styleable.ImageText_it_textTop, 0);
                if (top > 0) {
                    mTextView.setPadding(0, top, 0, 0);
                }
                // The selected state defaults to false and is set on the text only. The image's
                // selected state is not touched until setImageTextSelected.
                mTextView.setSelected(typedArray.getBoolean(R.styleable.ImageText_it_selected, false));

                // One dimension sets both width and height, so 48px gives a 48 by 48 image. The
                // existing LayoutParams object is changed in place.
                int width = typedArray.getDimensionPixelOffset(R.styleable.ImageText_it_imageSize, 0);
                if (width != 0) {
                    ViewGroup.LayoutParams layoutParams = mImgView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = width;
                }
            }
            typedArray.recycle();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * A null or empty value is passed straight through and clears the caption. The constructor, by
     * contrast, skips missing text.
     */
    public void setTextView(CharSequence charSequence) {
        try {
            mTextView.setText(charSequence);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Sets an explicit text color along with the selected state. This overrides any color set from
     * the it_textColor attribute in the constructor.
     */
    public void setImageTextSelected(boolean selected) {
        // Only the text gets an explicit color; the image changes solely through its selected
        // state.
        if (selected) {
            mTextView.setTextColor(getResources().getColor(R.color.color_widget_24222d));
        } else {
            mTextView.setTextColor(getResources().getColor(R.color.color_widget_b4c2ca));
        }
        mTextView.setSelected(selected);
        mImgView.setSelected(selected);
    }

    @Override
    public int getResourceId() {
        return R.layout.image_text_layout;
    }
}
