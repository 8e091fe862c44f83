/*
 * Handler that, when arg1 is 31, calls gps.getLocation with the bundle's "time" long, defaulting
 * to 1000.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;

public class MyHandler_GPS extends Handler{
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 31 requests a location update
		if(msg.arg1 == 31){
			gps.getLocation(msg.getData().getLong("time", 1000));
		}
	}
}
