package com.example.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.TestGame;

import com.syrador.cardgame.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxPlatformType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import run.Ui;

/** The game built for the MM platform; these calls are the ones native code makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MMHelpTest.Natives.class)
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

	@Test
	public void payAsynOrdersThroughMmBilling() throws Exception {
		Natives.CALLS.clear();
		int platform = Cocos2dxPlatformType.T_TARGET_PLATFORM;
		Cocos2dxPlatformType.T_TARGET_PLATFORM = Cocos2dxPlatformType.T_TARGET_MM;
		try {
			MainActivity activity = TestGame.open(MainActivity.class);
			MMHelp.Initialize(11, "YOUR_APP_ID", "YOUR_APP_KEY", "", 0, "http://localhost/gamelogin", false);
			Ui.until(() -> GyyxMobile.activity == activity);

			MMHelp.PayAsyn("order-1", "s1", "30000001", "Gold", 6, 6, 1, "", "http://game.example/notify");
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			while (main.isIdle())
				Thread.sleep(10);
			main.idle();
			assertTrue(Natives.CALLS.isEmpty());
			Purchase.setPaidAnswer(true);
			MMHelp.PayAsyn("order-2", "s1", "30000001", "Gold", 6, 6, 1, "", "http://game.example/notify");
			Ui.until(() -> !Natives.CALLS.isEmpty());
			assertEquals("[RebuyMM 1]", Natives.CALLS.toString());

			MMHelp.Exit();
			Ui.until(() -> TestGame.find("btn_ok") != null);
		} finally {
			Cocos2dxPlatformType.T_TARGET_PLATFORM = platform;
			Purchase.setPaidAnswer(false);
		}
	}
}
