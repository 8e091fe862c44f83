/*
 * Static facade that forwards game requests to a MyHandler_MZW. The constructor must run first: it
 * stores the MZWUtil and the handler in static fields, registers the activity with AppCPAUtil and
 * gives the handler the MZWUtil. Each request method starts a short thread that builds a Message,
 * sets arg1 to a code from 11 to 19 naming the action, copies any parameters into a Bundle and
 * sends it, so the call returns before the action runs. The getters skip the handler and read
 * MZWUtil directly on the caller's thread.
 */
package com.example.gyyx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.example.appcpa.AppCPAUtil;

public class MZWHelp {
	private static MZWUtil mzw = null;
	private static MyHandler_MZW handler = null;

	public MZWHelp(Activity activity, MyHandler_MZW mzwHandler) {
		mzw = new MZWUtil(activity);
		new AppCPAUtil(activity);
		handler = mzwHandler;
		handler.setMZWUtil(mzw);
	}

	public static void Initialize(final int Platform, final String appid,
			final String appkey, final String extendid,
			final int iOrientation, final String loginurl, final boolean bDebug) {
		// The handler receives these values only through the Bundle, under exactly these key
		// names.
		new Thread() {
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
		}.start();
	}

	public static void AccountLogin() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 12;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public static void Logout() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 13;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public static void PayAsyn(final String serial,final String serverGroupID,final String productId,
			final String productName, final double productPrice, final double productOrginalPrice, final int count,
			final String payDescription, final String callbackurl) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				// path part of the callback url, without scheme and host
				String [] ary = callbackurl.split("/");
				String PayDescription = "";
				for(int i=3;i<ary.length;i++){
					PayDescription += "/"+ary[i];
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
				// The value sent is that path plus server group and product id joined by colons,
				// e.g. "/api/cb:s1:p9".
				bundle.putString("payDescription", PayDescription
						+ ":" + serverGroupID + ":" + productId);
				bundle.putString("callbackurl", callbackurl);

				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Reads straight from the static MZWUtil, so it throws NullPointerException if no MZWHelp has
	 * been constructed yet.
	 */
	public static String GetLoginUin() {
		return mzw.GetLoginUin();
	}

	public static String GetSessionId() {
		return mzw.GetSessionId();
	}

	public static void onPositive() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 15;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public static void onModifyPwd() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 16;
				handler.sendMessage(msg);
			}
		}.start();

	}

	public static void onAuthPhone() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 17;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public static void Exit() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 18;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Logs before the thread starts, so the log line appears even though the message is sent
	 * later.
	 */
	public static void OnLoginGameServer(final String id, final String name) {
		Log.e("gyyx", "OnLoginGameServerA");

		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				msg.arg1 = 19;
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("name", name);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();

	}
	public static String GetPushID()
	{
		return mzw.GetPushID();
	}
	public static String GetUnionID(){
		return mzw.GetUnionID();
	}
}
