/*
 * Serves the "login" call from ActionScript by reading client id, extend id, client key and
 * orientation from the arguments and starting login on the GyyxMobile instance for those
 * credentials. Before login it sets the static GyyxMobile.logOutlistener to a GYLogout listener
 * bound to the same context, so a later logout is also reported through this context.
 * LoginListener turns each login callback into a JSON status event with callbackType "Login". The
 * call itself always returns null.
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
 * ANE执行登陆的方法
 */
public class GYLogin implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		
		AppHelper.logD("进入 了ANE的登录方法体");
		try {
			// Arguments are positional: indices 0 to 3 must be client id, extend id, client key
			// and an int orientation. A short array or a wrong type throws, the catch below only
			// logs it, and no login starts.
			String clientId = args[0].getAsString();
			String extendId=args[1].getAsString();
			String clientKey=args[2].getAsString();
			
			final int orientation =args[3].getAsInt();
			
			

			GyyxMobile mGyyxMobile = GyyxMobile.getInstance(context.getActivity(), 
					clientId, extendId, clientKey);
			GyyxMobile.logOutlistener = new GYLogout.LogoutListener(context).logoutListener;
			mGyyxMobile.login(orientation,new LoginListener(context).loginListener);
		} catch (Exception e) {
			AppHelper.logD("登录方法产生了异常"+e.toString());
			e.printStackTrace();
		}
		
		return null;
	}
	static class LoginListener{

		FREContext context;
		public LoginListener(FREContext context) {
			this.context=context;
		}
		/**
		 * Every callback builds {callbackType, code, data}. Only onComplete uses code 1, while
		 * exception, error and cancel all use -2, so the receiver tells those three apart by data.
		 */
		private  GyyxListener loginListener=new  GyyxListener() {

			@Override
			public void onComplete(Bundle values) {
				JSONObject jobj = new JSONObject();
				try {

					jobj.put("callbackType", "Login");
					jobj.put("code", 1);
					// On success, data is the string stored under key "code" in the SDK's result
					// bundle, not the numeric code set above.
					jobj.put("data", values.getString("code"));

				} catch (JSONException e) {
					e.printStackTrace();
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

					jobj.put("callbackType", "Login");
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
			public void onError(GyyxError e) {
				JSONObject jobj = new JSONObject();
				try {

					jobj.put("callbackType", "Login");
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
			public void onCancel() {
				JSONObject jobj = new JSONObject();
				try {

					jobj.put("callbackType", "Login");
					jobj.put("code", -2);
					jobj.put("data", "access_denied");

				} catch (JSONException ee) {
					ee.printStackTrace();
				}
				if(context!=null)
				{
					context.dispatchStatusEventAsync(jobj.toString(), "");
				}
			}
		};

	}
}
