/*
 * Extends BaseRecyclerViewAdapter but binds nothing, and reports layout resource id 0 for every
 * view type.
 */
package com.obdetec.kindling.adapters.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.widgetlibrary.basepackage.BaseRecyclerViewAdapter;

import java.util.List;

public class MineGiftsAdapter extends BaseRecyclerViewAdapter{



    public MineGiftsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void setRecyclerViewValue(RecyclerView.ViewHolder holder, int position, List list) {

    }

    @Override
    protected int getResourceLayoutId(int viewType) {
        return 0;
    }



}
