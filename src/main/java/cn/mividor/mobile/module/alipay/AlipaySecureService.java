/*
 * Guards the Alipay call with a class-wide flag so that only one payment runs at a time across all
 * instances, then posts the client's raw result to a handler.
 */
package cn.mividor.mobile.module.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.AliPay;

/**
 * Hands a signed order to the Alipay client, one payment at a time.
 */
public class AlipaySecureService {
	/**
	 * Static and guarded by the class lock; it is set before the thread starts and cleared once
	 * the client returns.
	 */
	private static boolean paying = false;

	/**
	 * Pays on a worker thread and posts what with obj = the client's raw result string. false
	 * (nothing posted) when a payment is already running or the activity is finishing.
	 */
	public boolean pay(final String orderInfo, Activity activity, final int what, final Handler callback) {
		synchronized (AlipaySecureService.class) {
			if (paying || activity.isFinishing()) {
				return false;
			}
			paying = true;
		}
		new Thread() {
			@Override
			public void run() {
				String result = new AliPay().pay(orderInfo);
				synchronized (AlipaySecureService.class) {
					// Cleared before posting, so a handler that starts the next payment is not
					// refused.
					paying = false;
				}
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}.start();
		return true;
	}
}
