/*
 * Holds one scheduled notification: its text, trigger time and date, the type AlarmSysService uses
 * as request code, and the PendingIntent kept for cancelling it.
 */
package com.syrador.cardgame;

import android.app.PendingIntent;

public class MessageText {
	private String text;// 文本内容
	private long time;
	private int type;
	private PendingIntent intent;
	private String date;

	public void setText(String t) {
		text = t;
	}

	public void settime(long t) {
		time = t;
	}

	public void setType(int t) {
		type = t;
	}
	public void setIntent(PendingIntent i){
		intent = i;
	}
	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}
	public PendingIntent getIntent(){
		return intent;
	}
	public void setDate(String d){
		date = d;
	}
	public String getDate(){
		return date;
	}
}
