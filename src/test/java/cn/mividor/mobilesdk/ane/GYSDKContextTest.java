/*
 * Drives the AIR extension's context as the runtime would. Functions are looked up by name,
 * arguments are wrapped by TestGame.args, and results come back as JSON status events read in
 * order. The single test walks a cancelled and then a successful login, paying from the balance,
 * logout, and the floating menu's logout. Each step adds exactly one event, so the counts 1 to 6
 * follow the calls.
 */
package cn.mividor.mobilesdk.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import cn.mividor.mobile.TestGame;
import cn.mividor.mobile.module.GyyxConfig;
import cn.mividor.mobile.view.GyRechargeActivity;
import cn.mividor.mobile.view.floating.GyyxFloat;
import cn.mividor.mobile.view.floating.GyyxFloatButton;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import run.Ui;
import stub.StubServer;

/** The AIR runtime's part: a context from the extension, given an Activity, called by function name. */
@RunWith(RobolectricTestRunner.class)
public class GYSDKContextTest {
	private FREContext context;

	private FREObject call(String function, Object... values) {
		return context.getFunctions().get(function).call(context, TestGame.args(values));
	}

	/** Waits for the count-th status event and returns it. */
	private JSONObject event(int count) throws Exception {
		Ui.until(() -> context.getStatusEvents().size() >= count);
		// Counts start at 1; the first element of that status event is parsed as JSON.
		return new JSONObject(context.getStatusEvents().get(count - 1)[0]);
	}

	@Test
	public void functionsReportLoginAndPay() throws Exception {
		Activity activity = TestGame.open(Activity.class);
		StubServer.addAccount("player1", "secret1", null);
		StubServer.setBalance("player1", 10);
		// The context is given the Activity before any function is called.
		context = new GYSDKExtension().createContext("");
		context.setActivity(activity);
		assertEquals(GyyxConfig.SDK_VERSION, call("ver").getAsString());

		call("login", "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY", 1);
		TestGame.accountDialog().cancel();
		// Cancelling the account dialog reports code -2 with access_denied.
		assertEquals("{\"callbackType\":\"Login\",\"code\":-2,\"data\":\"access_denied\"}", event(1).toString());
		call("login", "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY", 1);
		TestGame.signIn("player1", "secret1");
		JSONObject login = event(2);
		assertEquals("Login", login.getString("callbackType"));
		assertEquals(1, login.getInt("code"));
		// A successful login reports code 1 and data made only of digits.
		assertTrue(login.getString("data").matches("\\d+"));

		// Price 3.5 times count 2 is 7.0, which the balance of 10 covers, so rmb_yuan comes back
		// as 7.0.
		call("pay", "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", 3.5, 2, "order-1", "gold", "private-1", "YOUR_CLIENT_KEY", "s1",
				"http://game.example/notify", 1);
		TestGame.payWithBalance(TestGame.next(activity, GyRechargeActivity.class));
		JSONObject pay = event(3);
		assertEquals("Pay", pay.getString("callbackType"));
		assertEquals(1, pay.getInt("code"));
		JSONObject data = new JSONObject(pay.getString("data"));
		List<Map<String, String>> records = StubServer.records();
		assertEquals("order-1", data.getString("game_order_no"));
		assertEquals(records.get(records.size() - 1).get("GyyxOrderNo"), data.getString("gyyx_order_no"));
		assertEquals(7.0, data.getDouble("rmb_yuan"), 0);
		assertEquals("private-1", data.getString("privatedata"));

		String loggedOut = "{\"callbackType\":\"Logout\",\"code\":1}";
		call("logout", "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY");
		assertEquals(loggedOut, event(4).toString());
		// Logout also clears the stored token.
		assertNull(activity.getSharedPreferences("TokenPref", 0).getString("token", null));

		// the floating menu's logout after an AIR login reports the same event
		call("login", "YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY", 1);
		TestGame.signIn("player1", "secret1");
		assertEquals(1, event(5).getInt("code"));
		GyyxFloat.getInstance(activity).showFloatingMenu();
		ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((GyyxFloatButton) ((ViewGroup) menu.getChildAt(0)).getChildAt(4)).getButton().performClick();
		assertEquals(loggedOut, event(6).toString());
	}
}
