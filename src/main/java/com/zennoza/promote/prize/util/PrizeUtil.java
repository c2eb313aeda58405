/*
 * Helpers the prize code shares: resource ids looked up by name in the app's own package, HTTP
 * notices sent off the caller's thread, a URL-encoded device query string, a connectivity check
 * and a page preload. The only state is the notice host, read once from system properties when the
 * class loads.
 */
package com.zennoza.promote.prize.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PrizeUtil {
	private static final String TAG = "PrizeUtil";

	/** Host of the notice server; the setting joyprize.notice.host points it elsewhere. */
	public static final String NOTICE_HOST = System.getProperty("joyprize.notice.host", "203.0.113.10");

	public static int getResourcesId(Context context, String name, String type) {
		// Returns 0 when no resource in the app package has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** Sends the notice on its own thread, so the caller is not held up. */
	public static void noticeServer(final String url, final String method) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setRequestMethod(method);
					// getResponseCode sends the request and waits for the status; the body is
					// never read.
					Log.i(TAG, "notice " + url + " -> " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "notice " + url + " failed: " + e);
				}
			}
		}).start();
	}

	public static String getPhoneInfo(Context context) {
		try {
			// Yields pkg=...&model=...&os=...&sdk=<number>, with the text values URL-encoded so
			// that a space in a model name becomes +.
			return "pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
					+ "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
					+ "&os=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
					+ "&sdk=" + Build.VERSION.SDK_INT;
		} catch (Exception e) {
			// Fallback keeps only the package name, unencoded.
			return "pkg=" + context.getPackageName();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as unavailable.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Loads the page once in an unseen WebView, so that it is cached when it is shown. */
	public static void preloadWebpage(Context context, String url) {
		new WebView(context).loadUrl(url);
	}
}
