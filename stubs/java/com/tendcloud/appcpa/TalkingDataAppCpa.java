// Stand-in for the TalkingData AppCPA ad-tracking SDK (com.tendcloud.appcpa): records each event, in
// order, as a list {event, arguments...} that a test can read from EVENTS.
package com.tendcloud.appcpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TalkingDataAppCpa {
	public static final List<List<String>> EVENTS = Collections.synchronizedList(new ArrayList<List<String>>());

	public static void init(Context context, String appKey, String channelId) {
		EVENTS.add(Arrays.asList("init", appKey, channelId));
	}

	public static void onRegister(String account) {
		EVENTS.add(Arrays.asList("onRegister", account));
	}

	public static void onLogin(String account) {
		EVENTS.add(Arrays.asList("onLogin", account));
	}

	public static void onPay(String account, String orderId, int amount, String currency) {
		EVENTS.add(Arrays.asList("onPay", account, orderId, String.valueOf(amount), currency));
	}
}
