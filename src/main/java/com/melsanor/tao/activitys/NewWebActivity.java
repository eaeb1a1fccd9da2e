/*
 * Opens a product's coupon or detail page through the AlibcTrade SDK inside a WebView, with a grid
 * of recommended products below it. The product arrives either as a serialized extra from
 * openProductPage or as a bare item id from startByItemId; in the second case initData fetches the
 * details before anything is opened. The WebViewClient built in initData reroutes click-tracking
 * and login links and records each intercepted URL for handleBack. After every page load it
 * injects script that hands the page HTML to JsBridge. Recommendations fill recommendList, and
 * tapping one opens another instance of this activity on top.
 */
package com.melsanor.tao.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.melsanor.tao.R;
import com.melsanor.tao.adapter.ProductListAdapter;
import com.melsanor.tao.main.MyApplication;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;
import com.melsanor.tao.widget.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewWebActivity extends BaseWebActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ProductMainListMode product;
    private ImageView shareButton,backButton;
    /**
     * Starts empty, so a back press before any link has been intercepted matches none of
     * handleBack's fragments and finishes the activity.
     */
    private String currentUrl = "";
    private GridView gridView;
    private ProductListAdapter adapter;
    Dialog loadingDialog;
    private ArrayList<ProductMainListMode> recommendList;
    private WebViewClient webViewClient;
    /**
     * Created on the thread that constructs the activity, so work it posts runs on that thread's
     * looper; it is passed to EventTracker.openLogin when a login link is intercepted.
     */
    Handler handler = new Handler();

    public static void openProductPage(Activity activity, ProductMainListMode product) {
        Intent intent = new Intent(activity, NewWebActivity.class);
        // The "mode" key must match the getSerializableExtra call in initViews, which casts the
        // value back to ProductMainListMode.
        intent.putExtra("mode", product);
        activity.startActivity(intent);
    }

    public static void startByItemId(Context context, String itemID) {
        Intent intent = new Intent(context, NewWebActivity.class);
        intent.putExtra("itemID", itemID);
        // Lets the activity be started from a Context that is not an Activity, which Android
        // otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void initViews() {
        loadingDialog = DialogFactory.createLoadingDialog(NewWebActivity.this);
        recommendList = new ArrayList<>();
        adapter = new ProductListAdapter(NewWebActivity.this);
        // Null when started through startByItemId; initData uses that null to choose the
        // fetch-by-id path.
        product = (ProductMainListMode) getIntent().getSerializableExtra("mode");
        gridView = (GridView) findViewById(R.id.headerGridView);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        backButton = (ImageView) findViewById(R.id.iv_back);
        webView = (WebView) findViewById(R.id.web);
        // Caching is off, so each load fetches the page from the network again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        //将WebJs内置为local_obj
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
        webView.setWebViewClient(webViewClient);
        gridView.setAdapter(adapter);
        adapter.setItems(recommendList);

        gridView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position outside the current list is ignored, so a tap never indexes past the end of
        // recommendList.
        if (recommendList.size() > position) {
            openProductPage(this, recommendList.get(position));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_new;
    }

    @Override
    protected void bindListeners() {
        shareButton.setOnClickListener(NewWebActivity.this);
        backButton.setOnClickListener(NewWebActivity.this);
    }

    @Override
    protected void initData() {
        // The same client is passed to AlibcTrade.show in openCouponUrl and openDetailPage, so SDK
        // pages loaded into webView go through this interception too.
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                AppUtils.log("测试url", url);
                // Recorded for handleBack, which reads it to choose between stepping the WebView
                // back and finishing.
                currentUrl = url;

                // Only the "/t?" form is counted as a ticket click; the broader prefix check below
                // still reroutes every link on that host.
                if (url.startsWith("https://s.click.taobao.com/t?")) {
                    EventTracker.onEvent(NewWebActivity.this, "click_get_ticket");
                }

                // Returning true stops the WebView from loading the link. The product id is opened
                // instead, and because an id has no "http", openCouponUrl sends it to the native
                // detail branch, for example "12345".
                if (url.startsWith("https://s.click.taobao.com")) {
                    openCouponUrl(product.getProductId());
                    return true;
                } else if (url.contains("//login.m.taobao.com")) {
                    EventTracker.openLogin(NewWebActivity.this, handler);
                    return true;
                }
                // Any other link is loaded by the WebView itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                AppUtils.log("测试onPageFinished", url);
                loadingDialog.dismiss();
                // The script wraps the html element's inner markup in a head tag and passes it to
                // JsBridge.showSource under the "local_obj" name registered in initViews.
                webView.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(webView, url);
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        };

        // With no product yet there is nothing to open; startBySearch fetches it and then runs the
        // same coupon and recommendation steps.
        if (product==null){
            startBySearch();
        }else{
            openCouponUrl(product.getCouponUrl());
            loadRecommend();
            // SDK init is attempted only while the shared flag says it has not succeeded, and the
            // callbacks update that flag for later screens.
            if (!MyApplication.initSucceeded) {
                AlibcTradeSDK.asyncInit(this.getApplicationContext(), new AlibcTradeInitCallback() {
                    @Override
                    public void onSuccess() {
                        AlibcLogin.getInstance().init();
                        MyApplication.initSucceeded = true;
                        AppUtils.log("APP初始化", "成功");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        MyApplication.initSucceeded = false;
                        AppUtils.log("APP初始化", "失败" + msg);
                    }
                });
            }
        }
    }

    /**
     * Requests products related to the current item and refills recommendList in place. Product
     * must already be set, because its item id is read here.
     */
    private void loadRecommend() {
        Map<String, Object> params = new HashMap<>();
        params.put("itemID", product.getItemId());
        ApiClient.getInstance().getRecommendProducts(NewWebActivity.this, params, new ApiCallback<ArrayList<ProductMainListMode>>() {
            @Override
            public void onSuccess(String json, ArrayList<ProductMainListMode> result) {
                // The dialog is dismissed here as well as in onPageFinished, because either the
                // page or the recommendation request may finish first.
                loadingDialog.dismiss();
                recommendList.clear();
                recommendList.addAll(result);
                adapter.notifyDataSetChanged();
                AppUtils.log("测试推荐获取成功", "数量" + result.size() + json);
            }

            @Override
            public void onFailure(String errorMsg, Throwable t) {
                loadingDialog.dismiss();
                AppUtils.log("测试数据获取失败", errorMsg);
            }

        });
    }

    private void startBySearch() {
        // A missing or empty id sends no request, and the page stays blank.
        String itemID = getIntent().getStringExtra("itemID");
        if (itemID != null&&!itemID.equals("")) {
            Map<String, Object> params = new HashMap<>();
            params.put("itemID", itemID);

            ApiClient.getInstance().getProductDetail(this, params, new ApiCallback<ProductMainListMode>() {
                @Override
                public void onSuccess(String json, ProductMainListMode product) {
                    // The field is set before openCouponUrl and loadRecommend run, since both read
                    // it.
                    NewWebActivity.this.product = product;
                    openCouponUrl(NewWebActivity.this.product.getCouponUrl());
                    loadRecommend();
                    AppUtils.log("测试获取产品详情页成功", json);
                }

                @Override
                public void onFailure(String errorMsg, Throwable t) {
                    loadingDialog.dismiss();
                    AppUtils.log("测试获取产品详情页失败", errorMsg);
                }

            });
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Opens the given item id as an H5 detail page inside this activity's WebView, using the
     * shared client; both trade callbacks do nothing.
     */
    public void openDetailPage(String itemID) {
// 创建item detail
        AlibcDetailPage detailPage = new AlibcDetailPage(itemID);
//页面打开方式，默认，h5，native
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, true);
//淘客参数
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", null, null);
//页面相关扩展参数
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        AlibcTrade.show(NewWebActivity.this, webView, webViewClient, null, detailPage, showParams, taokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    public void openCouponUrl(String url) {
        // Null values and strings shorter than five characters are ignored, so nothing opens for
        // them.
        if (url != null && url.length() >= 5) {
            // Any string containing "http" is loaded as a page in this WebView with the shared
            // client. Anything else, such as "12345", is taken as an item id and opened as a
            // native detail page.
            if (url.contains("http")) {
                AlibcPage detailPage = new AlibcPage(url);
//页面打开方式，默认，h5，native
                AlibcShowParams showParams = new AlibcShowParams(OpenType.H5,true);
//淘客参数
                AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", null, null);
//页面相关扩展参数
                Map<String, String> exParams = new HashMap<>();
                exParams.put("isv_code", "appisvcode");
                AlibcTrade.show(NewWebActivity.this, webView, webViewClient, null, detailPage, showParams, taokeParams, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(TradeResult tradeResult) {

                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
            }else{
                AlibcDetailPage detailPage = new AlibcDetailPage(url);
                //页面打开方式，默认，h5，native
                AlibcShowParams showParams = new AlibcShowParams(OpenType.Native,true);
                //淘客参数
                AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", null, null);
                //页面相关扩展参数
                Map<String, String> exParams = new HashMap<>();
                exParams.put("isv_code", "appisvcode");
                // This overload is given no WebView or client, so the SDK shows the native page on
                // its own.
                AlibcTrade.show(this, detailPage, showParams, taokeParams, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(TradeResult tradeResult) {
                        AppUtils.log("成功", "打开");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        AppUtils.log("失败", msg);
                    }
                });
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.iv_share:
                EventTracker.onEvent(NewWebActivity.this, "click_share_product_detail");
                share();
                break;
            case R.id.layout_get_ticket:
                EventTracker.onEvent(NewWebActivity.this, "click_get_ticket");
                // Until the product has loaded, the ticket button only shows a loading toast.
                if (product != null) {
                    openCouponUrl(product.getCouponUrl());
                } else {
                    AppUtils.showToast(getString(R.string.data_loading));
                }
                break;
        }
    }

    // 分享当前商品，获取分享标题失败时使用默认标题
    private void share() {
        // Product is null while the fetch-by-id request is still running, so sharing waits for it.
        if (product == null) {
            AppUtils.showToast(getString(R.string.data_loading));
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The params map is sent empty; the request only supplies a title.
        ApiClient.getInstance().getShareTitle(NewWebActivity.this, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String json, String shareTitle) {
                // For a priceQuan of 5 the text starts with "【立减5元】" followed by the title.
                EventTracker.share(NewWebActivity.this, product.getMainPic(), shareTitle, "【立减" + product.getPriceQuan() + "元】" + product.getTitle(), "http://www.shop.example/share?id=" + product.getItemId());
            }

            @Override
            public void onFailure(String errorMsg, Throwable t) {
                // On failure, only the title changes to a string resource; the text and link match
                // the success case.
                EventTracker.share(NewWebActivity.this, product.getMainPic(), getString(R.string.share_title), "【立减" + product.getPriceQuan() + "元】" + product.getTitle(), "http://www.shop.example/share?id=" + product.getItemId());
            }
        });

    }

    /**
     * The four fragments mark pages reached inside the WebView. Back steps the WebView once and
     * clears currentUrl, so the next press finishes unless another intercepted link records a new
     * URL. For example, after ".../cart/x" the first press goes back and the second press closes
     * the screen.
     */
    private void handleBack() {
        if (currentUrl.contains("?spm=") || currentUrl.contains("/shop/") || currentUrl.contains("/cart/") || currentUrl.contains("/order/")) {
            webView.goBack();
            currentUrl = "";
        } else {
            finish();
        }
    }

    // 注入js函数监听
    final class JsBridge {
        @JavascriptInterface
        public void showSource(String html) {
            AppUtils.log("测试源码HTML", html);
        }
    }

}
