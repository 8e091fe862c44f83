/*
 * Shared setup for the payment tests. login replaces the static game and sdk that every other
 * helper uses, so each test calls it first. recharge and gybCharge call the SDK, then wait for the
 * screen's balance load by watching a button become enabled. card goes one screen further, and
 * newCaptcha and image let tests wait for a fresh captcha after a refresh or a refused charge.
 */
package cn.mividor.mobile.view;

import static cn.mividor.mobile.TestGame.id;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.EditText;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.TestGame;

import run.Ui;
import stub.StubServer;

/** Payment test helper: a game activity logged in through the SDK's login, and the screens it starts. */
final class Pay {
	static final String ACCOUNT = "payer";
	/**
	 * game and sdk are static, so each test's login replaces the ones from before.
	 */
	static Activity game;
	static GyyxMobile sdk;

	private Pay() {
	}

	/** Fresh server state and a new game activity, logged in with a device account or ACCOUNT (password secret1). */
	static void login(boolean device) throws Exception {
		game = TestGame.start();
		sdk = GyyxMobile.getInstance(game, "", "", "");
		StubServer.addAccount(ACCOUNT, "secret1", null);
		TestGame.login(game, device ? null : ACCOUNT, "secret1");
	}

	/** The params a game passes to GyyxMobile.recharge. */
	static Bundle order(String item, double price, int count) {
		Bundle b = new Bundle();
		b.putString("item", item);
		b.putDouble("price", price);
		b.putInt("count", count);
		// Tests expect G- plus the item as tv_order_no and as GameOrderNo.
		b.putString("order_no", "G-" + item);
		b.putInt("orientation", 1);
		// The payment callbacks echo this value back.
		b.putString("privatedata", "pd-" + item);
		b.putString("server_flag", "s1");
		b.putString("notify_url", "http://game.example/notify");
		return b;
	}

	/** GyyxMobile.recharge -> user info -> the recharge screen, its balance loaded. */
	static GyRechargeActivity recharge(Bundle order, TestGame.Calls calls) throws Exception {
		sdk.recharge(order, calls);
		GyRechargeActivity r = TestGame.next(game, GyRechargeActivity.class);
		// Returning earlier would let a test click a button that is still disabled.
		Ui.until(() -> r.findViewById(id("btn_pay_with_blance")).isEnabled());
		return r;
	}

	/** GyyxMobile.gybCharge -> user info -> the top-up screen, its balance loaded. */
	static GyGybChargeActivity gybCharge() throws Exception {
		sdk.gybCharge(1);
		GyGybChargeActivity g = TestGame.next(game, GyGybChargeActivity.class);
		Ui.until(() -> g.findViewById(id("tv_refresh_balance")).isEnabled());
		return g;
	}

	/** The top-up screen, then the card screen its button opens. */
	static <T extends Activity> T card(String button, Class<T> type) throws Exception {
		GyGybChargeActivity g = gybCharge();
		g.findViewById(id(button)).performClick();
		return TestGame.next(g, type);
	}

	static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(id(id))).setText(text);
	}

	/** The captcha image shown, or null. */
	static Bitmap image(Activity a) {
		return TestGame.bitmap(a.findViewById(id("gy_image_verify")));
	}

	/** Waits until the captcha image shown differs from before and the server has drawn a captcha other than old. */
	static String newCaptcha(Activity a, Bitmap before, String old) throws Exception {
		// image(a) != before compares by identity, so any new Bitmap counts as a change; the
		// server check ensures the returned captcha is the one just drawn.
		Ui.until(() -> image(a) != null && image(a) != before && !StubServer.lastCaptcha().equals(old));
		return StubServer.lastCaptcha();
	}
}
