/*
 * Settings screen that shows the app version and the size of Glide's photo cache, clears that
 * cache on a worker thread, toggles login and logout through AlibcLogin, and checks for a new
 * version. A successful version check opens an upgrade dialog whose download runs in
 * ApkLoadService. Download progress comes back as broadcasts to ProgressReceiver, which is
 * registered in initData and unregistered in onDestroy. The dialog's views and forceType are
 * fields shared by the dialog and the receiver, so progress reaches the open dialog and a finished
 * download starts installation. A forced upgrade offers no way to stay, since its cancel button
 * closes the screen.
 */
package com.melsanor.tao.activitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.melsanor.tao.Permissions;
import com.melsanor.tao.R;
import com.melsanor.tao.main.ApkLoadService;
import com.melsanor.tao.mode.Versions;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;
import com.melsanor.tao.widget.DialogFactory;

import java.io.File;
import java.util.HashMap;

public class SettingsActivity extends BaseActivity {
    /**
     * Action name shared by the service request and the receiver's filter, so both must use the
     * same string.
     */
    private static final String DOWNLOAD_PROGRESS_ACTION = "download_version_progress_setting";
    private TextView checkView;
    private TextView clearView;
    private TextView cacheSizeView;
    private TextView versionView;
    private ImageView backView;
    private TextView logoutView;
    private Dialog loadingDialog;
    /**
     * Created when the activity is constructed, so posted work runs on the main thread, which lets
     * the cache worker update views through it.
     */
    private Handler handler = new Handler();
    /**
     * Set while a cache clear is running so that repeated taps do not start another worker. It is
     * volatile because the worker thread resets it.
     */
    private volatile boolean clearing;

