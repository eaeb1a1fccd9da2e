/*
 * Static helpers for an Android app: toasts and debug logging, dp and pixel conversion, soft
 * keyboard control, connectivity and telephony checks with optional settings dialogs, bitmap
 * decoding, tiling, scaling, blurring and saving, date and number string formatting, and device
 * identifiers. The class keeps no state of its own beyond string constants; toasts, logging and
 * PNG saving read or write fields of MyApplication (the shared toast, the isReady flag, the
 * application context and the image directory). Several helpers chain into one another:
 * decodeSampledBitmap ends in scaleBitmap, formatDouble goes through roundToOneDecimal to
 * formatDecimal, parseDoubleOrZero uses roundDouble, and formatRelativeDate relies on parseIntSafe
 * and isChineseLocale. Most parsing and system failures are caught and turned into a fallback
 * value such as "", 0, -1 or null, so callers must check for those values rather than expect
 * exceptions.
 */
package com.melsanor.tao.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melsanor.tao.main.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 公用函数
 *
 */
public class AppUtils {

	/**
	 * Reuses the single toast held in MyApplication.toast: the first call creates it from the
	 * application context, and later calls only replace its text and show it again, so a rapid
	 * series of messages updates one toast instead of stacking several. Creating a Toast needs a
	 * thread with a Looper, normally the main thread.
	 */
	@SuppressLint("ShowToast")
	public static void showToast(String message) {
		if (MyApplication.toast == null) {
			MyApplication.toast = Toast.makeText(MyApplication.appContext,
					message, Toast.LENGTH_SHORT);
		}
		MyApplication.toast.setText(message);
		MyApplication.toast.show();
	}

	public static void logDebug(String tag, String message) {
		// Nothing is logged until MyApplication.isReady is set. Carriage returns are stripped so
		// Windows-style line endings do not appear in logcat, and null or empty messages log a
		// fixed placeholder instead.
		if (MyApplication.isReady) {
			if ((message != null) && (!message.equals(""))) {
				message = message.replaceAll("\r", "");
				Log.d(tag, message);
			} else {
				Log.d(tag, "空");
			}
		}
	}

	/**
	 * Alias that forwards to logDebug, so it obeys the same isReady gate.
	 */
	public static void log(String tag, String message) {
		logDebug(tag, message);
	}

	public static float pxToDp(Context c, float px) {
		// Divides by densityDpi/160, the scale factor against the 160 dpi baseline. On a 480 dpi
		// screen, 300 px gives 300 / 3 = 100 dp.
		return px
				/ (c.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	public static float dpToPx(Context c, float dp) {
		// Adds 0.5 for rounding but returns a float, so the fraction stays: density 3 and 10 dp
		// give 30.5. Use dpToPxInt for a whole pixel count.
		return  c.getResources().getDisplayMetrics().density*dp+0.5f;
	}

	public static int dpToPxInt(Context c, float dp) {
		// Same formula cast to int, which rounds to the nearest pixel: density 2.75 and 10 dp give
		// 27.5 + 0.5 = 28.0, so 28.
		return (int) (c.getResources().getDisplayMetrics().density*dp+0.5f);
	}

	/**
	 * Divides the display's pixel width by the caller-supplied density rather than reading it from
	 * the metrics. A 1080 px wide screen with density 3 gives 360.
	 */
	public static int getScreenWidthDp(Activity act, float density) {
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return (int) (displayMetrics.widthPixels/density+0.5f);
	}

	public static int pxToDpInt(Context c, float px) {
		// Rounds to the nearest dp: 100 px at density 3 gives 33.33 + 0.5, truncated to 33.
		return (int) (px/c.getResources().getDisplayMetrics().density+0.5f);
	}

	public static void hideKeyboard(Activity act) {
		// Returns early when nothing has focus, because the window token comes from the focused
		// view; a NullPointerException thrown inside, for example when focus is lost between the
		// check and the call, is caught and only printed.
		try {
			if (act == null || act.getCurrentFocus() == null) {
				return;
			}

			((InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(act
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查网络，并在无网络情况下提示对话框
	 *
	 * @return true 网络可用，false 网络异常
	 */
	public static boolean checkNetworkWithDialog(final Activity activity) {
		// Returns the network state at once; the dialog only appears afterwards, asynchronously,
		// so callers must not wait for the user's choice.
		boolean result = AppUtils.isNetworkAvailable(activity);
		if (result == false) {
			new AlertDialog.Builder(activity)
					.setTitle("没有可用的网络")
					.setMessage("网络连接状态异常，是否对网络进行设置？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both buttons finish the calling activity: this one after opening the
							// Wi-Fi settings screen, the other after dismissing the dialog.
							activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
							activity.finish();
						}
					})
					.setNeutralButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							activity.finish();
						}
					}).show();
		}
		return result;
	}

	/**
	 * 判断是否有可被的网络
	 *
	 * @param context
	 * @return true 网络可用，false 网络异常
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Requires an active network that also reports itself available; with no active network
		// the first test fails and false is returned without a second lookup.
		return mgr.getActiveNetworkInfo() != null
				&& mgr.getActiveNetworkInfo().isAvailable();
	}

	/**
	 * 判断是否打开了定位服务器
	 * @param activity
	 * @return true 已启用 false
	 */
	public static boolean checkLocationWithDialog(final Activity activity) {
		boolean gps = false;
		LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);

		// Either the GPS or the network provider counts as enabled; with neither the dialog shows.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			gps = true;
		}
		if (!gps){
			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("启用\"定位服务\"来允许\"来往\"确定您的位置")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent();
								intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}

		// The return value reflects only the providers' state at call time; choosing "settings" in
		// the dialog does not change it.
		return gps;
	}

