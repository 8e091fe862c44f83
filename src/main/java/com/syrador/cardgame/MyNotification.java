/*
 * Posts status-bar notifications for the game and drives a bound alarm service through Messenger
 * commands. OpenAlarm starts and binds AlarmSysService, and when the connection arrives the
 * service is sent OPEN_ALARM. PushNotification turns an "HH:mm:ss" time into the next matching
 * epoch time and sends it as SET_ALARM. CancelNotification sends CLOSE_ALARM, stops the services
 * and clears all notifications. Each command is sent only while mBound is true and mService is
 * set, so it is skipped until the connection callback has run.
 */
package com.syrador.cardgame;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyNotification 
{   
	/**
	 * Static, so it is shared by every instance, and each constructor call replaces the context
	 * used by all of them.
	 */
	private static Context ctx;
	private NotificationManager manager;
	private android.app.Notification notification;
	private Messenger mService = null;
	private boolean mBound ;
	/**
	 * Wraps the binder in a Messenger and immediately sends OPEN_ALARM, so opening the alarm
	 * happens only after binding completes.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
			openMessenger();
		}

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mBound = false;
		}
	};
	private AlarmManager alarmManager;
	public MyNotification(Context act)
    {
		this.ctx = act; 
    }
	
	public void PushNotificationA(String content,int cID)
    {  		 
       manager = (NotificationManager) ctx.getSystemService(
      		 Context.NOTIFICATION_SERVICE);
       notification = new Notification();
       notification.icon = FileUtil.GetBmp();
       notification.tickerText = content;
       notification.defaults = Notification.DEFAULT_ALL;
       notification.when = System.currentTimeMillis();
       Intent intent = new Intent(ctx,MainActivity.class);
       // cID is used as both the PendingIntent request code and the notification id, so pushing
       // again with the same cID replaces the earlier notification and its intent.
       PendingIntent p_intent = PendingIntent.getActivity(ctx,cID, intent,
               PendingIntent.FLAG_UPDATE_CURRENT);
       notification.setLatestEventInfo(ctx, "英雄脸萌", content, p_intent);
       manager.notify(cID, notification);
    }  
	public void CancelNotification()
	{
		// CLOSE_ALARM must go out before the service is stopped, while the Messenger is still
		// usable.
		closeAlarm();
		Intent intent = new Intent(ctx,AlarmManager.class);
		ctx.stopService(intent);
		Intent mintent = new Intent(ctx,AlarmSysService.class);
		ctx.stopService(mintent);
		manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if(manager != null)
		{
			manager.cancelAll();
		}
	}
	/**
	 * Returns the epoch millis of the next occurrence of an "HH:mm:ss" time; input without three
	 * numeric colon-separated parts throws. For example, a target of 08:00:00 (28800 s) at
	 * 20:00:00 (72000 s) gives 28800 − 72000 + 86400 = 43200 s, so now plus 12 hours, and a target
	 * equal to now lands a full day ahead.
	 */
	private long Date2Time(String dateTime)
	{
		String[] t = dateTime.split(":");
		int HH = Integer.parseInt(t[0]);
		int MM = Integer.parseInt(t[1]);
		int SS = Integer.parseInt(t[2]);
		Date d = new Date();                    
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		dateTime = sdf.format(d);
		String[] h = dateTime.split(":");
		int hh = Integer.parseInt(h[0]);
		int mm = Integer.parseInt(h[1]);
		int ss = Integer.parseInt(h[2]);
		long time = 0;
		// Times already passed today are scheduled for the next day
		if(((HH*3600)+MM*60+SS) > (hh*3600+mm*60+ss))
			time = System.currentTimeMillis()+(((HH*3600)+MM*60+SS)-(hh*3600+mm*60+ss))*1000;
		else
			time = System.currentTimeMillis()+(((HH*3600)+MM*60+SS)-(hh*3600+mm*60+ss)+24*60*60)*1000;
		return time;	
	}
	/**
	 * Compares full class names against at most 30 running services, so a service outside that
	 * list reports false.
	 */
	public static boolean IsServerRun(Context mContext,String className) { 
		boolean isRun = false; 
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE); 
		ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(30); 
		for(int i = 0 ; i < serviceList.size() ;i++) 
		{ 
			if(serviceList.get(i).service.getClassName().equals(className)) { 
				isRun = true; 
				break; 
			} 
		} 
		return isRun; 
	} 
	public void PushNotification(String title,String dateTime)
	{
		// Has no effect unless the service is already bound.
		long times = Date2Time(dateTime);
		setAlarm(title,dateTime, times);
	}
	public void OpenAlarm()
	{
		Intent intent = new Intent(ctx,AlarmSysService.class);
		ctx.startService(intent);
		// Starting before binding keeps the service running after it is unbound.
		ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	private void openMessenger()
	{
		if(mBound && mService != null)
		{
			// Create and send a message to the service; arg1 selects the command
			Message msg = Message.obtain();
			msg.arg1 = AlarmSysService.OPEN_ALARM;
			try {
				mService.send(msg);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * The service reads the payload under the keys "text", "date" and "time".
	 */
	private void setAlarm(String title,String dateTime,long time)
	{
		if(mBound && mService != null)
		{
			// Create and send a message to the service; arg1 selects the command
			Message msg = Message.obtain();
			msg.arg1 = AlarmSysService.SET_ALARM;
			Bundle bundle = new Bundle();
			bundle.putString("text",title);
			bundle.putString("date",dateTime);
			bundle.putLong("time",time);
			
			msg.setData(bundle);
			try {
				// Send failures are swallowed, so the caller gets no signal that the alarm was not
				// set.
				mService.send(msg);
			} catch (Exception e) {
			}
		}
	}
	private void closeAlarm()
	{
		if(mBound && mService != null)
		{
			// Create and send a message to the service; arg1 selects the command
			Message msg = Message.obtain();
			msg.arg1 = AlarmSysService.CLOSE_ALARM;
			try {
				mService.send(msg);
			} catch (Exception e) {
			}
		}
	}
}
