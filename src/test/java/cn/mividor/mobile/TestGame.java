package cn.mividor.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.view.GyOAuthActivity;
import cn.mividor.mobile.view.floating.GyyxFloat;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import run.Ui;
import stub.StubServer;

/** Test helper: the game's activity with the SDK on a fresh stand-in server, its login, and the browser's part. */
public final class TestGame {
	private TestGame() {
	}

	/** A listener that keeps its calls: "complete <code>", "error <error>", "exception <e>", "cancel". */
	public static class Calls extends ArrayList<String> implements GyyxListener {
		public void onComplete(Bundle values) {
			add("complete " + (values == null ? null : values.getString("code")));
		}

		public void onError(GyyxError e) {
			add("error " + e);
		}

		public void onException(Exception e) {
			add("exception " + e);
		}

		public void onCancel() {
			add("cancel");
		}
	}

	/** A new game activity and the SDK bound to it; the floating button of an earlier test's game is forgotten. */
	public static Activity start() throws Exception {
		StubServer.start();
		StubServer.reset();
		Field f = GyyxFloat.class.getDeclaredField("gyyxFloat");
		f.setAccessible(true);
		f.set(null, null);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GyyxMobile.getInstance(game, "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY");
		return game;
	}

	/** The view named id in the latest dialog. */
	public static TextView view(String id) {
		return (TextView) any(id);
	}

	private static View any(String id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.findViewById(RHelper.getIdResIDByName(d.getContext(), id));
	}

	/** GyyxMobile.login: quick login when account is null, else password login; waits for the listener. */
	public static Calls login(Activity game, String account, String password) throws Exception {
		final Calls calls = new Calls();
		GyyxMobile.getInstance(game, "", "", "").login(1, calls);
		if (account == null) {
			view("btn_quick_login").performClick();
		} else {
			view("btn_pass_login").performClick();
			submit(account, password);
		}
		Ui.until(() -> !calls.isEmpty());
		return calls;
	}

	/** Fills in and submits the password login dialog once its first captcha has come. */
	public static void submit(String account, String password) throws Exception {
		Ui.until(() -> ((ImageView) any("gy_image_verify")).getDrawable() != null);
		view("gy_account").setText(account);
		view("gy_pwd").setText(password);
		view("gy_nor_Login").performClick();
	}

	/** Starts the GyOAuthActivity the game asked for. */
	public static GyOAuthActivity page(Activity game) throws Exception {
		Ui.until(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(GyOAuthActivity.class, intent).setup().get();
	}

	/** Plays the browser: GETs the page's URL and hands the redirect to its WebViewClient; returns that redirect. */
	public static String browse(GyOAuthActivity page) throws Exception {
		WebView web = (WebView) page.findViewById(RHelper.getIdResIDByName(page, "webview"));
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String to = c.getHeaderField("Location");
		c.disconnect();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
		return to;
	}
}
