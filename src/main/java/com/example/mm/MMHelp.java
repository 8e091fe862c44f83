/*
 * Turns calls into Messages for a MyHandler_MM, so the SDK work runs on the handler's thread and
 * not on the caller's. The constructor must run first. It stores the Activity-bound MZWUtil and
 * MMUtil in static fields and hands them to the handler via setUtil, and every static method later
 * reads these fields. Each action method starts a short thread that only tags a Message in arg1
 * (11 to 18) and sends it. MyHandler_MM dispatches on the same codes, so the two lists must stay
 * in step.
 */
package com.example.mm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.example.gyyx.MZWUtil;

public class MMHelp {

	/**
	 * Static, so the last constructed MMHelp replaces the handler and both utilities for every
	 * caller.
	 */
	private static MyHandler_MM handler;
	private static MZWUtil mzw;
	private static MMUtil mm;

	/**
	 * If this has not run, handler is null and each action method throws inside its background
	 * thread, not in the caller.
	 */
	public MMHelp(Activity act, MyHandler_MM han) {
		mzw = new MZWUtil(act);
		mm = new MMUtil(act);
		handler = han;
		handler.setUtil(mzw, mm);
	}

	public static void Initialize(final int Platform, final String appid,
			final String appkey, final String extendid,
			final int iOrientation, final String loginurl, final boolean bDebug) {
		// The bundle keys below must match the names MyHandler_MM reads for code 11.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 11;
				Bundle bundle = new Bundle();
				bundle.putInt("Platform", Platform);
				bundle.putString("appid", appid);
				bundle.putString("appkey", appkey);
				bundle.putString("extendid", extendid);
				bundle.putInt("iOrientation", iOrientation);
				bundle.putString("loginurl", loginurl);
				bundle.putBoolean("bDebug", bDebug);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public static void AccountLogin() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 12;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public static void Logout() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 13;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public static void PayAsyn(final String serial, final String serverGroupID,
			final String productId, final String productName,
			final double productPrice, final double productOrginalPrice,
			final int count, final String payDescription,
			final String callbackurl) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Keeps only the path of callbackurl. Splitting on "/" yields scheme, empty, host,
				// then the path pieces, so joining from index 3 gives "/a/b" for a path of /a/b
				// and "" when there is no path. A null callbackurl throws here.
				String[] ary = callbackurl.split("/");
				String url = "";
				for (int i = 3; i < ary.length; i++) {
					url += "/" + ary[i];
				}

				Message msg = new Message();
				msg.arg1 = 14;

				Bundle bundle = new Bundle();
				bundle.putString("serial", serial);
				bundle.putString("serverGroupID", serverGroupID);
				bundle.putString("productId", productId);
				bundle.putString("productName", productName);
				bundle.putDouble("productPrice", productPrice);
				bundle.putInt("count", count);
				// The caller's payDescription is replaced by path:serverGroupID:productId.
				bundle.putString("payDescription", url + ":" + serverGroupID
						+ ":" + productId);
				bundle.putString("callbackurl", callbackurl);

				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * Read directly from MZWUtil rather than through the handler, so the result reflects its state
	 * at the moment of the call.
	 */
	public static String GetLoginUin() {
		return mzw.GetLoginUin();
	}

	public static String GetSessionId() {
		return mzw.GetSessionId();
	}

	public static void onPositive() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 15;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public static void onModifyPwd() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 16;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public static void onAuthPhone() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 17;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public static void Exit() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 18;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

}
