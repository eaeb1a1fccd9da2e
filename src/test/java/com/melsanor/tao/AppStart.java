/*
 * Drives the real app start inside Robolectric. It finds the launcher activity through the package
 * manager, creates it, then follows the activity it starts next into the home screen. Waits
 * alternate between advancing the simulated main looper, which runs delayed posts, and real
 * sleeps, which give background network and image threads time to deliver. Each screen is drawn
 * into a bitmap and saved as a PNG.
 */
package com.melsanor.tao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (the host's part): runs the app's launcher activity as a launcher would, against the
 * stub server, and writes a PNG of each screen it reaches under target/screens. Not part of the
 * test run; start it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  @Test
  public void start() throws Exception {
    Support.startServer();
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    // Takes the first resolved launcher entry if several match.
    String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
    Activity launch = open(launcher.setClassName(app, name));
    shot(launch, "launch");
    // Moves the simulated clock one second so any delayed start posted by the launch screen fires.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Activity home = open(shadowOf(app).getNextStartedActivity());
    Support.until(() -> {
      ListView list = home.findViewById(R.id.lv_home);
      // More than one row means the header plus at least one product.
      return list != null && list.getCount() > 1;
    });
    // About 2 s of wall time in 20 ms steps, idling between sleeps so the image callbacks that
    // loader threads post to the main looper get run.
    for (int i = 0; i < 100; i++) {
      // Lets the images arrive.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    shot(home, "home");
  }

  @SuppressWarnings("unchecked")
  private static Activity open(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> type =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static void shot(Activity activity, String name) throws Exception {
    View view = activity.getWindow().getDecorView();
    // The decor view has a size only after setup has laid it out, and NATIVE graphics mode makes
    // draw paint real pixels.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    File file = new File("target/screens", name + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen: " + file.getAbsolutePath());
  }
}
