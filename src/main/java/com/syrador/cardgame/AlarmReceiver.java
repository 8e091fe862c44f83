/*
 * Handles a broadcast carrying AlarmSysService.ACTION by showing the text and type extras from
 * openAlarms through MyNotification. Other actions are ignored.
 */
package com.syrador.cardgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {


	private String text = "";
	private long time;
	private int type;
	private MyNotification m_notification;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(AlarmSysService.ACTION)) {
			text = intent.getStringExtra("text");
			// A missing numeric extra defaults to 0.
			time = intent.getLongExtra("time", 0);
			type = intent.getIntExtra("type", 0);

			intent.removeExtra("text");
			intent.removeExtra("time");
			intent.removeExtra("type");
			
			m_notification = new MyNotification(context);	
			m_notification.PushNotificationA(text, type);
		}
	}
	
	

}
