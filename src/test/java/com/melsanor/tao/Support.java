package com.melsanor.tao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Starts the stub server at the app's address setting, and waits for the app's replies. */
public final class Support {
  /** A product as the server gives it, fetched through the app's own client. */
  public static ProductMainListMode product(String itemId) throws InterruptedException {
    Map<String, Object> params = new HashMap<>();
    params.put("itemID", itemId);
    ProductMainListMode[] product = new ProductMainListMode[1];
    ApiClient.getInstance().getProductDetail(RuntimeEnvironment.getApplication(), params,
        new ApiCallback<ProductMainListMode>() {
          @Override
          public void onSuccess(String reply, ProductMainListMode data) {
            product[0] = data;
          }

          @Override
          public void onFailure(String message, Throwable throwable) {}
        });
    until(() -> product[0] != null);
    return product[0];
  }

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
