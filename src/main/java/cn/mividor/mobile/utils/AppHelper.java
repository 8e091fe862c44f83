/*
 * Small Android helpers: Wi-Fi connection info, a connectivity check, logging under one tag, and
 * showing and closing progress dialogs.
 */
package cn.mividor.mobile.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class AppHelper {
	private static final String TAG = "GyyxMobile";

	public static WifiInfo getWifiInfo(Context context) {
		// The Wi-Fi service is taken from the application context rather than from the passed
		// context.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// false when there is no active network or when it is not connected yet.
		return info != null && info.isConnected();
	}

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}

	public static void logW(String msg) {
		Log.w(TAG, msg);
	}

	public static void logE(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void closeProgress(ProgressDialog progress) {
		// Does nothing for null or an already dismissed dialog, so it can be called on every exit
		// path.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
