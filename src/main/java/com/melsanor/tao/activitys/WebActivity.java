/*
 * Shows a product detail page from the Alibaba trade SDK inside an embedded WebView, with back,
 * share and get-coupon controls. The product arrives in one of two ways: as a serialized model in
 * the intent, or as an item ID, in which case it is fetched from the API and then rendered through
 * refreshPrice. The WebViewClient stores each navigated URL in currentUrl. That shared field
 * decides whether the coupon bar is shown, and whether back steps back in the WebView or closes
 * the screen. Coupons open in a separate SDK page, and sharing asks the server for a title with a
 * local fallback.
 */
package com.melsanor.tao.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.melsanor.tao.R;
import com.melsanor.tao.main.MyApplication;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;
import com.melsanor.tao.widget.DialogFactory;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseWebActivity implements View.OnClickListener {
    private ImageView backButton;       // 退出按钮
    private ImageView shareButton;      // 分享按钮
    private TextView  priceTicketView;  // 优惠券价格
    private RelativeLayout ticketLayout;// 领取优惠券的布局

    private WebViewClient webViewClient; // 淘宝的WebViewClient

    /**
     * Starts empty rather than null, so the contains() checks work before any navigation has
     * happened.
     */
    private String currentUrl = ""; // 当前的页面

    /**
     * 通过商品模型打开详情页面，模型以key 'mode' 传递
     */
    public static void start(Context packageContext, ProductMainListMode mode) {
        // Read back in initViews with getSerializableExtra; when it is non-null, initData skips
        // the network fetch.
        final Intent intent = new Intent(packageContext, WebActivity.class);
        intent.putExtra("mode", mode);
        packageContext.startActivity(intent);
    }

    /**
     * 通过商品ID单独打开一个WebActivity
     */
    public static void startWithItemId(Context context, String itemID) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("itemID", itemID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从非Activity的Context启动时需要这个flag
        context.startActivity(intent);
    }

    /**
     * Shown only while loadProductById fetches; it is dismissed on a failed fetch or when a page
     * finishes loading.
     */
    Dialog loadingDialog;
    @Override
    public void initViews() {
        loadingDialog = DialogFactory.createLoadingDialog(this);
        // Null when the screen was started with an item ID instead; initData then falls back to
        // the network.
        product = (ProductMainListMode) getIntent().getSerializableExtra("mode");

        // 初始化视图
        shareButton = (ImageView) findViewById(R.id.iv_share);
        priceTicketView = (TextView) findViewById(R.id.tv_price_ticket);
        backButton = (ImageView) findViewById(R.id.iv_back);
        ticketLayout = (RelativeLayout) findViewById(R.id.layout_get_ticket);
        // 更新获取优惠券的布局
        updateTicketVisibility();

        // 初始化WebViewClient
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.log("测试url", url);

                // Each overridden navigation is remembered; back handling and coupon visibility
                // both read it.
                currentUrl = url;

                // 进入购物车或下单页面时统计购买点击
                if (currentUrl.contains("/cart/") || currentUrl.contains("/order/")) {
                    EventTracker.onEvent(WebActivity.this, "click_buy");
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-evaluated on every finished page, since currentUrl may now point at a shop,
                // cart or order page, which hides the coupon bar.
                updateTicketVisibility();

                AppUtils.log("测试onPageFinished", url);
                // This also runs when the dialog was never shown, as with a model from the intent;
                // dismissing a hidden dialog does nothing.
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };

        webView = (WebView) findViewById(R.id.web);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // The same client is later handed to AlibcTrade.show, so its callbacks keep firing for
        // pages the SDK loads.
        webView.setWebViewClient(webViewClient);
        // 这里是通过传递的数据获取详情页面
        if (product != null) {
            // 加载详情页面
            openDetailPage(product.getProductId());
            // 更新优惠券的价格
            priceTicketView.setText("￥" + product.getPriceQuan());
        }
    }

    @Override
    protected int getLayoutId() { return R.layout.activity_web; }

    @Override
    protected void bindListeners() {
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);
    }

    private ProductMainListMode product; // 当前产品的模型
    @Override
    protected void initData() {
        // 如果获取不到值，那么尝试通过ItemId来获取
        if (product == null) {
            // With no model, the SDK init branch below is skipped; the product is fetched first.
            loadProductById();
        } else if (!MyApplication.initSucceeded) {
            // 初始化阿里百川SDK
            AlibcTradeSDK.asyncInit(getApplicationContext(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    //如果需要支持H5页面登录淘宝账户回来后能刷新登录状态，需要在初始化成功后调用预加载登录信息
                    AlibcLogin.getInstance().init();
                    // The flag lives on the application, so later screens skip re-initialising; a
                    // failure sets it to false so the next screen with a model retries.
                    MyApplication.initSucceeded = true;
                    AppUtils.log("APP初始化", "成功");
                }

                @Override
                public void onFailure(int code, String msg) { // 初始化失败，错误码code错误码信息msg
                    MyApplication.initSucceeded = false;
                    AppUtils.log("APP初始化", "失败" + msg);
                }
            });
        }
    }

    private void loadProductById() {
        // 这里获取传递过来的数据，然后取出item，最后进行网络请求来实现
        String itemID = getIntent().getStringExtra("itemID");
        // With no item ID, no request is made and the dialog is not shown, so the page stays
        // blank.
        if (itemID == null || itemID.equals("")) { return; }
        Map<String, Object> params = new HashMap<>();
        params.put("itemID", itemID);
        // On success the dialog stays up until the detail page opened by refreshPrice finishes and
        // onPageFinished dismisses it.
        loadingDialog.show();
        ApiClient.getInstance().getProductDetail(this, params, new ApiCallback<ProductMainListMode>() {
            @Override
            public void onSuccess(String json, ProductMainListMode model) {
                // Once this is assigned, the share and coupon buttons stop showing the loading
                // toast they show while product is null.
                product = model;

                refreshPrice();

                AppUtils.log("测试获取产品详情页成功", json);
            }

            @Override
            public void onFailure(String errorMsg, Throwable e) {
                loadingDialog.dismiss();
                AppUtils.log("测试获取产品详情页失败", errorMsg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * 打开淘宝详情页面
     */
    public void openDetailPage(String itemIDOrUrl) {
        // 构造一个详情页面
        final AlibcBasePage page = new AlibcDetailPage(itemIDOrUrl);
        // 以H5方式在当前WebView中打开
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, true);

        // 额外参数
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");

        // Passing webView and webViewClient renders the H5 page inside this screen rather than in
        // a separate one.
        AlibcTrade.show(this, webView, webViewClient, null, page, showParams, new AlibcTaokeParams("YOUR_TAOKE_PID", null, null), exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 打开显示优惠券的页面
     * @param url 可以是某一个网址的优惠券，也可能就是一个商品ID
     */
    public void openCouponPage(String url) {
        // 传递的是一个非法的优惠券
        if (url == null || url.length() < 5) {
            // Rejects null and anything shorter than five characters, such as "" or "1234", with
            // no feedback to the user.
            return;
        }

        AlibcBasePage page;
        AlibcShowParams showParams;
        // A value containing "http", such as a coupon link, becomes a URL page; a plain item ID
        // becomes a detail page. Both open natively outside this WebView, because no WebView is
        // passed.
        if (url.contains("http")) {
            page = new AlibcPage(url);
            showParams = new AlibcShowParams(OpenType.Native, true);
        } else {
            page = new AlibcDetailPage(url);
            showParams = new AlibcShowParams(OpenType.Native, true);
        }
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");

        AlibcTrade.show(this, page, showParams, new AlibcTaokeParams("YOUR_COUPON_TAOKE_PID", null, null), exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult trade) {
                AppUtils.log("成功", "打开");
            }

            @Override
            public void onFailure(int code, String msg) {
                AppUtils.log("失败", msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                goBackOrFinish(); break;
            case R.id.iv_share:
                EventTracker.onEvent(this, "click_share_product_detail");
                share();
                break;
            case R.id.layout_get_ticket:
                EventTracker.onEvent(this, "click_get_ticket");
                if (product == null) { // 数据还在加载
                    AppUtils.showToast(getString(R.string.data_loading));
                } else {
                    // The coupon value may be a web address or an item ID; openCouponPage tells
                    // the two apart.
                    openCouponPage(product.getCouponUrl());
                }
                break;
            default: break;
        }
    }

    /**
     * 执行分享的动作
     */
    private void share() {
        if (product == null) {
            AppUtils.showToast(getString(R.string.data_loading)); return;
        }

        // The share link is built from getItemId, while the detail page uses getProductId.
        final String shareUrl = "http://www.share-host.example/share?id=" + product.getItemId();
        Map<String, Object> params = new HashMap<>();
        // The request sends an empty parameter map; on failure the title falls back to the
        // share_title string, so sharing still goes ahead.
        ApiClient.getInstance().getShareTitle(this, params, new ApiCallback<String>() {
            @Override public void onSuccess(String json, String shareTitle) {
                EventTracker.share(WebActivity.this, product.getMainPic(), shareTitle, "【立减" + product.getPriceQuan() + "元】" + product.getTitle(), shareUrl);
            }
            @Override public void onFailure(String errorMsg, Throwable e) {
                EventTracker.share(WebActivity.this, product.getMainPic(), getString(R.string.share_title), "【立减" + product.getPriceQuan() + "元】" + product.getTitle(), shareUrl);
            }
        });
    }

    private void goBackOrFinish() {
        // Example: after navigation to a URL containing "/cart/", back calls goBack and clears
        // currentUrl; a second back press then finishes, unless another navigation has set
        // currentUrl again.
        if (currentUrl.contains("?spm=") || currentUrl.contains("/shop/")
                || currentUrl.contains("/cart/") || currentUrl.contains("/order/")) {
            webView.goBack();
            currentUrl = ""; // 重置当前的url
        } else {
            finish();
        }
    }

    private void updateTicketVisibility() {
        // Without a model nothing changes, so the layout keeps its current visibility until the
        // fetch completes.
        if (product != null) {
            if (currentUrl.contains("?spm=")
                    || currentUrl.contains("/shop/")
                    || currentUrl.contains("/cart/")
                    || currentUrl.contains("/order/")
                    || product.getPriceQuan().intValue() == 0) {
                // intValue keeps only the integer part, so a fractional price below 1 would also
                // hide the layout.
                ticketLayout.setVisibility(View.GONE);
            } else { ticketLayout.setVisibility(View.VISIBLE); }
        }
    }

    /**
     * Called only after loadProductById succeeds; it applies the same price, visibility and page
     * load that initViews does for a model from the intent.
     */
    private void refreshPrice() {
        // 更新优惠券的价格
        priceTicketView.setText("￥" + product.getPriceQuan());
        // 更新优惠券的布局
        updateTicketVisibility();
        // 通过商品ID打开商品详情页面
        openDetailPage(product.getProductId());
    }
}
