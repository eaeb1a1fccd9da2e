// Stand-in for the trade SDK's AlibcTradeInitCallback: told when SDK start-up finishes or fails.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
