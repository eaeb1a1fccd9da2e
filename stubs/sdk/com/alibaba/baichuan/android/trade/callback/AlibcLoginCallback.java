// Stand-in for the trade SDK's AlibcLoginCallback: told when a sign-in finishes or fails.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
