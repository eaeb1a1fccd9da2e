/*
 * Slides in a side menu over the calling screen, started for a result with request code 100. It
 * fills a grid from CategoryAdapter and shows the signed-in user's nick and avatar. Tapping the
 * name or avatar opens AccountActivity. Tapping a category opens SearchActivity with that
 * category's title as the keyword. Every path closes this activity, and the close view, back key
 * and close click also play the reverse slide animation.
 */
package com.melsanor.tao.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.melsanor.tao.R;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeftActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private View closeView;
	private GridView gridView;
	private CategoryAdapter adapter;

	private ImageView headImage;
	private TextView nameText;

	/**
	 * MainActivity2 shows a dark mask before calling this and hides it again in onActivityResult,
	 * which it gets whenever this activity finishes.
	 */
	public static void start(Activity source) {
		Intent intent = new Intent(source, LeftActivity.class);
		source.startActivityForResult(intent, 100);
		source.overridePendingTransition(R.anim.in_leftright, R.anim.out_rightleft);
	}

	@Override
	protected void initViews() {
		closeView = findViewById(R.id.v_close);
		gridView = (GridView) findViewById(R.id.gv_left);
		headImage = (ImageView) findViewById(R.id.iv_head);
		nameText = (TextView) findViewById(R.id.tv_name);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_left;
	}

	@Override
	protected void bindListeners() {
		closeView.setOnClickListener(this);
		headImage.setOnClickListener(this);
		nameText.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		// On ACTION_UP this finishes and animates, and returning false leaves the event
		// unconsumed, so the click listener bound to the same view above can still run.
		closeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						finish();
						overridePendingTransition(R.anim.in_leftright, R.anim.out_rightleft);
						break;
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// The adapter needs the activity's resources for its titles, so it is built here instead
		// of at field initialization.
		adapter = new CategoryAdapter(this);
		gridView.setAdapter(adapter);
		loadUserInfo();
	}

	private void loadUserInfo()
	{
		// When no one is logged in, the name and head views keep whatever the layout gives them.
		if(EventTracker.isLoggedIn())
		{
			Session mSession = AlibcLogin.getInstance().getSession();
			nameText.setText(mSession.nick);
			// Glide loads the avatar URL asynchronously and center-crops it into the head view.
			Glide.with(this).load(mSession.avatarUrl).centerCrop().into(headImage);
			AppUtils.logDebug("测试授权信息",mSession.toString());
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.in_leftright, R.anim.out_rightleft);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.v_close:
				this.finish();
				overridePendingTransition(R.anim.in_leftright, R.anim.out_rightleft);
				break;

			// The name and the avatar share one action: log the event, open the account screen,
			// then close the menu.
			case R.id.tv_name:
			case R.id.iv_head:
				EventTracker.onEvent(this, "click_left_head");
				AccountActivity.start(this);
				this.finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String,String>map = new HashMap<String,String>();
		// The item is the localized title string at that position, so both the analytics keyword
		// and the search keyword are the displayed text, e.g. position 0 gives the text of
		// R.string.left_all.
		map.put("keyword",(String) adapter.getItem(position));
		EventTracker.onEvent(this,"click_left_item",map);
		SearchActivity.start(LeftActivity.this, (String) adapter.getItem(position));
		finish();
	}

	/**
	 * Keeps two parallel sequences, iconIds and titles, that must stay in the same order and the
	 * same length. getCount uses iconIds.length (15), and getItem and getView index titles with
	 * the same position, so an icon without a matching title throws IndexOutOfBoundsException.
	 */
	class CategoryAdapter extends BaseAdapter {

		LayoutInflater inflater;
		int[] iconIds = new int[]{
										 R.mipmap.left_all,
										R.mipmap.left_woman,
										R.mipmap.left_underwear,
										 R.mipmap.left_man,
										R.mipmap.left_children,
										 R.mipmap.left_cosmetology,
										R.mipmap.left_women_shoose,
										R.mipmap.left_snacks,
										R.mipmap.left_bags,
										R.mipmap.left_digital,
										R.mipmap.left_baby,
										R.mipmap.left_home,
										R.mipmap.left_motion,
										R.mipmap.left_accessories,
										R.mipmap.left_other
		};
		ArrayList<String> titles;

		/**
		 * Titles are read with the enclosing activity's getString, in the same order as iconIds.
		 */
		public CategoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			titles = new ArrayList<>();
			titles.add(getString(R.string.left_all));
			titles.add(getString(R.string.left_woman));
			titles.add(getString(R.string.left_underwear));
			titles.add(getString(R.string.left_man));
			titles.add(getString(R.string.left_children));
			titles.add(getString(R.string.left_cosmetology));
			titles.add(getString(R.string.left_women_shoose));
			titles.add(getString(R.string.left_snacks));
			titles.add(getString(R.string.left_bags));
			titles.add(getString(R.string.left_digital));
			titles.add(getString(R.string.left_baby));
			titles.add(getString(R.string.left_home));
			titles.add(getString(R.string.left_motion));
			titles.add(getString(R.string.left_accessories));
			titles.add(getString(R.string.left_other));
		}

		@Override
		public int getCount() {
			return iconIds.length;
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, matching the position-based lookups in getItem and
			// getView.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. Passing a null
			// parent means the parent's layout params are not applied to the row root.
			View view = inflater.inflate(R.layout.item_left, null);
			ImageView icon = (ImageView) view.findViewById(R.id.iv);
			TextView name = (TextView) view.findViewById(R.id.tv_name);
			icon.setImageResource(iconIds[position]);
			name.setText(titles.get(position));
			return view;
		}
	}
}
