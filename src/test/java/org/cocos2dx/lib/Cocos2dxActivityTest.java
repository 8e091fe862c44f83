/*
 * Tests the static entry points that native code calls on Cocos2dxActivity and gps, against a game
 * activity built fresh before each test. Dialogs, view changes and locations come later than the
 * call that causes them. So each check waits with Ui.until rather than asserting at once.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.mividor.mobile.TestGame;

import com.syrador.cardgame.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import run.Ui;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest {
	private MainActivity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private AlertDialog backKey() throws Exception {
		// The latest dialog is kept from before the call, so the wait ends only when BackKey has
		// shown a new dialog, not on an older one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Cocos2dxActivity.BackKey();
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backKeyAsksBeforeExiting() throws Exception {
		AlertDialog dialog = backKey();
		assertEquals(game.getString(R.string.Exit_text), shadowOf(dialog).getMessage().toString());
		assertEquals(game.getString(R.string.Exit_false), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.until(() -> !dialog.isShowing());
		// Declining leaves the activity running, so BackKey can be tried again below.
		assertFalse(game.isFinishing());

		AlertDialog again = backKey();
		assertEquals(game.getString(R.string.Exit_true), again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Confirming ends the game with exit status 0; the click and the looper idle run inside
		// exitStatus so that status can be captured.
		Integer exitStatus = TestGame.exitStatus(() -> {
			again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertTrue(game.isFinishing());
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void viewChangeHidesAndShowsTheGameView() throws Exception {
		View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// Hiding gives INVISIBLE, not GONE, and false comes first so that the true step shows a
		// real change back.
		for (boolean show : new boolean[] { false, true }) {
			Cocos2dxActivity.ViewChange(show);
			Ui.until(() -> view.getVisibility() == (show ? View.VISIBLE : View.INVISIBLE));
		}
	}

	@Test
	public void locationUpdatesAtTheRequestedInterval() throws Exception {
		// The fine location permission is granted first; RequestLocation's 5000 must reach the GPS
		// request as its interval in milliseconds.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE));
		gps.RequestLocation(5000);
		Ui.until(() -> !locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(5000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// The simulated location at 31.23, 121.47 must come back from getLastLocation, and its
		// latitude identifies it.
		locations.simulateLocation(fix);
		Ui.until(() -> gps.getLastLocation() != null && gps.getLastLocation().getLatitude() == 31.23);
	}
}
