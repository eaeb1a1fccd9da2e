/*
 * Opens NewWebActivity and the older WebActivity against the stub server and checks what each
 * WebView loads: the coupon or detail URL of a product passed in, or of one fetched first by item
 * ID. It covers the recommended grid, the share chooser's text, how shouldOverrideUrlLoading
 * handles cart, login and click-redirect links, the older page's coupon bar and how it is hidden,
 * and Back stepping through WebView history before finishing. The navigate helper builds a
 * two-entry history so a Back has somewhere to go, and started and shared consume the intents the
 * pages start.
 */
package com.melsanor.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.melsanor.tao.activitys.NewWebActivity;
import com.melsanor.tao.activitys.WebActivity;
import com.melsanor.tao.main.MyApplication;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.util.EventTracker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Jobs 8 and 9: the product page and the older one, with the trade SDK's pages. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void server() {
    // Every test needs the server, because product lookups and recommendations go over the
    // network.
    Support.startServer();
  }

  private static <T extends Activity> T open(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static Intent started(Activity activity) throws InterruptedException {
    // Waits instead of reading at once, because some starts follow a network reply; peek leaves
    // the intent in place for getNextStartedActivity to take.
    Support.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
    return shadowOf(activity).getNextStartedActivity();
  }

  /** A link followed inside the trade pages, as the WebView would report it. */
  private static boolean navigate(WebView web, WebViewClient client, String url) {
    // Pushing the page loaded so far and then the new URL gives the shadow WebView two history
    // entries, so the next Back goes back inside the WebView instead of finishing.
    shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
    shadowOf(web).pushEntryToHistory(url);
    // Returns the client's own answer; false means the WebView loads the URL itself.
    return client.shouldOverrideUrlLoading(web, url);
  }

  /** The share sheet's text, checking its title. */
  private static String shared(Activity activity) throws InterruptedException {
    // The share button starts a chooser, and its EXTRA_INTENT holds the actual send intent.
    Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(StubServer.data.get("shareTitle").getAsString(), share.getStringExtra(Intent.EXTRA_SUBJECT));
    return share.getStringExtra(Intent.EXTRA_TEXT);
  }

  @Test
  public void productPageOpensTheCouponShowsRecommendationsSharesAndStepsBack() throws Exception {
    ProductMainListMode product = Support.product("1001");
    NewWebActivity page = open(NewWebActivity.class, new Intent(app, NewWebActivity.class).putExtra("mode", product));
    WebView web = page.findViewById(R.id.web);
    // When a product is passed in, the page loads that product's coupon URL first.
    assertEquals(product.getCouponUrl(), shadowOf(web).getLastLoadedUrl());
    // MyApplication.initSucceeded must be true once a product page has opened.
    assertTrue(MyApplication.initSucceeded);
    GridView recommended = page.findViewById(R.id.headerGridView);
    Support.until(() -> recommended.getCount() == 12); // the rest of its category

    page.findViewById(R.id.iv_share).performClick();
    // The text starts with the coupon value wrapped as 【立减…元】 followed by the title; if
    // getPriceQuan returned 5, the text would begin "【立减5元】" and then the title.
    assertTrue(shared(page).startsWith("【立减" + product.getPriceQuan() + "元】" + product.getTitle()));

    WebViewClient client = shadowOf(web).getWebViewClient();
    assertFalse(navigate(web, client, "https://h5.m.taobao.com/cart/")); // the WebView loads it
    // The first Back goes back once inside the WebView, as the single goBack call shows, and keeps
    // the page open.
    page.onBackPressed();
    assertEquals(1, shadowOf(web).getGoBackInvocations());
    assertFalse(page.isFinishing());
    // With no history left to step back through, the second Back finishes the page.
    page.onBackPressed();
    assertTrue(page.isFinishing());
  }

  @Test
  public void productPageByItemIdFetchesTheProductAndALoginLinkSignsIn() throws Exception {
    // startByItemId only starts an intent on the application; the test takes that intent and
    // builds the activity from it.
    NewWebActivity.startByItemId(app, "1002");
    NewWebActivity page = open(NewWebActivity.class, shadowOf(app).getNextStartedActivity());
    WebView web = page.findViewById(R.id.web);
    // For an item ID, the coupon address is the app's server_url setting followed by "coupon/" and
    // the ID.
    String coupon = app.getString(R.string.server_url) + "coupon/1002";
    // Waits because the product has to be fetched before its coupon URL can be loaded.
    Support.until(() -> coupon.equals(shadowOf(web).getLastLoadedUrl()));
    // Handing the client a login URL must sign in through the trade SDK, which EventTracker then
    // reports.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://login.m.taobao.com/login.htm");
    assertTrue(EventTracker.isLoggedIn());
    // Signs out so the SDK's shared session does not carry into other tests.
    AlibcLogin.getInstance().logout(page, null);
  }

  @Test
  public void couponValuesUnderFiveCharactersAreIgnoredAndItemIdsOpenNatively() throws Exception {
    ProductMainListMode product = Support.product("1001");
    NewWebActivity page = open(NewWebActivity.class, new Intent(app, NewWebActivity.class).putExtra("mode", product));
    WebView web = page.findViewById(R.id.web);
    // "1234" has only four characters, so it is ignored and the last loaded URL is still the
    // product's coupon.
    page.openCouponUrl("1234");
    assertEquals(product.getCouponUrl(), shadowOf(web).getLastLoadedUrl());
    // No activity is started for the ignored value either.
    assertNull(shadowOf(page).getNextStartedActivity());
    // A click-redirect link opens the product's own item natively.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://s.click.taobao.com/t?e=1");
    Intent view = started(page);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    // The data ends with "=" and the product ID, so for item 1001 the URL ends in "=1001".
    assertTrue(view.getDataString().endsWith("=" + product.getProductId()));
  }

  @Test
  public void olderProductPageShowsTheDetailWithACouponBarHiddenOnShopPages() throws Exception {
    ProductMainListMode product = Support.product("1001");
    WebActivity page = open(WebActivity.class, new Intent(app, WebActivity.class).putExtra("mode", product));
    WebView web = page.findViewById(R.id.web);
    View bar = page.findViewById(R.id.layout_get_ticket);
    // The older page loads an item URL ending in "=" and the product ID, not the coupon URL.
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("=" + product.getProductId()));
    assertEquals("￥" + product.getPriceQuan(), ((TextView) page.findViewById(R.id.tv_price_ticket)).getText().toString());
    assertEquals(View.VISIBLE, bar.getVisibility());
    bar.performClick();
    // Tapping the bar starts an intent whose data is the product's coupon URL.
    assertEquals(product.getCouponUrl(), started(page).getDataString());

    WebViewClient client = shadowOf(web).getWebViewClient();
    // The fake history gives the first Back below a step to go back to.
    navigate(web, client, "https://h5.m.taobao.com/shop/?id=1");
    // Reporting a shop page as finished must hide the coupon bar.
    client.onPageFinished(web, "https://h5.m.taobao.com/shop/?id=1");
    assertEquals(View.GONE, bar.getVisibility());
    page.onBackPressed();
    assertEquals(1, shadowOf(web).getGoBackInvocations());
    page.onBackPressed();
    assertTrue(page.isFinishing());
  }

  @Test
  public void olderProductPageByItemIdHidesTheBarForAZeroCouponAndShares() throws Exception {
    WebActivity.startWithItemId(app, "1029");
    WebActivity page = open(WebActivity.class, shadowOf(app).getNextStartedActivity());
    TextView price = page.findViewById(R.id.tv_price_ticket);
    // Item 1029 arrives from the server after the page opens; its coupon value of 0 shows as "￥0",
    // and the bar must then be gone.
    Support.until(() -> price.getText().toString().equals("￥0"));
    assertEquals(View.GONE, page.findViewById(R.id.layout_get_ticket).getVisibility());
    page.findViewById(R.id.iv_share).performClick();
    // The shared text ends with a share link for the item ID, a newline, and the product's main
    // picture.
    assertTrue(shared(page).endsWith("share?id=1029\n" + Support.product("1029").getMainPic()));
  }
}
