/*
 * Grid of products for one keyword passed in the fragment arguments. loadData, run by the base
 * class's lazy load, starts a fresh search; loadProducts remembers the keyword so pull-to-refresh
 * and load-more repeat it with the current pageIndex. A page-1 response replaces the grid and
 * later pages append, with load-more switched off once the last page is reached. A return-to-top
 * button appears after scrolling a few rows down.
 */
package com.melsanor.tao.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.andview.refreshview.XRefreshView;
import com.melsanor.tao.R;
import com.melsanor.tao.activitys.NewWebActivity;
import com.melsanor.tao.adapter.ProductListAdapter;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.widget.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * Next page to request; reset to 1 by refresh and fresh searches, raised by load-more and
   * lowered again when that load fails.
   */
  private int pageIndex = 1;
  private int pageSize = 12;
  private GridView gridView;
  private ProductListAdapter gridAdapter;
  private Dialog loadingDialog;
  private ArrayList<ProductMainListMode> productList;
  private XRefreshView refreshView;
  private ArrayList<String> keyWordList = new ArrayList<>();
  private long loadTime;
  private Button returnTopButton;
  /**
   * Keyword of the last loadProducts call, reused by refresh and load-more; keyWordList is rebuilt
   * from it on each call and sent empty when it is null.
   */
  private String keyWords;

  public static ProductListFragment newInstance(String keyWords) {
    ProductListFragment fragment = new ProductListFragment();
    Bundle args = new Bundle();
    args.putString("keyWords", keyWords);
    fragment.setArguments(args);
    return fragment;
  }

  public void initViews(View rootView) {
    productList = new ArrayList<>();
    gridAdapter = new ProductListAdapter(getActivity());
    loadingDialog = DialogFactory.createLoadingDialog(getActivity());
    gridView = (GridView) rootView.findViewById(R.id.gv_main);
    refreshView = (XRefreshView) rootView.findViewById(R.id.refreshView);
    returnTopButton = (Button) rootView.findViewById(R.id.btn_return_top);
    initGridView();
    initRefreshView();
    returnTopButton.setOnClickListener(this);
  }

  @Override
  public void loadData() {
    // Reads the keyword stored by newInstance; clearList true resets to page 1, empties the grid
    // and shows the loading dialog.
    String keyWords = getArguments().getString("keyWords");
    loadProducts(keyWords, true);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_product_list;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
  }

  private void initGridView() {
    // Replaces the list and adapter made in initViews; these are the instances bound to the grid
    // and used by every callback.
    productList = new ArrayList<>();
    gridAdapter = new ProductListAdapter(getActivity());
    gridAdapter.setItems(productList);
    gridView.setAdapter(gridAdapter);
    gridView.setSelector(R.drawable.selector_gv_click);
    gridView.setOnItemClickListener(this);
  }

  private void initRefreshView() {
    refreshView.setPullLoadEnable(true);
    refreshView.setAutoLoadMore(true);
    refreshView.setPinnedContent(false);
    refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
      @Override
      public void onRefresh() {
        // Refresh keeps the grid until the response arrives: clearList is false here, but
        // pageIndex 1 makes onSuccess clear the list first.
        pageIndex = 1;
        loadTime = System.currentTimeMillis();
        refreshView.setLoadComplete(false);
        loadProducts(keyWords, false);
      }

      @Override
      public void onLoadMore(boolean isSilence) {
        if (pageIndex >= 1) {
          pageIndex++;
        } else {
          pageIndex = 1;
        }
        loadProducts(keyWords, false);
      }
    });
    //监听列表的上下滑动状态，注意必须两个监听都需要覆写
    refreshView.setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts from 0, so the button shows once the fourth item or a later one
        // is at the top and hides again within the first three.
        if (firstVisibleItem > 2) {
          returnTopButton.setVisibility(View.VISIBLE);
        } else {
          returnTopButton.setVisibility(View.GONE);
        }
        AppUtils.logDebug("商城页面", "商城页面 position0=" + firstVisibleItem + "  position1=" + visibleItemCount + " position2=" + totalItemCount);
      }
    });
  }

  /**
   * Public so a caller can start a new search: clearList true resets paging, while false keeps
   * pageIndex so load-more continues from it.
   */
  public void loadProducts(String keyWords, boolean clearList) {

    if (clearList) {
      pageIndex = 1;
      productList.clear();
      gridAdapter.notifyDataSetChanged();
      refreshView.setLoadComplete(false);
      loadingDialog.show();
    }
    keyWordList.clear();
    this.keyWords = keyWords;
    if (keyWords != null) {
      keyWordList.add(keyWords);
    }
    final long t0 = System.currentTimeMillis();
    Map<String, Object> params = new HashMap<>();
    params.put("pageIndex", pageIndex);
    params.put("pageSize", pageSize);
    params.put("keyWords", keyWordList);
    params.put("loadTime", loadTime);
    ApiClient.getInstance().getProductList(getActivity(), params, new ApiCallback<ArrayList<ProductMainListMode>>() {
      @Override
      public void onSuccess(String returnStr, ArrayList<ProductMainListMode> modes) {
        loadingDialog.dismiss();
        if (pageIndex == 1) {
          gridView.setSelection(0);
          productList.clear();
        }
        if (modes == null) {
          AppUtils.logDebug("测试返回数据", "返回数据为空");
        } else {
          // The page count comes from the first item. Once pageIndex reaches it, or a page is
          // empty, load-more is switched off.
          if (modes.isEmpty() || modes.get(0).getPageCount() <= pageIndex) {
            refreshView.setLoadComplete(true);
          }
          productList.addAll(modes);
          gridAdapter.notifyDataSetChanged();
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
        // A failed page 3 rolls pageIndex back to 2, so the next load-more asks for page 3 again;
        // page 1 stays as it is.
        if (pageIndex > 1) {
          pageIndex--;
        }
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
        AppUtils.logDebug("测试数据获取失败", errorMsg);
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_return_top:
        // With an empty list there is nothing to scroll back to, so the tap is ignored.
        if (productList != null && productList.size() > 0) {
          gridView.setSelection(0);
        }
        break;
    }

  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The grid has no header view, so the position indexes productList directly.
    NewWebActivity.openProductPage(getActivity(), productList.get(position));
  }
}
