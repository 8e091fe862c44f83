package cn.mividor.mobile.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.RHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import run.Ui;
import stub.StubServer;

/** Payment test helper: a game activity logged in through the SDK's password login, and the screens it starts. */
final class Pay {
	static final String ACCOUNT = "payer";
	static Activity game;
	static GyyxMobile sdk;

	private Pay() {
	}

	/** Records what a listener was told, e.g. "complete Bundle[..]", "error error_amount", "cancel". */
	static class Rec implements GyyxListener {
		String last;
		Bundle values;

		public void onComplete(Bundle b) {
			values = b;
			last = "complete " + b;
		}

		public void onError(GyyxError e) {
			last = "error " + e;
		}

		public void onException(Exception e) {
			last = "exception " + e;
		}

		public void onCancel() {
			last = "cancel";
		}
	}

	/** Fresh server state and a new game activity, logged in with a device account or ACCOUNT (password secret1). */
	static void login(boolean device) throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.addAccount(ACCOUNT, "secret1", null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = GyyxMobile.getInstance(game, "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY");
		Rec rec = new Rec();
		sdk.login(1, rec);
		Ui.until(() -> ShadowDialog.getLatestDialog() != null);
		click(ShadowDialog.getLatestDialog(), device ? "btn_quick_login" : "btn_pass_login");
		if (device) {
			Ui.until(() -> rec.last != null);
			return;
		}
		Ui.until(() -> ShadowDialog.getLatestDialog().findViewById(id("gy_nor_Login")) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		Ui.until(() -> ((ImageView) d.findViewById(id("gy_image_verify"))).getDrawable() != null);
		((EditText) d.findViewById(id("gy_account"))).setText(ACCOUNT);
		((EditText) d.findViewById(id("gy_pwd"))).setText("secret1");
		click(d, "gy_nor_Login");
		Ui.until(() -> rec.last != null);
		if (!rec.last.startsWith("complete"))
			throw new AssertionError(rec.last);
	}

	/** The params a game passes to GyyxMobile.recharge. */
	static Bundle order(String item, double price, int count) {
		Bundle b = new Bundle();
		b.putString("item", item);
		b.putDouble("price", price);
		b.putInt("count", count);
		b.putString("order_no", "G-" + item);
		b.putInt("orientation", 1);
		b.putString("privatedata", "pd-" + item);
		b.putString("server_flag", "s1");
		b.putString("notify_url", "http://game.example/notify");
		return b;
	}

	/** GyyxMobile.recharge -> user info -> the recharge screen, its balance loaded. */
	static GyRechargeActivity recharge(Bundle order, Rec rec) throws Exception {
		sdk.recharge(order, rec);
		GyRechargeActivity r = next(game, GyRechargeActivity.class);
		Ui.until(() -> r.findViewById(id("btn_pay_with_blance")).isEnabled());
		return r;
	}

	/** GyyxMobile.gybCharge -> user info -> the top-up screen, its balance loaded. */
	static GyGybChargeActivity gybCharge() throws Exception {
		sdk.gybCharge(1);
		GyGybChargeActivity g = next(game, GyGybChargeActivity.class);
		Ui.until(() -> g.findViewById(id("tv_refresh_balance")).isEnabled());
		return g;
	}

	static int id(String name) {
		return RHelper.getIdResIDByName(RuntimeEnvironment.getApplication(), name);
	}

	static void click(Dialog d, String name) {
		d.findViewById(id(name)).performClick();
	}

	/** Waits for the next activity the given one starts, then builds it, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent[] i = new Intent[1];
		Ui.until(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!i[0].getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("started " + i[0].getComponent());
		return Robolectric.buildActivity(cls, i[0]).setup().get();
	}

	static String text(Activity a, String id) {
		return ((TextView) a.findViewById(id(id))).getText().toString();
	}

	static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(id(id))).setText(text);
	}

	/** The captcha image shown, or null. */
	static Bitmap image(Activity a) {
		Drawable d = ((ImageView) a.findViewById(id("gy_image_verify"))).getDrawable();
		return d == null ? null : ((BitmapDrawable) d).getBitmap();
	}

	/** Waits until the captcha image shown differs from before and the server has drawn a captcha other than old. */
	static String newCaptcha(Activity a, Bitmap before, String old) throws Exception {
		Ui.until(() -> image(a) != null && image(a) != before && !StubServer.lastCaptcha().equals(old));
		return StubServer.lastCaptcha();
	}

	/** Waits for a toast with the given text. */
	static void toast(String text) throws Exception {
		Ui.until(() -> ShadowToast.showedToast(text));
	}
}
