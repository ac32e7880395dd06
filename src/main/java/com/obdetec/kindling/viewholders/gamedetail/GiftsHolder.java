/*
 * Shows one gift pack row, with name, description, remaining count and expiry, plus a claim button
 * whose look follows the row's getstatus flag. setGiftValue fills the views and, for an unclaimed
 * pack, attaches a ReceiveClick holding the pack id. A click posts that id to index/getgift
 * through OkHttpUtil; on success it toasts and switches the button to the received look on the UI
 * thread, and on failure it toasts the returned message. The holder's context must be an Activity
 * for that switch to happen.
 */
package com.obdetec.kindling.viewholders.gamedetail;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

/*
* 礼包holder
* */
public class GiftsHolder extends BaseViewHolder {
    private TextView mGiftNameView,mGiftExplainView,mResidueView,mExpireTimeView,mReceiveView;

    public GiftsHolder(@NonNull View itemView, @NonNull Context context) {
        super(itemView, context);
        try {
            mGiftNameView = itemView.findViewById(R.id.id_giftNameView);
            mGiftExplainView = itemView.findViewById(R.id.id_giftExplainView);
            mResidueView = itemView.findViewById(R.id.id_residueView);
            mExpireTimeView = itemView.findViewById(R.id.id_expireTimeView);
            mReceiveView = itemView.findViewById(R.id.id_receiveView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /*
    * 设置礼包value
    * */
    public void setGiftValue(Map<String, Object> value) {
        try {
            // A null map throws on the first lookup and is only logged, leaving the row as it was.
            String id = Tools.getInstance().getString(value.get("id"));
            String gname = Tools.getInstance().getString(value.get("gname"));
            String gtext = Tools.getInstance().getString(value.get("gtext"));
            String edate = Tools.getInstance().getString(value.get("edate"));
            String surplus = Tools.getInstance().getString(value.get("surplus"));
            String getstatus = Tools.getInstance().getString(value.get("getstatus"));
            int gnum = Tools.getInstance().getInt(value.get("gnum"));
            int pullnum = Tools.getInstance().getInt(value.get("pullnum"));

            mGiftNameView.setText(gname);
            mGiftExplainView.setText(gtext);
            // Both values are shown raw after fixed prefixes, so a surplus of "12" reads as 剩余：12.
            mResidueView.setText("剩余："+surplus);
            mExpireTimeView.setText("过期时间："+edate);
            // "0" shows the claimable look. Any other value, including a missing or empty one,
            // shows the already-received look with no click handler.
            if("0".equals(getstatus)){//1 已领取 0 未领取
                mReceiveView.setOnClickListener(new ReceiveClick(id));
                mReceiveView.setText("领取");
                mReceiveView.setBackgroundResource(R.color.color_widget_ffdb26);
            }else{
                // The listener is cleared because an earlier setGiftValue call on this holder may
                // have attached a ReceiveClick for another id.
                mReceiveView.setOnClickListener(null);
                mReceiveView.setText(R.string.already_receive);
                mReceiveView.setBackgroundResource(R.drawable.e9ecf4_corner7_bg);
            }

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    //领取点击
    private class ReceiveClick implements View.OnClickListener{
        /**
         * Id captured at bind time; it is the only value sent with the claim request.
         */
        private String mId;
        public ReceiveClick(String id) {
            this.mId = id;
        }
        @Override
        public void onClick(View v) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("id",mId);
                // The request body is just the id; the response text is not inspected, so any
                // success callback counts as a claim.
                OkHttpUtil.getInstance().postHttp("index/getgift", map, new HttpRequestCallback() {
                    @Override
                    public void onRequestSuccess(String response) {
                        try {
                            if(!TextUtils.isEmpty(response)){

                            }
                            Tools.getInstance().myToast(mContext,mContext.getResources().getString(R.string.receive_success),true);
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Mirrors the received branch of setGiftValue, but the map
                                        // is not changed, so a rebind with the same map, still
                                        // holding "0", brings the claim look back.
                                        mReceiveView.setOnClickListener(null);
                                        mReceiveView.setText(R.string.already_receive);
                                        mReceiveView.setBackgroundResource(R.drawable.e9ecf4_corner7_bg);
                                    } catch (Exception e) {
                                        Tools.getInstance().printLog(e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Tools.getInstance().printLog(e);
                        }
                    }

                    @Override
                    public void onRequestFail(String result, int code) {
                        // The failure text is shown as given and the button stays claimable, so
                        // the user can tap again.
                        Tools.getInstance().myToast(mContext,result,true);
                    }
                });

            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
