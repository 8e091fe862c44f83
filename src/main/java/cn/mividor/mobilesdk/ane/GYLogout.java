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
 * ANE退出登陆的方法体</br>
 */
public class GYLogout implements FREFunction {
	/**
	 * Entry point for "logout". It logs out the GyyxMobile instance of the three credential args,
	 * always returns null, and reports the result later as a status event.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		AppHelper.logD("进入 了ANE的登录方法体");
		try {
			String clientId = args[0].getAsString();
			String extendId=args[1].getAsString();
			String clientKey=args[2].getAsString();

			GyyxMobile.getInstance(context.getActivity(), 
					clientId, extendId, clientKey).logout(new LogoutListener(context).logoutListener);
		} catch (Exception e) {
			AppHelper.logD("登录方法产生了异常"+e.toString());
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Keeps the context so the callback can dispatch to it. Every outcome is JSON with
	 * callbackType "Logout": code 1 on complete, -2 otherwise.
	 */
	static class LogoutListener {

		FREContext context;
		public LogoutListener(FREContext context) {
			this.context=context;
		}

		private void dispatch(int code, String data) {
			JSONObject jobj = new JSONObject();
			try {

				jobj.put("callbackType", "Logout");
				jobj.put("code", code);
				jobj.put("data", data);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(context!=null)
			{
				context.dispatchStatusEventAsync(jobj.toString(), "");
			}
		}

		GyyxListener logoutListener=new  GyyxListener() {

			@Override
			public void onComplete(Bundle values) {
				dispatch(1, null);
			}

			@Override
			public void onException(Exception e) {
				dispatch(-2, e.toString());
			}

			@Override
			public void onError(GyyxError e) {
				dispatch(-2, e.toString());
			}

			@Override
			public void onCancel() {
				dispatch(-2, "access_denied");
			}
		};
	}
}
