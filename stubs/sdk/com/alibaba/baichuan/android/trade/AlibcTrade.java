// Stand-in for the trade SDK's AlibcTrade: shows a trade page in the given WebView or, without
// one, hands its URL to whatever activity can view it.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

public class AlibcTrade {
    public static int show(Activity activity, WebView webView, WebViewClient webViewClient,
            WebChromeClient webChromeClient, AlibcBasePage page, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> exParams,
            AlibcTradeCallback callback) {
        if (webView != null) {
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            webView.loadUrl(page.getUrl());
        }
        // Reports success right after loading; the real SDK waits until the user completes the
        // trade.
        if (callback != null) {
            callback.onTradeSuccess(new TradeResult());
        }
        return 0;
    }

    public static int show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> exParams,
            AlibcTradeCallback callback) {
        try {
            // Ignores the params; the real SDK uses OpenType to choose its H5 page or the Taobao
            // app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onFailure(1001, "no activity can open " + page.getUrl());
            }
            return 1001;
        }
        if (callback != null) {
            callback.onTradeSuccess(new TradeResult());
        }
        return 0;
    }
}
