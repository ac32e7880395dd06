/*
 * Lets the user request a withdrawal from one of two balances, chosen by the type argument.
 * initData reads the cached user info to get the balance and the minimum amount for that type,
 * then shows both. initEvent wires the confirm button and the "all" view to onClick and watches
 * the amount field to adjust the button's opacity. The confirm button either opens a game link
 * (type "0" with a balance below the minimum) or posts the entered amount through sureDepositDo.
 * serviceJsonData then subtracts that amount from mMoney, writes the result into mInfoMap and the
 * cache, and shows the new balance. mMoney, mMinMoney and mInfoMap are set in initData and read by
 * every later step.
 */
package com.obdetec.kindling.fragments.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.tools.AgreementToJumpUtil;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.WidgetTools;

import java.util.HashMap;
import java.util.Map;

public class DepositFragment extends KindlingFragment {

    private String mType;

    private TextView mDepositMoneyView;

    private EditText mMoneyEditView;

    private TextView mAllMoneyView;

    private Button mSureButton;

    private Gson mGson;

    /**
     * Parsed cached user info. serviceJsonData edits it and saves it back; it stays null when no
     * cached info exists.
     */
    private Map<String, Object> mInfoMap;

    /**
     * Current balance for the chosen type as text. After a response it holds a float rendering
     * such as "70.0".
     */
    private String mMoney;

    private TextView mMinimumMoney;

    //最小提现金额
    private String mMinMoney;

