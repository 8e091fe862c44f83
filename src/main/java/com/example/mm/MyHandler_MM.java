/*
 * Receives MMHelp's messages and dispatches on arg1. Code 11 initialises MM billing and then
 * MZWUtil, 14 places an MM order, and 12, 13 and 15 to 18 forward to MZWUtil. setUtil must run
 * before the first message, and MMHelp's constructor does this.
 */
package com.example.mm;

import android.os.Handler;
import android.os.Message;

import com.example.gyyx.MZWUtil;

public class MyHandler_MM extends Handler {

	private MZWUtil mzw;
	private MMUtil mm;

	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		if (msg.arg1 == 11) {
			mm.init();
			mzw.InitializeA(msg.getData().getInt("Platform"), msg.getData()
					.getString("appid"), msg.getData().getString("appkey"),
					msg.getData().getString("extendid"),
					msg.getData().getInt("iOrientation"),
					msg.getData().getString("loginurl"),
					msg.getData().getBoolean("bDebug"));
		} else if (msg.arg1 == 12) {
			mzw.loginA();
		} else if (msg.arg1 == 13) {
			mzw.logoutA();
		} else if (msg.arg1 == 14) {

			// Values are read in BuyA's parameter order, where count comes before price, and the
			// serial is passed as sessionID.
			mm.BuyA(msg.getData().getString("serial"), msg.getData()
					.getString("serverGroupID"), msg.getData().getString(
					"productId"), msg.getData().getString("productName"), msg
					.getData().getInt("count"), msg.getData().getDouble(
					"productPrice"), msg.getData()
					.getString("payDescription"), msg.getData().getString(
					"callbackurl"));
		} else if (msg.arg1 == 15) {
			mzw.onPositiveA();
		} else if (msg.arg1 == 16) {
			mzw.onModifyPwdA();
		} else if (msg.arg1 == 17) {
			mzw.onAuthPhoneA();
		} else if (msg.arg1 == 18) {
			mzw.ExitA();
		}
	}

	public void setUtil(MZWUtil mzwUtil, MMUtil mmUtil) {
		mm = mmUtil;
		mzw = mzwUtil;
	}

}
