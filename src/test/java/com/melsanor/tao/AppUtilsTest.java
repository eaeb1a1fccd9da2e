/*
 * Pins AppUtils behavior by example under Robolectric, with one test per group of helpers: number
 * parsing and rounding, time and date text, text checks, spans and toasts, density units, package
 * info, bitmaps and device state. Tests that depend on global settings set them explicitly. The
 * time zone is forced to UTC and then restored, screen density comes from a qualifier, and bitmap
 * tests use native graphics.
 */
package com.melsanor.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.widget.Toast;
import com.melsanor.tao.util.AppUtils;
import java.io.File;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job 14: AppUtils' public helpers, a test for each purpose. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void numbersRoundHalfUpAndBadInputGivesZeroOrEmpty() {
    // Given as text, 2.675 is exact, so half-up rounding to two places gives 2.68; unparseable
    // text gives 0.
    assertEquals(2.68, AppUtils.roundDouble("2.675", 2), 0);
    assertEquals(0, AppUtils.roundDouble("abc", 1), 0);
    assertEquals("2.35", AppUtils.formatDecimal("2.345", 2));
    assertEquals("", AppUtils.formatDecimal(" ", 2));
    // One decimal place by default: 2.25 rounds half up to 2.3.
    assertEquals("2.3", AppUtils.formatDouble(2.25));
    // The double nearest 1.005 lies just below it, yet the expected text is 1.01.
    assertEquals("1.01", AppUtils.formatDoubleScale(1.005, 2));
    // -2.5 going to -3.0 shows halves round away from zero, unlike Math.round, which gives -2.
    assertEquals(-3.0, AppUtils.parseDoubleOrZero("-2.5"), 0);
    assertEquals(0, AppUtils.parseDoubleOrZero(null), 0);
    // A comma is not a decimal point here, so "1,5" is unparseable and yields 0.
    assertEquals(0, AppUtils.parseDoubleSafe("1,5"), 0);
    // "3.9" becomes 3 by dropping the fraction, while trailing letters, as in "12a", give 0.
    assertEquals(3, AppUtils.parseIntSafe("3.9"));
    assertEquals(12, AppUtils.parseIntSafe("12"));
    assertEquals(0, AppUtils.parseIntSafe("12a"));
    // The character codes are joined as text, 65 then 66, not added, which would give 131.
    assertEquals(6566, AppUtils.asciiSum("AB"));
    try {
      // Five letters join to 6566676869, which is past Integer.MAX_VALUE 2147483647, so parsing
      // throws.
      AppUtils.asciiSum("ABCDE");
      throw new AssertionError("past the int range");
    } catch (NumberFormatException expected) {
    }
  }

  @Test
  public void durationsAndDatesFormatAndParse() {
    TimeZone zone = TimeZone.getDefault();
    // Timestamps format in the default zone, so fixing it to UTC keeps the expected texts stable;
    // the finally block restores it for other tests.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    try {
      assertEquals("00:00", AppUtils.formatDuration(0));
      // 125 s is 2 min 5 s. Hours appear only from 3600 s on, as 3725 s = 1 h 2 min 5 s shows.
      assertEquals("02:05", AppUtils.formatDuration(125));
      assertEquals("01:02:05", AppUtils.formatDuration(3725));
      assertEquals("10:00:00", AppUtils.formatDuration(36000));
      assertEquals("2023-11-14 22:13:20", AppUtils.formatTimestampDateTime("1700000000000"));
      assertEquals("", AppUtils.formatTimestampDateTime("1700000000")); // seconds are refused
      assertEquals("2023.11.14", AppUtils.formatTimestampDate("1700000000000"));
      // These parse Date.toString-style text carrying the zone name CST.
      assertEquals("2023-11-14 22:13:20", AppUtils.formatCstToDateTime("Tue Nov 14 22:13:20 CST 2023"));
      assertEquals("11-14 22:13:20", AppUtils.formatCstToMonthDay("Tue Nov 14 22:13:20 CST 2023"));
      assertEquals("2023-11-14", AppUtils.formatCstToDate("Tue Nov 14 22:13:20 CST 2023"));
      assertEquals("", AppUtils.formatCstToDateTime("2023-11-14"));
      // Text already in dotted form passes through unchanged; unparseable text gives an empty
      // string.
      assertEquals("2023.11.14", AppUtils.formatCstToDotDate("2023.11.14"));
      assertEquals("", AppUtils.formatCstToDotDate("yesterday"));
      assertEquals("2023-11-14", AppUtils.formatDateTimeToDate("2023-11-14 22:13:20"));
      assertEquals("2023-11-15 22:13:20", AppUtils.getNextDayDateTime("2023-11-14 22:13:20"));
      assertEquals("", AppUtils.getNextDayDateTime("soon"));
      // Adds 120000 ms to the parsed instant, which matches the millisecond timestamp above
      // because the zone is UTC; bad text gives 0.
      assertEquals(1700000000000L + 120000, AppUtils.addTwoMinutes("2023-11-14 22:13:20"));
      assertEquals(0, AppUtils.addTwoMinutes("soon"));
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void textChecksForNicknamesEmojiLettersAndDigits() {
    assertTrue(AppUtils.isValidNickname("张三_li"));
    assertFalse(AppUtils.isValidNickname("一二三四五六七八九")); // 9 characters, not all letters
    assertTrue(AppUtils.isValidNickname("abcdefghijklmnopqrstuvwx")); // 24 letters
    assertFalse(AppUtils.isValidNickname("abcdefghijklmnopqrstuvwxy"));
    assertTrue(AppUtils.isValidNickname("li lei")); // a space counts as a letter
    assertFalse(AppUtils.isValidNickname("lilei1"));
    // A surrogate-pair emoji and a single-char symbol both count, while plain Chinese text does
    // not.
    assertTrue(AppUtils.containsEmoji("好\ud83d\ude00"));
    assertTrue(AppUtils.containsEmoji("\u2600"));
    assertFalse(AppUtils.containsEmoji("好的"));
    assertTrue(AppUtils.isAlphabetic("Abc"));
    assertFalse(AppUtils.isLettersOnly("Ab1"));
    assertTrue(AppUtils.isDigits("007"));
    assertFalse(AppUtils.isDigits(""));
    // The extension matches regardless of case but must follow a dot.
    assertTrue(AppUtils.endsWithExtension("a.PNG", "png"));
    assertFalse(AppUtils.endsWithExtension("apng", "png"));
    assertEquals("file:///sdcard/a.png", AppUtils.toFileUrl("/sdcard/a.png"));
    // Keeps the enclosing class names joined by $ and removes only the package, where
    // Class.getSimpleName would give just Inner.
    assertEquals("AppUtilsTest$Outer$Inner", AppUtils.getSimpleClassName(Outer.Inner.class));
  }

  /**
   * Nested two levels deep so that the $-joined name above is exercised.
   */
  static class Outer {
    static class Inner {}
  }

  @Test
  public void strikethroughCoversTheTextAndToastsShareOneToast() {
    SpannableString price = AppUtils.strikethroughText("￥10");
    StrikethroughSpan[] spans = price.getSpans(0, price.length(), StrikethroughSpan.class);
    assertEquals(1, spans.length);
    assertEquals(4, price.getSpanEnd(spans[0]));
    // null gives empty span text instead of throwing.
    assertEquals(0, AppUtils.strikethroughText(null).length());
    AppUtils.showToast("一");
    Toast first = ShadowToast.getLatestToast();
    AppUtils.showToast("二");
    // The second call reuses the same Toast object and only changes its text.
    assertSame(first, ShadowToast.getLatestToast());
    assertEquals("二", ShadowToast.getTextOfLatestToast());
  }

  /**
   * hdpi means density 1.5. 11 dp is 16.5 px, rounded to 17, and 100 px is 66.7 dp, rounded to 67.
   * The float dpToPx result 15.5 is 10 × 1.5 plus 0.5.
   */
  @Test
  @Config(qualifiers = "hdpi")
  public void unitsConvertByTheScreenDensity() {
    assertEquals(17, AppUtils.dpToPxInt(app, 11));
    assertEquals(67, AppUtils.pxToDpInt(app, 100));
    assertEquals(15.5f, AppUtils.dpToPx(app, 10), 0);
    assertEquals(100 / 1.5f, AppUtils.pxToDp(app, 100), 0.001);
  }

  @Test
  public void versionAndInstallIntentComeFromThePackage() {
    // Both values are read from the package the test runs as.
    assertEquals(3, AppUtils.getVersionCode(app));
    assertEquals("1.2", AppUtils.getVersionName(app));
    Intent install = AppUtils.buildInstallApkIntent(new File("/data/a.apk"));
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals("file:///data/a.apk", install.getDataString());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void bitmapsScaleByWidthAndSaveAsPng() {
    Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    // A height of 0 lets the height follow the aspect ratio: 400 × 300 scaled to width 200 gives
    // 150.
    Bitmap scaled = AppUtils.scaleBitmap(bitmap, 200, 0);
    assertEquals(200, scaled.getWidth());
    assertEquals(150, scaled.getHeight());
    // Returns the saved file's path, which is then checked to point at a non-empty file.
    File saved = new File(AppUtils.saveBitmapAsPng(scaled, "a.png"));
    assertTrue(saved.length() > 0);
    assertTrue(AppUtils.isLocalFileExists("file://" + saved.getPath()));
    // A missing file decodes to null rather than throwing.
    assertNull(AppUtils.decodeSampledBitmap(saved.getPath() + ".missing", 100, 100));
    assertFalse(AppUtils.isLocalFileExists("http://localhost/a.png"));
  }

  @Test
  public void deviceAndNetworkInfo() {
    // Robolectric's default connectivity reports an active connected network.
    assertTrue(AppUtils.isNetworkAvailable(app));
    assertEquals(AppUtils.isWifiConnected(app), "wifi".equals(AppUtils.getNetworkType(app)));
    assertTrue(AppUtils.isSdkAtLeast(AppUtils.getSdkInt()));
    assertFalse(AppUtils.isChineseLocale(app));
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Switches the active network to mobile to pin the APN text returned in that case.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)); // no APN given
    assertEquals("cmwap", AppUtils.getNetworkApn(app));
    // The first-launch flag reads true until it is cleared, and the cleared value is then read
    // back.
    assertTrue(AppUtils.isFirstLaunch(app));
    AppUtils.setFirstLaunch(app, false);
    assertFalse(AppUtils.isFirstLaunch(app));
  }
}
