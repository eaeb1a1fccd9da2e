/*
 * Tests LeftActivity and AccountActivity. The menu's tile grid has fifteen entries; tile 3 opens
 * SearchActivity with its keyword and closes the menu, and a touch on the close view or Back also
 * finishes it. The account test signs in through the trade SDK by tapping the name, then expects
 * both AccountActivity and a new menu to show the session's nick. The @After logout resets the
 * shared AlibcLogin singleton so a sign-in does not carry into later tests.
 */
package com.melsanor.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.melsanor.tao.activitys.AccountActivity;
import com.melsanor.tao.activitys.LeftActivity;
import com.melsanor.tao.activitys.SearchActivity;
import com.melsanor.tao.activitys.SettingsActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 13: the left menu and the account screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
  @After
  public void signOut() {
    AlibcLogin.getInstance().logout(null, null);
  }

  private static String started(Activity activity) {
    // Takes the next started intent; if no activity was started it fails with a
    // NullPointerException.
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void menuTileOpensSearchAndTouchOutsideOrBackCloses() throws Exception {
    LeftActivity menu = Robolectric.buildActivity(LeftActivity.class).setup().get();
    GridView tiles = menu.findViewById(R.id.gv_left);
    // Waits for layout to create at least four tile views so getChildAt(3) is not null.
    Support.until(() -> tiles.getChildCount() > 3);
    assertEquals(15, tiles.getCount());
    // Position and id are both 3; this tile carries the keyword "男装".
    tiles.performItemClick(tiles.getChildAt(3), 3, 3);
    Intent search = shadowOf(menu).getNextStartedActivity();
    assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    assertEquals("男装", search.getStringExtra("keyWord"));
    assertTrue(menu.isFinishing());

    menu = Robolectric.buildActivity(LeftActivity.class).setup().get();
    long t = SystemClock.uptimeMillis();
    // Only an ACTION_UP at (1, 1) is sent, with no down before it, and that alone must finish the
    // menu.
    menu.findViewById(R.id.v_close).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    assertTrue(menu.isFinishing());
    menu = Robolectric.buildActivity(LeftActivity.class).setup().get();
    menu.onBackPressed();
    assertTrue(menu.isFinishing());
  }

  @Test
  public void accountSignsInAndBothScreensShowTheUser() throws Exception {
    AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
    TextView name = account.findViewById(R.id.tv_name);
    assertEquals("点击登录", name.getText().toString());
    // The session is read straight after the click, so sign-in must have set it synchronously; the
    // label is only updated later, hence the wait.
    name.performClick();
    String nick = AlibcLogin.getInstance().getSession().nick;
    Support.until(() -> name.getText().toString().equals(nick));
    account.findViewById(R.id.tv_settings).performClick();
    assertEquals(SettingsActivity.class.getName(), started(account));

    LeftActivity menu = Robolectric.buildActivity(LeftActivity.class).setup().get();
    // A newly created menu must show the signed-in nick at once, with no waiting.
    assertEquals(nick, ((TextView) menu.findViewById(R.id.tv_name)).getText().toString());
    menu.findViewById(R.id.iv_head).performClick();
    assertEquals(AccountActivity.class.getName(), started(menu));
    assertTrue(menu.isFinishing());
  }
}
