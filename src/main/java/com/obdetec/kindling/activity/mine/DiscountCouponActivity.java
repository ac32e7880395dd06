/*
 * Shows only the coupon layout; it adds no views, data or events of its own.
 */
package com.obdetec.kindling.activity.mine;

import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;

//优惠券
public class DiscountCouponActivity extends KindlingActivity {
    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_discount_coupon;
    }
}