    /**
     * 跳转到设置界面
     *
     * @param context
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void initViews() {
        checkView = (TextView) findViewById(R.id.tv_check);
        logoutView = (TextView) findViewById(R.id.tv_logout);
        clearView = (TextView) findViewById(R.id.tv_clear);
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
        versionView = (TextView) findViewById(R.id.tv_version);
        backView = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void bindListeners() {
        checkView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        backView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadingDialog = DialogFactory.createLoadingDialog(this);
        versionView.setText("当前版本 " + AppUtils.getVersionName(this));
        showCacheSize();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_PROGRESS_ACTION);
        // With a permission given, only broadcasts from senders holding MESSAGE_PERMISSION are
        // delivered to the receiver.
        registerReceiver(progressReceiver, filter, Permissions.PushPermission.MESSAGE_PERMISSION, null);
        // The same view acts as login or logout and is labelled from the current login state. The
        // callbacks in onClick relabel it after a change.
        if (EventTracker.isLoggedIn()) {
            logoutView.setText(getString(R.string.logout));
        } else {
            logoutView.setText(getString(R.string.login));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clear:
                EventTracker.onEvent(SettingsActivity.this, "click_setting_cache");
                clearCache();
                break;
            case R.id.tv_check:
                EventTracker.onEvent(SettingsActivity.this, "click_setting_check_version");
                checkVersion();
                break;
            case R.id.tv_protocol:
                EventTracker.onEvent(SettingsActivity.this, "click_setting_protocol");
                break;
            case R.id.tv_about:
                EventTracker.onEvent(SettingsActivity.this, "click_setting_about");
                break;
            case R.id.tv_logout:
                if (EventTracker.isLoggedIn()) {
                    // 退出登录
                    EventTracker.onEvent(SettingsActivity.this, "click_setting_logout");
                    // The label changes only on success, and a failed logout or login leaves it as
                    // it was.
                    AlibcLogin.getInstance().logout(this, new LogoutCallback() {
                        @Override
                        public void onSuccess() {
                            logoutView.setText(getString(R.string.login));
                        }

                        @Override
                        public void onFailure(int code, String error) {

                        }
                    });
                } else {
                    // 登录
                    AlibcLogin.getInstance().showLogin(this, new AlibcLoginCallback() {
                        @Override
                        public void onSuccess() {
                            logoutView.setText(getString(R.string.logout));
                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        if (clearing)
            return;
        clearing = true;
        loadingDialog.show();
        // Glide's disk cache clear must not run on the main thread, so it runs on this worker and
        // the UI work is posted back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.logDebug("测试缓存地址", Glide.getPhotoCacheDir(SettingsActivity.this).toString());
                Glide.get(SettingsActivity.this).clearDiskCache();
                // The loading dialog stays up a further 500 ms, after which the shown cache size
                // is recomputed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        AppUtils.showToast("清除完毕");
                        showCacheSize();
                    }
                }, 500);
                // Reset on the worker right after posting, so another clear may start before the
                // delayed UI update has run.
                clearing = false;
            }
        }).start();
    }

    /**
     * 设置缓存大小
     */
    private void showCacheSize() {
        // Sums the lengths of the direct entries of the cache directory, so files inside
        // subdirectories are not added. If the directory is missing, the size view is left
        // unchanged.
        File file = Glide.getPhotoCacheDir(this);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            long size = 0L;
            for (int i = 0; i < files.length; i++) {
                size += files[i].length();
            }
            String str;
            // Whole kilobytes above 1024 switch the display to megabytes. For example, 1,048,576
            // bytes gives 1024 and is shown in K, while 2,097,152 bytes gives 2048 and is shown as
            // about 2 M.
            if (size / 1024 > 1024)
                str = AppUtils.roundDouble(size / (1024.0 * 1024) + "", 2) + "M";
            else
                str = AppUtils.roundDouble(size / 1024.0 + "", 2) + "K";
            cacheSizeView.setText(str);
            AppUtils.logDebug("测试缓存大小", AppUtils.roundDouble(size / 1024.0 + "", 2) + "K");
        }
    }

    private void checkVersion() {
        // The loading dialog is dismissed on both success and failure, and a failure shows nothing
        // beyond the log.
        loadingDialog.show();
        final HashMap<String, Object> args = new HashMap<String, Object>();
        ApiClient.getInstance().checkVersion(this, args, new ApiCallback<Versions>() {
            @Override
            public void onSuccess(String json, Versions versions) {
                AppUtils.logDebug("测试版本检测成功", json);
                loadingDialog.dismiss();
                showUpgradeDialog(versions);
            }

            @Override
            public void onFailure(String errorMsg, Throwable t) {
                loadingDialog.dismiss();
                AppUtils.logDebug("测试版本检测失败", errorMsg);
            }
        });
    }

    Dialog upgradeDialog;
    private ProgressReceiver progressReceiver = new ProgressReceiver();

    private void showUpgradeDialog(final Versions versions) {
        // A new dialog is built for every successful check and stored in upgradeDialog, which the
        // receiver dismisses when the download completes.
        upgradeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upgradeDialog.setContentView(R.layout.layout_upgrade_dialog);
        progressBar = (ProgressBar) upgradeDialog.findViewById(R.id.pb_progress);
        progressText = (TextView) upgradeDialog.findViewById(R.id.tv_progress);
        TextView titleView = (TextView) upgradeDialog.findViewById(R.id.tv_title_upgrade);
        titleView.setText(getString(R.string.new_version) + " " + versions.getName());
        progressBar.setVisibility(View.GONE);
        Button cancelBtn = (Button) upgradeDialog.findViewById(R.id.btn_cancel_upgrade);
        Button okBtn = (Button) upgradeDialog.findViewById(R.id.btn_ok_upgrade);
        // Until a download starts, progressText holds the release message. The ok button and
        // incoming broadcasts then overwrite it with a percentage.
        progressText.setText(Html.fromHtml(versions.getMessage() + ""));
        this.forceType = versions.getIsForce();
        // A value of 0 means the upgrade is optional, and the buttons offer a later or a
        // background upgrade. Any other value is treated as forced, offering upgrade now or exit.
        if (this.forceType == 0) {
            cancelBtn.setText(getString(R.string.temporarily_upgrade));
            okBtn.setText(getString(R.string.background_upgrade));
        } else {
            okBtn.setText(getString(R.string.upgrade_now));
            cancelBtn.setText(getString(R.string.alter_exit));
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The service gets the file name, the download URL and DOWNLOAD_PROGRESS_ACTION,
                // the action the receiver filters on.
                Intent intent = new Intent(SettingsActivity.this, ApkLoadService.class);
                intent.putExtra("name", "taotaojingxuan_" + versions.getName() + ".apk");
                intent.putExtra("url", versions.getPath());
                intent.putExtra("action", DOWNLOAD_PROGRESS_ACTION);
                startService(intent);
                progressText.setText("0%");
                EventTracker.onEvent(SettingsActivity.this, "click_version_up");
                // An optional upgrade closes the dialog and downloads in the background, while a
                // forced one keeps the dialog open to show progress.
                if (forceType == 0) {
                    upgradeDialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceType == 0) {
                    EventTracker.onEvent(SettingsActivity.this, "click_version_cancel");
                    upgradeDialog.dismiss();
                } else {
                    EventTracker.onEvent(SettingsActivity.this, "click_version_out");
                    upgradeDialog.dismiss();
                    finish();
                }
            }
        });
        // Back presses cannot dismiss the dialog, so its two buttons are the only way out.
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
    }

    private ProgressBar progressBar;
    private TextView progressText;
    private int forceType;

    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || action.trim().equals("")) {
                return;
            }
            switch (action) {
                case DOWNLOAD_PROGRESS_ACTION:
                    // These views stay null until the first upgrade dialog is built, so earlier
                    // broadcasts skip the progress update. The number extra is a 0 to 100
                    // percentage and defaults to 0.
                    if (progressText != null && progressBar != null) {
                        progressText.setText(intent.getIntExtra("number", 0) + "%");
                        progressBar.setMax(100);
                        progressBar.setProgress(intent.getIntExtra("number", 0));
                    }
                    boolean isComplete = intent.getBooleanExtra("isCompete", false);
                    if (isComplete) {
                        // The apk extra holds the path of the downloaded file, which is handed to
                        // the install intent.
                        String apk = intent.getStringExtra("apk");
                        File file = new File(apk);
                        startActivity(AppUtils.buildInstallApkIntent(file));
                        if (upgradeDialog != null)
                            upgradeDialog.dismiss();
                        // Only a forceType of 1 closes the screen once installation has been
                        // started.
                        if (forceType == 1)
                            finish();
                    }
                    break;
            }
        }
    }
}
