/*
 * Shows only the expense-record layout; it adds no views, data or events of its own.
 */
package com.obdetec.kindling.activity.mine;

import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;

//消费记录
public class ExpenseRecordActivity extends KindlingActivity {
    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_expense_record;
    }
}