	/**
	 * Returns -1 when the package manager cannot find the app's own package name.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Returns "" when the package lookup fails; versionName from the manifest can itself be null,
	 * and that is passed through.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * 获取手机唯一标识
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// A null context returns "" instead of throwing. Otherwise the IMEI or MEID comes straight
		// from TelephonyManager, which needs the phone-state permission.
		if (context == null) {
			return "";
		}

		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();

	}

	/**
	 * Post显示软键盘
	 * @param context
	 * @param v
	 */
	public static void showKeyboard(Context context, final View v) {
		// Toggles the soft input and then asks for it explicitly on v, so v should be attached and
		// focusable for the second call to take effect.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(v, 0);
	}

	public static void simulateClick(final View v) {
		// new Handler() binds to the calling thread's Looper, so call this from the main thread;
		// the synthetic tap is sent 200 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A DOWN followed immediately by an UP at (0, 0) in the view's own coordinates,
				// which the view handles like a real tap and so fires its click listener.
				v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));

				v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 200);

	}

	/**
	 * Hides the keyboard using v's window token, so v must be attached to a window.
	 */
	public static void hideSoftInput(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static boolean isInputMethodAccepting(Activity act, View view) {
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Reports the input method manager's global isAcceptingText state, not whether the given
		// view itself holds input.
		return imm.isAcceptingText();
	}

	/**
	 * Returns null when the lookup fails; callers must check before reading fields.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		final PackageManager packageManager = context.getPackageManager();

		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return info;
	}

	/**
	 * Android振动效果调用
	 *
	 * @param context
	 * @param milliseconds
	 */
	public static void vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// getSystemService can return null for the vibrator service, so the null check stops a
		// crash where no vibrator is available.
		if (vib != null) {
			vib.vibrate(milliseconds);
		}
	}

	/**
	 * WIFI网络验证
	 *
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Only the active network counts: a Wi-Fi link that is up but not the default network
		// gives false.
		return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 是否是3g以上网络
	 *
	 * @param context
	 * @return
	 */
	public static boolean is3GOrFaster(Context context) {
		boolean result = false;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The network type is read twice, here for the log and again in the switch, so the two
		// reads can differ if the radio changes between them.
		int net_type = telephonyManager.getNetworkType();
		// Logged only when unknown. The switch below queries the type again.
		if (net_type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			logDebug("net_type", net_type + "--");
		}
		// Classifies by radio technology only and ignores whether data is actually flowing. UMTS,
		// the EVDO variants, the HSPA family, EHRPD and LTE count as 3G or faster; GPRS, EDGE,
		// CDMA, 1xRTT and IDEN do not, and any type not listed falls through the default with
		// false.
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Values returned by getNetworkType; callers compare against these exact lowercase strings.
	 */
	private static final String TYPE_2G = "2g";
	private static final String TYPE_3G = "3g";
	private static final String TYPE_4G = "4g";
	private static final String TYPE_WIFI = "wifi";
	private static final String TYPE_OTHER = "other";

	/** 获取网络类型 */
	public static String getNetworkType(Context context) {
		// 检查是否是WIFI
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// An active Wi-Fi connection wins before the cellular type is read, so a device on Wi-Fi
		// reports "wifi" even if it also has LTE.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the radio technology regardless of whether mobile data is active; an unknown type
		// or any code not listed below becomes "other".
		int net_type = telephonyManager.getNetworkType();
		// 判断网络类型，根据不同的网络类型判断是何种网络
		switch (net_type) {
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return TYPE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return TYPE_4G;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return TYPE_2G;
		}
		return TYPE_OTHER;
	}

	/**
	 * 检查WIFI
	 * @param mContext
	 * @return
	 */
	public static boolean isWifiConnectedByTypeName(Context mContext) {
		boolean result = false;
		// Unlike isWifiConnected, this scans every network the device reports and accepts any one
		// whose type name is exactly "WIFI" and connected, even if it is not the default network.
		ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getTypeName().equals("WIFI") && infos[i].isConnected()) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 判断本地文件是否存在
	 *
	 * @param url
	 *            本地文件路径url，必须是以file://或者/开头
	 * @return
	 */
	public final static boolean isLocalFileExists(String url) {
		boolean result = false;
		// Null, blank and http(s) URLs give false without touching the file system.
		if (url != null && url.trim().length() != 0
				&& !url.startsWith("http://") && !url.startsWith("https://")) {
			try {
				result = url.startsWith("file://") ? (new File(new URI(url))).exists()
						: (new File(url)).exists();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static String toFileUrl(String path) {
		String url;
		if (TextUtils.isEmpty(path)) {
			url = "";
		} else if (path.startsWith("http://") || path.startsWith("https://")
				|| path.startsWith("file://")) {
			url = path;
		} else {
			url = "file://" + path;
		}
		return url;
	}

	public static void pickImage(Activity activity, int requestCode) {
		// Any failure to start the picker, such as no app handling ACTION_GET_CONTENT for images,
		// is swallowed, so the caller gets no result and no error.
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, requestCode);
		} catch (Throwable t) {
		}
	}

	/**
	 * 获取当前手机系统版本号
	 *
	 * @return 系统版本号
	 */
	public static int getSdkVersion() {
		int sdkVersion = 0;
		try {
			// Parses the string form of the SDK level; a non-numeric value leaves 0. getSdkInt
			// reads the same level as an int directly.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return sdkVersion;
	}

	public static boolean endsWithExtension(String path, String extension) {
		if (path == null || extension == null)
			return false;
		// Compares case-insensitively and adds the dot itself, so pass the extension without it:
		// ("Photo.JPG", "jpg") gives true, while ("a.jpg", ".jpg") checks for "..jpg" and gives
		// false.
		return path.toLowerCase().endsWith("." + extension.toLowerCase());
	}

	public static Bitmap buildTiledBitmap(Context context, int tileCount,
			int position, int star_resid, int bg_resid) {
		// Fixes the gap between tiles at 6 px; see buildTiledBitmapWithSpacing for the layout.
		return buildTiledBitmapWithSpacing(context, tileCount, position,
				star_resid, bg_resid, 6);
	}


	/**
	 * filePath是本地文件全路径
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String filePath,int reqWidth,
			int reqHeight) {

		if (filePath.startsWith("content")) {
			filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator + filePath.substring(10);
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// If the bounds cannot be read, outWidth is not positive, the loop below never runs and
		// the sample size stays 1.
		int w = options.outWidth;
		int num = 1;
		// Finds the smallest divisor that brings the width to reqWidth or below: width 1000 and
		// reqWidth 300 give 3 (333 is still too wide), then 4 (250), so num is 4. reqWidth must be
		// positive, otherwise the loop cannot end while w is positive.
		while(w/num> reqWidth){
			num++;
		}
		//  计算一个分辨率的比率
		options.inSampleSize = num;
		options.inJustDecodeBounds = false;
		// The sampled bitmap is then scaled to exactly reqWidth, and the height follows the aspect
		// ratio. A missing or undecodable file gives null.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		return bitmap == null ? null : scaleBitmap(bitmap,reqWidth,reqHeight);
	}

	public static Bitmap decodeSampledFile(String filePath,int reqWidth,
			int reqHeight) {

		// Does the same path rewrite and subsampling as decodeSampledBitmap but returns the
		// decoded bitmap without rescaling it, so its width is only roughly reqWidth or smaller;
		// reqHeight is not used.
		if (filePath.startsWith("content")) {
			filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator + filePath.substring(10);
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int w = options.outWidth;
		int num = 1;
		while(w/num> reqWidth){
			num++;
		}
		//  计算一个分辨率的比率
		options.inSampleSize = num;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}


	public static String saveBitmapAsPng(Bitmap bm, String fileName) {
		// Always writes into MyApplication.subImageDir, creating the directory on first use and
		// replacing any existing file with the same name.
		File file= new File(MyApplication.subImageDir);
		File myCaptureFile = new File(MyApplication.subImageDir,
				fileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (myCaptureFile.exists()) {
			myCaptureFile.delete();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(myCaptureFile);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when the write failed, because both exceptions are only
		// printed; a missing file at that path is the caller's only sign of failure.
		return myCaptureFile.toString();
	}

	public static Bitmap buildTiledBitmapWithSpacing(Context context,
			int tileCount, int position, int star_resid, int bg_resid, int margin) {
		// A tile count of zero or less is raised to 1, so at least one tile is always drawn.
		if (tileCount <= 0) {
			tileCount = 1;
		}
		final Drawable bg_drawable = context.getResources().getDrawable(
				bg_resid);
		// Slot width comes from the background drawable's intrinsic size, not from the tile
		// bitmap, so the two images should match in size or tiles will overlap or leave gaps.
		int width = bg_drawable.getIntrinsicWidth();
		final int height = bg_drawable.getIntrinsicHeight();

		// The canvas adds margin px per tile. With width 20, margin 6 and tileCount 5, the bitmap is
		// 130 px wide.
		final Bitmap bitmap = Bitmap.createBitmap((width + margin) * tileCount, height,
				Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(bitmap);

		final Bitmap tile_bitmap = BitmapFactory.decodeResource(
				context.getResources(), star_resid);

		// Fills every slot with the tile image first; the background drawable is drawn afterwards
		// on top of a single slot.
		for (int i = 0; i < tileCount; i++) {
			canvas.drawBitmap(tile_bitmap, (width + margin) * i, 0, null);
		}

		// position is 1-based: with width 20 and margin 6, position 3 covers x from 52 to 72, the
		// third slot without its trailing gap. Position 0 or a value above tileCount puts the
		// bounds outside the bitmap, so nothing visible is drawn over the tiles.
		bg_drawable.setBounds((width + margin) * (position - 1), 0,
				((width + margin) * (position) - margin), height);
		bg_drawable.draw(canvas);


		return bitmap;
	}

	public static void cropImage(Activity activity, Uri outputDataUri,
			boolean saveOutputFileNameForResult, int requestCode,
			String outputFileName) {
		// Requests a square crop by passing 100 for both aspect values.
		cropImageWithAspect(activity, outputDataUri,
				saveOutputFileNameForResult, requestCode, outputFileName, 100,
				100);
	}

	public static void cropImageWithAspect(Activity activity,
			Uri outputDataUri, boolean saveOutputFileNameForResult,
			int requestCode, String outputFileName, int aspectX, int aspectY) {
		try {
			// Sends a custom crop action with the image URI; extras name the aspect ratio, ask for
			// the data to be returned and optionally pass an output file name. If no activity
			// handles the action, the Throwable is swallowed and no result arrives.
			Intent intent = new Intent("com.bbl.android.camera.action.CROP");
			intent.setDataAndType(outputDataUri, "image/*");
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("crop", "true");
			intent.putExtra("return-data", true);
			if (saveOutputFileNameForResult) {
				intent.putExtra("defaultCropRectangleSize",
						"same-with-same-image");
			}
			if (outputFileName != null) {
				intent.putExtra("return-data-file-name",
								outputFileName);
			}
			activity.startActivityForResult(intent, requestCode);
		} catch (Throwable t) {
		}
	}

	public static String getNetworkApn(Context context) {
		String result = null;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if (ni != null) {
			int type = ni.getType();
			// Returns null when there is no active network or when it is neither mobile nor Wi-Fi.
			if (type == ConnectivityManager.TYPE_MOBILE) {
				String extraStr = ni.getExtraInfo();
				// Any mobile APN other than "cmnet" (case-insensitive), or none, is reported as "cmwap".
				if (extraStr != null && extraStr.toLowerCase().equals("cmnet"))
					result = "cmnet";
				else
					result = "cmwap";
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				result = "WIFI";
			}
		}
		return result;
	}

	public static void showToastTop(Context context, String msg) {
		// Uses a new toast each time, unlike showToast, and places it top-centred about 50 dp
		// below the top edge, converted with dpToPxInt for the screen's density.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// 第一个参数  相对于设备的位置（相对于父视图的位置），当为Gravity.TOP 表示对于父组件的顶部
		// 后两个参数为相对于标准的偏移量
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,
				0,
				AppUtils.dpToPxInt(context, 50));
		toast.show();
	}


	/**
	 * 屏幕中间显示Toast
	 * @param context
	 * @param msg
	 */
	public static void showToastCenter(Context context, String msg) {
		// A new toast, centred both ways with no offset.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 是否支持某个版本以上
	 * @param sdk 指定系统版本
	 * @return true 指定系统版本以上
	 */
	public static boolean isSdkAtLeast(int sdk) {
		// Compares with the running SDK_INT, so passing an API level the device already has gives
		// true.
		return Build.VERSION.SDK_INT >= sdk;
	}

	/**
	 * 是否触摸在一个View上面
	 * @param view
	 * @param event
	 * @return
	 */
	public static boolean isTouchInsideView(View view, MotionEvent event) {
		// A null view gives false. The view's measured size is used, so it must already have been
		// measured and laid out.
		if (view != null) {
			float x = event.getRawX();
			float y = event.getRawY();
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			// Only ACTION_MOVE events can count. The event's screen x/y are compared with the view's
			// screen position, and the edges are exclusive.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (x > location[0] && x < location[0] + width
						&& y > location[1] && y < location[1] + height) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 判断SD卡可用空间是否大于指定大小
	 *
	 * @param mintSize
	 *            预存取空间的大小，单位MB。
	 * @return true 空间足够，false 空间不足
	 */
	public static boolean hasEnoughStorage(int mintSize) {
		// Only external storage in the mounted state counts; when it is not mounted the result is
		// false whatever space there is.
		boolean isEnough = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			long freeBlocks = statFs.getAvailableBlocks();
			// Free bytes are converted to whole megabytes, truncating: 262144 free blocks of 4096
			// bytes give 1024 MB. The test is strictly greater, so exactly 1024 MB against a
			// request of 1024 gives false.
			long availableSpare = (freeBlocks * blockSize) / (1024 * 1024);
			if (availableSpare > mintSize) {
				isEnough = true;
			}
		}
		return isEnough;
	}

	/**
	 * @param context
	 * @return
	 */
	public static String getSubscriberId(Context context) {
        // Returns the SIM's subscriber ID straight from TelephonyManager; this needs the
        // phone-state permission and can be null without a SIM.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
	}

    /**
     * Same call as getDeviceId but without the null-context guard.
     */
    public static String getDeviceImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

	/**
	 * 格式化时长
	 *
	 * @param second
	 * @return
	 */
	public static String formatDuration(long second) {
		// Zero gives "00:00". Otherwise hours appear only when at least one is whole, minutes and
		// seconds are always padded to two digits, and 10 hours or more are not padded: 65 gives
		// "01:05", 3725 gives "01:02:05" and 36000 gives "10:00:00".
		if (second == 0) {
			return "00:00";
		}
		long hour = second / 3600;
		long minute = (second % 3600) / 60;
		long remainderSecond = second % 60;
		String formattedDuration = "";
		if (hour >= 10) {
			formattedDuration += (hour + ":");
		} else if (hour >= 1) {
			formattedDuration += ("0" + hour + ":");
		}
		if (minute >= 10) {
			formattedDuration += (minute + ":");
		} else if (minute >= 0) {
			formattedDuration += ("0" + minute + ":");
		}
		if (remainderSecond >= 10) {
			formattedDuration += remainderSecond;
		} else {
			formattedDuration += ("0" + remainderSecond);
		}
		return formattedDuration;
	}

	/**
	 * 获取设备唯一UUID
	 *
	 * @return
	 */
	public static String getDeviceUuid(Context context) {
		String uuid;
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null ID into the text "null", so missing values still
			// hash and no NullPointerException is thrown.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ android.provider.Settings.Secure.getString(context
					.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			// The ANDROID_ID hash forms the high 64 bits; the low 64 bits hold the device-ID hash
			// shifted up 32 bits, ORed with the SIM serial hash. A negative serial hash is
			// sign-extended, which sets all the upper 32 bits and hides the device-ID hash. Any
			// exception, such as a missing permission, gives null.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uuid = deviceUuid.toString();
		} catch (Exception e) {
			uuid = null;
		}

		return uuid;
	}

	/**
	 * 将Mac和DeviceId生成json串（json格式：{“mac”:”deviceMacStr”,”device_id”:”deviceId”}）
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceInfoJson(Context context) {

		String returnDeviceIdJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			String deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			// Reads the Wi-Fi MAC as reported by the Wi-Fi service; it is stored under "mac"
			// before any fallback is applied.
			String macStr = ((WifiManager) context
					.getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			jsonObject.put("mac", macStr);
			// 优先使用DeviceId，其次Mac，最后ANDROID_ID
			if (!TextUtils.isEmpty(deviceId)) {
				macStr = deviceId;
			}
			// device_id uses the telephony ID when present, otherwise the MAC, otherwise
			// ANDROID_ID. Any failure leaves the whole result null.
			jsonObject.put("device_id", TextUtils.isEmpty(macStr) ? Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID) : macStr);

			returnDeviceIdJson = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnDeviceIdJson;
	}

	/**
	 * 拼接各字符的ascii码并转为整数
	 **/
	public static int asciiSum(String str) {
		// Concatenates the decimal character codes and parses the result: "ab" gives "9798", then
		// 9798. An empty string, or one whose digits exceed int range (five letters already give
		// ten digits), makes parseInt throw NumberFormatException.
		int sum = 0;
		char[] chars = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char s : chars) {
			int asc = (int) s;
			sb.append(asc);
		}
		sum = Integer.parseInt(sb.toString());
		return sum;
	}

	/**
	 * 是否是英文字母
	 * @return
	 */
	public static boolean isAlphabetic(String keyword) {
		// ASCII letters only, at least one; an empty string and accented or CJK letters give
		// false. isLettersOnly uses the same pattern.
		String pattern = "^[A-Za-z]+$";
		return Pattern.compile(pattern).matcher(keyword).matches();
	}

	/**
	 * 是否是数字
	 * @return
	 */
	public static boolean isDigits(String keyword) {
		// ASCII digits only, at least one; signs, decimal points and empty strings give false.
		String pattern = "^[0-9]+$";
		return Pattern.compile(pattern).matcher(keyword).matches();
	}

	/**
	 * 是否是字母
	 * @return
	 */
	public static boolean isLettersOnly(String keyword) {
		String pattern = "^[A-Za-z]+$";
		return Pattern.compile(pattern).matcher(keyword).matches();
	}

	/*
	 * 检测Emoji表情
	 */
	public static boolean containsEmoji(String str) {
		// Matches a single UTF-16 surrogate pair in the two listed high-surrogate blocks, or one
		// character in the U+2600 to U+27FF range; find() returns true if any such match occurs
		// anywhere in the string.
		String pattern = "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]";
		return Pattern.compile(pattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE).matcher(str).find();
	}

	/**
	 * 是否为中文环境
	 * @param context
	 * @return true 只支持中文环境
	 */
	public static boolean isChineseLocale(Context context) {
		String language = context.getResources().getConfiguration().locale
				.getLanguage();
		// Keeps only the last two characters of the language code, so "zh" matches; a code shorter
		// than two characters would make substring throw.
		language = language.substring(language.length() - 2);
		if (language.equals("zh")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 以8个中文长度昵称验证，一个中文字相当于3个字母
	 * @param str
	 * @return
	 */
	public static boolean isValidNickname(String str) {
		// Spaces are turned into a letter before checking, so they count as valid characters and
		// as length.
		str = str.replaceAll(" ", "a");
		Pattern p;
		// An all-ASCII-letter name may be up to 24 characters; any other name, including mixed
		// ones, is limited to 8 characters of letters, underscore or CJK ideographs. "Tom Lee"
		// becomes "TomaLee", 7 letters, so it passes; a nine-character CJK name fails.
		if (isLettersOnly(str)) {
			p = Pattern.compile("^[a-zA-Z_\\u4e00-\\u9fa5]{1,24}+$");
		} else {
			p = Pattern.compile("^[a-zA-Z_\\u4e00-\\u9fa5]{1,8}+$");
		}
		Matcher m = p.matcher(str);
		// With ^ and $ and no MULTILINE flag, find() here acts as a full match of the whole
		// string.
		return m.find();
	}

	/**
	 * 设置语言
	 */
	public void updateLocale(Context context, String locale) {
		// Instance method with the same effect as the static setLocale; it changes the
		// configuration of the given context's resources, and views already inflated keep their
		// old text.
		Locale mLocale = new Locale(locale);
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		config.locale = mLocale;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * 控制ViewPager切换速度
	 * @param viewpager
	 * @param duration
	 */
	public static void setPagerScrollDuration(ViewPager viewpager, int duration) {
		try {
			// Uses reflection to replace ViewPager's private "mScroller" field with a PageScroller
			// so the scroll duration can be set. Any failure, such as the field not existing, is
			// swallowed and the pager keeps its default scroller.
			Field durationField = ViewPager.class.getDeclaredField("mScroller");
			durationField.setAccessible(true);
			PageScroller scroller = new PageScroller(viewpager.getContext(), new AccelerateInterpolator());
			durationField.set(viewpager, scroller);
			scroller.setScrollDuration(duration);
		} catch (Exception e) {
		}
	}
	/**
	 * 格式化CST为yyyy-MM-dd HH:mm:ss
	 * @param CSTTIme
	 * @return
	 */
	public static String formatCstToDateTime(String CSTTIme) {
		SimpleDateFormat sdf;
		// 'CST' is quoted as literal text, so it is only matched, not read as a zone; the parsed
		// time is taken in the device's default time zone. The US locale fixes the English day and
		// month names.
		sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = "";
		if (CSTTIme != null) {
			try {
				// Input that does not match the pattern leaves the result as "".
				date = format.format(sdf.parse(CSTTIme));
			}catch (ParseException e1) {
			}
		}
		return date == null ? "" : date;
	}

	/**
	 * 格式化时间戳为yyyy-MM-dd HH:mm:ss
	 * @param timestamp
	 * @return
	 */
	public static String formatTimestampDateTime(String timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = "";
		// Only strings longer than 10 characters are read, as epoch milliseconds, so a 10-digit
		// epoch-seconds value returns "". Non-numeric text is caught and also gives "".
		if (timestamp != null && timestamp.length() > 10) {
			try {
				date = format.format(new Date(Long.parseLong(timestamp)));
			}catch (Exception e1) {
			}
		}
		return date == null ? "" : date;
	}

	/**
	 * 格式化时间戳为yyyy.MM.dd
	 * @param timestamp
	 * @return
	 */
	public static String formatTimestampDate(String timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		String date = "";
		// Same length rule and millisecond reading as formatTimestampDateTime, with a dotted
		// year.month.day output.
		if (timestamp != null && timestamp.length() > 10) {
			try {
				date = format.format(new Date(Long.parseLong(timestamp)));
			}catch (Exception e1) {
			}
		}
		return date == null ? "" : date;
	}

	/**
	 * 得到系统时间 yyyy-MM-dd
	 * @return
	 */
	public static String getCurrentDate(){

		// Formats the current time in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis()); 
		return formatter.format(curDate) ;
	}

	/**
	 * 格式化 yyyy-MM-dd HH:mm:ss 为 yyyy-MM-dd
	 * @param inputDate
	 * @return
	 */
	public static String formatDateTimeToDate(String inputDate) {
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = "";
		if (inputDate != null) {
			try {
				// parse reads from the start and ignores trailing text, so only the leading
				// date-time needs to match; no match gives "".
				date = format.format(sdf.parse(inputDate));
			}catch (ParseException e1) {
			}
		}
		return date == null ? "" : date;
	}

	/**
	 * 格式化 EEE MMM dd HH:mm:ss 'CST' yyyy 为 yyyy.MM.dd
	 * @param inputDate
	 * @return
	 */
	public static String formatCstToDotDate(String inputDate) {
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		String date = "";
		// 已是yyyy.MM.dd格式时原样返回
		if (inputDate != null) {
			try {
				// Tries the CST pattern first; if that fails, input that already parses as
				// year.month.day is returned unchanged, and anything else gives "".
				date = format.format(sdf.parse(inputDate));
			}catch (ParseException e1) {
				try {
					Date result = format.parse(inputDate);
					if (result != null) {
						return inputDate;
					}
				}catch (ParseException e2) {
					return "";
				}
			}
		}
		return date == null ? "" : date;
	}

	/**
	 * 得到指定时间的第二天
	 * @param date
	 * @return
	 */
	public static String getNextDayDateTime(String date) {
		SimpleDateFormat  df =  new  SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		Date d = null;
		String nDate ="";


		try  {
			// Adds exactly 86,400,000 ms, that is 24 hours, and formats back in the same pattern;
			// a null or unparseable input gives "".
			d = df.parse(date);
			d.setTime(d.getTime()+86400000);
			nDate = df.format(d);


		}  catch  (Exception e) {
		}
		return nDate;
	}

	/**
	 * 加2分钟
	 * @param date
	 * @return
	 */
	public static long addTwoMinutes(String date) {
		SimpleDateFormat  df =  new  SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		Date d = null;
		long backData = 0;

		try  {
			// Returns epoch milliseconds, not a formatted string: the parsed time plus 120,000 ms,
			// or 0 when parsing fails.
			d = df.parse(date);
			d.setTime(d.getTime()+1000*60*2);
			backData = d.getTime();
		}  catch  (Exception e) {
		}
		return backData;
	}
	
	/**
	 * 格式化CST为MM-dd HH:mm:ss
	 * @param CSTTIme
	 * @return
	 */
	public static String formatCstToMonthDay(String CSTTIme) {
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		String date = "";
		if (CSTTIme != null) {
			try {
				date = format.format(sdf.parse(CSTTIme));
			}catch (ParseException e1) {
			}
		}
		return date == null ? "" : date;
	}

	/**
	 * 格式化CST为yyyy-MM-dd
	 * @param CSTTIme
	 * @return
	 */
	public static String formatCstToDate(String CSTTIme) {
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = "";
		if (CSTTIme != null) {
			try {
				date = format.format(sdf.parse(CSTTIme));
			}catch (ParseException e1) {
			}
		}
		return date == null ? "" : date;
	}

	/**
	 * 设置是否是第一次启动
	 * @param context
	 * @param isFristLaunch
	 */
	public static void setFirstLaunch(Context context, boolean isFristLaunch) {
		// The preferences file and the key are both named "isFirst"; commit writes synchronously,
		// so the value is saved before this returns.
		SharedPreferences preferences = context
				.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirst", isFristLaunch);
		editor.commit();
	}
	
	/**
	 * 是否是第一次启动
	 * @param context
	 * @return
	 */
	public static boolean isFirstLaunch(Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
		// Defaults to true when never set.
		return preferences.getBoolean("isFirst", true);
	}

	/**
	 * 成比例放大缩小图片
	 *
	 * @param bitmap
	 * @param MaxWidth
	 * @param MaxHeight
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, double MaxWidth,
			double MaxHeight) {
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		// Both axes use MaxWidth / width, so the aspect ratio is kept and MaxHeight has no effect:
		// a 400x300 bitmap with MaxWidth 200 becomes 200x150. A failed createBitmap is caught and
		// gives null.
		matrix.postScale((float) MaxWidth / width, (float) MaxWidth / width);

		Bitmap retBitmap = null;
		try {
			retBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					(int) width,
					(int) height,
					matrix,
					true);

		} catch (Exception e) {
		}

		return retBitmap;
	}

	/**
	 * Set specify locale
	 * 
	 * @param context
	 * @param locale
	 */
	public static void setLocale(Context context, String locale) {
		 // Replaces the locale in the resources' configuration with one built from the given
		 // language string; a recreated activity is needed for existing views to show the new
		 // strings.
		 Locale mLocale = new Locale(locale);
		 Resources resources = context.getResources();
		 DisplayMetrics dm = resources.getDisplayMetrics();
		 Configuration config = resources.getConfiguration();
		 config.locale = mLocale;
		 resources.updateConfiguration(config, dm);
	}

	/**
	 * 保留一位小数
	 *
	 * @param value
	 *            double
	 * @return
	 */

	public static String formatDouble(double value) {
		// Rounds the double's decimal string form, not its binary value: 2.45 becomes "2.45" and
		// then "2.5". NaN and infinity cannot be parsed by BigDecimal, so they give "".
		String temp = value + "";
		temp = AppUtils.roundToOneDecimal(temp);// 限制小数位数
		return temp;
	}

	public static String formatDoubleScale(double value, int scale) {
		String rate = value + "";
		String temp = "";
		if (rate != null && !rate.trim().equals("")) {
			try {
				// BigDecimal accepts the exponent form that large doubles produce, and
				// toPlainString writes it out without one: 1.0E10 at scale 1 gives
				// "10000000000.0".
				BigDecimal b = new BigDecimal(rate);
				temp = b.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
				if (temp == null) {
					temp = "";
				}
			} catch (Exception e) {
				temp = "";
			}
		}
		return temp;
	}

	/**
	 * 按指定小数位数四舍五入
	 *
	 * @param inputstr
	 *            String
	 * @param scale
	 *            int
	 * @return
	 */
	public static String formatDecimal(String inputstr, int scale) {
		String decimal = "";
		if (inputstr != null && !inputstr.trim().equals("")) {
			try {
				// HALF_UP rounds ties away from zero: "2.5" at scale 0 gives "3" and "-2.5" gives
				// "-3". Null, blank or non-numeric input gives "".
				BigDecimal b = new BigDecimal(inputstr);
				decimal = b.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
				if (decimal == null) {
					decimal = "";
				}
			} catch (Exception e) {
				decimal = "";
			}
		}
		return decimal;
	}


	public static String roundToOneDecimal(String number) {
		// Fixes the scale of formatDecimal at one decimal place.
		return formatDecimal(number, 1);
	}

	public static String getContextClassName(Context context) {
		String nameString = context.toString();
		// Takes the text between the last dot and the first "@" of toString(), so
		// "com.x.MainActivity@1a2b" gives "MainActivity"; a context whose toString lacks "@" makes
		// substring throw.
		String cName = nameString.substring(nameString.lastIndexOf(".") + 1,
				nameString.indexOf("@"));
		return cName;
	}

	/**
	 * 安装一个apk文件的Intent
	 */
	public static Intent buildInstallApkIntent(File apkFile) {
		// Points at the APK through a plain file Uri with the package-archive MIME type; the
		// intent carries no flags, so the caller decides how to start it.
		Uri apkFileUri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apkFileUri,
				"application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * 不带包名的类名
	 * 
	 * @param c
	 * @return
	 */
	public static String getSimpleClassName(Class c) {
		String name = c.getName();
		// Everything after the last dot is kept, so a nested class keeps its "Outer$Inner" form.
		String cName = name.substring(name.lastIndexOf(".") + 1, name.length());
		return cName == null ? "" : cName;
	}

	// 四舍五入保留指定位数小数
	public static double roundDouble(String number, int scale) {
		double result = 0;
		try {
			double temp = Double.parseDouble(number);
			// BigDecimal.valueOf takes the double's shortest decimal form, so "2.675" rounds to
			// 2.68. Unparseable or null input is caught and gives 0.
			BigDecimal b = BigDecimal.valueOf(temp);
			temp = b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
			result = temp;
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}
	
	// 四舍五入不保留小数
	public static double parseDoubleOrZero(String number) {
		double result = 0;
		// Null is checked here first; any other input is rounded to a whole number by roundDouble,
		// so "2.5" gives 3.0 and unparseable text gives 0.
		result = number == null ? 0 : roundDouble(number, 0);
		return result;
	}

	/**
	 * 解析double，失败返回0
	 */

	public static double parseDoubleSafe(String str) {
		double result = 0;
		try {

			// A null or non-numeric string makes parseDouble throw, which is caught and gives 0.
			result = Double.parseDouble(str);
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	public static int parseIntSafe(String str) {
		int result = 0;
		try {
			if (str == null) {
				result = 0;
			} else if (str.contains(".")) {
				double doubleResult = Double.parseDouble(str);
				result = (int) doubleResult;
			} else {
				result = Integer.parseInt(str);
			}
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	/**
	 * 拨打10010
	 * @param context
	 */
	public static void dialServiceCenter(Context context) {
		// ACTION_DIAL only fills the number into the dialer without calling. No new-task flag is
		// added, so the context should be an Activity.
		Intent phoneIntent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + "10010"));
		context.startActivity(phoneIntent);
	}

	/**
	 * 高斯模糊图片
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		Bitmap outBitmap;

		// Only API levels above Jelly Bean use RenderScript; older devices get null, so callers
		// must handle a missing result.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

			// The blur result is copied into a mutable copy, so the input bitmap is not changed.
			// The U8_4 element expects four bytes per pixel, which fits ARGB_8888 input.
			outBitmap = bitmap.copy(bitmap.getConfig(), true);
			//Instantiate a new Renderscript
			RenderScript rs = RenderScript.create(context);
			//Create an Intrinsic Blur Object using the Renderscript
			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			//Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
			Allocation allIn = Allocation.createFromBitmap(rs, bitmap,
					Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			Allocation allOut = Allocation.createTyped(rs, allIn.getType());
			//Set the radius of the blur
			theIntrinsic.setRadius(20.f);
			//Perform the Renderscript
			theIntrinsic.setInput(allIn);
			theIntrinsic.forEach(allOut);
			//Copy the final bitmap created by the out Allocation to the outBitmap
			allOut.copyTo(outBitmap);
			// Destroying the context releases the script and allocations made with it.
			rs.destroy();

		} else {
			outBitmap = null;
		}

		return outBitmap;
	}

	/**
	 * 图片压缩处理
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap) {
		long startTime = System.currentTimeMillis();
		//流的大小默认为32字节，不够请自己预估 new ByteArrayOutputStream(1024)
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// PNG ignores the quality value, so output size depends only on the image; the elapsed
		// time is logged through logDebug and so only appears once the app is ready.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();

		long elapsed = (System.currentTimeMillis() - startTime);
		logDebug("测试处理图片耗时", elapsed + "毫秒");
		return bytes;
	}

	/**
	 * 含有删除线
	 * @param str
	 * @return
	 */
	public static SpannableString strikethroughText(String str) {
		SpannableString text;
		if (str != null && str.length() > 0) {
			// A trailing space is appended and the span covers str.length() + 1 characters, so the
			// strike line runs through that space too. Null or empty input gives an empty,
			// unstyled string.
			text = new SpannableString(str + " ");
			StrikethroughSpan span = new StrikethroughSpan();
			text.setSpan(span, 0, str.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			text = new SpannableString("");
		}
		return text;
	}

	/**
	 * 获取日期
	 * @param mTimestamp
	 * @param context
	 * @return
	 */
	public static String formatRelativeDate(String mTimestamp, Context context) {
		String mDate = "";
		// mDate starts as the raw timestamp text and keeps it if either day number turns out not
		// positive; null or blank input gives "", and a non-numeric value also gives "".
		if (mTimestamp != null && !mTimestamp.trim().equals("")) {
			mDate = mTimestamp;
			long timestamp = 0;
			try {
				timestamp = Long.parseLong(mTimestamp);
			}catch (Exception e) {
				return "";
			}
			// The date is formatted as yyyyMMdd in the default time zone and then read as an
			// integer, so days compare by subtraction.
			Date Ddate = new Date(timestamp);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
			String dateString = "";
			try {
				dateString = sdf1.format(Ddate); // 传入日期
			} catch (Exception e) {
			}
			// Dates compare as yyyyMMdd integers; yesterday's date is matched as such, so "1 day"
			// also holds across a month boundary. A future timestamp gives a negative difference
			// and the formatted date.
			int paramDay = parseIntSafe(dateString);
			String currentDate = "" + sdf1.format(new Date()); // 当前时间
			int currentDay = parseIntSafe(currentDate);
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			if (dateString.equals(sdf1.format(yesterday.getTime()))) {
				paramDay = currentDay - 1;
			}
			
			if(currentDay > 0 && paramDay > 0){
				// A difference of 0 means today and 1 means yesterday, with a Chinese or English
				// label chosen by isChineseLocale; any other difference shows the date as
				// year.month.day.
				switch (currentDay - paramDay) {
				case 0:
					mDate = isChineseLocale(context) ? "今天" : "Today";
					break;
				case 1:
					mDate = isChineseLocale(context) ? "1天前" : "LastDay";
					break;
				default:
					mDate = sdf2.format(Ddate);  
					break;
				}
			}		
			
		}
		
		return mDate;
	}

	public static String getDeviceModel() {
        // The model string the manufacturer reports for the device.
        return android.os.Build.MODEL;
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}
}
