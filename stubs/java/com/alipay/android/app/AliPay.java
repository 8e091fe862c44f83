/*
 * Stand-in for the Alipay payment client (billing) that cn.mividor.mobile.module.alipay hands signed
 * orders to. It answers unpaid (resultStatus 6001, cancelled) unless a test calls setPaid(true);
 * then it answers 9000 with success="true" and the order's own out_trade_no and total_fee.
 */
package com.alipay.android.app;

import java.util.HashMap;

public class AliPay {
	private static boolean paid = false;

	/** For tests: whether the next payments succeed. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Blocking, as the client is; returns resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		HashMap<String, String> order = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				order.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
			}
		}
		if (!paid) {
			return "resultStatus={6001};memo={cancelled};result={}";
		}
		return "resultStatus={9000};memo={};result={partner=\"" + order.get("partner") + "\"&out_trade_no=\""
				+ order.get("out_trade_no") + "\"&total_fee=\"" + order.get("total_fee") + "\"&success=\"true\"}";
	}
}
