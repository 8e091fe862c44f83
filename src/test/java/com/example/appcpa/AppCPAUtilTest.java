/*
 * Checks that AppCPAUtil's static Init, Register, Login and Pay calls, made after the sample
 * activity is set up, reach TalkingDataAppCpa in call order with their arguments.
 */
package com.example.appcpa;

import static org.junit.Assert.assertEquals;

import com.example.gyyx.MainActivity;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calls native code makes once the MZW bridge (here the SDK sample) has set AppCPAUtil's activity. */
@RunWith(RobolectricTestRunner.class)
public class AppCPAUtilTest {
	@Test
	public void eventsReachTheTracker() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The list is emptied after setup, so the assertion sees only the four calls below.
		TalkingDataAppCpa.EVENTS.clear();
		AppCPAUtil.Init("YOUR_CPA_KEY");
		AppCPAUtil.Register("10001");
		AppCPAUtil.Login("10001");
		AppCPAUtil.Pay("10001", "GY10002", 600);
		// Pay's amount 600 arrives as the string "600" with "CNY" added, and init carries a
		// platform id the test never passes.
		assertEquals(Arrays.asList(Arrays.asList("init", "YOUR_CPA_KEY", "YOUR_PLATFORM_ID"), Arrays.asList("onRegister", "10001"),
				Arrays.asList("onLogin", "10001"), Arrays.asList("onPay", "10001", "GY10002", "600", "CNY")), TalkingDataAppCpa.EVENTS);
	}
}
