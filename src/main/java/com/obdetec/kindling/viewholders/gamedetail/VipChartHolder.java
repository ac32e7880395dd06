/*
 * Fills one row of a VIP privilege table with a level and its recharge amount and paints the row
 * background with a color resource chosen by the caller.
 */
package com.obdetec.kindling.viewholders.gamedetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseViewHolder;

import java.util.Map;

public class VipChartHolder extends BaseViewHolder {

    private TextView mClassView,mRechargeView;
    private LinearLayout mLayout;


    public VipChartHolder(@NonNull View itemView, @NonNull Context context) {
        super(itemView, context);
        try {
            mLayout = itemView.findViewById(R.id.id_layout);
            mClassView = itemView.findViewById(R.id.id_classView);
            mRechargeView = itemView.findViewById(R.id.id_rechargeView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /*
    * 设置特权表格
    * */
    public void setVipChartValue(Map<String,Object> map, int backgroundColor) {
        try {
            if(map!=null){
                String vip = Tools.getInstance().getString(map.get("vip"));
                String money = Tools.getInstance().getString(map.get("money"));
                mClassView.setText(vip);
                mRechargeView.setText(money);
            }
            // Runs even when the map is null, so such a row still gets its color; backgroundColor
            // must be a color resource id, since it is resolved through getColor.
            mLayout.setBackgroundColor(mContext.getResources().getColor(backgroundColor));
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
}
