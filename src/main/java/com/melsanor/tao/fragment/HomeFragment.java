/*
 * Home screen: a product list whose header holds an auto-rotating banner pager, its page dots and
 * a horizontal strip of hot products. loadData, run once by the base class's lazy load, and each
 * pull-to-refresh fetch three things: page pageIndex of the main products, the first page of hot
 * products and the banners. Load-more fetches only the next product page, and pageIndex is rolled
 * back when that fails. A single-thread scheduler ticks every four seconds and, while autoScroll
 * is set, bumps bannerPosition and posts to bannerHandler, which moves the pager; onPageSelected
 * writes the same field back after swipes.
 */
package com.melsanor.tao.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.melsanor.tao.R;
import com.melsanor.tao.activitys.NewWebActivity;
import com.melsanor.tao.adapter.BannerPagerAdapter;
import com.melsanor.tao.adapter.HomeProductAdapter;
import com.melsanor.tao.adapter.MeasuringLayoutManager;
import com.melsanor.tao.adapter.ProductCardAdapter;
import com.melsanor.tao.mode.Banner;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.widget.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

  /**
   * Page of the main product list to request; starts at 1, is reset to 1 by refresh, raised by
   * load-more and lowered again when that load fails.
   */
  private int pageIndex = 1;
  private ArrayList<ProductMainListMode> productList;
  private ArrayList<ProductMainListMode> hotList;
  private HomeProductAdapter listAdapter;
  private ProductCardAdapter hotAdapter;
  private Dialog loadingDialog;
  private ListView listView;
  private XRefreshView refreshView;
  /**
   * Sent with every product request; stays 0 until the first pull-to-refresh stamps it with the
   * current time.
   */
  private long loadTime;
  private RecyclerView hotRecyclerView;
  private ViewPager bannerPager;
  private LinearLayout dotsLayout;
  private ScheduledExecutorService bannerScheduler;
  private BannerPagerAdapter bannerAdapter;
  private TextView hintText;
  /**
   * Created without a Looper, so its messages are handled on the thread that built the fragment;
   * the scheduler thread only posts here and the pager is moved from this handler.
   */
  private Handler bannerHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      bannerPager.setCurrentItem(bannerPosition);
    }
  };
  /**
   * Cleared while a finger is on the banner and after onPause; the scheduler keeps ticking but skips
   * advancing.
   */
  private volatile boolean autoScroll = true;
  /**
   * Written by AutoScrollTask on the scheduler thread and by onPageSelected, both inside
   * synchronized (bannerPager), and read by bannerHandler when it moves the pager.
   */
  private volatile int bannerPosition = 0;

  public static HomeFragment newInstance() {
    return new HomeFragment();
  }

  public void initViews(View rootView) {

    productList = new ArrayList<>();
    hotList = new ArrayList<>();
    loadingDialog = DialogFactory.createLoadingDialog(getActivity());
    hotAdapter = new ProductCardAdapter(getActivity());
    hotAdapter.setItems(hotList);
    bannerAdapter = new BannerPagerAdapter(getActivity());
    // The header is inflated on its own and added with addHeaderView, so the banner, dots and hot
    // strip scroll away together with the product rows.
    View listHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fragment_home_head, null);
    hintText = (TextView) listHeadView.findViewById(R.id.tv_hint);
    listView = (ListView) rootView.findViewById(R.id.lv_home);
    refreshView = (XRefreshView) rootView.findViewById(R.id.refreshView);
    hotRecyclerView = (RecyclerView) listHeadView.findViewById(R.id.rv_home);
    bannerPager = (ViewPager) listHeadView.findViewById(R.id.vp_home);
    dotsLayout = (LinearLayout) listHeadView.findViewById(R.id.layout_dots);
    initRefreshView();
    hintText.setText(getHintText());
    MeasuringLayoutManager manager = new MeasuringLayoutManager(getActivity(), MeasuringLayoutManager.HORIZONTAL, false);
    hotRecyclerView.setHasFixedSize(true);
    hotRecyclerView.setLayoutManager(manager);
    hotRecyclerView.setAdapter(hotAdapter);
    listView.addHeaderView(listHeadView);
    listAdapter = new HomeProductAdapter(getActivity());
    listAdapter.setItems(productList);
    listView.setAdapter(listAdapter); //设置空的listview
    listView.setOnItemClickListener(this);
    //广告图片
    bannerPager.setAdapter(bannerAdapter);
    bannerPager.setOnPageChangeListener(new PageChangeListener());
    //触摸时暂停自动轮播
    bannerPager.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            autoScroll = false;
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            autoScroll = true;
            break;
        }
        // Returning false leaves the event to the pager, so swiping still works while the flag
        // only pauses auto-advance.
        return false;
      }
    });
    hotAdapter.setOnItemClickListener(new ProductCardAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Skips a null entry in the hot list rather than opening a page for it.
        if (hotList.get(position) != null) {
          NewWebActivity.openProductPage(getActivity(), hotList.get(position));
        }
      }
    });
  }

  /**
   * Colours and bolds characters 6 to 8 of the home_hot string, since span end 9 is exclusive; the
   * string must be at least 9 characters long or setSpan throws.
   */
  private SpannableString getHintText() {
    SpannableString hintText = new SpannableString(getActivity().getString(R.string.home_hot));
    hintText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_price)), 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    hintText.setSpan(new StyleSpan(Typeface.BOLD), 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return hintText;
  }

  @Override
  public void onResume() {
    super.onResume();
    autoScroll = true;
    // The scheduler is created only once per fragment instance, so repeated resumes add no extra
    // tasks and only set autoScroll again. The first tick comes 1 second after the first resume,
    // then one every 4 seconds.
    if (bannerScheduler == null) {
      bannerScheduler = Executors.newSingleThreadScheduledExecutor();
      bannerScheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 4, TimeUnit.SECONDS);
    }

  }

  @Override
  public void onDestroy() {
    // Stops the scheduler thread; periodic tasks are not continued after shutdown by default, so
    // no further posts reach bannerHandler.
    bannerScheduler.shutdown();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    autoScroll = false;

  }

  @Override
  public void loadData() {
    loadProducts();
    loadHotProducts();
    loadBanners();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_home;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
  }

  private void initRefreshView() {
    refreshView.setPullLoadEnable(true);
    refreshView.setAutoLoadMore(true);
    refreshView.setPinnedContent(false);
    refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
      @Override
      public void onRefresh() {
        // Refresh restarts from page 1 with a new loadTime and re-enables load-more, which an
        // earlier last page may have switched off; onSuccess then clears the list because
        // pageIndex is 1.
        pageIndex = 1;
        loadTime = System.currentTimeMillis();
        refreshView.setLoadComplete(false);
        loadProducts();
        loadHotProducts();
        loadBanners();
      }

      @Override
      public void onLoadMore(boolean isSilence) {
        // Example: after page 2 has loaded, pageIndex becomes 3 and page 3 is requested; a value
        // below 1 restarts at page 1.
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
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AppUtils.logDebug("商城页面", "商城页面 position0=" + firstVisibleItem + "  position1=" + visibleItemCount + " position2=" + totalItemCount);
      }
    });
  }

  /**
   * Requests 12 items of the main list filtered by one fixed keyword, using the shared pageIndex
   * and loadTime. The callback reads pageIndex when it runs, not the value it had when the request
   * was sent.
   */
  private void loadProducts() {
    final long t0 = System.currentTimeMillis();
    Map<String, Object> params = new HashMap<>();
    params.put("pageIndex", pageIndex);
    params.put("pageSize", 12);
    ArrayList<String> keyWords = new ArrayList<>();
    keyWords.add("今日优选");
    params.put("keyWords", keyWords);
    params.put("loadTime", loadTime);
    ApiClient.getInstance().getProductList(getActivity(), params, new ApiCallback<ArrayList<ProductMainListMode>>() {
      @Override
      public void onSuccess(String returnStr, ArrayList<ProductMainListMode> modes) {
        loadingDialog.dismiss();
        // Page 1 replaces the list: the view jumps to the top and old rows are dropped before the
        // new ones are appended; later pages only append.
        if (pageIndex == 1) {
          listView.setSelection(0);
          productList.clear();
        }
        if (modes == null) {
          AppUtils.logDebug("测试返回数据", "返回数据为空");
        } else {
          // The page count comes from the first item. Once pageIndex reaches it, or a page is
          // empty, load-more is switched off: with 3 pages, no load follows page 3.
          if (modes.isEmpty() || modes.get(0).getPageCount() <= pageIndex) {
            refreshView.setLoadComplete(true);
          }
          productList.addAll(modes);
          listAdapter.notifyDataSetChanged();
          refreshView.stopRefresh();
          refreshView.stopLoadMore();
          if (modes.isEmpty() || pageIndex >= modes.get(0).getPageCount()) {
            refreshView.setLoadComplete(true);
          }
          AppUtils.logDebug("测试数据获取成功", "数量" + modes.size() + " 耗时" + (System.currentTimeMillis() - t0) + "\n" + returnStr);
        }
      }

      @Override
      public void onFailure(String errorMsg, Throwable throwable) {
        loadingDialog.dismiss();
        // Undoes the increment from onLoadMore so the failed page is asked for again: a failed
        // page 3 leaves pageIndex at 2, and the next load-more requests 3. Page 1 is never
        // lowered.
        if (pageIndex > 1) {
          pageIndex--;
        }
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
        AppUtils.logDebug("测试数据获取失败", errorMsg);
      }
    });
  }

  /**
   * Always page 1 with size 10 and a fixed tag keyword; each success replaces the hot list
   * entirely, while a null result or a failure leaves the previous items shown.
   */
  private void loadHotProducts() {
    final long t0 = System.currentTimeMillis();
    Map<String, Object> params = new HashMap<>();
    params.put("pageIndex", 1);
    params.put("pageSize", 10);
    ArrayList<String> keyWords = new ArrayList<>();
    keyWords.add("#hot");
    params.put("keyWords", keyWords);
    params.put("loadTime", loadTime);
    ApiClient.getInstance().getProductList(getActivity(), params, new ApiCallback<ArrayList<ProductMainListMode>>() {
      @Override
      public void onSuccess(String returnStr, ArrayList<ProductMainListMode> modes) {
        if (modes == null) {
          AppUtils.logDebug("测试返回数据", "返回数据为空");
        } else {
          hotList.clear();
          hotList.addAll(modes);
          hotAdapter.notifyDataSetChanged();
          AppUtils.logDebug("测试热卖数据获取成功", "数量" + modes.size() + " 耗时" + (System.currentTimeMillis() - t0) + "\n" + returnStr);
        }
      }

      @Override
      public void onFailure(String errorMsg, Throwable throwable) {
        AppUtils.logDebug("测试热卖数据获取失败", errorMsg);
      }
    });
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The position counts the header view, so position - 1 indexes productList; the first product row
    // arrives as 1, and the header, 0, opens nothing.
    if (position > 0) {
      NewWebActivity.openProductPage(getActivity(), productList.get(position - 1));
    }
  }


  /**
   * Checks only the dot whose child index equals currentPage and unchecks the rest; every child of
   * dotsLayout must be a CheckBox or the cast fails.
   */
  private void updateDots(int currentPage) {

    for (int i = 0; i < dotsLayout.getChildCount(); i++) {
      CheckBox checkBox = (CheckBox) dotsLayout.getChildAt(i);
      if (currentPage == i) {
        checkBox.setChecked(true);
      } else {
        checkBox.setChecked(false);
      }
    }
  }

  /**
   * Sends an empty parameter map; whatever list arrives is handed straight to the banner adapter
   * without a null check.
   */
  private void loadBanners() {
    HashMap<String, Object> params = new HashMap<>();
    ApiClient.getInstance().getBannerList(getActivity(), params, new ApiCallback<ArrayList<Banner>>() {
      @Override
      public void onSuccess(String returnStr, ArrayList<Banner> banner) {
        bannerAdapter.setBanners(banner);
        AppUtils.logDebug("测试banner 获取成功", returnStr);
      }

      @Override
      public void onFailure(String errorMsg, Throwable throwable) {
        AppUtils.logDebug("测试banner 获取失败", errorMsg);
      }
    });
  }

  /**
   * Only page selection is used, keeping bannerPosition and the dots in step with the page
   * actually shown.
   */
  class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // Stores the position passed to onPageSelected, so the next AutoScrollTask step continues from the page
      // shown, also after a manual swipe; locked like AutoScrollTask's step, so neither is lost.
      synchronized (bannerPager) {
        bannerPosition = position;
      }
      // The dot index is the position modulo 3: page 7 checks dot 1, page 3 checks dot 0.
      updateDots(position % 3);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  }

  private class AutoScrollTask implements Runnable {

    @Override
    public void run() {
      synchronized (bannerPager) {
        if (autoScroll) {
          // The handler reads bannerPosition only when its message runs: with 4 stored, this makes
          // 5 and the pager later goes to 5, unless onPageSelected has overwritten the field by
          // then.
          bannerPosition = bannerPosition + 1;
          bannerHandler.sendEmptyMessage(0);
        }
      }
    }
  }

}
