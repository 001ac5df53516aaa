package com.obdetor.ylplatform.adapter;

import android.content.Context;

/**
 * Rows of the used coupons (已使用), the same rows as the expired ones of AdapterCouponTime.
 */
public class AdapterCouponUse extends AdapterCouponTime {

    public AdapterCouponUse(Context context) {
        super(context);
    }
}
