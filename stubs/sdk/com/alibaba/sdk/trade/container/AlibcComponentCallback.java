// Stand-in for the trade SDK's AlibcComponentCallback: result of running a container component.
package com.alibaba.sdk.trade.container;

public interface AlibcComponentCallback {
    void onSuccess(Object result);

    void onError(String code, String msg);
}
