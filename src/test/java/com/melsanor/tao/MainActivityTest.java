/*
 * Drives the older MainActivity against the stub server. In the first test the first page fills
 * the grid, choosing a condition chip reloads it, and the item, left and right controls each start
 * their screen. The second test checks that a failed next-page load is asked for again as page 2,
 * and that pulling to refresh while the server holds no products empties the grid and still allows
 * a further refresh. Support.until pumps the looper while replies arrive from other threads.
 */
package com.melsanor.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import com.melsanor.tao.activitys.LeftActivity;
import com.melsanor.tao.activitys.NewWebActivity;
import com.melsanor.tao.activitys.SearchPreActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** Job 12: the older main page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Takes the next started intent, so each call sees the one started by the click just before it;
   * if nothing was started it fails with a NullPointerException.
   */
  private String started(MainActivity activity) {
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void olderMainPageListsProductsByConditionAndOpensTradePages() throws Exception {
    Support.startServer();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    GridView grid = activity.findViewById(R.id.gv_main);
    RecyclerView bar = activity.findViewById(R.id.recycler_condition);
    // Twelve items make the first page of the stub data; the bar needs at least three children so
    // that index 2 exists.
    Support.until(() -> grid.getCount() == 12 && bar.getChildCount() > 2);
    bar.getChildAt(2).performClick();
    // The condition at index 2 narrows the stub's products to four.
    Support.until(() -> grid.getCount() == 4); // 男装
    grid.performItemClick(null, 0, 0);
    assertEquals(NewWebActivity.class.getName(), started(activity));
    activity.findViewById(R.id.iv_left).performClick();
    assertEquals(LeftActivity.class.getName(), started(activity));
    // The v_black overlay must be visible once the left menu has been opened.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.v_black).getVisibility());
    activity.findViewById(R.id.iv_right).performClick();
    assertEquals(SearchPreActivity.class.getName(), started(activity));

    // showCouponTrade is called directly, and it must start a VIEW intent for a taoquan coupon
    // URL.
    activity.showCouponTrade();
    Intent coupon = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, coupon.getAction());
    assertTrue(coupon.getDataString().startsWith("https://taoquan.taobao.com/coupon/"));
    // These two calls are only required not to throw.
    activity.getCoupon();
    activity.queryCoupon();
  }

  @Test
  public void olderMainPageAsksAgainForAFailedPageAndEmptiesOnAnEmptyRefresh() throws Exception {
    Support.startServer();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    GridView grid = activity.findViewById(R.id.gv_main);
    Support.until(() -> grid.getCount() == 12);
    Support.loadMoreAfterAFailure(grid);
    // Scrolls back to the first row so the pull starts with the list at its top, which
    // Support.pull needs in order to refresh.
    grid.setSelection(0);
    Support.withNoProducts(() -> {
      Support.pull(activity.findViewById(R.id.refreshView));
      Support.until(() -> grid.getCount() == 0);
      // Clearing the recorded requests means the wait below passes only if the second pull sends a
      // new request, so the empty refresh must have ended.
      StubServer.requests.clear();
      Support.pull(activity.findViewById(R.id.refreshView)); // the refresh has ended
      Support.until(() -> StubServer.requests.size() > 0);
    });
  }
}
