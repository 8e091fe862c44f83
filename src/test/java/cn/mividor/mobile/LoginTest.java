/*
 * Exercises GyyxMobile's login flows against StubServer, with a TestGame.Calls listener recording
 * what the game is told. setUp starts a fresh game and keeps the SDK and its TokenPref
 * preferences, which the tests write to shape the SDK's state: a stored token skips the account
 * dialog, and a stored login time four hours back brings up the bind prompt. Dialogs are reached
 * as ShadowDialog's latest dialog, views by resource name, and every asynchronous step is awaited
 * with Ui.until.
 */
package cn.mividor.mobile;

import static cn.mividor.mobile.TestGame.bitmap;
import static cn.mividor.mobile.TestGame.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.Util;
import cn.mividor.mobile.view.GyOAuthActivity;
import cn.mividor.mobile.view.floating.GyyxFloat;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import run.Ui;
import stub.StubServer;

/** Login entry, quick, password and web-page login, logout, exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * start binds the SDK with this same key, and storeDeviceToken encrypts the token with it.
	 */
	private static final String KEY = "YOUR_CLIENT_KEY";
	private Activity activity;
	private GyyxMobile sdk;
	private SharedPreferences prefs;
	private final TestGame.Calls events = new TestGame.Calls();

	@Before
	public void setUp() throws Exception {
		activity = TestGame.start();
		sdk = GyyxMobile.getInstance(activity, "", "", "");
		prefs = activity.getSharedPreferences("TokenPref", 0);
	}

	/** GyyxMobile.login; returns the account dialog that opens. */
	private Dialog openAccountDialog() throws Exception {
		sdk.login(1, events);
		return TestGame.accountDialog();
	}

	/** A device account's token from the server, stored the way the SDK stores it. */
	private String storeDeviceToken(String device) throws Exception {
		// Asks StubServer directly for a device account's token, without going through the SDK.
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://auth.provider.example/oauth2/token/anonymouslogin/?unique_id=" + device).openConnection();
		c.setRequestMethod("POST");
		String token = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("access_token");
		// AES with the client key, then Base64, under "token"; commit writes it before the next
		// login reads the preferences.
		prefs.edit().putString("token", Base64.encode(Aes.encrypt(token.getBytes("UTF-8"), KEY))).commit();
		return token;
	}

	@Test
	public void loginEntryUsesStoredTokenElseShowsDialog() throws Exception {
		Dialog dialog = openAccountDialog();
		for (String id : new String[] { "btn_quick_login", "btn_pass_login", "btn_account_register" })
			assertNotNull(id, find(dialog, id));
		// Cancelling the dialog tells the listener cancel, once.
		dialog.cancel();
		Ui.until(() -> events.size() == 1);
		assertEquals("[cancel]", events.toString());

		String token = storeDeviceToken("dev-login");
		// Remembered to show that logging in with the stored token opens no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		sdk.login(1, events);
		Ui.until(() -> events.size() == 2);
		assertEquals("complete", events.get(1));
		assertEquals(token, events.values.getString("token"));
		assertEquals("-1", events.values.getString("pushId"));
		assertNotNull(events.values.getString("code"));
		assertTrue(ShadowDialog.getLatestDialog() == before);

		// After the reset the stored token fails, so login falls back to the account dialog and
		// the listener gets nothing new: still two calls.
		StubServer.reset(); // the server no longer knows the token
		sdk.login(1, events);
		Ui.until(() -> ShadowDialog.getLatestDialog() != before);
		assertNotNull(find("btn_quick_login"));
		assertEquals(2, events.size());
	}

	@Test
	public void quickLoginCompletesAndPromptsBindingAfterFourHours() throws Exception {
		TestGame.Calls calls = TestGame.login(activity, null, null);
		assertEquals("fast", calls.values.getString("register"));
		assertNotNull(calls.values.getString("token"));
		assertNotNull(calls.values.getString("code"));
		// The welcome toast names the new device account, whose name starts with gy.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(RHelper.getStringResNameByName(activity, "gy_welcome") + "gy"));
		assertTrue(GyyxFloat.getInstance(activity).isShowingFloatingButton());
		assertNull(find("btn_bind"));

		// four hours later the device account is asked to register
		prefs.edit().putLong("time", System.currentTimeMillis() - 4 * 3600 * 1000L).commit();
		sdk.login(1, calls);
		Ui.until(() -> calls.size() == 2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(find("btn_bind"));
	}

	@Test
	public void passwordLoginAsksForCaptchaAfterWrongPasswords() throws Exception {
		StubServer.addAccount("alice", "secret1", null);
		find(openAccountDialog(), "btn_pass_login").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText account = (EditText) find(d, "gy_account"), pwd = (EditText) find(d, "gy_pwd"), verify = (EditText) find(d, "gy_verify");
		ImageView image = (ImageView) find(d, "gy_image_verify");
		Ui.until(() -> bitmap(image) != null); // the first captcha
		account.setText("alice");
		leaveAccountField(d); // the server wants no captcha yet
		assertEquals(View.GONE, find(d, "layout_account_verify").getVisibility());
		// Each wrong password clears both fields and loads a new captcha; after three, the server
		// asks for the captcha on this account.
		for (int i = 0; i < 3; i++) {
			Bitmap old = bitmap(image);
			pwd.setText("wrong");
			verify.setText("x");
			find(d, "gy_nor_Login").performClick();
			Ui.until(() -> bitmap(image) != old); // a new captcha
			// Concatenating both fields tests that each is empty.
			assertEquals("", pwd.getText().toString() + verify.getText());
			assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		}
		Bitmap old = bitmap(image);
		image.performClick(); // tap for another captcha
		Ui.until(() -> bitmap(image) != old);

		// back to the account dialog and into a new password dialog: now the captcha row shows
		find(d, "tv_back_title").performClick();
		find("btn_pass_login").performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		Ui.until(() -> bitmap(find(d2, "gy_image_verify")) != null);
		((EditText) find(d2, "gy_account")).setText("alice");
		leaveAccountField(d2);
		assertEquals(View.VISIBLE, find(d2, "layout_account_verify").getVisibility());
		((EditText) find(d2, "gy_pwd")).setText("secret1");
		((EditText) find(d2, "gy_verify")).setText(StubServer.lastCaptcha());
		find(d2, "gy_nor_Login").performClick();
		Ui.until(() -> events.size() == 1 && !d2.isShowing());
		assertEquals("complete", events.get(0));
		assertNotNull(events.values.getString("token"));
		assertNotNull(events.values.getString("code"));
	}

	/** Moves the focus from the account field to the password field and waits for the server's answer. */
	private void leaveAccountField(Dialog d) throws Exception {
		find(d, "gy_account").requestFocus();
		find(d, "gy_pwd").requestFocus();
		// pb_loading is hidden again once the account check has answered.
		Ui.until(() -> find(d, "pb_loading").getVisibility() == View.GONE);
	}

	@Test
	public void registerOnTheWebPage() throws Exception {
		StubServer.addAccount("taken", "pw", null);
		find(openAccountDialog(), "btn_account_register").performClick();
		Intent intent = TestGame.started(activity);
		assertEquals(GyOAuthActivity.class.getName(), intent.getComponent().getClassName());
		// The same intent opens a fresh page each time, and the extra query steers StubServer:
		// deny cancels, a taken account gives an error, a new account completes.
		assertEquals("cancel", browse(intent, "&deny=1"));
		assertEquals("error account_exists", browse(intent, "&account=taken"));
		assertEquals("complete", browse(intent, "&account=newbie"));
		assertEquals("normal", events.values.getString("register"));
		assertNotNull(events.values.getString("code"));
		assertNotNull(prefs.getString("token", null));
		assertEquals(RHelper.getStringResNameByName(activity, "gy_welcome") + "newbie", ShadowToast.getTextOfLatestToast());
		assertTrue(GyyxFloat.getInstance(activity).isShowingFloatingButton());
	}

	/** Opens the page, plays the browser on it (extra added to its URL) and returns what the listener was told. */
	private String browse(Intent intent, String extra) throws Exception {
		// Calls made before this page, so the call it causes is at index n.
		int n = events.size();
		GyOAuthActivity page = Robolectric.buildActivity(GyOAuthActivity.class, intent).setup().get();
		TestGame.browse(page, extra);
		// Waits for both the listener call and the page finishing.
		Ui.until(() -> events.size() > n && page.isFinishing());
		return events.get(n);
	}

	@Test
	public void logoutForgetsTheTokenAndHidesTheButton() throws Exception {
		storeDeviceToken("dev-logout");
		// With a stored token, resume shows the floating button as in a logged-in session.
		sdk.resume(activity);
		assertTrue(GyyxFloat.getInstance(activity).isShowingFloatingButton());
		sdk.logout(events);
		Ui.until(() -> events.size() == 1);
		assertEquals("complete", events.get(0));
		// Logout completes with no values.
		assertNull(events.values);
		assertNull(prefs.getString("token", null));
		assertTrue(prefs.getString("account", "").startsWith("gy")); // a device account is remembered
		assertFalse(GyyxFloat.getInstance(activity).isShowingFloatingButton());
	}

	@Test
	public void exitDialogCancelsOrFinishes() throws Exception {
		sdk.exit();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(Util.getInt(activity, 460), d.getWindow().getAttributes().width); // as wide as the other SDK dialogs
		find(d, "btn_cancel").performClick();
		assertFalse(d.isShowing());
		assertFalse(activity.isFinishing());
		sdk.exit();
		Dialog d2 = ShadowDialog.getLatestDialog();
		// The ok button asks for System.exit(0); exitStatus refuses the exit so the JVM keeps
		// running, and the activity is finishing as well.
		assertEquals(Integer.valueOf(0), TestGame.exitStatus(() -> find(d2, "btn_ok").performClick()));
		assertFalse(d2.isShowing());
		assertTrue(activity.isFinishing());
	}
}
