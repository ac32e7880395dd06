/*
 * Base RecyclerView adapter. It inflates a layout for each view type, chosen by the subclass, and
 * wraps it in a BaseViewHolder. Both bind paths go to setRecyclerViewValue, and a full bind passes
 * an empty payload list. Setting either list refreshes all rows.
 */
package com.widgetlibrary.basepackage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类。mListMap 是行数据；mListSection 非空时在位置0多出一个头部行
 * (子类按 position-1 取行数据)。
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;

    protected List<?> mListMap;

    protected List<?> mListSection;

    public BaseRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The caller's list is kept by reference, so later edits to it show only after another notify
     * call.
     */
    public void setmListMap(List<?> mListMap) {
        this.mListMap = mListMap;
        notifyDataSetChanged();
    }

    public void setListSection(List<?> mListSection) {
        this.mListSection = mListSection;
        notifyDataSetChanged();
    }

    /**
     * 填充 getResourceLayoutId(viewType)；子类再用自己的 holder 包装 itemView。布局ID为0时给一个空View。
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = getResourceLayoutId(viewType);
        View view = layoutId != 0 ? LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)
                : new View(parent.getContext());
        return new BaseViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A full bind passes an empty list, not null, so subclasses can always use isEmpty to tell
        // it from a partial refresh.
        setRecyclerViewValue(holder, position, new ArrayList<Object>());
    }

    /**
     * payloads 非空表示局部刷新(如下载进度)
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        setRecyclerViewValue(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        int count = mListMap == null ? 0 : mListMap.size();
        // Example: five rows plus a non-empty section list give a count of 6; an empty section
        // list adds no header.
        if (mListSection != null && !mListSection.isEmpty()) {
            count++;//头部
        }
        return count;
    }

    /**
     * 对应viewType的布局ID
     */
    protected abstract int getResourceLayoutId(int viewType);

    /**
     * 给holder赋值
     */
    protected abstract void setRecyclerViewValue(RecyclerView.ViewHolder holder, int position, List payloads);
}
