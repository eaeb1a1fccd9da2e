package com.melsanor.tao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.net.api.ApiClient;
import com.melsanor.tao.net.callback.ApiCallback;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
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

  /** Once the list has settled, pulls the refresh view down far enough from its top to refresh. */
  public static void pull(View refresh) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    long t = SystemClock.uptimeMillis();
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
  }

  public interface Steps {
    void run() throws Exception;
  }

  /** Runs the steps with the server holding no products. */
  public static void withNoProducts(Steps steps) throws Exception {
    JsonElement products = StubServer.data.get("products");
    StubServer.data.add("products", new JsonArray());
    try {
      steps.run();
    } finally {
      StubServer.data.add("products", products);
    }
  }

  /** Scrolls to the list's end while the server fails, then again: page 2 is asked for again. */
  public static void loadMoreAfterAFailure(AbsListView list) throws InterruptedException {
    JsonElement products = StubServer.data.remove("products");
    try {
      list.setSelection(list.getCount() - 1);
      until(() -> !ShadowLog.getLogsForTag("测试数据获取失败").isEmpty());
    } finally {
      StubServer.data.add("products", products);
    }
    int count = list.getCount();
    until(() -> {
      list.setSelection(count - 1); // scrolled to the end until the next page shows
      return list.getCount() > count;
    });
    if (!StubServer.requests.get(StubServer.requests.size() - 1).contains("\"pageIndex\":2")) {
      throw new AssertionError("a page was skipped");
    }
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
