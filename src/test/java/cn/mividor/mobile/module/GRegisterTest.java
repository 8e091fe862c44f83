/*
 * Drives the positive-registration flow from start to finish. A device login supplies a code, and
 * positive(-1) opens the OAuth page, whose redirect ends in type positive_phone_reg. The stub
 * server must then receive one register record with that code as user_id and reg_type normal, and
 * the page must close. A second positive(-1) then gives only a toast saying the account is already
 * registered.
 */
package cn.mividor.mobile.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.TestGame;
import cn.mividor.mobile.view.GyOAuthActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GRegisterTest {
	@Test
	public void positiveRegistersTheDeviceAccountOnItsPageOnce() throws Exception {
		Activity game = TestGame.start();
		// A login with null account and password is a device login; its code is the value the
		// register record has to carry as user_id.
		String code = TestGame.login(game, null, null).values.getString("code");
		GyyxMobile.getInstance(game, "", "", "").positive(-1);
		GyOAuthActivity page = TestGame.next(game, GyOAuthActivity.class);
		assertTrue(TestGame.browse(page, "").endsWith("&type=positive_phone_reg"));
		// Polls the stub server's records until the register path appears, and fails the wait
		// while no record for that path exists yet.
		Ui.until(() -> {
			for (Map<String, String> r : StubServer.records())
				if (r.get("path").equals("/api/gameregister/postgameregisterinforecord"))
					return code.equals(r.get("user_id")) && "normal".equals(r.get("reg_type"));
			return false;
		});
		assertTrue(page.isFinishing());
		// Clearing toasts first means the toast awaited below can only come from the second
		// positive call.
		ShadowToast.reset();
		GyyxMobile.getInstance(game, "", "", "").positive(-1);
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您的账号已是注册账号，无需再注册", ShadowToast.getTextOfLatestToast());
	}
}
