/*
 * Walks the game-card top-up with a card worth 30 on the stub server. A wrong password is refused
 * with a message, which also brings a new captcha and clears the typed one. The right password
 * then tops up, and the top-up screen opens showing a balance of 30.00.
 */
package cn.mividor.mobile.view;

import static cn.mividor.mobile.TestGame.id;
import static cn.mividor.mobile.TestGame.next;
import static cn.mividor.mobile.TestGame.text;
import static cn.mividor.mobile.TestGame.toast;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GyGcardChargeActivityTest {
	@Test
	public void gCardRefusedGivesMessageAndNewCaptchaAcceptedTopsUp() throws Exception {
		Pay.login(false);
		StubServer.addCard("G123", "gpass", 30);
		GyGcardChargeActivity c = Pay.card("btn_gcard_charge", GyGcardChargeActivity.class);
		String captcha = Pay.newCaptcha(c, null, "");
		Bitmap shown = Pay.image(c);
		// A click on the captcha image asks for a new one, so newCaptcha waits for both a
		// different bitmap and a different server captcha.
		c.findViewById(id("gy_image_verify")).performClick(); // refresh
		captcha = Pay.newCaptcha(c, shown, captcha);
		Pay.type(c, "et_gcard_no", "G123");
		Pay.type(c, "et_gpwd", "wrong");
		Pay.type(c, "et_verify", captcha);
		shown = Pay.image(c);
		c.findViewById(id("btn_charge")).performClick();
		toast("卡号或密码错误");
		// A refused charge draws a fresh captcha and empties et_verify, so the old captcha cannot
		// be sent again.
		captcha = Pay.newCaptcha(c, shown, captcha);
		assertEquals("", text(c, "et_verify"));
		Pay.type(c, "et_gpwd", "gpass");
		Pay.type(c, "et_verify", captcha);
		c.findViewById(id("btn_charge")).performClick();
		toast("您已充值成功,金额为30.00元");
		// After success the card screen hands back to the top-up screen, whose balance is polled
		// because it loads after opening.
		GyGybChargeActivity back = next(c, GyGybChargeActivity.class);
		Ui.until(() -> text(back, "tv_balance").equals("30.00"));
	}
}
