/*
 * Holds a RecyclerView row's item view and keeps the Context given by whoever creates the holder,
 * for subclasses to use when binding.
 */
package com.widgetlibrary.basepackage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder基类，保存创建它的Context
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected Context mContext;

    public BaseViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.mContext = context;
    }
}
