// Stand-in for the trade SDK's AlibcAddCartPage: an add-to-cart page built from an item id.
package com.alibaba.baichuan.android.trade.page;

public class AlibcAddCartPage extends AlibcBasePage {
    private final String itemId;

    public AlibcAddCartPage(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/cart/add.html?id=" + encode(itemId);
    }
}
