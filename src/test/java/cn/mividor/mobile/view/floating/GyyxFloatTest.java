/*
 * Tests the floating button and its menu. The button shows only after login, and a drag places it
 * at the raw touch point minus the finger's spot inside it. On release it snaps to the left or
 * right edge, depending on which half of the screen the release is on. A tap opens a menu dialog
 * of five entries. touch always puts the finger at (20, 30) inside the button, so every expected
 * position is the raw point minus that offset.
 */
package cn.mividor.mobile.view.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.TestGame;
import cn.mividor.mobile.module.GAuth;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GyyxFloatTest {
	private static void touch(View v, int action, float rawX, float rawY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
		e.setLocation(20, 30); // where the finger is on the button
		v.dispatchTouchEvent(e);
	}

	/** Taps the button and waits out the double-tap time. */
	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 100, 300);
		touch(v, MotionEvent.ACTION_UP, 100, 300);
		// Runs the main looper 400 ms ahead, so whatever the tap posted has run before the test
		// looks at the menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The menu's frame (its outside) in the latest dialog. */
	private static ViewGroup frame() {
		// In the dialog's content view, the first child is the frame, and the frame's first child
		// holds the entries in order.
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	private static GyyxFloatButton entry(int i) {
		return (GyyxFloatButton) ((ViewGroup) frame().getChildAt(0)).getChildAt(i);
	}

	@Test
	public void theButtonShowsAfterLoginDragsSnapsToAnEdgeAndOpensTheMenu() throws Exception {
		Activity game = TestGame.start();
		GyyxFloat floating = GyyxFloat.getInstance(game);
		assertFalse(floating.isShowingFloatingButton());
		TestGame.login(game, null, null);
		assertTrue(floating.isShowingFloatingButton());
		WindowManager wm = (WindowManager) game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		View button = null;
		// The loop keeps the last GyyxFloatView among the window manager's views, which is the
		// button.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			button = v instanceof GyyxFloatView ? v : button;
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
		int width = wm.getDefaultDisplay().getWidth();

		touch(button, MotionEvent.ACTION_DOWN, 100, 300);
		touch(button, MotionEvent.ACTION_MOVE, 150, 350);
		// The move to (150, 350) less the offset (20, 30) gives (130, 320).
		assertEquals(Arrays.asList(130, 320), Arrays.asList(at.x, at.y));
		touch(button, MotionEvent.ACTION_UP, width / 2 + 10, 360);
		// Releasing just past half width snaps x to the right edge, and y is 360 − 30 = 330.
		assertEquals(Arrays.asList(width, 330), Arrays.asList(at.x, at.y));
		tap(button); // on the left half
		// Even a tap moves the button: raw x 100 is on the left half, so x becomes 0, and y is 300
		// − 30 = 270.
		assertEquals(Arrays.asList(0, 270), Arrays.asList(at.x, at.y));

		assertTrue(floating.isShowingFloatingMenu());
		Dialog menu = ShadowDialog.getLatestDialog();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
			entries.add(entry(i).getButton().getText().toString());
		assertEquals(Arrays.asList("注册账号", "绑定手机", "修改密码", "光宇币充值", "注销登录"), entries);
		frame().performClick(); // outside the entries
		assertFalse(floating.isShowingFloatingMenu() || menu.isShowing());

		tap(button);
		entry(2).getButton().performClick();
		assertFalse(floating.isShowingFloatingMenu());
		// The password entry closes the menu and starts an activity whose gauth extra has url type
		// 0.
		assertEquals(0, ((GAuth) TestGame.started(game).getParcelableExtra("gauth")).getUrlType());

		GyyxMobile.getInstance(game, "", "", "").pause();
		assertFalse(floating.isShowingFloatingButton());
		GyyxMobile.getInstance(game, "", "", "").resume(game);
		assertTrue(floating.isShowingFloatingButton());
		// After pause and resume, the button comes back at the snapped position it had before.
		assertEquals(Arrays.asList(0, 270), Arrays.asList(at.x, at.y));
	}
}
