/*
 * Shows one keyword in a TextView and turns a tap on it into a game search. setFlowTextView sets
 * the text and attaches a FlowTextClick that holds the same keyword. On click, the keyword is
 * passed to DbTools.gameSearch and then sent to GameSearchActivity under the "KEYWORD" key.
 */
package com.obdetec.kindling.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameSearchActivity;
import com.obdetec.kindling.tools.DbTools;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;

import java.util.HashMap;
import java.util.Map;

public class FlowTextView extends BaseLinearLayout{
    private TextView mTextView;

    public FlowTextView(Context context) {
        this(context, null);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A failed lookup is logged and not rethrown. Later calls then log their own failures instead
     * of showing text.
     */
    public FlowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            mTextView = (TextView) this.findViewById(R.id.id_textView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * A null or empty keyword is ignored, so the previous text and the previous click listener
     * both stay in place.
     */
    public void setFlowTextView(String textValue) {
        try {
            if (!TextUtils.isEmpty(textValue)) {
                mTextView.setText(textValue);
                mTextView.setOnClickListener(new FlowTextClick(textValue));
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.flow_textview;
    }

    /**
     * Each instance captures the keyword it was built with. Every setFlowTextView call therefore
     * replaces the listener with one bound to the new text.
     */
    private class FlowTextClick implements OnClickListener {
        private String textValue;

        public FlowTextClick(String textValue) {
            this.textValue = textValue;
        }

        @Override
        public void onClick(View v) {
            // DbTools records the search before the activity starts. Both steps run only for a
            // non-empty keyword, and an exception from either is logged.
            try {
                if (!TextUtils.isEmpty(textValue)) {
                    DbTools.getInstance().gameSearch(mContext, textValue);
                    Map<String, Object> mapValue = new HashMap<>();
                    mapValue.put("KEYWORD", textValue);
                    Tools.getInstance().intoParamIntent(mContext, GameSearchActivity.class, mapValue);
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
