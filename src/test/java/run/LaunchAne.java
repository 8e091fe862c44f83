package run;

import android.app.Activity;
import android.app.Dialog;

import cn.mividor.mobile.utils.RHelper;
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
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/**
 * Example of the AIR runtime's part (the host): loads the extension, gives its context an Activity,
 * calls "ver", "login", "pay" and "logout" and prints the status events. Where the SDK shows a screen,
 * it plays the user: quick login, then skips the bind prompt that paying shows a device account.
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
		dialog.findViewById(RHelper.getIdResIDByName(activity, "btn_quick_login")).performClick();
		Ui.until(() -> context.getStatusEvents().size() == 1);

		functions.get("pay").call(context, args("YOUR_CLIENT_ID", "YOUR_EXTEND_ID", 6.0, 1, "order-1", "gold",
				"private", "YOUR_CLIENT_KEY", "s1", "http://localhost/notify", 1));
		Ui.until(() -> ShadowDialog.getLatestDialog() != dialog);
		Dialog tips = ShadowDialog.getLatestDialog();
		System.out.println("pay shows (a device account is asked to bind first):\n" + Ui.describe(tips.getWindow().getDecorView()));
		tips.findViewById(RHelper.getIdResIDByName(activity, "btn_skip")).performClick();
		Ui.until(() -> context.getStatusEvents().size() == 2);

		functions.get("logout").call(context, args("YOUR_CLIENT_ID", "YOUR_EXTEND_ID", "YOUR_CLIENT_KEY"));
		for (String[] event : context.getStatusEvents())
			System.out.println("status event: " + event[0]);
	}
}
