/*
 * Runs MMHelp's payment on the game activity with the target platform switched to MM. Two shadows
 * sit in the path. Billing records each billing result, then passes it to MMUtil's real listener.
 * Natives records what that listener then reports to native code, so both land in one ordered
 * list.
 */
package com.example.mm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.TestGame;

import com.syrador.cardgame.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxPlatformType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import run.Ui;

/** The game built for the MM platform; these calls are the ones native code makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MMHelpTest.Natives.class, MMHelpTest.Billing.class })
public class MMHelpTest {
	/** Records MMUtil's calls to the game's native side, which Robolectric otherwise makes no-ops. */
	@Implements(MMUtil.class)
	public static class Natives {
		static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected static void RebuyMM(int flag) {
			CALLS.add("RebuyMM " + flag);
		}
	}

	/** Records the answers MM billing gives MMUtil's listener, then lets the listener handle them. */
	@Implements(className = "com.example.mm.MMUtil$IAPListener")
	public static class Billing {
		@RealObject
		private Object listener;

		@Implementation
		protected void onBillingFinish(int code, HashMap result) {
			Natives.CALLS.add("billing " + code);
			// The @Direct reflector calls the listener's real method instead of this shadow again,
			// so the listener's own handling still runs after the result is recorded.
			reflector(Listener.class, listener).onBillingFinish(code, result);
		}
	}

	@ForType(className = "com.example.mm.MMUtil$IAPListener")
	interface Listener {
		@Direct
		void onBillingFinish(int code, HashMap result);
	}

	@Test
	public void payAsynOrdersThroughMmBilling() throws Exception {
		Natives.CALLS.clear();
		int platform = Cocos2dxPlatformType.T_TARGET_PLATFORM;
		// The target platform is a static that other tests share, so it is saved here and restored
		// in finally.
		Cocos2dxPlatformType.T_TARGET_PLATFORM = Cocos2dxPlatformType.T_TARGET_MM;
		try {
			MainActivity activity = TestGame.open(MainActivity.class);
			MMHelp.Initialize(11, "YOUR_APP_ID", "YOUR_APP_KEY", "", 0, "http://localhost/gamelogin", false);
			Ui.until(() -> GyyxMobile.activity == activity);

			MMHelp.PayAsyn("order-1", "s1", "30000001", "Gold", 6, 6, 1, "", "http://game.example/notify");
			Ui.until(() -> !Natives.CALLS.isEmpty());
			// With Purchase's default answer, billing returns 401 and no RebuyMM follows.
			assertEquals("[billing 401]", Natives.CALLS.toString());
			Purchase.setPaidAnswer(true);
			MMHelp.PayAsyn("order-2", "s1", "30000001", "Gold", 6, 6, 1, "", "http://game.example/notify");
			Ui.until(() -> Natives.CALLS.size() == 3);
			// Once Purchase answers as paid, billing returns 102 and the listener reports 1 to
			// native code, which gives three entries.
			assertEquals("[billing 401, billing 102, RebuyMM 1]", Natives.CALLS.toString());

			MMHelp.Exit();
			Ui.until(() -> TestGame.find("btn_ok") != null);
		} finally {
			// Restoring both statics even on failure keeps the MM setting and the paid answer from
			// reaching other tests.
			Cocos2dxPlatformType.T_TARGET_PLATFORM = platform;
			Purchase.setPaidAnswer(false);
		}
	}
}
