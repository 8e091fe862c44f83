/*
 * Tests the password change reached through GyyxMobile.modifyPwd and the OAuth page. The redirect
 * fragment the page reaches decides the outcome. With update_pwd, a dialog shows the account and
 * its phone masked to the first three and last two digits, and the dialog's button closes the
 * page. When the server no longer knows the token, the redirect carries error=no_login, the page
 * closes and the login view appears.
 */
package cn.mividor.mobile.view;

import static cn.mividor.mobile.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GyOAuthActivityModifyPwdTest {
	/** GyyxMobile.modifyPwd, the page played by the browser; returns the page. */
	private static GyOAuthActivity modify(Activity game, String redirect) throws Exception {
		GyyxMobile.getInstance(game, "", "", "").modifyPwd(-1);
		GyOAuthActivity page = TestGame.next(game, GyOAuthActivity.class);
		// The page's redirect, checked by the expected fragment, picks which dialog follows.
		assertTrue(TestGame.browse(page, "").contains(redirect));
		return page;
	}

	@Test
	public void modifyPasswordShowsTheAccountAndItsMaskedPhone() throws Exception {
		Activity game = TestGame.start();
		StubServer.addAccount("modder", "pw1", "13812345678");
		TestGame.login(game, "modder", "pw1");
		GyOAuthActivity page = modify(game, "&type=update_pwd");
		Ui.until(() -> view("btn_kown") != null);
		assertEquals("modder", view("tv_account").getText().toString());
		// 13812345678 keeps 138 and 78 with six stars in between.
		assertEquals("138******78", view("tv_phone").getText().toString());
		view("btn_kown").performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void withoutPhoneOnlyTheAccountShowsAndAnExpiredLoginAsksToLogIn() throws Exception {
		Activity game = TestGame.start();
		TestGame.login(game, null, null);
		modify(game, "&type=update_pwd");
		Ui.until(() -> view("btn_kown") != null);
		// A device login's account name starts with gy and has no phone, so tv_phone stays empty.
		assertTrue(view("tv_account").getText().toString().startsWith("gy"));
		assertEquals("", view("tv_phone").getText().toString());

		StubServer.reset(); // the server forgets the token
		// The same call now reaches the no_login redirect because the token is unknown after the
		// reset.
		GyOAuthActivity page = modify(game, "error=no_login");
		Ui.until(() -> view("gy_nor_Login") != null);
		assertTrue(page.isFinishing());
	}
}
