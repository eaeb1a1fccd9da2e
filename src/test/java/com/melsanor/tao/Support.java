package com.melsanor.tao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Starts the stub server at the app's address setting, and waits for the app's replies. */
public final class Support {
  public static void startServer() {
    StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
  }

  /**
   * Runs the main looper, its clock keeping pace, until the condition holds; replies arrive from
   * the app's own threads.
   */
  public static void until(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; !condition.getAsBoolean(); i++) {
      if (i == 1000) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
  }
}
