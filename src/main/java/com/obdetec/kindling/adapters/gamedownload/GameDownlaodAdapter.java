/*
 * Lists download tasks and keeps their progress current. setmListMap indexes rows by "downpath".
 * updateState finds an entity's row through that index, writes a 0–100 progress and the entity
 * state into the row map and requests a payload refresh, so the bind redraws only the status.
 * setDel switches every row between normal and delete mode, and the listener from setmListener is
 * handed to each holder on full binds.
 */
package com.obdetec.kindling.adapters.gamedownload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.arialyy.aria.core.inf.AbsEntity;
import com.obdetec.kindling.R;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.viewholders.download.GameDownloadHolder;
import com.widgetlibrary.basepackage.BaseRecyclerViewAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameDownlaodAdapter extends BaseRecyclerViewAdapter {
    private EventListener mListener;
    /**
     * This delete-mode flag reaches holders only on full binds, which is why setDel redraws the
     * whole list.
     */
    private boolean isDel = false;
    private Map<String,Integer> mPositions = new ConcurrentHashMap<>();
    public GameDownlaodAdapter(Context mContext) {
        super(mContext);
    }

    public void setmListener(EventListener mListener){
        this.mListener = mListener;
    }

    /**
     * Toggles rather than sets, so two calls return to the starting mode.
     */
    public void setDel(){
        isDel = !isDel;
        notifyDataSetChanged();
    }

    @Override
    public void setmListMap(List<?> mListMap) {
        super.setmListMap(mListMap);
        if(mListMap != null){
            try{
                // Rebuilt from scratch for each new list; a repeated downpath keeps the last
                // position.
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
        return new GameDownloadHolder(holder.itemView,mContext);
    }

    @Override
    protected int getResourceLayoutId(int i) {
        return R.layout.adapter_game_download_view;
    }

    @Override
    protected void setRecyclerViewValue(RecyclerView.ViewHolder viewHolder, int i, List list) {
        try{
            Map<String,Object> itemMap = (Map<String,Object>)mListMap.get(i);
            if(viewHolder instanceof  GameDownloadHolder){
                // A payload from updateState redraws only the progress, leaving the listener and
                // delete mode as last bound.
                if(list != null && !list.isEmpty()){
                    ((GameDownloadHolder) viewHolder).updateDownloadValue(itemMap);
                }else{
                    ((GameDownloadHolder) viewHolder).setmListener(mListener);
                    ((GameDownloadHolder) viewHolder).setDel(isDel);
                    ((GameDownloadHolder) viewHolder).setGameDownloadValue(itemMap);
                }
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    public synchronized void updateState(AbsEntity absEntity)
    {
        int index = indexItem(absEntity.getKey());
        if(index != -1 &&  index <  mListMap.size())
        {
            Map<String,Object> itemMap = (Map<String,Object>) mListMap.get(index);
            int result = 0;
            long fileSize = absEntity.getFileSize();
            long currentProgress = absEntity.getCurrentProgress();
            if(fileSize != 0 ){
                // Progress here is a whole percent, e.g. 250 of 1000 bytes gives 100 * 250 / 1000
                // = 25. A zero size keeps 0.
                result  =(int)(100 * currentProgress/fileSize);
            }
            itemMap.put("entity", result);
            itemMap.put("entity_state",absEntity.getState());
            notifyItemChanged(index,1);
        }
    }

    /**
     * Linear scan of the position index; returns -1 when the key has no row.
     */
    private synchronized int indexItem(String key){
        for(String itemKey:mPositions.keySet()){
            if(itemKey.equals(key)){
                return mPositions.get(itemKey);
            }
        }

        return  -1;
    }
}
