package cn.mividor.mobilesdk.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mividor.mobile.module.GyyxConfig;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.view.GyRechargeActivity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import run.Ui;
import stub.StubServer;

/** The AIR runtime's part: a context from the extension, given an Activity, called by function name. */
@RunWith(RobolectricTestRunner.class)
public class GYSDKContextTest {
	private FREContext context;

	private FREObject call(String function, Object... values) {
		FREObject[] args = new FREObject[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = values[i] instanceof Integer ? FREObject.newObject((Integer) values[i])
					: values[i] instanceof Double ? FREObject.newObject((Double) values[i]) : FREObject.newObject((String) values[i]);
		return context.getFunctions().get(function).call(context, args);
	}

	/** Waits for the count-th status event and returns it. */
	private JSONObject event(int count) throws Exception {
		Ui.until(() -> context.getStatusEvents().size() >= count);
		return new JSONObject(context.getStatusEvents().get(count - 1)[0]);
	}

	private Dialog accountDialog() throws Exception {
		call("login", "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY", 1);
		Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void functionsReportLoginAndPay() throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.addAccount("player1", "secret1", null);
		StubServer.setBalance("player1", 10);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = new GYSDKExtension().createContext("");
		context.setActivity(activity);
		assertEquals(GyyxConfig.SDK_VERSION, call("ver").getAsString());

		accountDialog().cancel();
		assertEquals("{\"callbackType\":\"Login\",\"code\":-2,\"data\":\"access_denied\"}", event(1).toString());
		Dialog dialog = accountDialog();
		dialog.findViewById(RHelper.getIdResIDByName(activity, "btn_pass_login")).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// the login needs the captcha's cookie, loaded with the form
		Ui.until(() -> ((ImageView) form.findViewById(RHelper.getIdResIDByName(activity, "gy_image_verify"))).getDrawable() != null);
		((EditText) form.findViewById(RHelper.getIdResIDByName(activity, "gy_account"))).setText("player1");
		((EditText) form.findViewById(RHelper.getIdResIDByName(activity, "gy_pwd"))).setText("secret1");
		form.findViewById(RHelper.getIdResIDByName(activity, "gy_nor_Login")).performClick();
		JSONObject login = event(2);
		assertEquals("Login", login.getString("callbackType"));
		assertEquals(1, login.getInt("code"));
		assertTrue(login.getString("data").matches("\\d+"));

		call("pay", "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", 3.5, 2, "order-1", "gold", "private-1", "YOUR_CLIENT_KEY", "s1",
				"http://game.example/notify", 1);
		ShadowActivity shadow = shadowOf(activity);
		Ui.until(() -> shadow.peekNextStartedActivity() != null);
		Robolectric.buildActivity(GyRechargeActivity.class, shadow.getNextStartedActivity()).setup().get().onPay(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		JSONObject pay = event(3);
		assertEquals("Pay", pay.getString("callbackType"));
		assertEquals(1, pay.getInt("code"));
		JSONObject data = new JSONObject(pay.getString("data"));
		List<Map<String, String>> records = StubServer.records();
		assertEquals("order-1", data.getString("game_order_no"));
		assertEquals(records.get(records.size() - 1).get("GyyxOrderNo"), data.getString("gyyx_order_no"));
		assertEquals(7.0, data.getDouble("rmb_yuan"), 0);
		assertEquals("private-1", data.getString("privatedata"));

		call("logout", "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY");
		Ui.until(() -> true);
		assertEquals(3, context.getStatusEvents().size());
	}
}
