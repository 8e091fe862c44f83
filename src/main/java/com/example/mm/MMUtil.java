/*
 * Wraps the MM purchase SDK. init reads APPID and APPKEY from the manifest meta-data, configures
 * the Purchase singleton and registers an IAPListener. BuyA then orders through that same
 * singleton and listener, so init must complete first. Billing results flow back through
 * IAPListener into native code via RebuyMM.
 */
package com.example.mm;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMUtil {
	/**
	 * Static, so each new MMUtil replaces the Activity used by every instance.
	 */
	private static Activity ctx;

	public MMUtil(Activity act) {
		ctx = act;
	}

	private String m_appId = "";
	private String m_appKey = "";
	private IAPListener iapListener;
	private Purchase purchase;

	public void init() {
		// 获取Manifest中的metaData对象
		iapListener = new IAPListener();
		ApplicationInfo info;
		try {
			info = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Log.e("MM", "info = " + info);
		} catch (Exception e) {
			Log.e("MM", "INIT ERROR");
			// On this path purchase stays null, so a later BuyA would throw.
			return;
		}

		m_appId = info.metaData.getString("APPID");
		m_appKey = info.metaData.getString("APPKEY");
		// 调用接口
		purchase = Purchase.getInstance();
		purchase.setAppInfo(m_appId, m_appKey);
		purchase.init(ctx, iapListener);

	}

	public void BuyA(String sessionID, String serverGroupID, String goodsid,
			String goodsname, int count, double price,
			String goodsdescription, String callbackurl) {
		boolean ifPrompt = true;

		// The order's extra string joins sessionID, serverGroupID and goodsid with colons, and the
		// purchase prompt is always requested.
		purchase.order(ctx, goodsid, count, sessionID + ":" + serverGroupID
				+ ":" + goodsid, ifPrompt, iapListener);
	}

	public static native void RebuyMM(final int flag);

	class IAPListener implements OnPurchaseListener {

		public IAPListener() {

		}

		private String TAG = "IAPListener";
		private Activity lctx;

		public void onAfterApply() {

		}

		public void onAfterDownload() {
			// 不需要实现
		}

		public void onBeforeApply() {

		}

		public void onBeforeDownload() {
			// 不需要实现

		}

		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
		}

		public void onBillingFinish(int code, HashMap arg1) {
			// Only status codes 102 and 104 reach native code, always with flag 1; other codes are
			// ignored.
			if (code == 102 || code == 104) {
				RebuyMM(1);
			}

		}

		public void onQueryFinish(int code, HashMap arg1) {
		}

		public void onUnsubscribeFinish(int code) {
			String result = "退订结果：" + Purchase.getReason(code);
			Log.e("MM", result);
		}

	}
}
