// Stand-in for the trade SDK's TradeResult: the (empty) outcome of showing a trade page.
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
