/*
 * Serves the "pay" call by reading eleven positional arguments, logging them, copying them into a
 * Bundle under the SDK's key names and passing that Bundle to GyyxMobile.recharge. The GyyxMobile
 * instance is looked up by client id, extend id and client key, which sit at indices 0, 1 and 7.
 * PayListener later reports the result as a JSON status event with callbackType "Pay". The call
 * itself always returns null.
 */
package cn.mividor.mobilesdk.ane;

import android.os.Bundle;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.AppHelper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ANE充值的方法体</br>
 */
public class GYPay implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		AppHelper.logD("进入 了ANE的付款方法体");
		try {
			// Expected order is 0 client id, 1 extend id, 2 price (double), 3 count (int), 4 game
			// order, 5 product name, 6 private data, 7 client key, 8 server flag, 9 notify url and
			// 10 orientation (int). Any missing or mistyped argument throws before recharge is
			// called, and the catch only logs it.
			String clientId = args[0].getAsString();
			String extendId = args[1].getAsString();
			double price=args[2].getAsDouble();
			int count=args[3].getAsInt();
			String gameOrder=args[4].getAsString();
			String pName=args[5].getAsString();
			String privateData = args[6].getAsString();
			String clientKey = args[7].getAsString();
			String serverFlag = args[8].getAsString();
			String notifyUrl = args[9].getAsString();
			int orientation =args[10].getAsInt();
					
			AppHelper.logD("PAY接收到值为clientid="+clientId+"&extendid="+extendId+"&price="+price+"&count="+count+"&gameOrder="+
							gameOrder+"&pname="+pName+"&priavtedata="+privateData+"&serverFlag="+serverFlag+"&notifyUrl="+notifyUrl	);

			GyyxMobile mGyyxMobile = GyyxMobile.getInstance(context.getActivity(), clientId, extendId, clientKey);
			// The Bundle uses its own key names rather than the argument names. For example, the
			// game order goes under order_no and the product name under item.
			Bundle params = new Bundle();
			params.putString("item", pName);
			params.putDouble("price", price);
			params.putInt("count", count);
			params.putString("order_no", gameOrder);
			params.putInt("orientation",orientation);
			params.putString("privatedata", privateData);
			params.putString("server_flag", serverFlag);
			params.putString("notify_url", notifyUrl);
			mGyyxMobile.recharge(params, new PayListener(context).payListener);
			
		} catch (Exception e) {
			AppHelper.logD("付款方法产生了异常"+e.toString());
		}
		
		return null;
	}
	static class PayListener{
		FREContext context;
		public PayListener(FREContext context) {
			this.context=context;
		}
		private  GyyxListener payListener=new  GyyxListener() {

			@Override
			public void onCancel() {

				JSONObject jobj = new JSONObject();
				try {

					jobj.put("callbackType", "Pay");
					jobj.put("code", -2);
					// Cancel reports the fixed text error_pay_cancel with code -2, while error and
					// exception report the exception's toString, also with code -2.
					jobj.put("data", "error_pay_cancel");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(context!=null)
				{
					context.dispatchStatusEventAsync(jobj.toString(), "");
				}
			}

			@Override
			public void onError(GyyxError e) {
				JSONObject jobj = new JSONObject();
				try {

					jobj.put("callbackType", "Pay");
					jobj.put("code", -2);
					jobj.put("data", e.toString());

				} catch (JSONException ee) {
					ee.printStackTrace();
				}
				if(context!=null)
				{
					context.dispatchStatusEventAsync(jobj.toString(), "");
				}
			}

			@Override
			public void onException(Exception e) {
				JSONObject jobj = new JSONObject();
				try {

					jobj.put("callbackType", "Pay");
					jobj.put("code", -2);
					jobj.put("data", e.toString());

				} catch (JSONException ee) {
					ee.printStackTrace();
				}
				if(context!=null)
				{
					context.dispatchStatusEventAsync(jobj.toString(), "");
				}
			}

			@Override
			public void onComplete(Bundle values) {
				// On success, data is itself a JSON string and not a nested object, e.g.
				// {"callbackType":"Pay","code":1,"data":"{\"game_order_no\":...}"}, so the
				// receiver must parse data a second time.
				JSONObject jobj = new JSONObject();
				JSONObject jobjData=new JSONObject();

				try {

					jobj.put("callbackType", "Pay");
					jobj.put("code", 1);
					jobjData.put("game_order_no", values.get("GameOrderNo"));
					jobjData.put("gyyx_order_no", values.get("GyyxOrderNo"));
					jobjData.put("rmb_yuan", values.get("RmbYuan"));
					jobjData.put("privatedata", values.get("privatedata"));

					jobj.put("data", jobjData.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(context!=null)
				{
					context.dispatchStatusEventAsync(jobj.toString(), "");
				}
			}
		};

	}
}
