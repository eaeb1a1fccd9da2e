// Stand-in for the trade SDK's AlibcMyOrdersPage: the user's order list, filtered by order type.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    private final int type;
    private final boolean allOrders;

    public AlibcMyOrdersPage(int type, boolean allOrders) {
        this.type = type;
        this.allOrders = allOrders;
    }

    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/order/?type=" + type + "&all=" + allOrders;
    }
}
