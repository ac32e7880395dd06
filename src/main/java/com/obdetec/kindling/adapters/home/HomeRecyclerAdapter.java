/*
 * Binds the home list of game maps to a RecyclerView. The optional head row comes from the first
 * entry of mListSection, and normal rows come from mListMap. setmListMap rebuilds mPositions, a
 * map from download path to list index, so that a download callback carrying an AbsEntity can find
 * its row by the entity's key. updateState and updateHeadState write progress, state and path into
 * that row's map and call notifyItemChanged with a payload; setRecyclerViewValue sees the payload
 * and calls the holders' status-update methods instead of a full bind. Whenever a head row exists,
 * adapter positions are one higher than mListMap indices, both when notifying and when binding.
 * Tapping a normal row opens GameDetailActivity with that row's id.
 */
package com.obdetec.kindling.adapters.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.arialyy.aria.core.inf.AbsEntity;
import com.google.gson.Gson;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.viewholders.home.GameItemHolder;
import com.obdetec.kindling.viewholders.home.HomeHeadHolder;
import com.widgetlibrary.basepackage.BaseRecyclerViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HomeRecyclerAdapter extends BaseRecyclerViewAdapter{
    /**
     * 头部布局
     */
    private final int HEAD_VIEW = 0;
    /**
     * 普通布局
     */
    private final int NORMAL_VIEW = 1;
    /**
     * 存放Map的位置 [下载的路径，第条的位置]
     * [url,index]
     */
    private Map<String,Integer> mPositions = new ConcurrentHashMap<String, Integer>();
    /**
     * gson
     */
    private Gson mGson = null;


    public HomeRecyclerAdapter(Context context) {
        super(context);
        this.mGson = new Gson();
    }

    @Override
    public void setmListMap(List<?> mListMap) {
        super.setmListMap(mListMap);
        // On null input the previous positions stay in place. Clearing first stops paths from the
        // old list from pointing at indices in the new one. If an element is not a Map, the cast
        // throws, the exception is logged and the remaining rows are not indexed.
        if(mListMap!=null){
            try {
                //清空map
                mPositions.clear();
                for (int i = 0; i < mListMap.size(); i++) {//获取下载路径
                    Map<String,Object> map = (Map<String,Object>)mListMap.get(i);
                    String downpath = Tools.getInstance().getString(map.get("downpath"));
                    //获取下载路径
                    mPositions.put(downpath,i);
                }
            }catch (Exception ex){
                Tools.getInstance().printLog(ex);
            }
        }
    }

    /**
     * 更新下载状态
     * @param entity
     */
    public synchronized void updateState(AbsEntity entity){
        try {
            String path = entity.getKey();
            // indexItem gives -1 for a key that was never indexed. The size check guards against
            // an index built for a longer list than the one now held.
            int index = indexItem(path);
            if(index==-1||index>=mListMap.size()){
                return;
            }
            //下载中
            Map<String, Object> map = (Map<String, Object>) mListMap.get(index);
            // Progress is scaled to 0..10000, so 2,500 of 10,000 bytes gives 2500. A file size of
            // 0 yields 0 and avoids dividing by zero. The product is computed in long before the
            // cast.
            long fileSize = entity.getFileSize();
            long currentProgress = entity.getCurrentProgress();
            //获取下载内容
            int current = fileSize==0?0:(int) (currentProgress*10000/fileSize);
            //实体
            map.put("entity", current);
            //状态
            map.put("entity_state",entity.getState());
            map.put("update_downpath",entity.getKey());
            // Adds one when a head row exists, because the head occupies position 0. The payload 1
            // makes setRecyclerViewValue take its status-update branch.
            notifyItemChanged(mListSection!=null&&mListSection.size()>0?index+1:index, 1);
        }catch (Exception ex){
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * 更新头部状态
     * @param entity
     */
    public synchronized void updateHeadState(AbsEntity entity){
        try {
            // The head's data is always the first entry of mListSection. Here progress is scaled
            // to 0..100, so 2,500 of 10,000 bytes gives 25. Any exception, including from a null
            // or empty mListSection, is dropped without logging.
            Map<String, Object> map = (Map<String, Object>) mListSection.get(0);
            long fileSize = entity.getFileSize();
            long currentProgress = entity.getCurrentProgress();
            //获取下载内容
            int current = fileSize==0?0:(int) (currentProgress*100/fileSize);
            //实体
            map.put("entity", current);
            //状态
            map.put("entity_state",entity.getState());
            map.put("update_downpath",entity.getKey());
            notifyItemChanged(0,1);
        }catch (Exception ex){
        }
    }

    /**
     * 查找item
     * @param path
     * @return
     */
    private synchronized int indexItem(String path){
        // Compares each key with equals and returns the first match. A null or unknown path
        // returns -1.
        Set<String> strings = mPositions.keySet();
        for(String s : strings){
            if(s.equals(path)){
                return mPositions.get(s);
            }
        }
        return -1;
    }
    /**
     * 设置加载item布局
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the head only while mListSection is non-empty; otherwise every position is
        // a normal row.
        return mListSection!=null&&mListSection.size()>0&&position==0?HEAD_VIEW:NORMAL_VIEW;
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
        // The holder from the base class supplies itemView, which is inflated from
        // getResourceLayoutId, and that view is then wrapped in the holder for its view type.
        RecyclerView.ViewHolder holder =  super.onCreateViewHolder(parent,viewType);
        if(viewType==HEAD_VIEW){//头部布局
            return new HomeHeadHolder(holder.itemView,mContext);
        }else if(viewType==NORMAL_VIEW){//普通布局
            return new GameItemHolder(holder.itemView,mContext);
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
        // Any view type other than HEAD_VIEW gets the game item layout.
        return viewType == HEAD_VIEW?
                R.layout.home_game_head_view:R.layout.game_item_view;
    }

    /**
     * 给headolder和itemholder赋值
     * @param holder
     * @param position
     * @param payloads
     */
    @Override
    protected void setRecyclerViewValue(RecyclerView.ViewHolder holder,int position,List payloads) {
        if (holder!=null){
            try {
                // When a head row exists, the adapter position is converted back to a list index
                // by subtracting one, mirroring the plus one in updateState.
                if (holder instanceof GameItemHolder) {
                    //位置
                    int index = mListSection!=null&&mListSection.size()>0?position-1:position;
                    //加载数据
                    Map<String,Object> map = (Map<String, Object>) mListMap.get(index);
                    // Non-empty payloads come from the progress notifications, so only the
                    // download status is refreshed and the rest of the row is not rebound.
                    if(payloads!=null&&!payloads.isEmpty()){
                        ((GameItemHolder) holder).setUpdateDownloadStatus(map);
                    }else{
                        ((GameItemHolder) holder).setGameItemHolderData(map);
                    }
                    //详情点击事件
                    holder.itemView.setOnClickListener(new HomeRecyclerClick(map));
                }
                else if(holder instanceof HomeHeadHolder){
                    // The head is only ever at position 0, so the position is used directly as the
                    // mListSection index.
                    Map<String,Object> map = (Map<String, Object>) mListSection.get(position);
                    if(payloads!=null&&!payloads.isEmpty()){
                        ((HomeHeadHolder) holder).setUpdateDownloadStatus(map);
                    }else{
                        ((HomeHeadHolder) holder).setHomeHeadValue(map);
                    }
                }
            }catch (Exception ex){
                Tools.getInstance().printLog(ex);
            }
        }
    }

    /**
     * 详情的Click点击事件
     */
    private class HomeRecyclerClick implements View.OnClickListener{
        /**
         * Holds the row map captured at bind time; the click reads its "id" entry.
         */
        Map<String,Object> clickMap = null;

        public HomeRecyclerClick(Map<String, Object> clickMap) {
            this.clickMap = clickMap;
        }

        @Override
        public void onClick(View v) {
            // Passes the game id under the key "ID" to GameDetailActivity through
            // Tools.intoParamIntent.
            try {
                //游戏ID
                String gameID = Tools.getInstance().getString(clickMap.get("id"));
                Map<String,Object> detailMap = new HashMap<String, Object>();
                detailMap.put("ID",gameID);
                Tools.getInstance().intoParamIntent(mContext,GameDetailActivity.class,detailMap);
            }catch (Exception ex){
                Tools.getInstance().printLog(ex);
            }
        }
    }


}
