/*
 * Runs the main screen: it swaps a home fragment and a product-list fragment inside layout_content
 * by fragment tag, and fills a horizontal category bar from the server. The category bar picks
 * which fragment shows and which category the list loads, through currentTag and currentCategory.
 * initData also sets the push alias and tags, and checks the app version. A successful check opens
 * an upgrade dialog whose button starts ApkLoadService. The service's progress broadcasts reach
 * DownloadReceiver, which updates the dialog and, when the download is complete, launches the
 * installer. The left and right buttons open the side menu and the search screen.
 */
package com.melsanor.tao.activitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.melsanor.tao.Permissions;
import com.melsanor.tao.R;
import com.melsanor.tao.adapter.ConditionAdapter;
import com.melsanor.tao.adapter.ProductListAdapter;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.fragment.BaseFragment;
import com.melsanor.tao.fragment.HomeFragment;
import com.melsanor.tao.fragment.ProductListFragment;
import com.melsanor.tao.main.ApkLoadService;
import com.melsanor.tao.main.MyApplication;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.mode.Versions;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;
import com.melsanor.tao.widget.DialogFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainActivity2 extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Both tags double as FragmentManager tags, so findFragmentByTag can recover fragments after
	 * the activity is recreated.
	 */
	private static final String TAG_HOME = "tag_home";
	private static final String TAG_LIST = "tag_list";
	/**
	 * Starting at the home tag means the first switchTab call hides the home fragment only if one
	 * was restored.
	 */
	private String currentTag = TAG_HOME;

	/**
	 * Results of the alias and tag registration are ignored.
	 */
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};
	private RecyclerView categoryList;
	private ImageView leftButton;
	private ImageView rightButton;
	private View blackMask;

	private ConditionAdapter navAdapter;
	/**
	 * The same list object is handed to productAdapter, so clearing it empties the adapter too.
	 */
	private ArrayList<ProductMainListMode> products;
	private ArrayList<String> categories;
	private ProductListAdapter productAdapter;
	/**
	 * Set by the category bar before switchTab runs, and read when the list fragment is created or
	 * reloaded.
	 */
	String currentCategory;
	/**
	 * This one string is both the receiver's filter action and the "action" extra given to
	 * ApkLoadService, so the two must match.
	 */
	private static final String ACTION_DOWNLOAD_PROGRESS = "download_version_progress_main";
	private ProgressBar upgradeProgress;
	private TextView upgradeProgressText;
	Dialog upgradeDialog;
	/**
	 * 0 means an optional upgrade, and any other value means a forced one. It is copied from the
	 * server response in showUpgradeDialog and read by the receiver and both dialog buttons.
	 */
	private int forceUpgrade;
	private Dialog loadingDialog;

	private DownloadReceiver receiver = new DownloadReceiver();

	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A null or blank action is ignored.
			if (action == null || action.trim().equals("")) {

			} else {
				switch (action) {
					case ACTION_DOWNLOAD_PROGRESS:
						// The progress views exist only after showUpgradeDialog has run.
						if (upgradeProgressText != null && upgradeProgress != null) {
							// "number" is a percentage, e.g. 42 shows "42%" and sets the bar to 42
							// of 100.
							upgradeProgressText.setText(intent.getIntExtra("number", 0) + "%");
							upgradeProgress.setMax(100);
							upgradeProgress.setProgress(intent.getIntExtra("number", 0));
						}

						String path = intent.getStringExtra("apk");
						// Installation starts only when "isCompete" is true and the file at "apk"
						// parses as an archive of this app's own package.
						if (intent.getBooleanExtra("isCompete", false) && isOwnPackageArchive(path)) {
							File file = new File(path);
							Intent install = AppUtils.buildInstallApkIntent(file);
							startActivity(install);
							if (upgradeDialog != null) {
								upgradeDialog.dismiss();
							}

							// With a forced upgrade, the main screen closes once the installer is
							// launched.
							if (forceUpgrade == 1) {
								finish();
							}
						}
						break;
				}
			}
		}
	}

	/**
	 * A null path gives false, and so does a file the package manager cannot parse, because
	 * getPackageArchiveInfo then returns null.
	 */
	private boolean isOwnPackageArchive(String path) {
		if (path == null) {
			return false;
		}
		PackageInfo info = getPackageManager().getPackageArchiveInfo(path, 0);
		return info != null && getPackageName().equals(info.packageName);
	}

	public static void start(Context from) {
		Intent intent = new Intent(from, MainActivity2.class);
		// FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		from.startActivity(intent);
	}

	@Override
	protected void initViews() {
		// initFragments runs first so any fragments restored by the FragmentManager are hidden and
		// cached before switchTab shows one.
		initFragments();
		switchTab(TAG_HOME);
		categoryList = (RecyclerView) findViewById(R.id.recycler_condition);
		leftButton = (ImageView) findViewById(R.id.iv_left);
		rightButton = (ImageView) findViewById(R.id.iv_right);
		blackMask = findViewById(R.id.v_black);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	protected void bindListeners() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Set<String> tags = new HashSet<>();
		tags.add("xiao_hong_bao");
		// The alias defaults to the same constant as the tag, and becomes the session nick when
		// logged in. The "" + concatenation turns a null nick into "null".
		String alias = "xiao_hong_bao";
		if(EventTracker.isLoggedIn())
		{
			Session mSession = AlibcLogin.getInstance().getSession();
			alias = "" + mSession.nick;
		}
		JPushInterface.setAliasAndTags(getApplicationContext(),alias, tags, aliasCallback);
		AppUtils.logDebug("测试推送","alias="+alias+" tag=xiao_hong_bao");
		// The loading dialog must exist before loadCategories, because both of its callbacks
		// dismiss it.
		loadingDialog = DialogFactory.createLoadingDialog(this);
		// The product list is built before the category bar, because the bar's click handler
		// clears products.
		initProductAdapter();
		initConditionNav();
		loadCategories();
		checkVersion();
		IntentFilter progressFilter = new IntentFilter(ACTION_DOWNLOAD_PROGRESS);
		// Only senders holding this permission can deliver progress broadcasts. The registration
		// is undone in onDestroy.
		registerReceiver(receiver, progressFilter, Permissions.PushPermission.MESSAGE_PERMISSION, null);
		if(EventTracker.isLoggedIn())
		{
			EventTracker.onUserSignIn(this,AlibcLogin.getInstance().getSession());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics sign-in is reported only when application init succeeded and a user is
		// logged in.
		if(MyApplication.initSucceeded)
		{
			if (EventTracker.isLoggedIn())
			{
				MobclickAgent.onProfileSignIn(AlibcLogin.getInstance().getSession().openId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		MobclickAgent.onProfileSignOff();
		super.onDestroy();
	}

	private void checkVersion() {
		Map<String, String> mapParam = new HashMap<String, String>();
		ApiClient.getInstance().checkVersion(this, mapParam, new ApiCallback<Versions>() {
			@Override
			public void onSuccess(String json, Versions response) {
				AppUtils.logDebug("测试版本检测成功", json);
				// Any successful response opens the upgrade dialog with the returned Versions.
				showUpgradeDialog(response);
			}

			@Override
			public void onFailure(String errorMsg, Throwable throwable) {
				AppUtils.logDebug("测试版本检测失败", errorMsg);
			}
		});
	}

	private void initConditionNav() {
		categories = new ArrayList<>();
		navAdapter = new ConditionAdapter();
		// The categories list is shared with the adapter, so loadCategories only has to refill it
		// and notify.
		navAdapter.setItems(categories);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		categoryList.setHasFixedSize(true);
		categoryList.setLayoutManager(linearLayoutManager);
		categoryList.setAdapter(navAdapter);
		navAdapter.setSelectedPosition(0);
		navAdapter.notifyDataSetChanged();
		navAdapter.setOnConditionClickListener(new ConditionAdapter.OnConditionClickListener() {
			@Override
			public void onConditionClick(View v, int position) {
				Map<String,String>map = new HashMap<String,String>();
				// Position 0 is the home tab, and any other position shows the list tab. E.g.
				// tapping position 3 sets currentCategory to categories.get(3) and then calls
				// switchTab(TAG_LIST).
				map.put("keyword",categories.get(position));
				EventTracker.onEvent(MainActivity2.this,"click_main_navigation",map);
				// Old products are cleared before the tab switch, so stale items are not shown for
				// the new category.
				products.clear();
				productAdapter.notifyDataSetChanged();
				currentCategory = categories.get(position);
				if (position > 0) {
					switchTab(TAG_LIST);
				} else {
					switchTab(TAG_HOME);
				}

				navAdapter.setSelectedPosition(position);
				navAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initProductAdapter() {
		products = new ArrayList<>();
		productAdapter = new ProductListAdapter(this);
		productAdapter.setItems(products);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				LeftActivity.start(this);
				// The mask stays visible while the side menu is open and is hidden in
				// onActivityResult.
				blackMask.setVisibility(View.VISIBLE);
				break;

			case R.id.iv_right:
				EventTracker.onEvent(this,"click_main_right");
				SearchPreActivity.start(this);
				break;
		}
	}

	private void loadCategories() {
		Map<String, String> mapParam = new HashMap<String, String>();
		ApiClient.getInstance().getConditions(this, mapParam, new ApiCallback<ArrayList<String>>() {
			@Override
			public void onSuccess(String json, ArrayList<String> response) {
				// The loading dialog is dismissed on both success and failure.
				loadingDialog.dismiss();
				AppUtils.logDebug("测试获取条件成功", json);
				if (response != null) {
					// A null or empty response leaves the current categories untouched; at first
					// that list is empty.
					if (response.size() > 0) {
						categories.clear();
						categories.addAll(response);
						navAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(String errorMsg, Throwable throwable) {
				loadingDialog.dismiss();
				AppUtils.logDebug("测试获取条件失败", errorMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The mask is hidden for any request code and result, which covers the return from
		// LeftActivity.
		blackMask.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EventTracker.onEvent(this,"click_main_item");
		// The position indexes the shared products list.
		NewWebActivity.openProductPage(this, products.get(position));
	}

	private void showUpgradeDialog(final Versions versions) {
		upgradeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		upgradeDialog.setContentView(R.layout.layout_upgrade_dialog);
		upgradeProgress = (ProgressBar) upgradeDialog.findViewById(R.id.pb_progress);
		upgradeProgressText = (TextView) upgradeDialog.findViewById(R.id.tv_progress);
		TextView title = (TextView) upgradeDialog.findViewById(R.id.tv_title_upgrade);
		title.setText(getString(R.string.new_version) + " " + versions.getName());
		upgradeProgress.setVisibility(View.GONE);
		Button cancel = (Button) upgradeDialog.findViewById(R.id.btn_cancel_upgrade);
		Button ok = (Button) upgradeDialog.findViewById(R.id.btn_ok_upgrade);
		// The server message is rendered as HTML, and a null message shows as "null".
		upgradeProgressText.setText(Html.fromHtml("" + versions.getMessage()));
		forceUpgrade = versions.getIsForce();
		// An optional upgrade offers later and background actions, while a forced one offers
		// update now or exit.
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
				upgradeProgress.setVisibility(View.VISIBLE);
				Intent progress = new Intent(MainActivity2.this, ApkLoadService.class);
				// The file name is built from the version name, e.g. version "2.1" gives
				// "ttjx_2.1.apk".
				progress.putExtra("name", "ttjx_" + versions.getName() + ".apk");
				progress.putExtra("url", versions.getPath());
				progress.putExtra("action", ACTION_DOWNLOAD_PROGRESS);
				startService(progress);
				upgradeProgressText.setText("0%");

				// An optional upgrade closes the dialog and downloads in the background. A forced
				// one keeps the dialog open so the progress can be watched.
				if (forceUpgrade == 0) {
					upgradeDialog.dismiss();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling a forced upgrade also closes the main screen.
				if (forceUpgrade == 0) {
					upgradeDialog.dismiss();
				} else {
					upgradeDialog.dismiss();
					finish();
				}
			}
		});

		// With setCancelable(false), only the two buttons can close the dialog.
		upgradeDialog.setCancelable(false);
		upgradeDialog.show();
	}

	/**
	 * Starts at 0, so the first press always falls outside the window and shows the toast.
	 */
	private long lastBackTime = 0;

	// Exits only when back is pressed a second time between 200 and 700 ms after the first press.
	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// E.g. a second press 500 ms after the first exits. A press after 100 ms instead shows the
		// toast again and restarts the window from that moment.
		if (time - lastBackTime < 700 && (time - lastBackTime) > 200) {
			finish();
		} else {
			AppUtils.showToast("再次点击退出程序");
			lastBackTime = time;
		}
	}

	/**
	 * Cached fragment instances, taken from restored fragments in initFragments or created on
	 * demand in createFragment.
	 */
	private HomeFragment homeFragment = null;
	private ProductListFragment listFragment = null;

	/**
	 * After recreation the FragmentManager may already hold fragments under both tags. This points
	 * the cached fields at them and hides both, so switchTab can then show only the current one.
	 */
	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragmentHome = fm.findFragmentByTag(TAG_HOME);
		Fragment fragmentList = fm.findFragmentByTag(TAG_LIST);
		homeFragment = (HomeFragment) fragmentHome;
		listFragment = (ProductListFragment) fragmentList;
		if (fragmentHome != null) {
			ft.hide(fragmentHome);
		}

		if (fragmentList != null) {
			ft.hide(fragmentList);
		}

		ft.commit();
	}

	// Hides the fragment of the current tab and shows or adds the fragment for the given tag.
	private void switchTab(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment last = fm.findFragmentByTag(currentTag);
		if (last != null) {
			ft.hide(last);
		}

		// This returns the cached instance, creating it on first use, so isAdded tells whether it
		// is already in the container.
		Fragment current = createFragment(tag);
		if (current.isAdded()) {
			ft.show(current);

			// The tags are compared by reference, which holds because the shown callers only pass
			// the constants.
			if (tag == TAG_LIST) {
				// A list fragment that is already added is reloaded for currentCategory. A new one
				// gets the category through newInstance instead.
				listFragment.loadProducts(currentCategory, true);
			}
		} else {
			// When the cached instance is not added, a fragment registered under the tag is shown
			// if one exists, and otherwise the cached instance is added with that tag.
			current = fm.findFragmentByTag(tag);
			if (current == null) {
				ft.add(R.id.layout_content, createFragment(tag), tag);
			} else {
				ft.show(current);
			}
		}

		currentTag = tag;
		// commitAllowingStateLoss lets the switch go through even after state has been saved, at
		// the cost of possibly losing it on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Unknown tags leave fragment null, and the caller would then fail on isAdded.
	 */
	private Fragment createFragment(String tag) {
		BaseFragment fragment = null;
		switch (tag) {
			case TAG_HOME:
				if (homeFragment == null) {
					homeFragment = HomeFragment.newInstance();
				}
				fragment = homeFragment;
				break;

			case TAG_LIST:
				if (listFragment == null) {
					// The category given at creation is the currentCategory at that moment; later
					// changes reach the fragment through loadProducts in switchTab.
					listFragment = ProductListFragment.newInstance(currentCategory);
				}
				fragment = listFragment;
				break;
		}

		return fragment;
	}
}
