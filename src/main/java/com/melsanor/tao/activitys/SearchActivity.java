/*
 * Searches products by the words in the input box and shows paged results in a grid inside a
 * pull-to-refresh view that loads more automatically. A search runs at launch with the keyword
 * extra, from the search button, from the Enter key or on pull-to-refresh. Each of these resets to
 * page 1, while load-more advances pageIndex, and all of them go through loadProducts. loadTime is
 * set at launch and on each refresh and is sent with every page request. Tapping a result opens it
 * in NewWebActivity.
 */
package com.melsanor.tao.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.melsanor.tao.R;
import com.melsanor.tao.adapter.ProductListAdapter;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;
import com.melsanor.tao.widget.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnKeyListener,AdapterView.OnItemClickListener {
    private ImageView backButton;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Rebuilt from the input text on every loadProducts call and sent as the keyWords parameter.
     */
    private ArrayList<String> keywords;
    private XRefreshView refreshView;
    private Dialog loadingDialog;
    private ArrayList<ProductMainListMode> productList;
    private String keyWord;
    private GridView gridView;

    /**
     * One-based page number; load-more raises it and a failed load lowers it again.
     */
    private int pageIndex = 1;
    private int pageSize = 12;
    private ProductListAdapter adapter;
    private long loadTime;
    /**
     * Counts every key event delivered to the input, not only Enter events.
     */
    int keyPressCount = 0;

    public static void start(Context context, String keyWord) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("keyWord", keyWord);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchEdit = (EditText) findViewById(R.id.et_word);
        searchButton = (TextView) findViewById(R.id.tv_search);
        refreshView = (XRefreshView) findViewById(R.id.refreshView);
        gridView = (GridView) findViewById(R.id.gv_main);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.setOnKeyListener(this);
    }

    @Override
    public void initData() {
        keyWord = getIntent().getStringExtra("keyWord");
        keywords = new ArrayList<>();
        loadingDialog = DialogFactory.createLoadingDialog(SearchActivity.this);
        initGrid();
        initRefresh();
        searchEdit.setText(keyWord);
        loadTime = System.currentTimeMillis();
        loadProducts();
    }

    private void initGrid() {
        productList = new ArrayList<>();
        adapter = new ProductListAdapter(SearchActivity.this);
        adapter.setItems(productList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    private void initRefresh() {
        // Pull-up loading is on, and auto load-more requests the next page when the list end is
        // reached.
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedContent(false);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // A refresh takes a new loadTime, returns to page 1 and re-enables load-more that
                // an earlier last page had switched off.
                loadTime=System.currentTimeMillis();
                pageIndex = 1;
                refreshView.setLoadComplete(false);
                keywords.clear();
                loadProducts();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances to the next page; a non-positive index is reset to 1.
                if (pageIndex >= 1) {
                    pageIndex++;
                } else {
                    pageIndex = 1;
                }
                keywords.clear();
                loadProducts();
            }
        });
    }

    // 按输入框中的关键词分页搜索商品
    private void loadProducts() {
        keywords.clear();
        String str = searchEdit.getText().toString();
        // Blank input sends no request; the dialog is dismissed and the current list stays as it
        // is.
        if(str==null||str.trim().equals("")){
            loadingDialog.dismiss();
            return;
        }
        // The input is split on single spaces, and empty pieces left by doubled spaces are
        // dropped. For example, "red  shoes" splits into "red", "" and "shoes", giving the
        // keywords red and shoes.
        if (str.trim().contains(" ")) {
            String[] strings = str.split(" ");
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].trim() != null && strings[i].length() > 0) {
                    keywords.add(strings[i]);
                }
            }
        } else {
            keywords.add(str.trim());
        }
        // Captured for the elapsed time written to the success log.
        final long startTime=System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("keyWords", keywords);
        params.put("loadTime", loadTime);
        ApiClient.getInstance().getProductList(SearchActivity.this, params, new ApiCallback<ArrayList<ProductMainListMode>>() {
            @Override
            public void onSuccess(String json, ArrayList<ProductMainListMode> result) {
                loadingDialog.dismiss();
                // The first page replaces the list and scrolls to the top; later pages are
                // appended.
                if (pageIndex == 1) {
                    gridView.setSelection(0);
                    productList.clear();
                }
                // The page count is read from the first item; an empty page is the last one. With
                // pageCount 3, page 3 marks loading complete.
                if(result.isEmpty()||result.get(0).getPageCount()<=pageIndex){
                    refreshView.setLoadComplete(true);
                }
                productList.addAll(result);
                adapter.notifyDataSetChanged();
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                if(result.isEmpty()||pageIndex>=result.get(0).getPageCount()){
                    refreshView.setLoadComplete(true);
                }
                AppUtils.log("测试数据获取成功", "数量" + result.size()+" 耗时"+(System.currentTimeMillis()-startTime)+"\n" + json);
            }

            @Override
            public void onFailure(String errorMsg, Throwable t) {
                loadingDialog.dismiss();
                // Undoes the increment from onLoadMore, so the next load-more retries the same
                // page; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                AppUtils.log("测试数据获取失败", errorMsg);
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_search:
                Map<String, String> params = new HashMap<>();
                params.put("searchWord", searchEdit.getText().toString());
                EventTracker.onEvent(SearchActivity.this, "search_word", params);
                // The button restarts at page 1 and empties the grid before the request, but keeps
                // the loadTime from launch or the last refresh.
                pageIndex = 1;
                refreshView.setLoadComplete(false);
                loadingDialog.show();
                productList.clear();
                keywords.clear();
                adapter.notifyDataSetChanged();
                loadProducts();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewWebActivity.openProductPage(this, productList.get(position));
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // One Enter press sends a down event and an up event on consecutive counts, so only
            // one of them passes this parity check and starts a search.
            if (keyPressCount % 2 == 0) {
                loadingDialog.show();
                onClick(searchButton);
            }
        }
        keyPressCount++;
        // Returning false leaves the key for the EditText's own handling.
        return false;
    }
}
