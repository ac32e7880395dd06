/*
 * Earnings item showing a label and an amount. Both can be set from the mi_label and mi_money XML
 * attributes at inflation, and the amount can be changed later through setMoney.
 */
package com.obdetec.kindling.widgets.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;

public class MoneyItemView extends BaseLinearLayout {

    /**
     * 顶部赚取的金额
     */
    private TextView id_earnMoneyView;

    /**
     * 顶部赚取文字
     */
    private TextView id_earnView;

    public MoneyItemView(Context context) {
        this(context, null);
    }

    public MoneyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With the null attrs from the one-argument constructor, getText returns null for both
     * attributes, so the layout's text stays.
     */
    public MoneyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            id_earnView = (TextView) findViewById(R.id.id_earnView);
            id_earnMoneyView = (TextView) findViewById(R.id.id_earnMoneyView);

            // The array is recycled only after both reads; reading from it after recycle would not
            // be allowed.
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MoneyItemView);

            // mi_label fills id_earnView and mi_money fills id_earnMoneyView. Empty attributes keep
            // the layout's own text.
            CharSequence labelText = attributes.getText(R.styleable.MoneyItemView_mi_label);
            if (!TextUtils.isEmpty(labelText)) {
                id_earnView.setText(labelText);
            }

            CharSequence moneyText = attributes.getText(R.styleable.MoneyItemView_mi_money);
            if (!TextUtils.isEmpty(moneyText)) {
                id_earnMoneyView.setText(moneyText);
            }
            attributes.recycle();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Empty or null amounts are ignored and the current text stays. Any exception here is dropped
     * without logging, unlike the other methods.
     */
    public void setMoney(String money) {
        try {
            if(TextUtils.isEmpty(money)){
                return;
            }
            id_earnMoneyView.setText(money);
        } catch (Exception e) {
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.money_item_view;
    }
}
