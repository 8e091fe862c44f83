/*
 * Drives authPhone through the phone-binding screens against StubServer, playing the system by
 * building each started activity with TestGame.next. One test checks that a bound account lands on
 * the bound-phone screen with its number masked. Another binds a phone by SMS step by step (input
 * checks, the 60-second resend countdown, wrong and right codes, the result handed back) and then
 * checks that authPhone shows the new number. The third checks that a quick-login device account
 * is sent to the register web page.
 */
package cn.mividor.mobile;

import static cn.mividor.mobile.TestGame.id;
import static cn.mividor.mobile.TestGame.next;
import static cn.mividor.mobile.TestGame.text;
import static cn.mividor.mobile.TestGame.toast;
import static cn.mividor.mobile.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.mividor.mobile.module.GAuth;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.view.GyAuthPhoneActivity;
import cn.mividor.mobile.view.GyAuthPhoneConfirmActivity;
import cn.mividor.mobile.view.GyAuthedPhoneActivity;
import cn.mividor.mobile.view.GyNonRegAuthPhoneActivity;
import cn.mividor.mobile.view.GyOAuthActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthPhoneTest {
	private Activity game;
	private GyyxMobile sdk;

	@Before
	public void setUp() throws Exception {
		game = TestGame.start();
		sdk = GyyxMobile.getInstance(game, "", "", "");
	}

	private String string(String name) {
		return RHelper.getStringResNameByName(game, name);
	}

	@Test
	public void boundPhoneIsShown() throws Exception {
		StubServer.addAccount("alice01", "secret1", "13812345678");
		TestGame.login(game, "alice01", "secret1");
		sdk.authPhone(-1);
		GyAuthedPhoneActivity authed = next(game, GyAuthedPhoneActivity.class);
		assertEquals("alice01", text(authed, "tv_account"));
		// The mask keeps the first three and last two digits: 13812345678 shows as 138******78.
		assertEquals("138******78", text(authed, "tv_phone"));
	}

	@Test
	public void phoneIsBoundBySmsCode() throws Exception {
		StubServer.addAccount("bob02", "secret2", null);
		TestGame.login(game, "bob02", "secret2");
		sdk.authPhone(-1);
		GyAuthPhoneActivity auth = next(game, GyAuthPhoneActivity.class);
		Ui.until(() -> text(auth, "tv_account").equals("bob02"));
		EditText phone = auth.findViewById(id("et_phone"));
		auth.onNextStep(null);
		toast(string("gy_phone_empty"));
		// Ten digits, a leading 2 and a dash each fail the format check with the same toast.
		for (String wrong : new String[] { "1390000111", "23900001111", "139-0000111" }) {
			phone.setText(wrong);
			auth.onNextStep(null);
			toast(string("gy_phone_error"));
		}
		phone.setText("13900001111");
		auth.onNextStep(null);

		GyAuthPhoneConfirmActivity confirm = next(game, GyAuthPhoneConfirmActivity.class);
		Ui.until(() -> text(confirm, "tv_account").equals("bob02"));
		assertEquals("139******11", text(confirm, "tv_phone"));
		TextView resend = confirm.findViewById(id("btn_send_sms"));
		assertFalse(resend.isEnabled());
		// Right after the first SMS the button is disabled, and its text is the remaining seconds
		// (60) followed by the resend label.
		assertEquals("60" + string("gy_re_send_sms"), resend.getText().toString());
		// Advancing the main looper's clock past 60 seconds ends the countdown without waiting in
		// real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		assertEquals(string("gy_send_sms"), resend.getText().toString());
		// The code from before the resend; the wait below ends once the server holds a different
		// code and the countdown has restarted.
		String firstCode = StubServer.lastSmsCode("13900001111");
		resend.performClick();
		Ui.until(() -> !firstCode.equals(StubServer.lastSmsCode("13900001111")) && resend.getText().toString().startsWith("60"));
		assertFalse(resend.isEnabled());

		EditText code = confirm.findViewById(id("et_sms_code"));
		confirm.onAuthPhone(null);
		toast(string("gy_sms_code_empty"));
		// The first code was superseded by the resend, so it is rejected.
		code.setText(firstCode);
		confirm.onAuthPhone(null);
		toast("验证码错误");
		code.setText(StubServer.lastSmsCode("13900001111"));
		confirm.onAuthPhone(null);
		// The success view is in the latest dialog, which view looks up.
		Ui.until(() -> view("btn_kown") != null);
		assertEquals("bob02", view("tv_account").getText().toString());
		assertEquals("139******11", view("tv_phone").getText().toString());
		view("btn_kown").performClick();
		assertTrue(confirm.isFinishing());
		// Hands the confirm screen's result back to the phone screen as the system would; the
		// phone screen then finishes too.
		shadowOf(auth).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
		assertTrue(auth.isFinishing());

		sdk.authPhone(-1);
		assertEquals("139******11", text(next(game, GyAuthedPhoneActivity.class), "tv_phone"));
	}

	@Test
	public void deviceAccountIsSentToRegister() throws Exception {
		// Null account and password mean quick login, which gives a device account with no
		// registration.
		TestGame.login(game, null, null);
		sdk.authPhone(-1);
		next(game, GyNonRegAuthPhoneActivity.class).onRegAccount(null);
		Intent register = TestGame.started(game);
		assertEquals(GyOAuthActivity.class.getName(), register.getComponent().getClassName());
		// The register page is opened with the GAuth extra under "gauth", its url type 2.
		assertEquals(2, ((GAuth) register.getParcelableExtra("gauth")).getUrlType());
	}
}
