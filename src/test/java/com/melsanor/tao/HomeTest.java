/*
 * Drives MainActivity2 against the stub server and checks its visible behavior end to end. This
 * covers the category bar switching between the home fragment and one reused list fragment, the
 * side-menu and search entries, and the back-press exit window. It also covers the home page's hot
 * row, paged list and banners, and each category grid's paging and return-to-top button. Setup
 * waits until the first requests have filled the screen. Each test then acts on a view, advances
 * the main looper, and reads views, fragments or the next started activity.
 */
package com.melsanor.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.melsanor.tao.activitys.LeftActivity;
import com.melsanor.tao.activitys.MainActivity2;
import com.melsanor.tao.activitys.NewWebActivity;
import com.melsanor.tao.activitys.SearchActivity;
import com.melsanor.tao.activitys.SearchPreActivity;
import com.melsanor.tao.mode.ProductMainListMode;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Jobs 2 to 4: the home screen, its home page and its category lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
  /**
   * Kept so that a test can recreate the activity through the same lifecycle.
   */
  private ActivityController<MainActivity2> controller;
  private MainActivity2 activity;
  /**
   * The category bar, where child 0 is the home page and the rest are categories.
   */
  private RecyclerView bar;

  @Before
  public void start() throws Exception {
    // The stub must be up before setup, since the activity requests data as it starts.
    Support.startServer();
    controller = Robolectric.buildActivity(MainActivity2.class).setup();
    activity = controller.get();
    bar = activity.findViewById(R.id.recycler_condition);
    // Waits for the bar, the hot row and more than the list header, so each test starts from a
    // loaded home page.
    Support.until(() -> bar.getChildCount() > 2 && activity.findViewById(R.id.rv_home) != null
        && ((ListView) activity.findViewById(R.id.lv_home)).getCount() > 1);
  }

  /**
   * Fragments are found by the tags the activity gives them: tag_home for the home page and
   * tag_list for the category list.
   */
  private Fragment fragment(String tag) {
    return activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  private static void frames() {
    // 50 ms of simulated time runs posted work and short transitions such as a fragment switch.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
  }

  private Intent started(Class<? extends Activity> type) {
    // Pops the next started activity, so a second call sees a later start, or null.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test
  public void homeSwitchesCategoriesOpensMenuAndSearch() throws Exception {
    // The push alias is set during start-up.
    assertEquals("xiao_hong_bao", JPushInterface.getAlias());
    assertEquals(7, bar.getAdapter().getItemCount());
    // The stub offers a newer version, so the upgrade dialog opens at start with that version in
    // its title.
    TextView upgradeTitle = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_upgrade);
    assertEquals("发现新版本 1.3", upgradeTitle.getText().toString());

    bar.getChildAt(2).performClick();
    frames();
    assertTrue(bar.getChildAt(2).isSelected());
    assertFalse(bar.getChildAt(0).isSelected());
    // A category hides the home fragment and shows the list fragment rather than replacing either.
    assertTrue(fragment("tag_home").isHidden());
    GridView grid = fragment("tag_list").getView().findViewById(R.id.gv_main);
    Support.until(() -> grid.getCount() == 4); // 男装
    bar.getChildAt(1).performClick();
    // The grid is the one found above, so switching categories reloads the existing list fragment
    // instead of making a new one.
    Support.until(() -> grid.getCount() == 12); // the same list, now 女装
    bar.getChildAt(0).performClick();
    frames();
    assertTrue(fragment("tag_list").isHidden());
    assertFalse(fragment("tag_home").isHidden());

    activity.findViewById(R.id.iv_left).performClick();
    Intent left = started(LeftActivity.class);
    // The dim overlay stays up while the side menu is open and goes away once its result, here a
    // cancel, comes back.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.v_black).getVisibility());
    shadowOf(activity).receiveResult(left, Activity.RESULT_CANCELED, null);
    assertEquals(View.GONE, activity.findViewById(R.id.v_black).getVisibility());
    activity.findViewById(R.id.iv_right).performClick();
    started(SearchPreActivity.class);
  }

  @Test
  public void aRecreatedHomeLoadsTheCategoryTapped() throws Exception {
    bar.getChildAt(2).performClick();
    frames();
    // Recreation runs a full destroy and create, so this checks that the chosen category survives
    // through saved state.
    activity = controller.recreate().get();
    RecyclerView restored = activity.findViewById(R.id.recycler_condition);
    Support.until(() -> restored.getChildCount() > 2);
    GridView grid = fragment("tag_list").getView().findViewById(R.id.gv_main);
    Support.until(() -> grid.getCount() == 4); // 男装
    restored.getChildAt(1).performClick();
    Support.until(() -> grid.getCount() == 12); // 女装
  }

  @Test
  public void backExitsOnlyOnASecondPressBetween200And700ms() throws Exception {
    activity.onBackPressed(); // the first toast is slow to make
    assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
    // Real time passes here, not looper time.
    Thread.sleep(800);
    activity.onBackPressed(); // over 700 ms
    activity.onBackPressed(); // under 200 ms
    assertFalse(activity.isFinishing());
    // 450 ms after the previous presses lies inside the 200 to 700 ms window, so this press
    // finishes the activity.
    Thread.sleep(450);
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void homePageShowsHotRowAndTodaysPicksThatOpenProducts() throws Exception {
    RecyclerView hot = activity.findViewById(R.id.rv_home);
    ListView list = activity.findViewById(R.id.lv_home);
    Support.until(() -> hot.getChildCount() > 0);
    // The hot row holds ten products.
    assertEquals(10, hot.getAdapter().getItemCount());
    assertEquals(13, list.getCount()); // the header and 12 products
    String hotTitle = ((TextView) hot.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
    hot.getChildAt(0).performClick();
    ProductMainListMode product =
        (ProductMainListMode) started(NewWebActivity.class).getSerializableExtra("mode");
    assertEquals(hotTitle, product.getTitle());
    list.performItemClick(list.getChildAt(0), 0, 0); // the header
    // The header starts nothing; product rows begin at position 1.
    assertNull(shadowOf(activity).getNextStartedActivity());
    list.performItemClick(list.getChildAt(1), 1, 1);
    product = (ProductMainListMode) started(NewWebActivity.class).getSerializableExtra("mode");
    assertEquals(((ProductMainListMode) list.getItemAtPosition(1)).getTitle(), product.getTitle());
  }

  @Test
  public void homeListLoadsMoreUntilTheLastPageAndRefreshStartsAgainAtPageOne() throws Exception {
    ListView list = activity.findViewById(R.id.lv_home);
    // Selecting the last row triggers load-more for page 2.
    list.setSelection(12);
    Support.until(() -> list.getCount() == 19); // page 2 holds the last 6
    // Clearing the log isolates the requests made by the next scroll.
    StubServer.requests.clear();
    list.setSelection(18);
    frames();
    // After the short last page, the list stops asking for more.
    assertFalse(StubServer.requests.toString().contains("\"pageIndex\":3"));
    list.setSelection(0);
    frames();
    Support.pull(activity.findViewById(R.id.refreshView));
    // The pull replaces all 19 rows with page 1's 13.
    Support.until(() -> list.getCount() == 13);
    assertTrue(StubServer.requests.toString().contains("\"pageIndex\":1"));
  }

  @Test
  public void anEmptyAnswerEmptiesTheHomeListAndACategory() throws Exception {
    ListView list = activity.findViewById(R.id.lv_home);
    // Inside this block the product lists come back empty, as the checks show.
    Support.withNoProducts(() -> {
      Support.pull(activity.findViewById(R.id.refreshView));
      Support.until(() -> list.getCount() == 1); // the header
      bar.getChildAt(2).performClick();
      frames();
      GridView grid = fragment("tag_list").getView().findViewById(R.id.gv_main);
      // The loading dialog closing marks the category request as finished, so the empty grid is
      // final rather than not yet filled.
      Support.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
      assertEquals(0, grid.getCount());
    });
  }

  @Test
  public void bannersLoopOverThreeDotsAndOpenSearchOrProductByType() throws Exception {
    ViewPager pager = activity.findViewById(R.id.vp_home);
    Support.until(() -> pager.getAdapter().getCount() > 0);
    // Position 4 lies past the three banners, which shows that positions wrap by modulo.
    pager.setCurrentItem(4, false);
    frames();
    assertEquals(3, pager.getChildCount()); // pages 3 to 5; the others are removed
    LinearLayout dots = activity.findViewById(R.id.layout_dots);
    // Dot 1 follows from position 4 % 3 = 1.
    assertTrue(((CheckBox) dots.getChildAt(1)).isChecked());
    assertFalse(((CheckBox) dots.getChildAt(0)).isChecked());
    pager.findViewWithTag(4).performClick(); // banner 4 % 3 = 1, an item
    // Type 2 banners pass their item id as itemID.
    assertEquals("1019", started(NewWebActivity.class).getStringExtra("itemID"));
    // Animated this time, so frames lets the page settle before the tap.
    pager.setCurrentItem(3);
    frames();
    pager.findViewWithTag(3).performClick(); // banner 0, a search
    // Type 1 banners pass their keyword as keyWord.
    assertEquals("连衣裙", started(SearchActivity.class).getStringExtra("keyWord"));
  }

  @Test
  public void bannerAdvancesOnItsOwnButNotWhileTouched() throws Exception {
    ViewPager pager = activity.findViewById(R.id.vp_home);
    long t = SystemClock.uptimeMillis();
    // A down then two moves start a drag, which holds back the automatic advance.
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 10, 0));
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 10, 0));
    frames();
    int page = pager.getCurrentItem();
    // 4.5 s of real time with the finger down must not turn the page.
    Thread.sleep(4500);
    frames();
    assertEquals(page, pager.getCurrentItem());
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 10, 0));
    // Releasing the finger resumes the advance to the next position.
    Support.until(() -> pager.getCurrentItem() == page + 1);
  }

  @Test
  public void categoryListLoadsMoreReturnsToTopAndOpensProducts() throws Exception {
    bar.getChildAt(3).performClick();
    frames();
    GridView grid = fragment("tag_list").getView().findViewById(R.id.gv_main);
    Button top = fragment("tag_list").getView().findViewById(R.id.btn_return_top);
    Support.until(() -> grid.getCount() == 4); // 美妆, one page: load-more ends
    // Switching back to a twelve-item category must turn load-more on again after 美妆 ended it.
    bar.getChildAt(1).performClick(); // 女装 loads more again
    Support.until(() -> grid.getCount() == 12);
    // Reaching the last cell loads one more product, taking the count from 12 to 13, and shows the
    // return-to-top button.
    grid.setSelection(11);
    Support.until(() -> grid.getCount() == 13);
    frames();
    assertEquals(View.VISIBLE, top.getVisibility());
    // Back at the top, the button hides again.
    top.performClick();
    frames();
    assertEquals(0, grid.getFirstVisiblePosition());
    assertEquals(View.GONE, top.getVisibility());
    // The grid has no header, so position 0 is the first product.
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    ProductMainListMode product =
        (ProductMainListMode) started(NewWebActivity.class).getSerializableExtra("mode");
    assertEquals(((ProductMainListMode) grid.getItemAtPosition(0)).getTitle(), product.getTitle());
  }
}
