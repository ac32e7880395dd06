/*
 * Binds a list of gift maps to rows of adapter_gifts_view. Each row gets a GiftsHolder, and each
 * position's map is handed to that holder to fill in the row.
 */
package com.obdetec.kindling.adapters.gamedetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.viewholders.gamedetail.GiftsHolder;
import com.widgetlibrary.basepackage.BaseRecyclerViewAdapter;

import java.util.List;
import java.util.Map;

public class GiftsAdapter extends BaseRecyclerViewAdapter {
    public GiftsAdapter(Context mContext) {
        super(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=super.onCreateViewHolder(parent,viewType);
        // The base adapter's holder is used only for its item view, which is wrapped as a
        // GiftsHolder so the type check in setRecyclerViewValue passes.
        return new GiftsHolder(holder.itemView,mContext);
    }

    @Override
    protected int getResourceLayoutId(int i) {
        return R.layout.adapter_gifts_view;
    }

    @Override
    protected void setRecyclerViewValue(RecyclerView.ViewHolder viewHolder, int i, List list) {
        try{
            if(viewHolder instanceof GiftsHolder){
                Map<String,Object> itemMap=(Map<String,Object>)mListMap.get(i);
                ((GiftsHolder) viewHolder).setGiftValue(itemMap);
            }
        }catch (Exception e){
            // A bad cast or a missing position is logged, and the row keeps whatever it showed
            // before.
            Tools.getInstance().printLog(e);
        }
    }
}
