/*
 * Tests finding a password by SMS from the login dialogs against StubServer. click is the single
 * step: it clicks a view of the latest dialog and waits for either the named toast or a new dialog
 * holding the named view, so one call covers both an error and a move to the next dialog.
 * openFindPassword adds an account with a bound phone, starts login and walks to the find-password
 * dialog. sec moves the main looper's clock to drive the 60-second SMS countdown.
 */
package cn.mividor.mobile.module;

import static cn.mividor.mobile.TestGame.find;
import static cn.mividor.mobile.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.TextView;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.TestGame;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GPassWordTest {
	/** Clicks a view of the latest dialog; waits for that toast, or for a new dialog with that view. */
	private static void click(String id, final String toastOrView) throws Exception {
		// Cleared first so an earlier toast with the same text cannot end the wait.
		ShadowToast.reset();
		// Remembered to tell a new dialog from the current one.
		final Dialog before = ShadowDialog.getLatestDialog();
		view(id).performClick();
		// && binds tighter than ||: either the toast matches, or a new dialog has appeared that
		// also holds the view.
		Ui.until(() -> toastOrView.equals(ShadowToast.getTextOfLatestToast())
				|| ShadowDialog.getLatestDialog() != before && view(toastOrView) != null);
	}

	/** The find-password dialog, reached from the password login dialog of GyyxMobile.login. */
	private static TestGame.Calls openFindPassword(Activity game) throws Exception {
		StubServer.addAccount("finder", "old123", "13800001111");
		TestGame.Calls calls = new TestGame.Calls();
		GyyxMobile.getInstance(game, "", "", "").login(1, calls);
		click("btn_pass_login", "btn_find_pwd");
		click("btn_find_pwd", "gy_find_pwd");
		return calls;
	}

	/** The captcha image the latest dialog shows. */
	private static Object captcha() {
		return TestGame.bitmap(find("gy_image_verify"));
	}

	private static void sec(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void findPasswordBySmsThenLogInWithTheNewOne() throws Exception {
		Activity game = TestGame.start();
		TestGame.Calls calls = openFindPassword(game);
		// Clicking with an empty account gives the empty-account toast.
		click("gy_find_pwd", "帐号信息不能为空");
		view("gy_account").setText("nobody");
		click("gy_find_pwd", "账号不存在"); // the string, not its name
		StubServer.addAccount("nophone", "pw", null);
		view("gy_account").setText("nophone");
		click("gy_find_pwd", "该账号未绑定手机，无法找回密码");
		view("gy_account").setText("finder");
		// An account with a bound phone passes, and the SMS dialog opens with gy_btn_sms.
		click("gy_find_pwd", "gy_btn_sms");
		TextView sms = view("gy_btn_sms");
		assertFalse(sms.isEnabled());
		assertEquals("60秒后重新获取", sms.getText().toString());
		// The show-password button toggles the field's transformation and its own label.
		view("gy_btn_pwd").performClick();
		assertEquals("隐藏密码", view("gy_btn_pwd").getText().toString());
		assertTrue(view("gy_pwd").getTransformationMethod() instanceof HideReturnsTransformationMethod);
		view("gy_btn_pwd").performClick();
		assertEquals("显示密码", view("gy_btn_pwd").getText().toString());

		String code = StubServer.lastSmsCode("finder");
		view("gy_pwd").setText("new456");
		// Any code that differs from the real one: 111111 when the real code is 000000, else
		// 000000.
		view("gy_sms").setText(code.equals("000000") ? "111111" : "000000");
		click("gy_btn_verify", "验证码错误");
		view("gy_sms").setText(code);
		// The right code opens the login dialog again and shows a success toast.
		click("gy_btn_verify", "gy_nor_Login");
		assertEquals("找回密码成功，请登录", ShadowToast.getTextOfLatestToast());

		// The login dialog is the latest again, so submit logs in with the new password and the
		// listener gets complete.
		TestGame.submit("finder", "new456");
		Ui.until(() -> !calls.isEmpty());
		assertEquals("[complete]", calls.toString());
	}

	@Test
	public void eachSmsRestartsTheCountdownAtSixtySeconds() throws Exception {
		Activity game = TestGame.start();
		openFindPassword(game);
		String[] later = new String[2];
		// Each round asks for an SMS, lets 10 seconds pass, reads the label and goes back; equal
		// labels show the second SMS restarted at 60 rather than continuing the first countdown.
		for (int round = 0; round < 2; round++) { // going back after an SMS, then asking again
			view("gy_account").setText("finder");
			click("gy_find_pwd", "gy_btn_sms");
			assertEquals("60秒后重新获取", view("gy_btn_sms").getText().toString());
			sec(10);
			later[round] = view("gy_btn_sms").getText().toString();
			click("tv_back_title", "gy_find_pwd");
		}
		assertEquals(later[0], later[1]);
		view("gy_account").setText("finder");
		click("gy_find_pwd", "gy_btn_sms");
		TextView sms = view("gy_btn_sms");
		// 61 seconds ends the countdown.
		sec(61);
		assertTrue(sms.isEnabled());
		assertEquals("获取验证码", sms.getText().toString());
		String before = StubServer.lastSmsCode("finder");
		// Resending gives a toast, a new code and a restarted countdown.
		click("gy_btn_sms", "重发短信成功");
		assertFalse(sms.isEnabled());
		assertEquals("60秒后重新获取", sms.getText().toString());
		assertFalse(before.equals(StubServer.lastSmsCode("finder")));
	}

	@Test
	public void theLoginDialogReopenedFromFindPasswordShowsTheCaptchaItSends() throws Exception {
		Activity game = TestGame.start();
		TestGame.Calls calls = openFindPassword(game);
		click("tv_back_title", "gy_nor_Login");
		for (int i = 0; i < 3; i++) { // three wrong passwords: the captcha is asked for from now on
			Object before = captcha();
			ShadowToast.reset();
			TestGame.submit("finder", "wrong");
			// Waits for both the wrong-password toast and a different captcha image.
			Ui.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()) && captcha() != before);
		}
		Object shown = captcha();
		click("btn_find_pwd", "gy_find_pwd");
		click("tv_back_title", "gy_nor_Login");
		// The reopened login dialog loads its own captcha; once it differs from the earlier image,
		// lastCaptcha matches what is shown.
		Ui.until(() -> captcha() != null && captcha() != shown); // not the image of the dialog before
		// The captcha is now required, so the server's last captcha is entered before submitting.
		view("gy_verify").setText(StubServer.lastCaptcha());
		TestGame.submit("finder", "old123");
		Ui.until(() -> !calls.isEmpty());
		assertEquals("complete", calls.get(0));
	}
}
