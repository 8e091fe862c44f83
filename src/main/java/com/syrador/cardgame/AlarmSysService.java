/*
 * Bound service that schedules notifications as daily repeating alarms. Clients reach it only
 * through the Messenger from onBind, and its handler runs on the thread that created it in
 * onCreate. Each accepted alarm stays in textList with its PendingIntent, which is what lets
 * CLOSE_ALARM cancel them all.
 */
package com.syrador.cardgame;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;

public class AlarmSysService extends Service {

	private int nextType;
	public static final int OPEN_ALARM = 1;// 打开闹钟
	public static final int SET_ALARM = 2;
	public static final int CLOSE_ALARM = 3;
	public static final String ACTION = "com.syrador.action.MyAction";
	private AlarmManager alarmManager;// 声明一个全局的AlarmManager
	public Messenger mMessenger;
	private ArrayList<MessageText> textList;

	@Override
	public IBinder onBind(Intent arg0) {

		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		textList = new ArrayList<MessageText>();
		mMessenger = new Messenger(new MyHandler_Alarm());
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void openAlarms(MessageText text) {
		if (!isSame(text)) {
			Intent intent = new Intent(this, AlarmReceiver.class);
			intent.setAction(ACTION);
			intent.putExtra("text", text.getText());
			intent.putExtra("time", text.getTime());
			intent.putExtra("type", text.getType());
			// The type serves as the request code, so each alarm gets its own PendingIntent. With
			// a shared code, FLAG_UPDATE_CURRENT would merge alarms that differ only in extras.
			PendingIntent sender = PendingIntent.getBroadcast(this,
					text.getType(), intent, PendingIntent.FLAG_UPDATE_CURRENT);// 具体的消息通知内容都包含在intent之中
			text.setIntent(sender);
			textList.add(text);
			// Fires at the given wall-clock time even while the device sleeps, then every 24
			// hours.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, text.getTime(),
					AlarmManager.INTERVAL_DAY, sender);
		}

	}

	/**
	 * Two alarms count as the same when both text and date match; time is not compared.
	 */
	private boolean isSame(MessageText text) {

		for (int j = 0; j < textList.size(); j++) {
			if (textList.get(j).getText().equals(text.getText())&&textList.get(j).getDate().equals(text.getDate())) {
				return true;
			}
		}
		return false;
	}
	
	
	class MyHandler_Alarm extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {

			case OPEN_ALARM:

				break;
			case SET_ALARM: {
				MessageText mess = new MessageText();
				// Type equals the current list size, so alarms added after the last clear get 0,
				// 1, 2 in order. A rejected duplicate does not grow the list.
				nextType = textList.size();
				mess.setText(msg.getData().getString("text"));
				mess.settime(msg.getData().getLong("time", 0));
				mess.setDate(msg.getData().getString("date"));
				mess.setType(nextType);
				openAlarms(mess);
			}
				break;
			case CLOSE_ALARM: {

				for (int j = 0; j < textList.size(); j++) {
					alarmManager.cancel(textList.get(j).getIntent());
				}
				
				textList.clear();
			}
			break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	

	}
}
