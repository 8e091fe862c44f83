package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.view.GyRechargeActivity;
import cn.mividor.mobilesdk.ane.GYSDKExtension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/**
 * Example of the AIR runtime's part (the host): loads the extension, gives its context an Activity,
 * calls "ver", "login", "pay" and "logout" and prints the status events. Where the SDK shows a screen,
 * it plays the user: password login with an account the stand-in holds, then pays from its balance.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAne {
	private static FREObject[] args(Object... values) {
		FREObject[] objects = new FREObject[values.length];
		for (int i = 0; i < values.length; i++)
			objects[i] = values[i] instanceof Integer ? FREObject.newObject((Integer) values[i])
					: values[i] instanceof Double ? FREObject.newObject((Double) values[i]) : FREObject.newObject((String) values[i]);
		return objects;
	}

	@Test
	public void launch() throws Exception {
		StubServer.start();
		StubServer.addAccount("player1", "secret1", null);
		StubServer.setBalance("player1", 10);
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREExtension extension = new GYSDKExtension();
		extension.initialize();
		final FREContext context = extension.createContext("");
		context.setActivity(activity);
		Map<String, FREFunction> functions = context.getFunctions();

		System.out.println("ver -> " + functions.get("ver").call(context, args()).getAsString());

		functions.get("login").call(context, args("YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY", 1));
		Ui.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("login shows:\n" + Ui.describe(dialog.getWindow().getDecorView()));
		dialog.findViewById(RHelper.getIdResIDByName(activity, "btn_pass_login")).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// the login needs the captcha's cookie, loaded with the form
		Ui.until(() -> ((ImageView) form.findViewById(RHelper.getIdResIDByName(activity, "gy_image_verify"))).getDrawable() != null);
		((EditText) form.findViewById(RHelper.getIdResIDByName(activity, "gy_account"))).setText("player1");
		((EditText) form.findViewById(RHelper.getIdResIDByName(activity, "gy_pwd"))).setText("secret1");
		form.findViewById(RHelper.getIdResIDByName(activity, "gy_nor_Login")).performClick();
		Ui.until(() -> context.getStatusEvents().size() == 1);

		functions.get("pay").call(context, args("YOUR_CLIENT_ID", "YOUR_EXTEND_ID", 6.0, 1, "order-1", "gold",
				"private", "YOUR_CLIENT_KEY", "s1", "http://localhost/notify", 1));
		ShadowActivity host = shadowOf(activity);
		Ui.until(() -> host.peekNextStartedActivity() != null);
		GyRechargeActivity recharge = Robolectric.buildActivity(GyRechargeActivity.class, host.getNextStartedActivity()).setup().get();
		Ui.until(() -> ((TextView) recharge.findViewById(RHelper.getIdResIDByName(activity, "tv_balance"))).length() > 0);
		System.out.println("pay shows:\n" + Ui.describe(recharge.getWindow().getDecorView()));
		recharge.onPay(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.until(() -> context.getStatusEvents().size() == 2);

		functions.get("logout").call(context, args("YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY"));
		for (String[] event : context.getStatusEvents())
			System.out.println("status event: " + event[0]);
	}
}
