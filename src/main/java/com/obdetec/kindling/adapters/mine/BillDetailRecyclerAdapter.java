/*
 * Shows the rows of a bill detail list. It uses a single view type, and each mListMap entry is
 * bound through BillDetailItemHolder.setGameItemHolderData. Payloads are ignored, so every bind is
 * a full bind.
 */
package com.obdetec.kindling.adapters.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.viewholders.mine.BillDetailItemHolder;
import com.widgetlibrary.basepackage.BaseRecyclerViewAdapter;

import java.util.List;
import java.util.Map;

/**
 * @Describe 账单详情适配器
 * @Function 账单详情适配器
 */
public class BillDetailRecyclerAdapter extends BaseRecyclerViewAdapter{
    /**
     * 普通布局
     */
    private final int NORMAL_VIEW = 1;
    /**
     * gson
     */
    private Gson mGson = null;


    public BillDetailRecyclerAdapter(Context context) {
        super(context);
        this.mGson = new Gson();
    }

    /**
     * 设置加载item布局
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Every position uses the same type, so onCreateViewHolder always builds a
        // BillDetailItemHolder.
        return NORMAL_VIEW;
    }

    /**
     * 加载ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The itemView of the holder from the base class is wrapped in a BillDetailItemHolder.
        RecyclerView.ViewHolder holder =  super.onCreateViewHolder(parent,viewType);
        if(viewType==NORMAL_VIEW){//普通布局
            return new BillDetailItemHolder(holder.itemView,mContext);
        }
        return holder;
    }

    /**
     * 加载对应viewType的布局
     * @param viewType
     * @return
     */
    @Override
    protected int getResourceLayoutId(int viewType) {
        // Returns the same layout for every view type.
        return R.layout.bill_detail_item_view;
    }

    /**
     * 给itemholder赋值
     * @param holder
     * @param position
     * @param payloads
     */
    @Override
    protected void setRecyclerViewValue(RecyclerView.ViewHolder holder, int position, List payloads) {
        try {
            // There is no head row, so positions map straight to mListMap indices. A failed cast
            // or an out-of-range index is logged and the row is left unbound.
            if(holder!=null&&holder instanceof BillDetailItemHolder){
                //加载数据
                Map<String,Object> map = (Map<String, Object>) mListMap.get(position);
                ((BillDetailItemHolder) holder).setGameItemHolderData(map);
            }
        }catch (Exception ex){
            Tools.getInstance().printLog(ex);
        }
    }


}
