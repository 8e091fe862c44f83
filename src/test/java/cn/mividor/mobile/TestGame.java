/*
 * Shared helpers for the SDK's Robolectric tests. open and start give each test a fresh
 * StubServer, a cleared floating-button singleton and a new activity with the SDK bound to test
 * client values. login, signIn and submit play the user on the account and password dialogs; next,
 * started and browse play the system and the browser. The find, view and text lookups resolve
 * views by resource name in the latest dialog or in an activity. Every wait goes through Ui.until,
 * and Calls records a GyyxListener's callbacks as strings so tests can compare them as a list.
 */
package cn.mividor.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.view.GyOAuthActivity;
import cn.mividor.mobile.view.GyRechargeActivity;
import cn.mividor.mobile.view.floating.GyyxFloat;

import com.adobe.fre.FREObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import run.Ui;
import stub.StubServer;

/** Test helper: a game activity with the SDK on a fresh stand-in server, its login, the screens it starts, the browser's part. */
public final class TestGame {
	private TestGame() {
	}

	/** A listener that keeps its calls: "complete", "error <error>", "exception <e>", "cancel"; values: the last complete's. */
	public static class Calls extends ArrayList<String> implements GyyxListener {
		/**
		 * Overwritten on every onComplete and left as it was by the other callbacks; logout's
		 * complete sets it to null.
		 */
		public Bundle values;

		public void onComplete(Bundle values) {
			this.values = values;
			add("complete");
		}

		public void onError(GyyxError e) {
			// The error's own text follows the prefix, so tests match the whole string, e.g.
			// "error account_exists".
			add("error " + e);
		}

		public void onException(Exception e) {
			add("exception " + e);
		}

		public void onCancel() {
			add("cancel");
		}

		/** The latest call, or null. */
		public String last() {
			return isEmpty() ? null : get(size() - 1);
		}
	}

	/** A new activity of the given class on a fresh stand-in server; the floating button of an earlier test's game is forgotten. */
	public static <T extends Activity> T open(Class<T> type) throws Exception {
		// start then reset, so each test's server holds none of an earlier test's data.
		StubServer.start();
		StubServer.reset();
		// GyyxFloat keeps its instance in the static field gyyxFloat; clearing it by reflection
		// keeps the next getInstance from returning an earlier test's object.
		Field f = GyyxFloat.class.getDeclaredField("gyyxFloat");
		f.setAccessible(true);
		f.set(null, null);
		return Robolectric.buildActivity(type).setup().get();
	}

	/** A new game activity (see open) and the SDK bound to it. */
	public static Activity start() throws Exception {
		Activity game = open(Activity.class);
		// The client id, extend id and key set here are what the statistics test finds in posted
		// records and signs with; later getInstance calls in the tests pass empty strings.
		GyyxMobile.getInstance(game, "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY");
		return game;
	}

	/**
	 * Ids are looked up by name through RHelper on the application, so tests name views like
	 * "btn_quick_login".
	 */
	public static int id(String name) {
		return RHelper.getIdResIDByName(RuntimeEnvironment.getApplication(), name);
	}

	/** The view named id in the dialog, or null. */
	public static View find(Dialog d, String id) {
		// A null dialog gives null, so find(String) can be polled before any dialog has shown.
		return d == null ? null : d.findViewById(id(id));
	}

	/** The view named id in the latest dialog, or null. */
	public static View find(String id) {
		return find(ShadowDialog.getLatestDialog(), id);
	}

	public static TextView view(String id) {
		return (TextView) find(id);
	}

	public static String text(Activity a, String id) {
		return ((TextView) a.findViewById(id(id))).getText().toString();
	}

	/** The picture an ImageView shows, or null. */
	public static Bitmap bitmap(View image) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) image).getDrawable();
		// No drawable yet gives null; tests wait on that for a captcha to load.
		return d == null ? null : d.getBitmap();
	}

	/** Waits for a toast with the given text, then forgets the toasts. */
	public static void toast(String text) throws Exception {
		Ui.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting lets the next wait see a fresh toast even when the text repeats.
		ShadowToast.reset();
	}

	/** Waits for GyyxMobile.login's account dialog to show and returns it. */
	public static Dialog accountDialog() throws Exception {
		// The quick-login button identifies the account dialog, which must also be showing rather
		// than already dismissed.
		Ui.until(() -> find("btn_quick_login") != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Plays the user on the account dialog: quick login when account is null, else password login. */
	public static void signIn(String account, String password) throws Exception {
		accountDialog();
		view(account == null ? "btn_quick_login" : "btn_pass_login").performClick();
		// Quick login needs nothing more; password login opens its own dialog to fill in.
		if (account != null)
			submit(account, password);
	}

	/** GyyxMobile.login and signIn; waits for the listener, which must be told complete. */
	public static Calls login(Activity game, String account, String password) throws Exception {
		Calls calls = new Calls();
		GyyxMobile.getInstance(game, "", "", "").login(1, calls);
		signIn(account, password);
		Ui.until(() -> !calls.isEmpty());
		// Exactly one call, complete; an error or cancel fails the assertion.
		assertEquals("[complete]", calls.toString());
		return calls;
	}

	/** Fills in and submits the password login dialog once its captcha (and its cookie) has come. */
	public static void submit(String account, String password) throws Exception {
		// Both the view and its bitmap must exist: the password dialog may not yet be the latest
		// one.
		Ui.until(() -> find("gy_image_verify") != null && bitmap(find("gy_image_verify")) != null);
		view("gy_account").setText(account);
		view("gy_pwd").setText(password);
		view("gy_nor_Login").performClick();
	}

	/** Waits for the next activity started (by any activity) and returns its intent. */
	public static Intent started(Activity from) throws Exception {
		// peek leaves the intent queued; get then takes it off, so each call returns the next
		// start exactly once.
		Ui.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Plays the system: builds the next started activity, which must be of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Plays the browser: GETs the page's URL (plus extra) and hands the redirect to its WebViewClient; returns that redirect. */
	public static String browse(GyOAuthActivity page, String extra) throws Exception {
		WebView web = (WebView) page.findViewById(id("webview"));
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + extra).openConnection();
		// Redirects are not followed, so the 302's Location can be read and handed over as the
		// browser would.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String to = c.getHeaderField("Location");
		c.disconnect();
		// The page's WebViewClient gets the redirect as if the WebView had loaded it; that is how
		// the page tells the listener and finishes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
		return to;
	}

	/** Pays from the balance on the recharge screen: its button, then the confirm dialog's ok. */
	public static void payWithBalance(GyRechargeActivity r) {
		r.findViewById(id("btn_pay_with_blance")).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/** Runs the step with System.exit refused (it would end the test JVM); returns the status asked for, or null. */
	public static Integer exitStatus(Runnable step) {
		// A one-element array lets the anonymous manager write the status.
		Integer[] status = { null };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allows everything else, so only exit is refused.
			public void checkPermission(Permission p) {
			}

			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops System.exit; the exception is swallowed below.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			step.run();
		} catch (SecurityException e) {
		} finally {
			// The previous manager comes back even when the step throws something else.
			System.setSecurityManager(old);
		}
		return status[0];
	}

	/** An AIR host's arguments: Integer, Double or String values as FREObjects. */
	public static FREObject[] args(Object... values) {
		FREObject[] objects = new FREObject[values.length];
		for (int i = 0; i < values.length; i++)
			objects[i] = values[i] instanceof Integer ? FREObject.newObject((Integer) values[i])
					: values[i] instanceof Double ? FREObject.newObject((Double) values[i]) : FREObject.newObject((String) values[i]);
		return objects;
	}
}
