package cn.mividor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.view.GyOAuthActivity;
import cn.mividor.mobile.view.floating.GyyxFloat;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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

/** Jobs A1-A4, A8, A10: login entry, quick, password and web-page login, logout, exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static final String KEY = "YOUR_CLIENT_KEY";
	private Activity activity;
	private GyyxMobile sdk;
	private SharedPreferences prefs;
	/** What the listener got: "complete", "cancel" or "error <code>", with the last Bundle. */
	private final List<String> events = new ArrayList<String>();
	private Bundle values;
	private final GyyxListener listener = new GyyxListener() {
		public void onComplete(Bundle v) {
			events.add("complete");
			values = v;
		}

		public void onError(GyyxError e) {
			events.add("error " + e);
		}

		public void onException(Exception e) {
			events.add("exception " + e);
		}

		public void onCancel() {
			events.add("cancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Field single = GyyxFloat.class.getDeclaredField("gyyxFloat"); // a singleton bound to an earlier test's Activity
		single.setAccessible(true);
		single.set(null, null);
		sdk = GyyxMobile.getInstance(activity, "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", KEY);
		prefs = activity.getSharedPreferences("TokenPref", 0);
	}

	private View view(Dialog d, String id) {
		return d.findViewById(RHelper.getIdResIDByName(activity, id));
	}

	/** Logs in from the account dialog's buttons; returns the dialog that opens. */
	private Dialog openAccountDialog() throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		sdk.login(1, listener);
		Ui.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** A device account's token from the server, stored the way the SDK stores it. */
	private String storeDeviceToken(String device) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://auth.provider.example/oauth2/token/anonymouslogin/?unique_id=" + device).openConnection();
		c.setRequestMethod("POST");
		String token = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("access_token");
		prefs.edit().putString("token", Base64.encode(Aes.encrypt(token.getBytes("UTF-8"), KEY))).commit();
		return token;
	}

	@Test
	public void loginEntryUsesStoredTokenElseShowsDialog() throws Exception {
		Dialog dialog = openAccountDialog();
		for (String id : new String[] { "btn_quick_login", "btn_pass_login", "btn_account_register" })
			assertNotNull(id, view(dialog, id));
		dialog.cancel();
		Ui.until(() -> events.size() == 1);
		assertEquals("[cancel]", events.toString());

		String token = storeDeviceToken("dev-a1");
		Dialog before = ShadowDialog.getLatestDialog();
		sdk.login(1, listener);
		Ui.until(() -> events.size() == 2);
		assertEquals("complete", events.get(1));
		assertEquals(token, values.getString("token"));
		assertEquals("-1", values.getString("pushId"));
		assertNotNull(values.getString("code"));
		assertTrue(ShadowDialog.getLatestDialog() == before);

		StubServer.reset(); // the server no longer knows the token
		sdk.login(1, listener);
		Ui.until(() -> ShadowDialog.getLatestDialog() != before);
		assertNotNull(view(ShadowDialog.getLatestDialog(), "btn_quick_login"));
		assertEquals(2, events.size());
	}

	@Test
	public void quickLoginCompletesAndPromptsBindingAfterFourHours() throws Exception {
		view(openAccountDialog(), "btn_quick_login").performClick();
		Ui.until(() -> events.size() == 1);
		assertEquals("complete", events.get(0));
		assertEquals("fast", values.getString("register"));
		assertNotNull(values.getString("token"));
		assertNotNull(values.getString("code"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(RHelper.getStringResNameByName(activity, "gy_welcome") + "gy"));
		assertTrue(GyyxFloat.getInstance(activity).isShowingFloatingButton());
		assertNull(view(ShadowDialog.getLatestDialog(), "btn_bind"));

		// four hours later the device account is asked to register
		prefs.edit().putLong("time", System.currentTimeMillis() - 4 * 3600 * 1000L).commit();
		sdk.login(1, listener);
		Ui.until(() -> events.size() == 2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(view(ShadowDialog.getLatestDialog(), "btn_bind"));
	}

	private static Bitmap bitmap(ImageView v) {
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void passwordLoginAsksForCaptchaAfterWrongPasswords() throws Exception {
		StubServer.addAccount("alice", "secret1", null);
		view(openAccountDialog(), "btn_pass_login").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText account = (EditText) view(d, "gy_account"), pwd = (EditText) view(d, "gy_pwd"), verify = (EditText) view(d, "gy_verify");
		ImageView image = (ImageView) view(d, "gy_image_verify");
		Ui.until(() -> bitmap(image) != null); // the first captcha
		account.setText("alice");
		leaveAccountField(d); // the server wants no captcha yet
		assertEquals(View.GONE, view(d, "layout_account_verify").getVisibility());
		for (int i = 0; i < 3; i++) {
			Bitmap old = bitmap(image);
			pwd.setText("wrong");
			verify.setText("x");
			view(d, "gy_nor_Login").performClick();
			Ui.until(() -> bitmap(image) != old); // a new captcha
			assertEquals("", pwd.getText().toString() + verify.getText());
			assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		}
		Bitmap old = bitmap(image);
		image.performClick(); // tap for another captcha
		Ui.until(() -> bitmap(image) != old);

		// back to the account dialog and into a new password dialog: now the captcha row shows
		view(d, "tv_back_title").performClick();
		view(ShadowDialog.getLatestDialog(), "btn_pass_login").performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		Ui.until(() -> bitmap((ImageView) view(d2, "gy_image_verify")) != null);
		((EditText) view(d2, "gy_account")).setText("alice");
		leaveAccountField(d2);
		assertEquals(View.VISIBLE, view(d2, "layout_account_verify").getVisibility());
		((EditText) view(d2, "gy_pwd")).setText("secret1");
		((EditText) view(d2, "gy_verify")).setText(StubServer.lastCaptcha());
		view(d2, "gy_nor_Login").performClick();
		Ui.until(() -> events.size() == 1 && !d2.isShowing());
		assertEquals("complete", events.get(0));
		assertNotNull(values.getString("token"));
		assertNotNull(values.getString("code"));
	}

	/** Moves the focus from the account field to the password field and waits for the server's answer. */
	private void leaveAccountField(Dialog d) throws Exception {
		view(d, "gy_account").requestFocus();
		view(d, "gy_pwd").requestFocus();
		Ui.until(() -> view(d, "pb_loading").getVisibility() == View.GONE);
	}

	@Test
	public void registerOnTheWebPage() throws Exception {
		StubServer.addAccount("taken", "pw", null);
		view(openAccountDialog(), "btn_account_register").performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GyOAuthActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("cancel", browse(intent, "&deny=1"));
		assertEquals("error account_exists", browse(intent, "&account=taken"));
		assertEquals("complete", browse(intent, "&account=newbie"));
		assertEquals("normal", values.getString("register"));
		assertNotNull(values.getString("code"));
		assertNotNull(prefs.getString("token", null));
		assertEquals(RHelper.getStringResNameByName(activity, "gy_welcome") + "newbie", ShadowToast.getTextOfLatestToast());
		assertTrue(GyyxFloat.getInstance(activity).isShowingFloatingButton());
	}

	/** Plays the browser: opens the page, GETs its URL (plus extra) and hands the redirect to the page's WebViewClient. */
	private String browse(Intent intent, String extra) throws Exception {
		int n = events.size();
		GyOAuthActivity page = Robolectric.buildActivity(GyOAuthActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(RHelper.getIdResIDByName(page, "webview"));
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + extra).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		Ui.until(() -> events.size() > n && page.isFinishing());
		return events.get(n);
	}

	@Test
	public void logoutForgetsTheTokenAndHidesTheButton() throws Exception {
		storeDeviceToken("dev-a8");
		sdk.resume(activity);
		assertTrue(GyyxFloat.getInstance(activity).isShowingFloatingButton());
		sdk.logout(listener);
		Ui.until(() -> events.size() == 1);
		assertEquals("complete", events.get(0));
		assertNull(values);
		assertNull(prefs.getString("token", null));
		assertTrue(prefs.getString("account", "").startsWith("gy")); // a device account is remembered
		assertFalse(GyyxFloat.getInstance(activity).isShowingFloatingButton());
	}

	@Test
	public void exitDialogCancelsOrFinishes() throws Exception {
		sdk.exit();
		Dialog d = ShadowDialog.getLatestDialog();
		view(d, "btn_cancel").performClick();
		assertFalse(d.isShowing());
		assertFalse(activity.isFinishing());
		sdk.exit();
		Dialog d2 = ShadowDialog.getLatestDialog();
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			view(d2, "btn_ok").performClick();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertFalse(d2.isShowing());
		assertTrue(activity.isFinishing());
	}
}
