// Stand-in for the trade SDK's AlibcBasePage: a trade page that knows the URL to open.
package com.alibaba.baichuan.android.trade.page;

import android.net.Uri;

public abstract class AlibcBasePage {
    public abstract String getUrl();

    /** URL-encodes a query value; null becomes "". */
    protected static String encode(String value) {
        return Uri.encode(value == null ? "" : value);
    }
}
