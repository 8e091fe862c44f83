/*
 * Drives weiboXL's static login, logout and share calls as native code would, on the game activity
 * opened before each test. Native callbacks are read from WeiboNatives and requests from
 * StubServer. Sharing relies on the token that login stores, so a share after logout fails without
 * reaching the server.
 */
package org.cocos2dx.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.mividor.mobile.TestGame;

import com.syrador.cardgame.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import run.Ui;
import stub.StubServer;

/** The game's activity makes weiboXL; these calls are the ones native code makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeiboNatives.class)
public class WeiboXLTest {
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		WeiboNatives.CALLS.clear();
		activity = TestGame.open(MainActivity.class);
	}

	private static String next(int count) throws Exception {
		// Waits for exactly count calls, unlike MZWNatives.next, so an unexpected extra callback
		// keeps the wait from ending.
		Ui.until(() -> WeiboNatives.CALLS.size() == count);
		return WeiboNatives.CALLS.get(count - 1);
	}

	@Test
	public void signInStoresTheTokenUntilLogout() throws Exception {
		weiboXL.LoginWeiBoXL("", "YOUR_APPKEY");
		// An empty app id still calls back, with empty token, uid and expiry (hence the three
		// trailing spaces), and leaves the game logged out.
		assertEquals("ReLogin   ", next(1));
		assertFalse(weiboXL.isLoginWeiBoXL());

		weiboXL.LoginWeiBoXL("YOUR_APPID", "YOUR_APPKEY");
		String[] relogin = next(2).split(" ");
		Bundle text = weiboXL.getlogintext();
		assertTrue(weiboXL.isLoginWeiBoXL());
		assertEquals(relogin[1], text.getString("SessionID"));
		assertEquals(relogin[2], text.getString("UID"));
		assertTrue(Long.parseLong(relogin[3]) > System.currentTimeMillis());

		weiboXL.LogoutWeiBoXL();
		assertEquals("ReLogout", next(3));
		assertFalse(weiboXL.isLoginWeiBoXL());
		assertEquals("", weiboXL.getlogintext().getString("SessionID"));

		// a stored token past its expiry time signs in again
		activity.getSharedPreferences("preferences", 0).edit().putString("key_token", "2.00old")
				.putLong("key_time", System.currentTimeMillis() - 1000).commit();
		// An expired token is written into the preferences first; isLoginWeiBoXL then reports
		// false, and login reports a token beginning 2.00 in the fourth call.
		assertFalse(weiboXL.isLoginWeiBoXL());
		weiboXL.LoginWeiBoXL("YOUR_APPID", "YOUR_APPKEY");
		assertTrue(next(4).startsWith("ReLogin 2.00") && weiboXL.isLoginWeiBoXL());
	}

	@Test
	public void shareSendsTheStatusWithTheStoredToken() throws Exception {
		weiboXL.LoginWeiBoXL("YOUR_APPID", "YOUR_APPKEY");
		next(1);
		String token = weiboXL.getlogintext().getString("SessionID");
		weiboXL.OneTouchSharingXL("战斗胜利");
		assertEquals("ReShare 0", next(2));
		File pic = new File(activity.getCacheDir(), "shot.png");
		// The file holds only the PNG signature bytes; the server records its name as pic.
		Files.write(pic.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		weiboXL.OneTouchSharingExXL("with a picture", pic.getPath());
		assertEquals("ReShare 0", next(3));
		List<Map<String, String>> statuses = StubServer.records();
		assertEquals("战斗胜利", statuses.get(0).get("status"));
		assertEquals(token, statuses.get(0).get("access_token"));
		// Text-only shares go to update.json and picture shares to upload.json, both with the
		// token from login.
		assertEquals("/2/statuses/update.json /2/statuses/upload.json", statuses.get(0).get("path") + " " + statuses.get(1).get("path"));
		assertEquals("with a picture", statuses.get(1).get("status"));
		assertEquals("shot.png", statuses.get(1).get("pic"));
		assertEquals(token, statuses.get(1).get("access_token"));

		weiboXL.LogoutWeiBoXL();
		weiboXL.OneTouchSharingXL("after logout");
		// After logout the share reports 1 and sends nothing, so the server still holds only the
		// two earlier records.
		assertEquals("ReShare 1", next(5));
		assertEquals(2, StubServer.records().size());
	}
}
