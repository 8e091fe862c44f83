/*
 * Drives MainActivity's static PushNotification and CancelNotification and checks the alarms and
 * notifications they produce. Because the activity binds AlarmSysService, startGame registers that
 * service's binder with the shadow application before building the activity. push idles the main
 * looper after each call so queued work has run, then returns all scheduled alarms. Sending an
 * alarm's PendingIntent and idling again makes the notification appear.
 */
package com.syrador.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationTest {
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	/** Starts the game; the test does the OS's part of binding AlarmSysService. */
	@Before
	public void startGame() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AlarmSysService.class);
		// The binder comes from a real service instance built with the same intent, so bindService
		// hands the activity an actual AlarmSysService binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmSysService.class),
				Robolectric.buildService(AlarmSysService.class, intent).create().get().onBind(intent));
		Robolectric.buildActivity(MainActivity.class).setup();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String inHours(int hours) {
		// Gives the clock time, as HH:mm:ss, that lies the given number of hours from now; a
		// negative count looks back.
		return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}

	private List<ScheduledAlarm> push(String text, String time) {
		MainActivity.PushNotification(text, time);
		shadowOf(Looper.getMainLooper()).idle();
		return alarms.getScheduledAlarms();
	}

	@Test
	public void reminderIsScheduledShownAndCancelled() throws Exception {
		ScheduledAlarm alarm = push("领取体力", "12:30:00").get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("领取体力", notifications.getAllNotifications().get(0).tickerText);

		MainActivity.CancelNotification();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, notifications.getAllNotifications().size());

		// A reminder set after the cancel carries its own text.
		push("竞技场开启", "20:00:00").get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("竞技场开启", notifications.getAllNotifications().get(0).tickerText);
	}

	@Test
	public void nextOccurrenceAndSameTextAndTimeRules() {
		long now = System.currentTimeMillis();
		String later = inHours(1), earlier = inHours(-1);
		push("a", later);
		push("a", later);
		push("a", earlier);
		List<ScheduledAlarm> all = push("b", later);
		// Three alarms, not four: repeating "a" at the same time adds none, "a" at another time
		// adds one, and "b" at the same time adds one.
		assertEquals(3, all.size());
		long[] due = new long[3];
		// Each alarm's intent carries a type extra, used here as the index into due, where the
		// milliseconds from now until the alarm fires are stored.
		for (ScheduledAlarm alarm : all)
			due[shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1)] = alarm.getTriggerAtMs() - now;
		// Later today: in one hour; already passed today: tomorrow, 23 hours on.
		assertTrue(Math.abs(due[0] - 3600000L) < 2000);
		assertTrue(Math.abs(due[1] - 23 * 3600000L) < 2000);
		// The alarm for "b" is an hour away like the first, and 2000 ms of slack covers the time
		// that passes between now and scheduling.
		assertTrue(Math.abs(due[2] - 3600000L) < 2000);
	}
}
