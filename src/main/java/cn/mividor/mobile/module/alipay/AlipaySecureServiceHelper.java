/*
 * Helps around an Alipay payment. sign appends an MD5 signature to an order string, and
 * parseResult reads the client's raw result into a Bundle. value is the substring helper that both
 * parsing steps use.
 */
package cn.mividor.mobile.module.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.mividor.mobile.utils.MD5;

/**
 * Checks for the Alipay client, signs orders and reads the client's result string
 * resultStatus={..};memo={..};result={..}.
 */
public class AlipaySecureServiceHelper {
	private static final String ALIPAY_PACKAGE = "com.alipay.android.app";
	// 商户签名密钥
	private static final String ALIPAY_KEY = "YOUR_ALIPAY_KEY";
	private Activity activity;

	public AlipaySecureServiceHelper(Activity activity) {
		this.activity = activity;
	}

	/** true iff the Alipay client is installed */
	public boolean prepareMsp() {
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, and that
			// exception is the only check made.
			activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The order with &sign="<md5 of the exact order string and key>"&sign_type="MD5" appended. */
	public static String sign(String orderInfo) {
		// The signature covers the order exactly as given, before the sign fields; the quotes
		// around both values are part of the string.
		return orderInfo + "&sign=\"" + MD5.sign(orderInfo, ALIPAY_KEY, "UTF-8") + "\"&sign_type=\"MD5\"";
	}

	/**
	 * result_sign: -1 cancelled (6001), 0 no readable result, 1 completed with resultStatus;
	 * success and total_fee come from the result part.
	 */
	public Bundle parseResult(String result) {
		Bundle bundle = new Bundle();
		String status = value(result, "resultStatus={", "}");
		int start = result == null ? -1 : result.indexOf("result={");
		// The body runs from just after "result={" (8 characters) to the last closing brace; max
		// keeps the end from falling before the start. Example:
		// result={success="true"&total_fee="0.01"} gives the body success="true"&total_fee="0.01".
		String body = start < 0 ? "" : result.substring(start + 8, Math.max(start + 8, result.lastIndexOf('}')));
		String fee = value(body, "total_fee=\"", "\"");
		// Example: resultStatus={6001} gives -1, any other status gives 1, and a string without
		// resultStatus gives 0.
		bundle.putInt("result_sign", status == null ? 0 : "6001".equals(status) ? -1 : 1);
		bundle.putString("resultStatus", status);
		// success is true only when the body contains exactly success="true".
		bundle.putBoolean("success", "true".equals(value(body, "success=\"", "\"")));
		// A missing total_fee gives 0.
		bundle.putDouble("total_fee", fee == null ? 0 : Double.parseDouble(fee));
		return bundle;
	}

	/**
	 * Returns the text between the first begin and the next end after it, or null when text is
	 * null or either marker is missing. Example: value("a={x};b={y}", "b={", "}") gives y.
	 */
	private static String value(String text, String begin, String end) {
		int i = text == null ? -1 : text.indexOf(begin);
		int j = i < 0 ? -1 : text.indexOf(end, i + begin.length());
		return j < 0 ? null : text.substring(i + begin.length(), j);
	}
}
