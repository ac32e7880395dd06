/*
 * Builds the search-type screen from two keyword sources and shows each keyword as a FlowTextView
 * tag. Hot keywords come from the HOT_SEARCH_KEY preference, a JSON object whose "value" field
 * holds a comma-separated list. History comes from the cache database under HISTORY_RECORD_KEY as
 * an underscore-separated string. A section is hidden when its source is empty, and the clear
 * button deletes the history record and empties its section.
 */
package com.obdetec.kindling.activity.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.FlowTextView;
import com.widgetlibrary.databases.DbCacheDao;
import com.widgetlibrary.views.flowlayout.FlowLayout;

import java.util.Map;

/**
 * 游戏搜索类型
 */

public class GameSearchTypeAcitivity extends KindlingActivity {

    private LinearLayout mHotLayout;
    private FlowLayout mHotFlowLayout;
    private RelativeLayout mHistoryLayout;
    private FlowLayout mHistoryFlowLayout;
    private TextView mClearView;

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_game_search_type;
    }

    @Override
    protected void initView() {
        super.initView();
        mHotLayout=(LinearLayout)findViewById(R.id.id_hotLayout);
        mHotFlowLayout=(FlowLayout)findViewById(R.id.id_hotFlowLayout);
        mHistoryLayout=(RelativeLayout)findViewById(R.id.id_historyLayout);
        mClearView=(TextView)findViewById(R.id.id_clearView);
        mHistoryFlowLayout=(FlowLayout)findViewById(R.id.id_historyFlowLayout);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            String hotValue= SharePreUtil.getString(this,"HOT_SEARCH_KEY");
            // A missing or empty preference hides the hot section.
            if(!TextUtils.isEmpty(hotValue)){
                mHotLayout.setVisibility(View.VISIBLE);
                Map<String,Object> hotMap= JsonConvertor.getMap(hotValue);
                // When "value" is missing or empty, the section stays visible but no tags are
                // added.
                String stringValue=Tools.getInstance().getString(hotMap.get("value"));
                if(!TextUtils.isEmpty(stringValue)){
                    if(mHotFlowLayout!=null){
                        // The hot tags are removed before rebuilding, so calling this again does
                        // not duplicate them.
                        mHotFlowLayout.removeAllViews();
                    }

                    // Splitting "a,b,c" gives three tags. By String.split rules "a,,b" gives three
                    // tags, one of them empty, while "a,b," gives two.
                    String[] itemKey=stringValue.split(",");
                    if(itemKey!=null && itemKey.length>0){
                        for( int i=0;i<itemKey.length;i++){
                            FlowTextView flowTextView=new FlowTextView(this);
                            flowTextView.setFlowTextView(itemKey[i]);
                            mHotFlowLayout.addView(flowTextView);
                        }
                    }
                }
            }else{
                mHotLayout.setVisibility(View.GONE);
            }

            String keyword= DbCacheDao.getInstance(this).searchValue("HISTORY_RECORD_KEY");
            if(!TextUtils.isEmpty(keyword)){
                mHistoryLayout.setVisibility(View.VISIBLE);
                // Splitting "x_y" gives two tags, so a keyword that itself contains an underscore
                // becomes more than one tag. Trailing empty parts are dropped.
                String[] itemValue=keyword.split("_");
                if(itemValue!=null){
                    for(int j=0;j<itemValue.length;j++){
                        FlowTextView flowTextView=new FlowTextView(this);
                        flowTextView.setFlowTextView(itemValue[j]);
                        mHistoryFlowLayout.addView(flowTextView);
                    }
                }
            }else{
                mHistoryLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            // This activity is the click listener, and onClick passes other view ids on to the
            // base class first.
            mClearView.setOnClickListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_clearView:
                // The record is deleted before the views, so the next initData finds no history
                // and keeps the section hidden.
                DbCacheDao.getInstance(this).deleteValue("HISTORY_RECORD_KEY");
                mHistoryFlowLayout.removeAllViews();
                mHistoryLayout.setVisibility(View.GONE);
                break;
        }
    }
}
