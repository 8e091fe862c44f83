/*
 * Drives MZWHelp's static commands the way native code would, on the SDK sample activity, while
 * MZWNatives records each callback to native code in order. Every test first goes through start,
 * which empties the recorded calls and analytics events, opens the activity and runs Initialize
 * with the given login check URL. Screens the SDK opens are answered through TestGame. Server-side
 * effects are read back from StubServer's records, so the assertions cover both what the game is
 * told and what the server saw.
 */
package com.example.gyyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.mividor.mobile.TestGame;
import cn.mividor.mobile.module.GAuth;
import cn.mividor.mobile.view.GyNonRegAuthPhoneActivity;
import cn.mividor.mobile.view.GyRechargeActivity;
import cn.mividor.mobile.view.floating.GyyxFloat;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import run.Ui;
import stub.StubServer;

/** MZWHelp's commands as native code calls them, on the SDK sample's activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MZWNatives.class)
public class MZWHelpTest {
	/** A fresh stand-in and sample activity, initialised with the given login check URL. */
	static MainActivity start(String loginUrl) throws Exception {
		// Both lists are static and outlive a test, so they are emptied first; otherwise next(1)
		// could return a call left by an earlier test.
		MZWNatives.CALLS.clear();
		TalkingDataAppCpa.EVENTS.clear();
		MainActivity activity = TestGame.open(MainActivity.class);
		MZWHelp.Initialize(7, "YOUR_APP_ID", "YOUR_APP_KEY", "YOUR_EXTEND_ID", 0, loginUrl, false);
		// Initialisation reports back as the first recorded call, so the tests count their own
		// callbacks from 2.
		assertEquals("ReinitMZW true", MZWNatives.next(1));
		return activity;
	}

	@Test
	public void accountCommandsReachTheSdk() throws Exception {
		MainActivity activity = start("http://localhost/gamelogin");
		MZWHelp.AccountLogin();
		TestGame.signIn(null, null);
		MZWNatives.next(2);
		GyyxFloat floating = GyyxFloat.getInstance(activity);
		MZWUtil.Pause();
		assertFalse(floating.isShowingFloatingButton());
		MZWUtil.Resume(activity);
		assertTrue(floating.isShowingFloatingButton());

		MZWHelp.onPositive();
		// onPositive and onModifyPwd both open a screen carrying a GAuth extra and differ only in
		// its url type, 2 against 0.
		assertEquals(2, ((GAuth) TestGame.started(activity).getParcelableExtra("gauth")).getUrlType());
		MZWHelp.onModifyPwd();
		assertEquals(0, ((GAuth) TestGame.started(activity).getParcelableExtra("gauth")).getUrlType());
		MZWHelp.onAuthPhone();
		assertEquals(GyNonRegAuthPhoneActivity.class.getName(), TestGame.started(activity).getComponent().getClassName());
		MZWHelp.Exit();
		Ui.until(() -> TestGame.find("btn_ok") != null);

		MZWHelp.OnLoginGameServer("role7", "Hero");
		// The wait passes once the server holds a record with this role id and name and the
		// logged-in uid as user_id.
		Ui.until(() -> StubServer.records().stream().anyMatch(r -> "role7".equals(r.get("role_id"))
				&& "Hero".equals(r.get("role_name")) && MZWHelp.GetLoginUin().equals(r.get("user_id"))));
		MZWHelp.Logout();
		// Logout is the third callback, and it also removes the token from the TokenPref
		// preferences.
		assertEquals("RelogoutMZW true", MZWNatives.next(3));
		assertNull(activity.getSharedPreferences("TokenPref", 0).getString("token", null));
		MZWUtil.Destroy();
		assertFalse(floating.isShowingFloatingButton());
	}

	@Test
	public void payAsynPaysThroughTheSdk() throws Exception {
		MainActivity activity = start("http://localhost/gamelogin");
		// A balance of 10 covers one order of 7.00 but not a second, and the refusal further down
		// relies on that.
		StubServer.addAccount("player1", "secret1", null);
		StubServer.setBalance("player1", 10);
		MZWHelp.AccountLogin();
		TestGame.signIn("player1", "secret1");
		MZWNatives.next(2);
		// Worked numbers: the server's rmb of 7.00 is 3.5 times the count 2, and the analytics
		// amount 350 is 3.5 in hundredths.
		MZWHelp.PayAsyn("order-1", "s1", "p9", "Gold", 3.5, 4.0, 2, "", "http://game.example/pay/notify");
		TestGame.payWithBalance(TestGame.next(activity, GyRechargeActivity.class));
		// A paid order reports 1 to native code; a refused or abandoned one reports 0.
		assertEquals("RebuyMZW 1", MZWNatives.next(3));
		List<Map<String, String>> records = StubServer.records();
		Map<String, String> order = records.get(records.size() - 1);
		assertEquals(Arrays.asList("/gyb/change", "order-1", "7.00", "s1", "paid"), Arrays.asList(order.get("path"),
				order.get("game_order_no"), order.get("rmb"), order.get("server_flag"), order.get("status")));
		assertEquals(Arrays.asList("onPay", MZWHelp.GetLoginUin(), order.get("GyyxOrderNo"), "350", "CNY"),
				TalkingDataAppCpa.EVENTS.get(TalkingDataAppCpa.EVENTS.size() - 1));

		// 3.00 left: the exchange is refused
		MZWHelp.PayAsyn("order-2", "s1", "p9", "Gold", 3.5, 4.0, 2, "", "http://game.example/pay/notify");
		TestGame.payWithBalance(TestGame.next(activity, GyRechargeActivity.class));
		assertEquals("RebuyMZW 0", MZWNatives.next(4));
		// leaving the pay screen cancels: nothing bought
		MZWHelp.PayAsyn("order-3", "s1", "p9", "Gold", 1, 1, 1, "", "http://game.example/pay/notify");
		TestGame.next(activity, GyRechargeActivity.class).onBack(null);
		assertEquals("RebuyMZW 0", MZWNatives.next(5));
	}

	@Test
	public void payDescriptionIsCallbackPathServerAndProduct() throws Exception {
		MainActivity activity = start("http://localhost/gamelogin");
		StubServer.addAccount("player1", "secret1", null);
		MZWHelp.AccountLogin();
		TestGame.signIn("player1", "secret1");
		MZWNatives.next(2);
		// Each case pairs a notify URL with the expected privatedata: the URL's path and query,
		// then the server and the product, joined by colons. The host and port 8443 are dropped, a
		// URL with no path gives an empty first part, and the "ignored" argument never appears.
		String[][] cases = { { "http://game.example/pay/notify", "/pay/notify:s1:p9" },
				{ "https://game.example:8443/cb?id=3", "/cb?id=3:s1:p9" }, { "http://game.example", ":s1:p9" } };
		for (String[] c : cases) {
			MZWHelp.PayAsyn("order-1", "s1", "p9", "Gold", 1, 1, 1, "ignored", c[0]);
			assertEquals(c[1], TestGame.started(activity).getStringExtra("privatedata"));
		}
	}

	@Test
	public void loginCheckIsSignedAndNeedsAnErrorCode() throws Exception {
		// the stand-in records /api/ requests and answers them with {}
		start("http://localhost/api/logincheck");
		MZWHelp.AccountLogin();
		TestGame.signIn(null, null);
		// The server answers {} with no error code, so login is reported as failed, with an empty
		// uid after the trailing space.
		assertEquals("ReloginMZW false ", MZWNatives.next(2));
		Map<String, String> check = StubServer.records().stream().filter(r -> r.get("path").equals("/api/logincheck"))
				.findFirst().get();
		assertEquals(MZWHelp.GetSessionId(), check.get("SessionID"));
		assertEquals("7", check.get("PlatformID"));
		// The Sign is the lowercase hex MD5 of Uin, SessionID, platform id 7 and the app key,
		// joined in that order and UTF-8 encoded; %032x keeps any leading zeros.
		String signed = check.get("Uin") + MZWHelp.GetSessionId() + "7" + "YOUR_APP_KEY";
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))),
				check.get("Sign"));
	}
}
