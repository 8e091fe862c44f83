// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk) and Weibo's sign-in service: instead
// of the sign-in web page, anthorize signs the user in at once and issues a new token itself.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WeiboAuth {
	private static final SecureRandom RANDOM = new SecureRandom();
	private final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	/** Answers like the redirect of the sign-in page: access_token, uid, expires_in (seconds). */
	public void anthorize(WeiboAuthListener listener) {
		if (TextUtils.isEmpty(appKey)) {
			listener.onWeiboException(new WeiboException("invalid_client"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", String.format("2.00%030x", new BigInteger(120, RANDOM)));
		values.putString("uid", String.valueOf(1000000000L + RANDOM.nextInt(1000000000)));
		values.putString("expires_in", "157679999");
		listener.onComplete(values);
	}
}
