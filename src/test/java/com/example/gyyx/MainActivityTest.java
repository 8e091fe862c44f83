/*
 * Exercises the SDK sample activity through its own buttons: the first initialises and the second
 * starts login. The login test reuses MZWHelpTest.start to supply a login check URL. It then
 * checks the uid reported to native code against the game server's answer and the analytics
 * events.
 */
package com.example.gyyx;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.TestGame;
import cn.mividor.mobile.utils.RHelper;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import run.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MZWNatives.class)
public class MainActivityTest {
	private static ViewGroup buttons(MainActivity activity) {
		// The content view's first child holds the sample's buttons in order, and the indexes 0
		// and 1 below rely on that layout.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void initialiseThenLoginOpensTheAccountDialog() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup buttons = buttons(activity);
		buttons.getChildAt(0).performClick();
		// Initialisation is complete once GyyxMobile.activity points at this activity, so the test
		// waits for it before clicking login.
		Ui.until(() -> GyyxMobile.activity == activity);
		buttons.getChildAt(1).performClick();
		TestGame.accountDialog();
		// Each row names a view and the string resource whose text that view must show.
		for (String[] button : new String[][] { { "btn_quick_login", "gy_btn_quick_login" },
				{ "btn_pass_login", "gy_btn_pass_login" }, { "btn_account_register", "gy_btn_account_register" } })
			assertEquals(button[0], RHelper.getStringResNameByName(activity, button[1]), TestGame.view(button[0]).getText().toString());
	}

	@Test
	public void loginPassesTheGameCheckAndReportsTheUid() throws Exception {
		// native code gives the game's login check URL; the sample's button gives none
		MainActivity activity = MZWHelpTest.start("http://localhost/gamelogin");
		buttons(activity).getChildAt(1).performClick();
		TestGame.signIn(null, null);
		String relogin = MZWNatives.next(2), uid = MZWHelp.GetLoginUin();
		assertEquals("ReloginMZW true " + uid, relogin);
		// Sending the session id from login to the game's check URL must give back the same uid
		// that was reported to native code.
		try (Scanner in = new Scanner(new URL("http://localhost/gamelogin?SessionID=" + MZWHelp.GetSessionId()).openStream())) {
			assertEquals(uid, new JSONObject(in.nextLine()).getString("UserID"));
		}
		assertEquals("-1", MZWHelp.GetPushID());
		assertEquals("YOUR_PLATFORM_ID", MZWHelp.GetUnionID());
		// a quick login registers a device account
		assertEquals(Arrays.asList(Arrays.asList("onRegister", uid), Arrays.asList("onLogin", uid)), TalkingDataAppCpa.EVENTS);
	}
}
