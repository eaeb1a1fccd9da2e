/*
 * Checks that the manifest's launcher entry resolves to LaunchActivity, that this activity shows
 * exactly one content view, and that it starts MainActivity2 and finishes once the main looper's
 * clock reaches one second, and not before. Robolectric's paused main looper lets the test move
 * time forward in exact steps, so the 900 ms and 100 ms idles close in on the delay from both
 * sides.
 */
package com.melsanor.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import com.melsanor.tao.activitys.LaunchActivity;
import com.melsanor.tao.activitys.MainActivity2;
import com.melsanor.tao.main.MyApplication;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher screen opens home after a second. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Test
  public void launcherShowsItsScreenThenOpensHomeAfterOneSecond() {
    Application app = RuntimeEnvironment.getApplication();
    // The runner creates the application class named in the manifest, so this confirms
    // MyApplication is wired in.
    assertTrue(app instanceof MyApplication);
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    // The intent is limited to this package and get(0) takes the first match, so the launcher
    // entry must resolve to LaunchActivity.
    assertEquals(LaunchActivity.class.getName(),
        app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);

    LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    // At 900 ms nothing may have started yet, so a delay shorter than that fails the null check
    // below.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    assertNull(shadowOf(activity).getNextStartedActivity());
    // The extra 100 ms brings the total to exactly 1000 ms; a longer delay would leave
    // getNextStartedActivity null, and the next line would fail with a NullPointerException.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(MainActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }
}
