/*
 * Binds one bill-history row from a map record. The constructor looks up the five child views
 * once, and setGameItemHolderData is then called for each row to fill them from the keys icon,
 * ext, jstime, money and bmoney. Each value is turned to text through Tools.getString before it is
 * used.
 */
package com.obdetec.kindling.viewholders.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseViewHolder;

import java.util.Map;

public class BillDetailItemHolder extends BaseViewHolder {
    private Gson mGson;
    private ImageView mGameIconImg;
    private TextView mGameNameView;
    private TextView mTimeView;
    private TextView mAddMoneyView;
    private TextView mTotalMoneyView;

    /**
     * A failed view lookup is logged instead of ending row creation.
     */
    public BillDetailItemHolder(@NonNull View itemView, @NonNull Context mContext) {
        super(itemView, mContext);
        try {
            mGameIconImg = itemView.findViewById(R.id.id_gameIconImg);
            mGameNameView = itemView.findViewById(R.id.id_gameNameView);
            mTimeView = itemView.findViewById(R.id.id_timeView);
            mAddMoneyView = itemView.findViewById(R.id.id_addMoneyView);
            mTotalMoneyView = itemView.findViewById(R.id.id_totalMoneyView);
            mGson = new Gson();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private String mInviteCode;

    /**
     * A null map changes nothing, so a recycled row keeps the previous record's texts. An
     * exception during binding is logged and skips the remaining steps.
     */
    public void setGameItemHolderData(Map<String, Object> map) {
        if (map != null) {
            try {
                String mIcon = Tools.getInstance().getString(map.get("icon"));
                String ext = Tools.getInstance().getString(map.get("ext"));
                String jstime = Tools.getInstance().getString(map.get("jstime"));
                String money = Tools.getInstance().getString(map.get("money"));
                String bmoney = Tools.getInstance().getString(map.get("bmoney"));
                // An empty icon skips the load and shows the default icon, not the last row's.
                if (!TextUtils.isEmpty(mIcon)) {
                    Glide.with(mContext).load(mIcon).fitCenter().into(mGameIconImg);
                } else {
                    Glide.clear(mGameIconImg);
                    mGameIconImg.setImageResource(R.mipmap.icon_no);
                }
                mGameNameView.setText(ext);
                mTimeView.setText(jstime);
                // Amounts that Tools.getFloat reads as positive get a plus sign and the FF5A7B
                // color. Zero and negatives keep their own text and get 2BA247. For example, "5"
                // shows "+5", while "0" and "-3" show unchanged in the second color.
                if (Tools.getInstance().getFloat(money) > 0) {
                    mAddMoneyView.setText("+" + money);
                    mAddMoneyView.setTextColor(mContext.getResources().getColor(R.color.color_widget_FF5A7B));
                } else {
                    mAddMoneyView.setTextColor(mContext.getResources().getColor(R.color.color_widget_2BA247));
                    mAddMoneyView.setText(money);
                }
                // The yuan sign is prefixed even when bmoney is empty, which shows just "￥".
                mTotalMoneyView.setText("￥" + bmoney);
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

}
