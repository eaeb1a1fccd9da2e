// Stand-in for the trade SDK's AlibcShopPage: a shop page built from a shop id.
package com.alibaba.baichuan.android.trade.page;

public class AlibcShopPage extends AlibcBasePage {
    private final String shopId;

    public AlibcShopPage(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/shop/?id=" + encode(shopId);
    }
}
