/*
 * Renders a VIP table with a header row above the data rows. getItemCount adds one to the list
 * size, and setRecyclerViewValue shifts positions back by one to reach the list and picks each
 * row's background by position.
 */
package com.obdetec.kindling.adapters.gamedetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.viewholders.gamedetail.VipChartHolder;
import com.widgetlibrary.basepackage.BaseRecyclerViewAdapter;

import java.util.List;
import java.util.Map;

public class VipChartAdapter extends BaseRecyclerViewAdapter {
    public VipChartAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getItemCount() {
        int num= super.getItemCount();
        // The extra header row exists only when a list is set; with a null list the count is the
        // base count alone.
        if(null!=mListMap){
            num++;
        }
        return num;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=super.onCreateViewHolder(parent,viewType);
        return new VipChartHolder(holder.itemView,mContext);
    }

    @Override
    protected int getResourceLayoutId(int i) {
        return R.layout.adapter_vip_chart_view;
    }

    @Override
    protected void setRecyclerViewValue(RecyclerView.ViewHolder viewHolder, int i, List list) {
        try{
            if(viewHolder instanceof VipChartHolder){
                VipChartHolder holder=(VipChartHolder)viewHolder;
                // Position 0 is the header: it gets no data map and its own color resource.
                if(i==0){
                    holder.setVipChartValue(null, R.color.color_widget_ffdb26);
                }else {
                    int color=R.color.color_widget_f3f8fb;
                    // Data rows alternate colors. Odd positions are white and even ones use
                    // f3f8fb, so position 1 shows list item 0 in white and position 2 shows item 1
                    // in the other color.
                    if(i%2==1){
                        color=R.color.white;
                    }
                    Map<String,Object> itemMap=(Map<String,Object>)mListMap.get(i-1);
                    holder.setVipChartValue(itemMap,color);
                }
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }
}
