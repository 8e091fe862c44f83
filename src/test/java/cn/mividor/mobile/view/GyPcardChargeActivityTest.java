package cn.mividor.mobile.view;

import static cn.mividor.mobile.TestGame.id;
import static cn.mividor.mobile.TestGame.next;
import static cn.mividor.mobile.TestGame.text;
import static cn.mividor.mobile.TestGame.toast;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import cn.mividor.mobile.TestGame;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GyPcardChargeActivityTest {
	static final String[] VALUES = { "ten", "twenty", "thirty", "fifty", "hundred" };

	static String visibleValues(GyPcardChargeActivity c) {
		String s = "";
		for (String v : VALUES)
			s += c.findViewById(id(v)).getVisibility() == View.VISIBLE ? v + " " : "";
		return s.trim();
	}

	@Test
	public void phoneCardRefusedGivesMessageAndNewCaptchaAcceptedReturnsToTopUp() throws Exception {
		Pay.login(false);
		StubServer.addCard("P555", "ppass", 50);
		GyPcardChargeActivity c = Pay.card("btn_phonecard_charge", GyPcardChargeActivity.class);
		String captcha = Pay.newCaptcha(c, null, "");
		c.findViewById(id("chinatelecom")).performClick();
		c.findViewById(id("fifty")).performClick();
		Pay.type(c, "et_pcard_no", "P555");
		Pay.type(c, "et_pcard_pwd", "ppass");
		Pay.type(c, "et_verify", "-" + captcha);
		Bitmap shown = Pay.image(c);
		c.findViewById(id("btn_charge")).performClick();
		toast("验证码错误");
		captcha = Pay.newCaptcha(c, shown, captcha);
		Pay.type(c, "et_verify", captcha);
		c.findViewById(id("btn_charge")).performClick();
		toast("您的操作已完成，请稍后查看光宇币余额.");
		GyGybChargeActivity back = next(c, GyGybChargeActivity.class);
		Ui.until(() -> text(back, "tv_balance").equals("50.00"));
		List<Map<String, String>> records = StubServer.records();
		Map<String, String> paid = records.get(records.size() - 1);
		assertEquals("/mcard/pay 2 50", paid.get("path") + " " + paid.get("card_type") + " " + paid.get("card_value"));
	}

	@Test
	public void refreshingTheSameOrderTwiceEndsLoadingBothTimes() throws Exception {
		Pay.login(false);
		GyRechargeActivity r = Pay.recharge(Pay.order("shield", 3, 1), new TestGame.Calls());
		r.findViewById(id("tv_recharge")).performClick();
		GyGybChargeActivity g = next(r, GyGybChargeActivity.class);
		Ui.until(() -> g.findViewById(id("tv_back")).isEnabled());
		g.findViewById(id("btn_phonecard_charge")).performClick();
		GyPcardChargeActivity c = next(g, GyPcardChargeActivity.class);
		Pay.newCaptcha(c, null, "");
		for (int i = 0; i < 2; i++) { // the second order request is refused with 403
			c.onRefreshBalance(null);
			Ui.until(() -> c.findViewById(id("btn_charge")).isEnabled());
		}
		assertEquals(1, StubServer.records().stream().filter(o -> "/api/order".equals(o.get("path")) && "G-shield".equals(o.get("game_order_no"))).count());
	}

	@Test
	public void carrierSetsCardTypeAndHidesTheValuesItLacks() throws Exception {
		StubServer.start();
		GyPcardChargeActivity c = Robolectric.buildActivity(GyPcardChargeActivity.class).setup().get();
		assertEquals("twenty thirty fifty hundred", visibleValues(c)); // China Unicom first
		c.findViewById(id("chinatelecom")).performClick();
		assertEquals("ten thirty fifty hundred", visibleValues(c));
		c.findViewById(id("chinamobile")).performClick();
		assertEquals("ten twenty thirty fifty hundred", visibleValues(c));
		// no value chosen: refused before any request
		Pay.type(c, "et_pcard_no", "P1");
		Pay.type(c, "et_pcard_pwd", "p");
		Pay.type(c, "et_verify", "ABCD");
		c.findViewById(id("btn_charge")).performClick();
		assertEquals("请选择卡面值", ShadowToast.getTextOfLatestToast());
		assertEquals(true, c.findViewById(id("btn_charge")).isEnabled());
	}
}
