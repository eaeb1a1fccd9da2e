/*
 * Home screen that shows a paged grid of products, filtered by a horizontal strip of keyword
 * conditions, and prompts for app upgrades. loadProducts sends pageIndex, pageSize, keyWords and
 * lastLoadTime through ApiClient. Pull-down resets to page 1, load-more advances the page, and a
 * condition tap clears the grid and replaces the keyword. The lists products and conditions are
 * created once and then only cleared and refilled, so the two adapters keep pointing at the same
 * data. checkVersion opens an upgrade dialog whose OK button starts ApkLoadService. Download
 * progress comes back through DownloadReceiver, which is registered in initData and unregistered
 * in onDestroy.
 */
package com.melsanor.tao;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcAddCartPage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.sdk.trade.component.coupon.AlibcGetCouponParams;
import com.alibaba.sdk.trade.component.coupon.AlibcQueryCouponParams;
import com.alibaba.sdk.trade.container.AlibcComponentCallback;
import com.alibaba.sdk.trade.container.AlibcContainer;
import com.andview.refreshview.XRefreshView;
import com.melsanor.tao.activitys.BaseActivity;
import com.melsanor.tao.activitys.LeftActivity;
import com.melsanor.tao.activitys.NewWebActivity;
import com.melsanor.tao.activitys.SearchPreActivity;
import com.melsanor.tao.adapter.ConditionAdapter;
import com.melsanor.tao.adapter.ProductListAdapter;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.main.ApkLoadService;
import com.melsanor.tao.main.MyApplication;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.mode.Versions;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;
import com.melsanor.tao.widget.DialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The same action string is passed to ApkLoadService as its "action" extra and used as the
     * receiver's filter, so both must stay identical for progress updates to arrive.
     */
    private static final String DOWNLOAD_PROGRESS_ACTION = "download_version_progress_main";
    private View blackMask;
    private GridView mainGrid;
    private ProductListAdapter productAdapter;
    private ArrayList<ProductMainListMode> products;
    private RecyclerView conditionRecycler;
    private ConditionAdapter conditionAdapter;
    private ArrayList<String> conditions;
    private XRefreshView refreshView;
    private Button returnTopButton;
    private Dialog loadingDialog;
    /**
     * Sent as "loadTime" with every product request. It is reset only on the first load and on
     * pull-to-refresh, so all later pages share the timestamp of that refresh.
     */
    private long lastLoadTime;
    private ProgressBar upgradeProgressBar;
    private TextView progressText;
    /**
     * Copied from Versions.getIsForce. 0 means optional: the dialog closes on either button. Any
     * other value keeps the dialog open while downloading; exiting or finishing the install then
     * closes the activity.
     */
    private int forceUpgrade;
    Dialog upgradeDialog;
    private ImageView leftButton, rightButton;
    /**
     * Receives the result of the alias and tag registration in initData; the result is not acted
     * on.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }
    };
    /**
     * 1-based page number. Every path that starts a fresh list sets it back to 1, and loadProducts
     * treats 1 as "replace the grid".
     */
    private int pageIndex = 1;
    private int pageSize = 12;
    /**
     * Empty on the first load. A condition tap replaces its contents with exactly that one
     * keyword, and pull-to-refresh keeps whatever keyword is set.
     */
    private ArrayList<String> keyWords = new ArrayList<>();
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a Context that is not an Activity, such as a
     * service or the application.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        blackMask = findViewById(R.id.v_black);
        returnTopButton = (Button) findViewById(R.id.btn_return_top);
        conditionRecycler = (RecyclerView) findViewById(R.id.recycler_condition);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        refreshView = (XRefreshView) findViewById(R.id.refreshView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindListeners() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        returnTopButton.setOnClickListener(this);
    }

    /**
     * Sets up the screen and starts the first loads. The order matters: the loading dialog, grid
     * and condition list must exist before loadProducts and loadConditions run, because their
     * callbacks dismiss the dialog and refill those lists.
     */
    @Override
    protected void initData() {
        AlibcLogin.getInstance().init();
        Set<String> set = new HashSet<>();
        set.add("xiao_hong_bao");
        String alias = "";
        // A logged-in user is registered for push under the session nick. Otherwise the fixed tag
        // string is used as the alias, so every anonymous install shares it.
        if (EventTracker.isLoggedIn()) {
            alias = alias + AlibcLogin.getInstance().getSession().nick;
        } else {
            alias = "xiao_hong_bao";
        }
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, set, aliasCallback);
        blackMask.setVisibility(View.GONE);
        loadingDialog = DialogFactory.createLoadingDialog(this);
        initGrid();
        initConditionList();
        initRefresh();
        // Captured before the first loadProducts so that page 1 and any following load-more pages
        // send the same loadTime.
        lastLoadTime = System.currentTimeMillis();
        loadProducts();
        loadConditions();
        checkVersion();
        // Registering with MESSAGE_PERMISSION means the receiver only accepts broadcasts from
        // senders that hold that permission. The matching unregisterReceiver is in onDestroy.
        IntentFilter intentFilter = new IntentFilter(DOWNLOAD_PROGRESS_ACTION);
        registerReceiver(downloadReceiver, intentFilter,
                Permissions.PushPermission.MESSAGE_PERMISSION, null);
        if (EventTracker.isLoggedIn()) {
            EventTracker.onUserSignIn(this, AlibcLogin.getInstance().getSession());
        }

    }

    /**
     * Reports the signed-in profile on every resume, but only when MyApplication finished
     * initialising and a session exists, because the openId comes from that session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.initSucceeded) {
            if (EventTracker.isLoggedIn()) {
                com.umeng.analytics.MobclickAgent.onProfileSignIn(AlibcLogin.getInstance().getSession().openId);
            }
        }

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        com.umeng.analytics.MobclickAgent.onProfileSignOff();
        super.onDestroy();
    }

    /**
     * Sends an empty parameter map. Any successful reply opens the upgrade dialog with the
     * returned Versions; a failure is only logged.
     */
    private void checkVersion() {
        Map<String, Object> params = new HashMap<>();
        ApiClient.getInstance().checkVersion(this, params, new ApiCallback<Versions>() {
            @Override
            public void onSuccess(String info, Versions data) {
                AppUtils.logDebug("测试版本检测成功", info);
                showUpgradeDialog(data);
            }

            @Override
            public void onFailure(String info, Throwable exception) {
                AppUtils.logDebug("测试版本检测失败", info);
            }
        });
    }

    /**
     * The selected position starts at 0, although the list is still empty here. It is filled later
     * by loadConditions.
     */
    private void initConditionList() {
        conditions = new ArrayList<>();
        conditionAdapter = new ConditionAdapter();
        conditionAdapter.setItems(conditions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        conditionRecycler.setHasFixedSize(true);
        conditionRecycler.setLayoutManager(linearLayoutManager);
        conditionRecycler.setAdapter(conditionAdapter);
        conditionAdapter.setSelectedPosition(0);
        conditionAdapter.notifyDataSetChanged();
        // A tap starts a new search: page 1, an emptied grid, load-more re-enabled, and the tapped
        // keyword as the only filter. The loading dialog stays up until loadProducts' callback
        // dismisses it.
        conditionAdapter.setOnConditionClickListener(new ConditionAdapter.OnConditionClickListener() {
            @Override
            public void onConditionClick(View view, int position) {
                Map<String, String> map = new HashMap<>();
                map.put("keyword", conditions.get(position));
                EventTracker.onEvent(MainActivity.this, "click_main_navigation", map);
                pageIndex = 1;
                products.clear();
                productAdapter.notifyDataSetChanged();
                refreshView.setLoadComplete(false);
                keyWords.clear();
                keyWords.add(conditions.get(position));
                loadingDialog.show();// 显示菊花
                mainGrid.setSelection(0);
                loadProducts();
                conditionAdapter.setSelectedPosition(position);
                conditionAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initRefresh() {
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedContent(false);
        // Pull-down reloads both the products and the conditions from page 1 with a new
        // lastLoadTime. setLoadComplete(false) re-enables load-more after an earlier last page had
        // switched it off.
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                lastLoadTime = System.currentTimeMillis();
                refreshView.setLoadComplete(false);
                loadProducts();
                loadConditions();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances to the next page. For example, 2 becomes 3; a value below 1 is reset to
                // 1. If the request fails, loadProducts' onFailure steps the page back.
                if (pageIndex >= 1) {
                    pageIndex++;
                } else {
                    pageIndex = 1;
                }
                loadProducts();
            }

        });
        refreshView.setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The return-to-top button appears once the first visible item index is above 2,
                // meaning the user has scrolled at least three items down.
                if (firstVisibleItem > 2) {
                    returnTopButton.setVisibility(View.VISIBLE);
                } else {
                    returnTopButton.setVisibility(View.GONE);
                }
                AppUtils.logDebug("商城页面", "商城页面 position0=" + firstVisibleItem + "  position1=" + visibleItemCount + " position2=" + totalItemCount);
            }
        });

    }

    private void initGrid() {
        products = new ArrayList<>();
        productAdapter = new ProductListAdapter(this);
        productAdapter.setItems(products);
        mainGrid = (GridView) findViewById(R.id.gv_main);
        mainGrid.setAdapter(productAdapter);
        mainGrid.setSelector(R.drawable.selector_gv_click);
        mainGrid.setOnItemClickListener(this);
    }

    /**
     * The left button shows the dark mask before opening LeftActivity; onActivityResult hides it
     * again. Return-to-top only scrolls when the grid has items.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                blackMask.setVisibility(View.VISIBLE);
                LeftActivity.start(this);
                break;
            case R.id.iv_right:
                EventTracker.onEvent(this, "click_main_right");
                SearchPreActivity.start(this);
                break;
            case R.id.btn_return_top:
                if (products != null && products.size() > 0) {
                    mainGrid.setSelection(0);
                }
                break;
        }
    }

    /**
     * Result handling: on page 1 the grid is scrolled up and cleared before adding items. An empty
     * reply only stops the refresh indicators. Otherwise the items are appended, and load-more is
     * switched off once pageIndex reaches the page count carried on the first returned item. For
     * example, with pageCount 3, page 3 ends paging.
     */
    private void loadProducts() {
        final long start = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("keyWords", keyWords);
        params.put("loadTime", lastLoadTime);
        ApiClient.getInstance().getProductList(this, params, new ApiCallback<ArrayList<ProductMainListMode>>() {
            @Override
            public void onSuccess(String info, ArrayList<ProductMainListMode> data) {
                loadingDialog.dismiss();
                if (pageIndex == 1) {
                    mainGrid.setSelection(0);
                    products.clear();
                }
                if (data == null || data.isEmpty()) {
                    AppUtils.logDebug("测试返回数据", "返回数据为空");
                    productAdapter.notifyDataSetChanged();
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore();
                } else {
                    if (data.get(0).getPageCount() <= pageIndex) {
                        refreshView.setLoadComplete(true);
                    }
                    products.addAll(data);
                    productAdapter.notifyDataSetChanged();
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore();
                    if (pageIndex >= data.get(0).getPageCount()) {
                        refreshView.setLoadComplete(true);
                    }
                    AppUtils.logDebug("测试数据获取成功", "数量" + data.size()+" 耗时"+(System.currentTimeMillis()-start)+"\n"+info);
                }
            }

            @Override
            public void onFailure(String info, Throwable exception) {
                // Failure steps pageIndex back when it is above 1. For example, a failed page 3
                // returns it to 2, so the next load-more requests page 3 again instead of skipping
                // it.
                loadingDialog.dismiss();
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                AppUtils.logDebug("测试数据获取失败", info);
            }
        });
    }

    /**
     * An empty or null reply keeps the current conditions. Both callbacks dismiss the shared
     * loading dialog, even though this request never shows it.
     */
    private void loadConditions() {
        Map<String, Object> params = new HashMap<>();
        ApiClient.getInstance().getConditions(this, params, new ApiCallback<ArrayList<String>>() {
            @Override
            public void onSuccess(String info, ArrayList<String> data) {
                loadingDialog.dismiss();
                AppUtils.logDebug("测试获取条件成功", info);
                if (data != null && data.size() > 0) {
                    conditions.clear();
                    conditions.addAll(data);
                    conditionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String info, Throwable exception) {
                loadingDialog.dismiss();
                AppUtils.logDebug("测试获取条件失败", info);
            }
        });
    }

    /**
     * Opens a trade page in H5 mode with taoke parameters and an isv_code extra, through
     * AlibcTrade.show. The outcome is only logged.
     */
    public void showCouponTrade() {
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        new AlibcDetailPage("538471434370");
        new AlibcShopPage("");
        new AlibcAddCartPage("538471434370");
        new AlibcMyOrdersPage(0, true);
        new AlibcMyCartsPage();
        AlibcPage page = new AlibcPage("https://taoquan.taobao.com/coupon/unify_apply.htm?sellerId=1665582849&activityId=40f0b5edc50c40e7b07a3b5b9074196c");
        new AlibcPage("https://uland.taobao.com/coupon/edetail?e=xsvn7KLpQdkN%2BoQUE6FNzH3Z4surSgAyFFWWl8KzZqxUE%2FHm%2FsUpLMzic9CtV%2Ftqwh5%2FCahz%2FXDNhEBEFYkJzh0HgBdG%2FDDL%2F1M%2FBw7Sf%2FfWPywXKm%2FtgoHoeGQRLjpdS3Xub9j03xyXrkvy16CuDZH%2FG0mfH1%2Br&pid=YOUR_COUPON_PID&af=1");
        AlibcTrade.show(this, page, new AlibcShowParams(OpenType.H5, true),
                new AlibcTaokeParams("YOUR_TAOKE_PID", null, null), exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult result) {
                AppUtils.logDebug("成功", "打开");
            }

            @Override
            public void onFailure(int code, String msg) {
                AppUtils.logDebug("失败", msg);
            }
        });
    }

    /**
     * Runs the coupon component of type 2 with default AlibcGetCouponParams; neither callback acts
     * on the result.
     */
    public void getCoupon() {
        AlibcContainer.getComponentByType(2).execute(new AlibcGetCouponParams(), new AlibcComponentCallback() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onError(String code, String msg) {

            }
        });
    }

    /**
     * Same component as getCoupon, run with default AlibcQueryCouponParams; neither callback acts
     * on the result.
     */
    public void queryCoupon() {
        AlibcContainer.getComponentByType(2).execute(new AlibcQueryCouponParams(), new AlibcComponentCallback() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onError(String code, String msg) {

            }
        });
    }

    /**
     * Hides the mask shown by the left-button tap when control comes back to this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        blackMask.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventTracker.onEvent(this, "click_main_item");
        NewWebActivity.openProductPage(this, products.get(position));
    }

    /**
     * Builds a new dialog on each call. It assigns the fields upgradeProgressBar and progressText,
     * which DownloadReceiver updates, so progress only shows after this method has run.
     * setCancelable(false) keeps the back key from closing it, so a forced upgrade can only end by
     * downloading or exiting.
     */
    private void showUpgradeDialog(final Versions data) {
        upgradeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upgradeDialog.setContentView(R.layout.layout_upgrade_dialog);
        upgradeProgressBar = (ProgressBar) upgradeDialog.findViewById(R.id.pb_progress);
        progressText = (TextView) upgradeDialog.findViewById(R.id.tv_progress);
        TextView title = (TextView) upgradeDialog.findViewById(R.id.tv_title_upgrade);
        title.setText(getString(R.string.new_version) + " " + data.getName());
        upgradeProgressBar.setVisibility(View.GONE);
        Button cancel = (Button) upgradeDialog.findViewById(R.id.btn_cancel_upgrade);
        final Button ok = (Button) upgradeDialog.findViewById(R.id.btn_ok_upgrade);
        progressText.setText(Html.fromHtml(data.getMessage() + ""));
        forceUpgrade = data.getIsForce();
        if (forceUpgrade == 0) {
            cancel.setText(getString(R.string.temporarily_upgrade));
            ok.setText(getString(R.string.background_upgrade));
        } else {
            ok.setText(getString(R.string.upgrade_now));
            cancel.setText(getString(R.string.alter_exit));
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeProgressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(MainActivity.this, ApkLoadService.class);
                // The file name is built from the version name, and the download URL comes from
                // the server's path. The service is told which broadcast action to use for
                // progress.
                intent.putExtra("name", "ttjx_" + data.getName() + ".apk");
                intent.putExtra("url", data.getPath());
                intent.putExtra("action", DOWNLOAD_PROGRESS_ACTION);
                startService(intent);
                progressText.setText("0%");
                if (forceUpgrade == 0) {
                    upgradeDialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceUpgrade == 0) {
                    upgradeDialog.dismiss();
                } else {
                    upgradeDialog.dismiss();
                    finish();
                }
            }
        });
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
    }

    /**
     * 下载广播
     */
    private DownloadReceiver downloadReceiver = new DownloadReceiver();

    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A blank or missing action is ignored. The "number" extra is a percentage drawn
            // against a maximum of 100. When "isCompete" is true, the file at the "apk" path is
            // handed to the installer, the dialog closes, and the activity finishes if the upgrade
            // was forced.
            if (action != null && (!action.trim().equals(""))) {
                switch (action) {
                    case DOWNLOAD_PROGRESS_ACTION:
                        if (progressText != null && upgradeProgressBar != null) {
                            progressText.setText(intent.getIntExtra("number", 0) + "%");
                            upgradeProgressBar.setMax(100);
                            upgradeProgressBar.setProgress(intent.getIntExtra("number", 0));
                        }
                        if (intent.getBooleanExtra("isCompete", false)) {
                            String apk = intent.getStringExtra("apk");
                            File downloadFile = new File(apk);
                            startActivity(AppUtils.buildInstallApkIntent(downloadFile));
                            if (upgradeDialog != null) {
                                upgradeDialog.dismiss();
                            }
                            if (forceUpgrade == 1) {
                                finish();
                            }
                        }
                        break;
                }
            }
        }
    }

    private long lastBackPressTime = 0;

    /**
     * A second press counts as "exit" only if it comes more than 200 ms and less than 700 ms after
     * the first. For example, presses 500 ms apart finish the activity. Presses 100 ms or 900 ms
     * apart show the toast again and restart the timing.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < 700 && currentTime - lastBackPressTime > 200) {
            finish();
        } else {
            AppUtils.showToast("再次点击退出程序");
            lastBackPressTime = currentTime;
        }
    }
}
