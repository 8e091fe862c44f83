/*
 * Static wrapper over TalkingDataAppCpa. The constructor only stores the activity in a static
 * field, so it must run before Init. Init reads platform_id from the app's manifest meta-data and
 * starts tracking with it, and the other methods forward register, login and pay events.
 */
package com.example.appcpa;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tendcloud.appcpa.TalkingDataAppCpa;

public class AppCPAUtil {
	private static Activity ctx;
	public AppCPAUtil(Activity act) {
		ctx = act;
	}
	public static void Init(String appkey){
	   ApplicationInfo appInfo;
	   try {
	        appInfo = ctx.getPackageManager()
	                  .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
	    } catch (Exception e) {
	    	Log.e("AppCPA", "INIT ERROR");
	    	return;
	    }
	   String platform_id=  appInfo.metaData.getString("platform_id");
	   TalkingDataAppCpa.init(ctx,
				appkey,
				platform_id);
	}
	public static void Register(String userId) {
		TalkingDataAppCpa.onRegister(userId);
	}

	public static void Login(String userId) {
		TalkingDataAppCpa.onLogin(userId);
	}

	/**
	 * Price is passed as an int, and the currency is always CNY.
	 */
	public static void Pay(String userId, String orderId, int price) {
		TalkingDataAppCpa.onPay(userId, orderId, price, "CNY");
	}
}
