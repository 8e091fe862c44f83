// Stand-in for the Getui push SDK (com.igexin.slavesdk) and its push service: initialize gives this
// device a client id and delivers it to the app's push receiver as the service's broadcast does
// (extras action=10002, clientid); sendPayload delivers a pushed message (action=10001, payload)
// while the service runs; stopService stops it.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.security.SecureRandom;

public class MessageManager {
	public static final String ACTION = "com.igexin.sdk.action.cardgame";
	private static final MessageManager INSTANCE = new MessageManager();
	private String clientId;
	private boolean running;

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = String.format("%032x", new BigInteger(128, new SecureRandom()));
		}
		running = true;
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public synchronized void stopService(Context context) {
		running = false;
	}

	/** Pushes a message to the app; returns false when the service is not running. */
	public synchronized boolean sendPayload(Context context, byte[] payload) {
		if (running) {
			Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
			intent.putExtra("action", 10001);
			intent.putExtra("payload", payload);
			context.sendBroadcast(intent);
		}
		return running;
	}
}
