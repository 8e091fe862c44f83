/*
 * Tests the recharge screen a game opens with an order. It checks what the screen shows and the
 * register tips a device account gets instead. It also covers paying from the balance, Alipay
 * waiting for its client, and the rule that decides the amount. Every flow records the SDK
 * callbacks in a TestGame.Calls, and the assertions read its last entry, its string form or its
 * values bundle.
 */
package cn.mividor.mobile.view;

import static cn.mividor.mobile.TestGame.id;
import static cn.mividor.mobile.TestGame.text;
import static cn.mividor.mobile.TestGame.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import cn.mividor.mobile.TestGame;

import java.util.List;
import java.util.Map;

import com.alipay.android.app.AliPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GyRechargeActivityTest {
	@Test
	public void rechargeShowsAccountOrderAmountAndBalance() throws Exception {
		Pay.login(false);
		StubServer.setBalance(Pay.ACCOUNT, 25.5);
		GyRechargeActivity r = Pay.recharge(Pay.order("sword", 6, 2), new TestGame.Calls());
		// Amount is price times count, 6 × 2 giving 12.00; the balance 25.5 shows as 25.50.
		assertEquals("payer G-sword sword × 2 12.00 25.50", text(r, "tv_user_id") + " " + text(r, "tv_order_no") + " "
				+ text(r, "tv_item") + " " + text(r, "tv_amount") + " " + text(r, "tv_balance"));
	}

	@Test
	public void deviceAccountGetsTheRegisterTipsInstead() throws Exception {
		Pay.login(true);
		TestGame.Calls rec = new TestGame.Calls();
		Pay.sdk.recharge(Pay.order("sword", 6, 2), rec);
		// A device account gets a tips view with btn_bind instead of the recharge screen.
		Ui.until(() -> TestGame.find("btn_bind") != null);
		TestGame.find("btn_bind").performClick();
		// Choosing to bind reports cancel to the game and starts the OAuth page.
		assertEquals("[cancel]", rec.toString());
		assertEquals(GyOAuthActivity.class.getName(), TestGame.started(Pay.game).getComponent().getClassName());
	}

	/** Opens the screen for the order and pays from the balance (the confirm dialog's ok). */
	static TestGame.Calls payWithBalance(Bundle order) throws Exception {
		TestGame.Calls rec = new TestGame.Calls();
		GyRechargeActivity r = Pay.recharge(order, rec);
		TestGame.payWithBalance(r);
		// Paying is asynchronous, so the helper waits for the first callback and then checks that
		// the screen closed.
		Ui.until(() -> !rec.isEmpty());
		assertTrue(r.isFinishing());
		return rec;
	}

	@Test
	public void payWithBalanceRefusedWhenShortElsePaid() throws Exception {
		Pay.login(false);
		StubServer.setBalance(Pay.ACCOUNT, 10);
		// 6 × 2 = 12 is more than the balance of 10, so the game receives an error callback
		// carrying the shortage message.
		assertEquals("error 光宇币余额不足", payWithBalance(Pay.order("sword", 6, 2)).last());
		toast("光宇币余额不足");
		// 0.5 × 3 = 1.5 fits the balance of 10, so this order is paid.
		Bundle paid = payWithBalance(Pay.order("gem", 0.5, 3)).values;
		List<Map<String, String>> records = StubServer.records();
		// The SDK order number handed to the game equals the one in the server's last record.
		assertEquals(records.get(records.size() - 1).get("GyyxOrderNo"), paid.getString("GyyxOrderNo"));
		assertEquals("G-gem 1.5 pd-gem", paid.getString("GameOrderNo") + " " + paid.getDouble("RmbYuan") + " "
				+ paid.getString("privatedata"));
	}

	@Test
	public void alipayWaitsForItsClientThenAnswersUnpaidOrPaid() throws Exception {
		Pay.login(false);
		try {
			TestGame.Calls rec = new TestGame.Calls();
			GyRechargeActivity r = Pay.recharge(Pay.order("sword", 6, 2), rec);
			r.findViewById(id("btn_pay_with_zfb")).performClick();
			Ui.until(() -> r.findViewById(id("btn_pay_with_zfb")).isEnabled());
			assertNull(rec.last()); // no Alipay client: the screen waits for its install
			PackageInfo alipay = new PackageInfo();
			alipay.packageName = "com.alipay.android.app";
			shadowOf(r.getPackageManager()).installPackage(alipay);
			// The package-added broadcast lets the waiting screen go on; with AliPay not set to
			// paid, the game gets cancel.
			r.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alipay.android.app")));
			Ui.until(() -> !rec.isEmpty());
			assertEquals("[cancel]", rec.toString());
			AliPay.setPaid(true);
			TestGame.Calls paid = new TestGame.Calls();
			Pay.recharge(Pay.order("gem", 0.5, 3), paid).findViewById(id("btn_pay_with_zfb")).performClick();
			Ui.until(() -> !paid.isEmpty());
			// Once AliPay reports paid, the callback carries the amount 1.5 and the order's
			// privatedata.
			assertEquals("1.5 pd-gem", paid.values.getDouble("RmbYuan") + " " + paid.values.getString("privatedata"));
		} finally {
			// Reset in finally so the static paid flag cannot reach later tests, even when an
			// assertion fails.
			AliPay.setPaid(false);
		}
	}

	@Test
	public void amountIsPriceRoundedDownTimesCountWithinLimits() throws Exception {
		StubServer.start();
		TestGame.Calls rec = new TestGame.Calls();
		// The listener is set on the class because these screens are built from an Intent, not
		// through the SDK.
		GyRechargeActivity.listener = rec;
		// price, count, amount shown (null: refused with error_amount)
		Object[][] cases = { { 2.5, 1, "2.50" }, { 0.019, 3, "0.03" }, { 10000.0, 99, "990000.00" },
				{ 9999.99, 100, "999999.00" }, { 0.0, 1, null }, { 0.001, 5, null }, { 10000.01, 1, null },
				{ 1.0, 0, null }, { 1.0, 101, null }, { 10000.0, 100, null } };
		for (Object[] c : cases) {
			rec.clear();
			Intent i = new Intent(RuntimeEnvironment.getApplication(), GyRechargeActivity.class);
			i.putExtras(Pay.order("x", (Double) c[0], (Integer) c[1]));
			i.putExtra("access_token", "t");
			GyRechargeActivity r = Robolectric.buildActivity(GyRechargeActivity.class, i).setup().get();
			String what = c[0] + " x " + c[1];
			// Refused amounts finish the screen at once and report error error_amount; accepted
			// ones stay open with no callback.
			assertEquals(what, c[2] == null, r.isFinishing());
			assertEquals(what, c[2] == null ? "error error_amount" : null, rec.last());
			if (c[2] != null)
				assertEquals(what, c[2], text(r, "tv_amount"));
		}
		// The wrong-amount toast is checked once, after all the cases.
		toast("金额错误");
	}
}