    /**
     * Keeps the new instance in the inherited mFragment field and stores the type as a string
     * under "TYPE".
     */
    public static KindlingFragment getInstance(int type) {
        mFragment = new DepositFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", "" + type);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                mType = getArguments().getString("TYPE");
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        try {
            mDepositMoneyView = (TextView) view.findViewById(R.id.id_depositMoneyView);
            mMoneyEditView = (EditText) view.findViewById(R.id.id_moneyEditView);

            mAllMoneyView = (TextView) view.findViewById(R.id.id_allMoneyView);
            mSureButton = (Button) view.findViewById(R.id.id_sureButton);

            mMinimumMoney = (TextView) view.findViewById(R.id.id_minimumMoney);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            mGson = new Gson();

            String infoJson = DbCacheTools.getInstance().getUserInfo(getActivity());
            if (!TextUtils.isEmpty(infoJson)) {
                mInfoMap = JsonConvertor.getMap(infoJson);
                // Type "0" reads play_money and tx_play_money; any other type reads money and
                // tx_min_money.
                if (mType.equals("0")) {
                    mMoney = Tools.getInstance().getString(mInfoMap.get("play_money"));
                    mMinMoney = Tools.getInstance().getString(mInfoMap.get("tx_play_money"));
                } else {
                    mMoney = Tools.getInstance().getString(mInfoMap.get("money"));
                    mMinMoney = Tools.getInstance().getString(mInfoMap.get("tx_min_money"));
                }
                mDepositMoneyView.setText(mMoney);

                String minMoneyText = this.getResources().getString(R.string.min_deposit_money);
                // Fills the minimum amount into the formatted string resource before showing it.
                String result = Tools.getInstance().getFormatString(minMoneyText, mMinMoney);
                mMinimumMoney.setText(result);
            }

            float onMoneyD = Tools.getInstance().getFloat(mMoney);
            float lostMoneyD = Tools.getInstance().getFloat(mMinMoney);

            // For type "0" with a balance below the minimum, for example a balance of 3 and a
            // minimum of 10, the button is relabelled as an earn action and shown at full opacity.
            // onClick applies the same test and opens the game link instead of withdrawing.
            if ("0".equals(mType) && lostMoneyD > onMoneyD) {
                mSureButton.setText(this.getResources().getString(R.string.immediate_earn));

                WidgetTools.getInstance().setButtonStatus(mSureButton, 1f);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mSureButton.setOnClickListener(this);
            mAllMoneyView.setOnClickListener(this);

            mMoneyEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // An empty field leaves the button opacity unchanged.
                        if (s != null && s.length() > 0) {
                            float onMoneyD = Tools.getInstance().getFloat(mMoney);
                            float lostMoneyD = Tools.getInstance().getFloat(mMinMoney);
                            float yuMoney = Tools.getInstance().getFloat(s.toString());
                            // Full opacity requires both the balance and the entered amount to
                            // reach the minimum, for example a balance of 50, a minimum of 10 and
                            // an entry of 20.
                            if (onMoneyD >= lostMoneyD && yuMoney >= lostMoneyD) {
                                WidgetTools.getInstance().setButtonStatus(mSureButton, 1f);
                            } else {
                                // This condition reduces to "type "0" and balance below the
                                // minimum", for example a balance of 3 and a minimum of 10. In
                                // that case the button keeps the earn state set in initData. Every
                                // other failing case dims the button to 0.5, for example type 1,
                                // or type "0" with a balance of 50 and an entry of 5.
                                if ("0".equals(mType) && !("0".equals(mType) && onMoneyD >= lostMoneyD && yuMoney < lostMoneyD)) {

                                } else {
                                    WidgetTools.getInstance().setButtonStatus(mSureButton, 0.5f);
                                }
                            }
                        }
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
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try {
            if (!TextUtils.isEmpty(jsonData)) {

            }

            // The new balance comes from the field's current text, not from the response body. For
            // example, a balance of 100 minus an entry of 30 gives 70.0.
            String yuMoney = mMoneyEditView.getText().toString();
            float remaining = Tools.getInstance().getFloat(mMoney) - Tools.getInstance().getFloat(yuMoney);
            mMoney = "" + remaining;
            String moneyKey = "0".equals(mType) ? "play_money" : "money";
            // The balance is stored back as a Float, where initData read it as text. It sits under
            // the same key that initData read for this type.
            mInfoMap.remove(moneyKey);
            mInfoMap.put(moneyKey, remaining);
            // The map is serialised again with Gson and saved to the cache, so the next initData
            // shows the reduced balance.
            String newInfoJson = mGson.toJson(mInfoMap);
            DbCacheTools.getInstance().saveUserInfo(getActivity(), newInfoJson);

            mDepositMoneyView.setText("" + remaining);

            String tipString = this.getResources().getString(R.string.deposit_apply_success);
            Tools.getInstance().myToast(getActivity(), tipString, true);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();

        switch (viewId) {
            case R.id.id_allMoneyView:
                // Puts the full balance into the field and moves the cursor to the end. setText
                // also triggers the TextWatcher. This branch only ever raises the opacity, and
                // only when the balance reaches the minimum.
                if (!TextUtils.isEmpty(mMoney)) {
                    mMoneyEditView.setText(mMoney);
                    mMoneyEditView.setSelection(mMoney.length());
                    float onMoneyD = Tools.getInstance().getFloat(mMoney);
                    float lostMoneyD = Tools.getInstance().getFloat(mMinMoney);
                    if (onMoneyD >= lostMoneyD) {
                        WidgetTools.getInstance().setButtonStatus(mSureButton, 1f);
                    }
                }
                break;
            case R.id.id_sureButton:
                try {
                    float onMoneyD = Tools.getInstance().getFloat(mMoney);
                    float lostMoneyD = Tools.getInstance().getFloat(mMinMoney);

                    // This is the same test as in initData, so the button's label and its action
                    // always match.
                    if ("0".equals(mType) && lostMoneyD > onMoneyD) {
                        // Passes a custom-scheme link to AgreementToJumpUtil instead of sending a
                        // withdrawal request.
                        AgreementToJumpUtil.jump(getActivity(), "fire_playgame://");
                    } else {
                        sureDepositDo();
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
        }
    }

    private void sureDepositDo() {
        try {
            // The amount is sent exactly as typed, without parsing.
            String yuMoney = mMoneyEditView.getText().toString();

            String url = "index/apply";
            // A null mType throws here; the exception is caught and logged, and no request is
            // sent.
            if (mType.equals("0")) {
                url = "index/playapply";
            } else {
                url = "index/apply";
            }

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("money", yuMoney);

            // The response returns through serviceJsonData, which updates the balance and the
            // cache.
            OkHttpUtil.getInstance().postHttp(url, paramsMap, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_deposit;
    }
}
