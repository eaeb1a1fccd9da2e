/*
 * Shows a search entry screen with a text box, a button that reads Cancel while the box is blank
 * and Search otherwise, a fixed grid of twelve category shortcuts and a grid of hot search words.
 * Hot words are first taken from HotWordStore so the grid fills at once. They are then refreshed
 * from ApiClient, and the fresh list is written back to the store. Submitting non-blank text,
 * pressing Enter or tapping a grid cell opens SearchActivity with that word, while submitting
 * blank text just closes the screen. initData uses the views that initViews looks up.
 */
package com.melsanor.tao.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanor.tao.R;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;
import com.melsanor.tao.util.HotWordStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchPreActivity extends BaseActivity implements TextWatcher, View.OnKeyListener, AdapterView.OnItemClickListener {
    private TextView submitView;
    private EditText wordInput;
    private GridView sortGrid, hotGrid;
    String keyword;
    private HotWordAdapter hotAdapter;
    private SortAdapter sortAdapter;

    /**
     * Opens the screen for a result with request code 100 and slides it in with the same animation
     * pair used when it closes.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SearchPreActivity.class);
        activity.startActivityForResult(intent, 100);
        activity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_leftright);
    }

    @Override
    protected void initViews() {
        submitView = (TextView) findViewById(R.id.tv_submit);
        wordInput = (EditText) findViewById(R.id.et_word);
        sortGrid = (GridView) findViewById(R.id.gv_sort);
        hotGrid = (GridView) findViewById(R.id.gv_hot_word);
    }

    /**
     * The hot-word adapter renders this same list object, because setWords keeps the reference.
     * loadHotWords refills it in place rather than replacing it, so the adapter sees the new
     * words.
     */
    private ArrayList<String> hotWords;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_pre;
    }

    @Override
    protected void bindListeners() {
        sortGrid.setOnItemClickListener(this);
        // The tags let the shared onItemClick tell the two grids apart, so these strings must
        // match the ones checked there.
        sortGrid.setTag("sort");
        hotGrid.setOnItemClickListener(this);
        hotGrid.setTag("hot");
    }

    private void loadHotWords() {
        HashMap<String, Object> args = new HashMap<String, Object>();
        ApiClient.getInstance().requestHotWords(this, args, new ApiCallback<ArrayList<String>>() {
            @Override
            public void onSuccess(String json, ArrayList<String> hotWordsTemp) {
                AppUtils.logDebug("测试搜索热词获取成功", json);
                // Clearing and then calling addAll keeps the list shared with hotAdapter, and
                // notifyDataSetChanged redraws the grid. The words are also saved to HotWordStore,
                // the source initData reads from.
                hotWords.clear();
                hotWords.addAll(hotWordsTemp);
                hotAdapter.notifyDataSetChanged();
                HotWordStore.getInstance().saveHotWords(hotWordsTemp);
            }

            @Override
            public void onFailure(String errorMsg, Throwable t) {
                AppUtils.logDebug("测试搜索热词获取失败", errorMsg);
            }
        });
    }

    @Override
    protected void initData() {
        // Cached words are shown before loadHotWords answers. setWords runs before loadHotWords,
        // so the callback's in-place refill updates the list the adapter draws.
        hotWords = HotWordStore.getInstance().getHotWords();
        sortAdapter = new SortAdapter(this);
        hotAdapter = new HotWordAdapter(this);
        sortGrid.setAdapter(sortAdapter);
        hotGrid.setAdapter(hotAdapter);
        hotAdapter.setWords(hotWords);
        wordInput.addTextChangedListener(this);
        wordInput.setOnKeyListener(this);
        submitView.setOnClickListener(this);
        loadHotWords();
    }

    /**
     * Counts the key events seen by onKey, and its parity decides which event of an Enter pair is
     * acted on.
     */
    int keyPressCount = 0;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_rightleft, R.anim.out_leftright);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_close:
                finish();
                overridePendingTransition(R.anim.in_rightleft, R.anim.out_leftright);
                break;
            case R.id.tv_submit:
                // The text is trimmed, so input of only spaces counts as empty and closes the
                // screen, matching the Cancel label that afterTextChanged shows.
                keyword = wordInput.getText().toString().trim();
                if (!keyword.equals("")) {
                    SearchActivity.start(this, keyword);
                } else {
                    finish();
                    overridePendingTransition(R.anim.in_rightleft, R.anim.out_leftright);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String word;
        // The hot grid's adapter returns positions from getItem, so the word is read from
        // hotWords. The sort grid's getItem returns the label itself.
        if (parent.getTag().equals("hot")) {
            word = hotWords.get(position);
        } else {
            word = (String) sortAdapter.getItem(position);
        }
        // Blank words are ignored without logging an event or navigating.
        if (word == null || word.trim().equals(""))
            return;
        Map<String, String> args = new HashMap<String, String>();
        args.put("keyword", word);
        EventTracker.onEvent(SearchPreActivity.this, "click_left_item", args);
        SearchActivity.start(SearchPreActivity.this, word);
        // Unlike the submit button, a grid tap also closes this screen once SearchActivity has
        // been launched.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The label tracks whether the trimmed text is empty, which matches how onClick treats the
        // same button as either Cancel or Search.
        if (s.toString().trim().equals("")) {
            submitView.setText(getResources().getString(R.string.cancel));
        } else {
            submitView.setText(getResources().getString(R.string.search));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter arrives as both key down and key up; react to only one of each pair
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // keyPressCount counts every key event passed to this listener, not only Enter. For
            // example, when a lone Enter press arrives after no other keys, the down event sees 0
            // (even) and acts, and the up event sees 1 and is skipped.
            if (keyPressCount % 2 == 0)
                onClick(submitView);
        }
        keyPressCount++;
        // Returning false leaves the event unconsumed, so the EditText still handles the key
        // itself.
        return false;
    }

    /**
     * Draws each hot word from the list handed to setWords. The initial empty list only covers the
     * time before initData sets the real one.
     */
    class HotWordAdapter extends BaseAdapter {
        ArrayList<String> words = new ArrayList<>();
        LayoutInflater inflater;

        public HotWordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setWords(ArrayList<String> words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh item view is inflated for every cell, and convertView is never reused.
            convertView = inflater.inflate(R.layout.item_hot_word, null);
            TextView wordTv = (TextView) convertView.findViewById(R.id.tv_word);
            wordTv.setText(words.get(position));
            return convertView;
        }
    }

    class SortAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<String> labels;
        /**
         * There are twelve icons, and their order must match labels, because getView indexes both
         * arrays by position and getCount uses this array's length. For example, position 2 shows
         * search_man next to left_man.
         */
        int[] iconIds = {
                R.mipmap.search_woman,
                R.mipmap.search_underwear,
                R.mipmap.search_man,
                R.mipmap.search_children,
                R.mipmap.search_cosmetology,
                R.mipmap.search_women_shoose,
                R.mipmap.search_snacks,
                R.mipmap.search_bags,
                R.mipmap.search_digital,
                R.mipmap.search_baby,
                R.mipmap.search_home_,
                R.mipmap.search_motion
        };

        /**
         * Label order must match iconIds one for one.
         */
        public SortAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            labels = new ArrayList<>();
            labels.add(getString(R.string.left_woman));
            labels.add(getString(R.string.left_underwear));
            labels.add(getString(R.string.left_man));
            labels.add(getString(R.string.left_children));
            labels.add(getString(R.string.left_cosmetology));
            labels.add(getString(R.string.left_women_shoose));
            labels.add(getString(R.string.left_snacks));
            labels.add(getString(R.string.left_bags));
            labels.add(getString(R.string.left_digital));
            labels.add(getString(R.string.left_baby));
            labels.add(getString(R.string.left_home));
            labels.add(getString(R.string.left_motion));
        }

        @Override
        public int getCount() {
            return iconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.item_left, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            nameView.setTextColor(getResources().getColor(R.color.color_3));
            iv.setImageResource(iconIds[position]);
            nameView.setText(labels.get(position));
            return convertView;
        }
    }
}
