/*
 * Checks the game activity's startup and the static device queries that native code calls on it.
 * start sets the Wi-Fi MAC and telephony device id through Robolectric shadows before building the
 * activity. The static getters then report those values. A second start with other values changes
 * what getMac reports, as the last test shows.
 */
package com.syrador.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.mividor.mobile.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** Starts the game on a device with this Wi-Fi MAC and device id. */
	private MainActivity start(String mac, String deviceId) {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress(mac);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsTheGameView() {
		MainActivity activity = start("aa:bb:cc:00:11:22", "356938035643809");
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The game view is matched by its simple class name, and the activity must request
		// portrait and keep the screen on.
		assertTrue(content.getChildAt(0).getClass().getSimpleName().equals("LuaGLSurfaceView"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("1.0", MainActivity.getVersion());
		// The resolution string puts the height first; a display 480 wide and 800 high gives
		// 800*480.
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight() + "*"
				+ activity.getWindowManager().getDefaultDisplay().getWidth(), MainActivity.GetDeviceResolution());
	}

	@Test
	public void deviceFactsForNativeCode() {
		MainActivity activity = start("aa:bb:cc:00:11:22", "356938035643809");
		assertEquals("aa:bb:cc:00:11:22", MainActivity.getMac());
		assertEquals("356938035643809", MainActivity.getIMEI());
		assertEquals(Build.MODEL, MainActivity.GetDeviceInfo());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), MainActivity.GetSystemVersion());
		assertEquals("YOUR_PUSH_APP_ID", activity.getXMLData("appid"));
		assertEquals("YOUR_PLATFORM_ID", activity.getXMLData("platform_id"));
		// GetBmp returns a drawable resource id, and loading the drawable shows that the id
		// resolves.
		assertNotNull(activity.getResources().getDrawable(FileUtil.GetBmp()));
		assertTrue(FileUtil.GetBuildConfig());
		// neither a Wi-Fi address nor a device id: an id made on the device
		start("", null);
		// With an empty MAC and a null device id, getMac falls back to a generated id of 36
		// characters instead of an address.
		assertEquals(36, MainActivity.getMac().length());
	}

	@Test
	public void openUrlShowsThePage() throws Exception {
		MainActivity activity = start("aa:bb:cc:00:11:22", "356938035643809");
		MainActivity.OpenUrlA("http://www.example.com/news?id=7");
		// OpenUrlA passes the URL unchanged to a VIEW intent started from the activity.
		Intent intent = TestGame.started(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example.com/news?id=7", intent.getDataString());
	}
}
