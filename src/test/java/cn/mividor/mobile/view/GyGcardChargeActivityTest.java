package cn.mividor.mobile.view;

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
		GyGybChargeActivity g = Pay.gybCharge();
		g.findViewById(Pay.id("btn_gcard_charge")).performClick();
		GyGcardChargeActivity c = Pay.next(g, GyGcardChargeActivity.class);
		String captcha = Pay.newCaptcha(c, null, "");
		Bitmap shown = Pay.image(c);
		c.findViewById(Pay.id("gy_image_verify")).performClick(); // refresh
		captcha = Pay.newCaptcha(c, shown, captcha);
		Pay.type(c, "et_gcard_no", "G123");
		Pay.type(c, "et_gpwd", "wrong");
		Pay.type(c, "et_verify", captcha);
		shown = Pay.image(c);
		c.findViewById(Pay.id("btn_charge")).performClick();
		Pay.toast("卡号或密码错误");
		captcha = Pay.newCaptcha(c, shown, captcha);
		assertEquals("", Pay.text(c, "et_verify"));
		Pay.type(c, "et_gpwd", "gpass");
		Pay.type(c, "et_verify", captcha);
		c.findViewById(Pay.id("btn_charge")).performClick();
		Pay.toast("您已充值成功,金额为30.00元");
		GyGybChargeActivity back = Pay.next(c, GyGybChargeActivity.class);
		Ui.until(() -> Pay.text(back, "tv_balance").equals("30.00"));
	}
}
