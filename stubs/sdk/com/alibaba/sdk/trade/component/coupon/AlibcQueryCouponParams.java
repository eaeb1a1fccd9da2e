// Stand-in for the trade SDK's AlibcQueryCouponParams: request parameters for looking up coupons.
package com.alibaba.sdk.trade.component.coupon;

public class AlibcQueryCouponParams {
    public AlibcQueryCouponParams() {
    }
}
