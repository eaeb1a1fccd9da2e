// Stand-in for the trade SDK's AlibcGetCouponParams: request parameters for claiming a coupon.
package com.alibaba.sdk.trade.component.coupon;

public class AlibcGetCouponParams {
    public AlibcGetCouponParams() {
    }
}
