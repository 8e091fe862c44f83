/*
 * Starts an Alipay payment from an activity and passes the outcome to the caller's Handler. pay
 * first checks the payment component through AlipaySecureServiceHelper, then builds a quoted
 * key=value order string, signs it and gives it to AlipaySecureService together with an internal
 * Handler. If the service accepts, a progress dialog is shown and kept in the progress field. The
 * internal Handler closes that dialog and then either forwards the parsed result as message 5 or
 * runs pay again on message 57.
 */
package cn.mividor.mobile.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.mividor.mobile.module.alipay.AlipaySecureService;
import cn.mividor.mobile.module.alipay.AlipaySecureServiceHelper;
import cn.mividor.mobile.utils.AppHelper;

public class GAlipay {
	private Activity activity;
	private ProgressDialog progress;
	private AlipaySecureServiceHelper alipaySecureServiceHelper;

	public GAlipay(Activity activity) {
        this.activity=activity;
        alipaySecureServiceHelper=new AlipaySecureServiceHelper(activity);
	}
	
	/**
	 * 支付宝
	 * @param out_trade_no 订单号
	 * @param notify_url 支付结果通知地址
	 * @param subject
	 * @param bodyinf
	 * @param total_fee
	 * @param handler
	 */
	public  void pay(final String out_trade_no, final String notify_url, String subject, String bodyinf, double total_fee, final Handler handler){
		// When the component is not ready, the caller gets only message 6: nothing is signed or
		// sent, and no dialog appears.
		if (!alipaySecureServiceHelper.prepareMsp()) {
			// 支付控件不可用，通知调用方
			Message msg = handler.obtainMessage(6);
			handler.sendMessage(msg);
	    	return;
    	}
		// %.2f rounds the amount to two decimals, so 12.5 becomes "12.50" and 3.456 becomes
		// "3.46"; each value is wrapped in double quotes.
		String orderInfo=String.format("partner=\"%s\"&seller=\"%s\"&out_trade_no=\"%s\"&subject=\"%s\"&body=\"%s\"&total_fee=\"%.2f\"&notify_url=\"%s\"", 
				("YOUR_ALIPAY_PARTNER_ID"),("seller@merchant.example"), (out_trade_no), (subject) , (bodyinf) ,total_fee ,(notify_url));
		// The signed string replaces the plain one, and the signed string is what the service
		// receives.
		orderInfo=AlipaySecureServiceHelper.sign(orderInfo);
		AppHelper.logD("ORDER:"+ orderInfo);
		AlipaySecureService service = new AlipaySecureService();
		boolean accept = service.pay(orderInfo, activity, 5, new Handler(){
    		public void handleMessage(Message msg) {
				switch (msg.what) {
					case 5:
						if (!activity.isFinishing()) {
							AppHelper.closeProgress(progress);
						}
				        // The raw result string is turned into a Bundle and attached as data to
				        // message 5 for the caller.
				        Bundle bundle = alipaySecureServiceHelper.parseResult((String) msg.obj);
						Message msg2 = handler.obtainMessage(5);
						msg2.setData(bundle);
						handler.sendMessage(msg2);
						break;
					case 57:
						if (!activity.isFinishing()) {
							AppHelper.closeProgress(progress);
						}
						// Reruns the whole flow with the same arguments, including the prepareMsp
						// check and a new signature.
						pay(out_trade_no, notify_url, subject, bodyinf, total_fee, handler);
						// 重做刚才的流程 
						break;
					default:
						super.handleMessage(msg);
						break;
				}
    		}
		});
		// progress is assigned only when the service accepts; otherwise it keeps its earlier
		// value, which is null on the first call.
		if (accept == true) {
			progress = AppHelper.showProgress(activity, null, "正在支付", false, true);
		}
	}
}
