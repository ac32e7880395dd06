/*
 * Shows game search results and keeps their download progress current. setmListMap stores the
 * result maps and indexes each row by its "downpath" value. updateState looks a download entity up
 * by key in that index, writes progress and state into the row's map and asks for a payload
 * refresh of that one row. The bind then picks a full or a status-only redraw, and each row opens
 * the game detail screen when clicked.
 */
package com.obdetec.kindling.adapters.gamedetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.arialyy.aria.core.inf.AbsEntity;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.viewholders.home.GameItemHolder;
import com.widgetlibrary.basepackage.BaseRecyclerViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameSearchAdapter extends BaseRecyclerViewAdapter {
    /**
     * Maps each row's "downpath" string to its position. It is rebuilt whole on every setmListMap,
     * so it only matches the current list; if two rows share a downpath, the later position wins.
     */
    private Map<String,Integer> mPositions = new ConcurrentHashMap<>();
    public GameSearchAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Scans the keys linearly and returns the stored position, or -1 when the key is absent or the
     * lookup throws.
     */
    private synchronized int indexItem(String key){
        try {
            for(String itemKey:mPositions.keySet()){
                if(itemKey.equals(key)){
                    return mPositions.get(itemKey);
                }
            }
        }catch (Exception e){

        }

        return  -1;
    }

    @Override
    public void setmListMap(List<?> mListMap) {
        super.setmListMap(mListMap);
        if(mListMap != null){
            try{
                // Cleared before refilling so positions from an earlier list cannot point into the
                // new one.
                mPositions.clear();
                for(int i=0;i<mListMap.size();i++){
                    Map<String,Object> itemMap =(Map<String,Object>) mListMap.get(i);
                    String key = Tools.getInstance().getString(itemMap.get("downpath"));
                    mPositions.put(key,i);
                }
            }catch (Exception e){
                Tools.getInstance().printLog(e);
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent,viewType);
        return new GameItemHolder(holder.itemView,mContext);
    }

    @Override
    protected int getResourceLayoutId(int i) {
        return R.layout.game_item_view;
    }

    @Override
    protected void setRecyclerViewValue(RecyclerView.ViewHolder viewHolder, int i, List list) {
        try{
            if(viewHolder instanceof GameItemHolder){
                Map<String,Object> itemMap = (Map<String,Object>)mListMap.get(i);
                // A non-empty list means a partial refresh like the one updateState requests, so
                // only the download status is redrawn; otherwise the full game data is bound.
                if(list != null && !list.isEmpty()){
                    ((GameItemHolder) viewHolder).setUpdateDownloadStatus(itemMap);
                }else {
                    ((GameItemHolder) viewHolder).setGameItemHolderData(itemMap);
                }
                viewHolder.itemView.setOnClickListener(new SearchRecyclerClick(itemMap));
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    public synchronized void updateState(AbsEntity absEntity){
        try{
            int index = indexItem(absEntity.getKey());
            // The size check keeps a stale index from reading past the end of mListMap.
            if(index != -1 &&  index <  mListMap.size())
            {
                Map<String,Object> itemMap = (Map<String,Object>) mListMap.get(index);
                int result = 0;
                long fileSize = absEntity.getFileSize();
                long currentProgress = absEntity.getCurrentProgress();
                if(fileSize != 0 ){
                    // Progress is stored in ten-thousandths of the file and computed in long
                    // before the cast, e.g. 250 of 1000 bytes gives 10000 * 250 / 1000 = 2500. A
                    // zero file size leaves it at 0 instead of dividing by zero.
                    result  =(int)(10000 * currentProgress/fileSize);
                }
                itemMap.put("entity", result);
                itemMap.put("entity_state",absEntity.getState());
                itemMap.put("update_downpath",absEntity.getKey());
                // The payload 1 sends the bind down the status-only path instead of rebinding the
                // whole row.
                notifyItemChanged(index,1);
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    private class SearchRecyclerClick implements  View.OnClickListener{
        Map<String,Object> clickMap;
        public SearchRecyclerClick(Map<String,Object> itemMap){
            this.clickMap = itemMap;
        }
        @Override
        public void onClick(View view) {
            try{
                String id = Tools.getInstance().getString(clickMap.get("id"));
                Map<String, Object> map = new HashMap<>();
                map.put("ID", id);
                Tools.getInstance().intoParamIntent(mContext, GameDetailActivity.class, map);
            }catch (Exception e){
                Tools.getInstance().printLog(e);
            }
        }
    }
}
