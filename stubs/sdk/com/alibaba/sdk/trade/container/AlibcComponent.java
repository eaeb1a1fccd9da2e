// Stand-in for a trade SDK container component: there is no coupon service here, so every
// request is answered with an error naming the component type and the request.
package com.alibaba.sdk.trade.container;

public class AlibcComponent {
    private final int type;

    public AlibcComponent(int type) {
        this.type = type;
    }

    public void execute(Object params, AlibcComponentCallback callback) {
        String request = params == null ? "null" : params.getClass().getSimpleName();
        if (callback != null) {
            callback.onError("COMPONENT_UNAVAILABLE",
                    "component type " + type + " is not available for " + request);
        }
    }
}
