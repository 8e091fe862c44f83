/*
 * Runs the GYSDKExtension as an AIR host would, one function call at a time, and moves to each
 * next step only once the context has collected the expected status events. Each SDK call returns
 * before its outcome is known. So the test counts events, one each for login, pay and logout, to
 * know when the next call may start.
 */
package run;

import android.app.Activity;

import cn.mividor.mobile.TestGame;
import cn.mividor.mobile.view.GyRechargeActivity;
import cn.mividor.mobilesdk.ane.GYSDKExtension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * Example of the AIR runtime's part (the host): loads the extension, gives its context an Activity,
 * calls "ver", "login", "pay" and "logout" and prints the status events. Where the SDK shows a screen,
 * it plays the user: password login with an account the stand-in holds, then pays from its balance, which
 * is empty, so the stand-in refuses the payment.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAne {
	@Test
	public void launch() throws Exception {
		final Activity activity = TestGame.open(Activity.class); // on a fresh stand-in server
		StubServer.addAccount("player1", "secret1", null);
		FREExtension extension = new GYSDKExtension();
		// The extension is initialised, a context is created and given the activity, in that
		// order, before any function is looked up.
		extension.initialize();
		final FREContext context = extension.createContext("");
		context.setActivity(activity);
		Map<String, FREFunction> functions = context.getFunctions();

		System.out.println("ver -> " + functions.get("ver").call(context, TestGame.args()).getAsString());

		functions.get("login").call(context, TestGame.args("YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY", 1));
		System.out.println("login shows:\n" + Ui.describe(TestGame.accountDialog().getWindow().getDecorView()));
		TestGame.signIn("player1", "secret1"); // password login
		// The first status event marks the end of login, and pay does not start until then.
		Ui.until(() -> context.getStatusEvents().size() == 1);

		functions.get("pay").call(context, TestGame.args("YOUR_CLIENT_ID", "YOUR_EXTEND_ID", 6.0, 1, "order-1", "gold",
				"private", "YOUR_CLIENT_KEY", "s1", "http://localhost/notify", 1));
		GyRechargeActivity recharge = TestGame.next(activity, GyRechargeActivity.class);
		// The balance text fills in after the recharge screen opens, so the printed description
		// waits for it.
		Ui.until(() -> TestGame.text(recharge, "tv_balance").length() > 0);
		System.out.println("pay shows:\n" + Ui.describe(recharge.getWindow().getDecorView()));
		TestGame.payWithBalance(recharge);
		// Paying from the empty balance still yields a second event, because the refusal is
		// reported too.
		Ui.until(() -> context.getStatusEvents().size() == 2);

		functions.get("logout").call(context, TestGame.args("YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY"));
		Ui.until(() -> context.getStatusEvents().size() == 3);
		for (String[] event : context.getStatusEvents())
			System.out.println("status event: " + event[0]);
	}
}
