/*
 * Tests the phone-card top-up screen. The chosen carrier sets the card_type sent to the server and
 * hides the face values it does not offer. A wrong captcha is refused before the card is used. An
 * accepted card worth 50 credits the balance, and the screen then returns to the top-up screen.
 * visibleValues lists the visible value buttons in VALUES order, so each check compares one
 * space-joined string.
 */
package cn.mividor.mobile.view;

import static cn.mividor.mobile.TestGame.id;
import static cn.mividor.mobile.TestGame.next;
import static cn.mividor.mobile.TestGame.text;
import static cn.mividor.mobile.TestGame.toast;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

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

	/**
	 * Appends each visible button's id name and a space; trim drops the trailing space, and no
	 * visible button gives an empty string.
	 */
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
		// A minus sign in front makes the captcha wrong on purpose, so the refusal comes from the
		// captcha check.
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
		// The last server record is the payment: chinatelecom is sent as card_type 2, with the
		// chosen 50 as card_value.
		assertEquals("/mcard/pay 2 50", paid.get("path") + " " + paid.get("card_type") + " " + paid.get("card_value"));
	}

	@Test
	public void carrierSetsCardTypeAndHidesTheValuesItLacks() throws Exception {
		StubServer.start();
		// The activity is built directly, with the stub server started but no login, to test only
		// the screen's own choices.
		GyPcardChargeActivity c = Robolectric.buildActivity(GyPcardChargeActivity.class).setup().get();
		// With no carrier clicked, ten is already hidden.
		assertEquals("twenty thirty fifty hundred", visibleValues(c)); // China Unicom first
		c.findViewById(id("chinatelecom")).performClick();
		assertEquals("ten thirty fifty hundred", visibleValues(c));
		c.findViewById(id("chinamobile")).performClick();
		assertEquals("ten twenty thirty fifty hundred", visibleValues(c));
		// the value chosen is hidden by the next carrier, so none is chosen: refused before any request
		c.findViewById(id("ten")).performClick();
		c.findViewById(id("chinaunicom")).performClick();
		Pay.type(c, "et_pcard_no", "P1");
		Pay.type(c, "et_pcard_pwd", "p");
		Pay.type(c, "et_verify", "ABCD");
		c.findViewById(id("btn_charge")).performClick();
		// The refusal is only a toast, and btn_charge stays enabled because no request was
		// started.
		assertEquals("请选择卡面值", ShadowToast.getTextOfLatestToast());
		assertEquals(true, c.findViewById(id("btn_charge")).isEnabled());
	}
}
