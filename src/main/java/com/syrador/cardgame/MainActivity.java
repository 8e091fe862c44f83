/*
 * Cocos2d-x host activity that loads the CardGame native library and caches device details in
 * static fields for static getters. onCreate first fills version, identifier, IMEI and screen
 * size, starts GPS and the notification alarm, and only then calls the base onCreate. Until that
 * point the getters return "" or 0. The static methods rely on the handler and notification
 * created there.
 */
package com.syrador.cardgame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.MyHandler_GPS;
import org.cocos2dx.lib.gps;

public class MainActivity extends Cocos2dxActivity {
	private static MyNotification m_notification;

	static {
		System.loadLibrary("CardGame");
	}

	public static native void setJNI();

	private static Handler myHandler;
	private static String version = "";
	private static String mac = "";
	private static int width = 0;
	private static int height = 0;
	private static String imei = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Created on the main thread, so a URL posted from any thread opens there. 1101 is the
		// code OpenUrlA sets.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.arg1 == 1101) {
					OpenUrl(msg.getData().getString("url"));
				}
			}
		};

		setJNI();

		getAppInfo();
		getLocalMacAddress();
		setIMEI();
		new gps(MainActivity.this, new MyHandler_GPS());
		m_notification = new MyNotification(this);
		m_notification.OpenAlarm();

		// Cached once here; GetDeviceResolution reports them.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
	}

	public Cocos2dxGLSurfaceView onCreateGLSurFaceView() {
		LuaGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
		glSurfaceView.setEGLConfigChooser(true);
		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		return glSurfaceView;
	}

	class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
		public LuaGLSurfaceView(Context context) {

			super(context);
		}

		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

				// Back received by the GL view ends the whole process.
				android.os.Process.killProcess(android.os.Process.myPid());

			}
			return super.onKeyDown(keyCode, event);
		}
	}

	// 获取版本号
	private String getAppInfo() {
		try {
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			// Also stored for getVersion. On failure version stays "" and null is returned.
			version = versionName;
			return versionName;
		} catch (Exception e) {
		}
		return null;
	}

	public static String getVersion() {
		return version;
	}

	/**
	 * 获取本地的mac地址
	 */
	private String getLocalMacAddress() {

		// Fallback chain: Wi-Fi MAC, then the telephony device id, then a UUID built from hashes.
		// Each step runs only while mac is still empty, and an exception moves on to the next
		// step.
		try {

			ConnectivityManager conMann = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			WifiManager wifiMann = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMann.getConnectionInfo();

			if (wifiInfo.getMacAddress() != null) {
				mac = wifiInfo.getMacAddress();
			}

		} catch (Exception e) {
			mac = "";
		}

		if (mac.equals("")) {
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				String device_id = tm.getDeviceId();
				mac = device_id == null ? "" : device_id;
			} catch (Exception e) {
				mac = "";
			}
		}

		if (mac.equals("")) {
			mac = getUUID();
		}

		return mac;
	}

	private String getUUID() {
		String m_szUniqueID = "";
		try {
			TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Concatenating with "" turns a null result into the text "null", so the hashing below
			// never sees null.
			String tmDevice = "" + tm.getDeviceId();
			String tmSerial = "" + tm.getSimSerialNumber();
			String androidId = ""
					+ Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ANDROID_ID);

			// The high 64 bits are the ANDROID_ID hash. The low 64 bits take the device-id hash
			// shifted into the upper half, ORed with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			m_szUniqueID = deviceUuid.toString();

		} catch (Exception e) {
		}
		return m_szUniqueID;
	}

	public static String getMac() {
		return mac;
	}

	public static String getLocalMacAddressFromBusybox() {

		try {
			String result = "";
			// callCmd gives the first output line containing the filter, null when none matches,
			// or "" when the command fails.
			result = callCmd("busybox ifconfig", "HWaddr");
			if (result != null) {
				if (result.length() > 0 && result.contains("HWaddr")) {
					// Keeps the text after "HWaddr" minus the line's last character, including any
					// leading space.
					return result.substring(result.indexOf("HWaddr") + 6,
							result.length() - 1);
				}
				return result;
			} else {
				return "";
			}

		} catch (Exception e) {
			return "";
		}
	}

	private static String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			// skip output lines until one contains the filter
			while ((line = br.readLine()) != null
					&& line.contains(filter) == false) {
			}

			// The loop ends on the first matching line or at end of output, so line is either that
			// match or null.
			result = line;
			br.close();
			proc.destroy();
		} catch (Exception e) {
		}

		return result;
	}

	public static String GetDeviceInfo() {
		String str = android.os.Build.MODEL;
		if (str == null) {
			str = "";
		}
		return str;
	}

	public static String GetSystemVersion() {
		String version = "";
		String str = Build.VERSION.SDK;

		if (str != null) {
			// Parsed and turned back into text, so "19" yields "19". A non-numeric value throws
			// NumberFormatException.
			int num = Integer.parseInt(str);
			version = getVersion(num);
		} else {
			version = "";
		}
		return version;
	}

	public static String GetDeviceResolution() {
		// Height comes first, as in "1920*1080", and the result is "0*0" before onCreate.
		return "" + height + "*" + width;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Consumes the back key and hands it to the engine.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			Cocos2dxActivity.BackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void GetUseMemory() {
		ActivityManager am = (ActivityManager) MainActivity.getContext()
				.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
	}

	public void OpenUrl(String str) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(str);
		intent.setData(content_url);
		startActivity(intent);
	}

	public static void OpenUrlA(final String str) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 1101;

				Bundle bundle = new Bundle();
				bundle.putString("url", str);
				msg.setData(bundle);
				// myHandler belongs to the main thread, so startActivity runs there. onCreate must
				// have created it.
				myHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public static void PushNotification(String text, String time) {
		// Delegates to the MyNotification made in onCreate; before that, this throws
		// NullPointerException.
		m_notification.PushNotification(text, time);
	}

	public static void CancelNotification() {
		m_notification.CancelNotification();
	}

	private static String getVersion(int num) {
		return String.valueOf(num);
	}

	public String getXMLData(String dataName) {
		String platID = "";
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Null when the key is absent, and "" when the lookup throws, as with no meta-data at
			// all.
			platID = info.metaData.getString(dataName);
			Log.e("cocos2dxUtil", "getXMLData()" + dataName + " = " + platID);
		} catch (Exception e) {
			Log.e("cocos2dxUtil", "getXMLData() ERROR");
			return "";
		}
		return platID;
	}

	// 获取手机IMEI码
	public static String getIMEI() {
		return imei;
	}

	private void setIMEI() {
		TelephonyManager tm;
		try {
			tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can return null, which is stored as is.
			imei = tm.getDeviceId();
		} catch (Exception e1) {
			imei = "";
		}
	}
}
