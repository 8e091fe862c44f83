package cn.mividor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthPhoneTest {
	private Activity game;
	private GyyxMobile sdk;

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = GyyxMobile.getInstance(game, "auth-client", "1", "auth-key");
	}

	private int id(String name) {
		return RHelper.getIdResIDByName(game, name);
	}

	private String text(Activity a, String name) {
		return ((TextView) a.findViewById(id(name))).getText().toString();
	}

	private String string(String name) {
		return RHelper.getStringResNameByName(game, name);
	}

	/** Logs in through the SDK's account dialog: password login, or quick (device) login when password is null. */
	private void login(String account, String password) throws Exception {
		final Bundle[] done = { null };
		sdk.login(1, new GyyxListener() {
			public void onComplete(Bundle values) {
				done[0] = values;
			}

			public void onError(GyyxError e) {
			}

			public void onException(Exception e) {
			}

			public void onCancel() {
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (password == null) {
			dialog.findViewById(id("btn_quick_login")).performClick();
		} else {
			dialog.findViewById(id("btn_pass_login")).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			Ui.until(() -> ((ImageView) d.findViewById(id("gy_image_verify"))).getDrawable() != null);
			((EditText) d.findViewById(id("gy_account"))).setText(account);
			((EditText) d.findViewById(id("gy_pwd"))).setText(password);
			d.findViewById(id("gy_nor_Login")).performClick();
		}
		Ui.until(() -> done[0] != null);
	}

	/** The next activity the SDK starts, which must be the given one. */
	private Intent started(Class<?> type) throws Exception {
		Ui.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Plays the OS's part: creates the next started activity. */
	private <T extends Activity> T next(Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	private void toastSays(String text) throws Exception {
		Ui.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void boundPhoneIsShown() throws Exception {
		StubServer.addAccount("alice01", "secret1", "13812345678");
		login("alice01", "secret1");
		sdk.authPhone(-1);
		GyAuthedPhoneActivity authed = next(GyAuthedPhoneActivity.class);
		assertEquals("alice01", text(authed, "tv_account"));
		assertEquals("138******78", text(authed, "tv_phone"));
	}

	@Test
	public void phoneIsBoundBySmsCode() throws Exception {
		StubServer.addAccount("bob02", "secret2", null);
		login("bob02", "secret2");
		sdk.authPhone(-1);
		GyAuthPhoneActivity auth = next(GyAuthPhoneActivity.class);
		Ui.until(() -> text(auth, "tv_account").equals("bob02"));
		EditText phone = auth.findViewById(id("et_phone"));
		auth.onNextStep(null);
		toastSays(string("gy_phone_empty"));
		for (String wrong : new String[] { "1390000111", "23900001111", "139-0000111" }) {
			phone.setText(wrong);
			auth.onNextStep(null);
			toastSays(string("gy_phone_error"));
		}
		phone.setText("13900001111");
		auth.onNextStep(null);

		GyAuthPhoneConfirmActivity confirm = next(GyAuthPhoneConfirmActivity.class);
		Ui.until(() -> text(confirm, "tv_account").equals("bob02"));
		assertEquals("139******11", text(confirm, "tv_phone"));
		TextView resend = confirm.findViewById(id("btn_send_sms"));
		assertFalse(resend.isEnabled());
		assertEquals("60" + string("gy_re_send_sms"), resend.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		assertEquals(string("gy_send_sms"), resend.getText().toString());
		String firstCode = StubServer.lastSmsCode("13900001111");
		resend.performClick();
		Ui.until(() -> !firstCode.equals(StubServer.lastSmsCode("13900001111")) && resend.getText().toString().startsWith("60"));
		assertFalse(resend.isEnabled());

		EditText code = confirm.findViewById(id("et_sms_code"));
		confirm.onAuthPhone(null);
		toastSays(string("gy_sms_code_empty"));
		code.setText(firstCode);
		confirm.onAuthPhone(null);
		toastSays("验证码错误");
		code.setText(StubServer.lastSmsCode("13900001111"));
		confirm.onAuthPhone(null);
		Ui.until(() -> ShadowDialog.getLatestDialog().findViewById(id("btn_kown")) != null);
		Dialog success = ShadowDialog.getLatestDialog();
		assertEquals("bob02", ((TextView) success.findViewById(id("tv_account"))).getText().toString());
		assertEquals("139******11", ((TextView) success.findViewById(id("tv_phone"))).getText().toString());
		success.findViewById(id("btn_kown")).performClick();
		assertTrue(confirm.isFinishing());
		shadowOf(auth).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
		assertTrue(auth.isFinishing());

		sdk.authPhone(-1);
		assertEquals("139******11", text(next(GyAuthedPhoneActivity.class), "tv_phone"));
	}

	@Test
	public void deviceAccountIsSentToRegister() throws Exception {
		login(null, null);
		sdk.authPhone(-1);
		next(GyNonRegAuthPhoneActivity.class).onRegAccount(null);
		assertEquals(2, ((GAuth) started(GyOAuthActivity.class).getParcelableExtra("gauth")).getUrlType());
	}
}
