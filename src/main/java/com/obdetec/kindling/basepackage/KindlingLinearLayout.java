/*
 * Base class for compound LinearLayout views. Every constructor chains to the three-argument one,
 * which stores attrs and the context and then inflates the getResourceId layout as children of
 * this view. Subclasses supply the layout id and may override the empty onClick.
 */
package com.obdetec.kindling.basepackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdetec.kindling.tools.Tools;

/**
 * @Describe 框架的LinearLayout基类
 * @Function 框架的LinearLayout基类
 */
public abstract class KindlingLinearLayout extends LinearLayout implements View.OnClickListener{

    protected Context mContext = null;

    protected AttributeSet attrs;

    public KindlingLinearLayout(Context context) {
        this(context,null);
    }

    public KindlingLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public KindlingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        try {
            this.attrs = attrs;
            this.mContext = context;
            // getResourceId runs before subclass field initializers, so its result can depend only
            // on constants. If inflation fails, the error is logged and the view stays empty.
            LayoutInflater.from(context).inflate(getResourceId(),this,true);
        }catch (Exception ex){
            Tools.getInstance().printLog(ex);
        }
    }
    /**
     * 获取资源ID
     */
    public abstract int getResourceId();

    @Override
    public void onClick(View v) {

    }

}
