/*
 * Drives SettingsActivity and MainActivity2 against the stub server's version record. Settings
 * show the version name, clear the cache with a toast, and toggle sign-in. A version check that
 * finds a newer code shows the upgrade dialog; its button starts ApkLoadService, which the test
 * runs itself, and once the dialog shows 100% the activity starts an install intent for the
 * downloaded archive. Tests that change the stub's version code or isForce flag set them back to 4
 * and 0 in finally, because that data is shared by later tests.
 */
package com.melsanor.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.melsanor.tao.activitys.MainActivity2;
import com.melsanor.tao.activitys.SettingsActivity;
import com.melsanor.tao.main.ApkLoadService;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Jobs 10 and 11: settings, and the upgrade from the version check to the install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
  @Before
  public void server() {
    Support.startServer();
  }

  private static Dialog upgradeDialog() throws InterruptedException {
    // The latest dialog can be the loading dialog, so this waits until one that has the upgrade
    // title view is showing.
    Support.until(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_upgrade) != null);
    return ShadowDialog.getLatestDialog();
  }

  /** Clicks the dialog's upgrade button and runs the download service that it starts. */
  private static Intent download(Activity activity, Dialog dialog) throws InterruptedException {
    dialog.findViewById(R.id.btn_ok_upgrade).performClick();
    // Robolectric records started services but does not run them, so the test builds and starts
    // the service itself.
    Intent service = shadowOf(activity).getNextStartedService();
    assertEquals(ApkLoadService.class.getName(), service.getComponent().getClassName());
    Robolectric.buildService(ApkLoadService.class, service).create().startCommand(0, 1);
    // The dialog's progress reading "100%" marks the download as complete, and only then is the
    // install intent read.
    Support.until(() -> ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString().equals("100%"));
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void settingsShowVersionClearCacheSignInAndUpgrade() throws Exception {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    assertEquals("当前版本 1.2", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    activity.findViewById(R.id.tv_clear).performClick();
    Support.until(() -> "清除完毕".equals(ShadowToast.getTextOfLatestToast()));

    TextView login = activity.findViewById(R.id.tv_logout);
    assertEquals("登录", login.getText().toString());
    // Each click toggles the sign-in state, and the label follows: "登录" when signed out, "退出登录"
    // when signed in.
    login.performClick();
    assertEquals("退出登录", login.getText().toString());
    login.performClick();
    assertEquals("登录", login.getText().toString());
    // The test ends signed out, so the SDK singleton carries no session into other tests.
    assertFalse(AlibcLogin.getInstance().isLogin());

    activity.findViewById(R.id.tv_check).performClick();
    Dialog dialog = upgradeDialog();
    // The check sends versionCode 3, and the stub's code of 4 is newer, which is why the dialog
    // appears.
    assertTrue(StubServer.requests.get(StubServer.requests.size() - 1).contains("\"versionCode\":3"));
    Intent install = download(activity, dialog);
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The install intent must point to a file the service actually wrote, with a length above
    // zero.
    assertTrue(new File(install.getData().getPath()).length() > 0);
  }

  @Test
  public void noUpgradeDialogWhenTheServerHasNothingNewer() throws Exception {
    // With the stub's code at 3, equal to the versionCode 3 the check sends, the server has
    // nothing newer.
    StubServer.data.getAsJsonObject("version").addProperty("code", 3);
    try {
      SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
      activity.findViewById(R.id.tv_check).performClick();
      // The dialog shown right after the click is the loading dialog.
      Dialog loading = ShadowDialog.getLatestDialog();
      Support.until(() -> !loading.isShowing());
      // The loading dialog is still the latest one, so no upgrade dialog opened after it closed.
      assertSame(loading, ShadowDialog.getLatestDialog());
    } finally {
      StubServer.data.getAsJsonObject("version").addProperty("code", 4);
    }
  }

  @Test
  public void homeInstallsOnlyAnArchiveOfThisPackageAndAForcedUpgradeClosesIt() throws Exception {
    // isForce set to 1 makes the upgrade forced, so starting the install must also finish the home
    // screen.
    StubServer.data.getAsJsonObject("version").addProperty("isForce", 1);
    try {
      MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
      Dialog dialog = upgradeDialog();
      // A completion broadcast naming an archive from another package must start nothing and leave
      // home open.
      activity.sendBroadcast(new Intent("download_version_progress_main").putExtra("isCompete", true)
          .putExtra("apk", "/usr/share/android-framework-res/framework-res.apk"));
      // Runs the main looper so the broadcast is delivered before the checks below.
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(shadowOf(activity).getNextStartedActivity());
      assertFalse(activity.isFinishing());
      Intent install = download(activity, dialog);
      assertEquals(Intent.ACTION_VIEW, install.getAction());
      // With the upgrade forced, home finishes once the install has been started.
      assertTrue(activity.isFinishing());
    } finally {
      StubServer.data.getAsJsonObject("version").addProperty("isForce", 0);
    }
  }
}
