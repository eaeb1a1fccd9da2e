// Stand-in for the trade SDK's AlibcMyCartsPage: the user's shopping cart.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {
    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/cart/";
    }
}
