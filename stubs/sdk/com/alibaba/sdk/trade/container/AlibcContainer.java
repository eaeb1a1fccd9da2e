// Stand-in for the trade SDK's AlibcContainer: hands out components by type.
package com.alibaba.sdk.trade.container;

public class AlibcContainer {
    public static AlibcComponent getComponentByType(int type) {
        return new AlibcComponent(type);
    }
}
