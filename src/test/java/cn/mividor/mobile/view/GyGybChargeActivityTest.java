/*
 * Covers the top-up screen. The balance shows with two decimals (3.5 as 3.50) and reloads from the
 * stub server when tv_refresh_balance is clicked. tv_back depends on where the screen came from:
 * opened through gybCharge it only finishes. Opened from the recharge screen, it returns to that
 * screen with the same order.
 */
package cn.mividor.mobile.view;

import static cn.mividor.mobile.TestGame.id;
import static cn.mividor.mobile.TestGame.next;
import static cn.mividor.mobile.TestGame.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.mividor.mobile.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GyGybChargeActivityTest {
	@Test
	public void topUpScreenShowsAndRefreshesTheBalanceAndGoesBackToWhereItCameFrom() throws Exception {
		Pay.login(false);
		StubServer.setBalance(Pay.ACCOUNT, 3.5);
		GyGybChargeActivity g = Pay.gybCharge();
		assertEquals("payer 3.50", text(g, "tv_user_id") + " " + text(g, "tv_balance"));
		StubServer.setBalance(Pay.ACCOUNT, 7);
		g.findViewById(id("tv_refresh_balance")).performClick();
		// The refresh is asynchronous, so the new balance 7 is polled for as 7.00.
		Ui.until(() -> text(g, "tv_balance").equals("7.00"));
		g.findViewById(id("tv_back")).performClick();
		assertTrue(g.isFinishing());
		// No activity is started, so back from an SDK-opened screen just closes it.
		assertNull(shadowOf(g).getNextStartedActivity());
		// from the recharge screen's "recharge", back returns to the recharge screen
		GyRechargeActivity r = Pay.recharge(Pay.order("sword", 6, 2), new TestGame.Calls());
		r.findViewById(id("tv_recharge")).performClick();
		GyGybChargeActivity g2 = next(r, GyGybChargeActivity.class);
		// The click waits until tv_back is enabled, so it is not made on a disabled button.
		Ui.until(() -> g2.findViewById(id("tv_back")).isEnabled());
		g2.findViewById(id("tv_back")).performClick();
		assertEquals("G-sword", text(next(g2, GyRechargeActivity.class), "tv_order_no"));
	}
}
