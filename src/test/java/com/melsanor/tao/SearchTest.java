/*
 * Covers SearchPreActivity and SearchActivity against the stub server. The search page saves the
 * server's eight hot words in HotWordStore and shows them; its twelve-tile category grid starts
 * SearchActivity with the tile's keyword; and its word box switches the submit label between "搜索"
 * and "取消" depending on whether the text is blank. The results page splits the keyword on spaces,
 * shows nothing when nothing matches, asks again for a failed next page, sends no request for
 * blank input, and searches once per Enter press even though both key down and key up are sent.
 */
package com.melsanor.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.melsanor.tao.activitys.NewWebActivity;
import com.melsanor.tao.activitys.SearchActivity;
import com.melsanor.tao.activitys.SearchPreActivity;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.util.HotWordStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubserver.StubServer;

/** Jobs 6 and 7: the search page and the search results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
  @Before
  public void server() {
    Support.startServer();
  }

  private static void pressEnter(EditText input) {
    // Both halves of a key press are sent, so the tests can check that only one of them starts a
    // search.
    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
  }

  private static String keyWord(Activity from) {
    // Takes the next started intent, so a later call in the same test sees only intents started
    // after this one.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
    return intent.getStringExtra("keyWord");
  }

  @Test
  public void searchPageKeepsTheServersHotWordsAndOpensSearchForATile() throws Exception {
    SearchPreActivity page = Robolectric.buildActivity(SearchPreActivity.class).setup().get();
    GridView hot = page.findViewById(R.id.gv_hot_word);
    Support.until(() -> hot.getCount() == 8);
    // The store must hold the server's words, in the server's order.
    assertEquals(StubServer.data.get("hotWords").getAsJsonArray().get(0).getAsString(),
        HotWordStore.getInstance().getHotWords().get(0));
    assertEquals(8, HotWordStore.getInstance().getHotWords().size());
    GridView sort = page.findViewById(R.id.gv_sort);
    assertEquals(12, sort.getCount());
    // The category tile at position 2 carries "男装".
    sort.performItemClick(null, 2, 2);
    assertEquals("男装", keyWord(page));
    assertTrue(page.isFinishing());
  }

  @Test
  public void wordBoxCancelsWhenBlankAndEnterSearchesOncePerPress() {
    SearchPreActivity page = Robolectric.buildActivity(SearchPreActivity.class).setup().get();
    TextView submit = page.findViewById(R.id.tv_submit);
    EditText input = page.findViewById(R.id.et_word);
    input.setText("卫衣");
    assertEquals("搜索", submit.getText().toString());
    pressEnter(input);
    assertEquals("卫衣", keyWord(page));
    // The first intent has already been taken, so a null here shows the Enter key up did not
    // search a second time.
    assertNull(shadowOf(page).getNextStartedActivity());
    // Text made only of spaces counts as blank: the label turns to "取消", and clicking it finishes
    // the page.
    input.setText("  ");
    assertEquals("取消", submit.getText().toString());
    submit.performClick();
    assertTrue(page.isFinishing());
  }

  private static SearchActivity results(String keyWord) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
        .putExtra("keyWord", keyWord);
    return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
  }

  @Test
  public void resultsForWordsSplitOnSpacesOpenProducts() throws Exception {
    // Two words separated by two spaces; the titles on the first page must contain both words, so
    // both were searched.
    SearchActivity results = results("卫衣  坚果");
    GridView grid = results.findViewById(R.id.gv_main);
    Support.until(() -> grid.getCount() > 0);
    String titles = "";
    for (int i = 0; i < grid.getCount(); i++) {
      titles += ((ProductMainListMode) grid.getItemAtPosition(i)).getTitle();
    }
    assertTrue(titles.contains("卫衣") && titles.contains("坚果"));
    grid.performItemClick(null, 0, 0);
    Intent page = shadowOf(results).getNextStartedActivity();
    assertEquals(NewWebActivity.class.getName(), page.getComponent().getClassName());
  }

  @Test
  public void noHitsShowNothingAndAFailedPageIsAskedForAgain() throws Exception {
    SearchActivity results = results("无此商品");
    GridView grid = results.findViewById(R.id.gv_main);
    // Exactly one success log entry means the no-hit reply has arrived, so the empty-grid check
    // below does not race the request.
    Support.until(() -> ShadowLog.getLogsForTag("测试数据获取成功").size() == 1);
    assertEquals(0, grid.getCount());
    EditText input = results.findViewById(R.id.et_word);
    input.setText("今日优选");
    // A new word typed in the results page's own box and sent with its search button reloads the
    // grid with twelve items.
    results.findViewById(R.id.tv_search).performClick();
    Support.until(() -> grid.getCount() == 12);
    Support.loadMoreAfterAFailure(grid);
  }

  @Test
  public void blankInputSendsNothingAndEnterSearchesOncePerPress() throws Exception {
    SearchActivity results = results("卫衣");
    GridView grid = results.findViewById(R.id.gv_main);
    EditText input = results.findViewById(R.id.et_word);
    Support.until(() -> grid.getCount() > 0);
    // Clearing the recorded requests leaves only the blank click and the Enter press to be counted
    // below.
    StubServer.requests.clear();
    input.setText(" ");
    results.findViewById(R.id.tv_search).performClick();
    // Blank input empties the grid straight away.
    assertEquals(0, grid.getCount());
    input.setText("口红");
    pressEnter(input);
    Support.until(() -> grid.getCount() > 0);
    assertEquals(1, StubServer.requests.size()); // neither the blank input nor Enter's key up
    // The request body sends keyWords as a JSON array holding the single word.
    assertTrue(StubServer.requests.get(0).contains("\"keyWords\":[\"口红\"]"));
  }
}
