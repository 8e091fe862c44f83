/*
 * Runs the phone-binding flow for one client. The handle methods react to result messages by
 * starting one of three activities, while getPhoneInfo, sendSms and authPhone each make one signed
 * HTTP request and report back through Handler message codes. Every request puts client_id and a
 * Unix-seconds timestamp into a map, signs the request path plus UrlHelper.signString of that map
 * with MD5 keyed by clientKey, then adds sign and sign_type before sending. clientKey also serves
 * as the AES key in authPhone. handleAuthPhoneUserComplete runs getPhoneInfo on a new thread and
 * hands it the caller's Handler.
 */
package cn.mividor.mobile.module;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;
import cn.mividor.mobile.view.GyAuthPhoneActivity;
import cn.mividor.mobile.view.GyAuthedPhoneActivity;
import cn.mividor.mobile.view.GyNonRegAuthPhoneActivity;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class GAuthPhone {
	
	/**
	 * All three values are fixed by the constructor, and clientId and clientKey go into every
	 * request and intent that needs them.
	 */
	private String clientId;
	private String clientKey;
	private String extendId;
	
	public GAuthPhone(String clientId, String clientKey, String extendId) {
		this.clientId = clientId;
		this.clientKey = clientKey;
		this.extendId = extendId;
	}
	
	/**
	 * 接收网游的手机认证结果（校验）
	 * @param ctx
	 * @param msg
	 * @param orientation
	 */
	public void handleGetAuthPhoneComplete(Activity ctx, Message msg, int orientation) {
		// msg.obj must be a JSONObject holding Account and PhoneNumberMask. If either key is
		// missing, the JSONException shows a toast and no activity starts.
		try {
			Intent intent = new Intent();
			JSONObject obj = (JSONObject) msg.obj;
			
			intent.putExtra("client_id", clientId);
            intent.putExtra("client_key", clientKey);
            intent.putExtra("orientation", orientation);
            intent.putExtra("Account", obj.getString("Account"));
            intent.putExtra("PhoneNumberMask", obj.getString("PhoneNumberMask"));
            
            intent.setClass(ctx, GyAuthedPhoneActivity.class);
			ctx.startActivity(intent);

		} catch (JSONException e) {
			Toast.makeText(ctx, RHelper.getStringResNameByName(ctx, "error_data_format"),
                    Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * 接收网游的手机认证结果（自动认证）
	 * @param ctx
	 * @param msg
	 * @param orientation
	 * @param token
	 * @param handler
	 */
	public void handleAuthPhoneUserComplete(final Activity ctx, Message msg, int orientation, final String token, final Handler handler) {
		try {
			Intent intent = new Intent();
			JSONObject obj = (JSONObject) msg.obj;
			
			// A type of "auto" (any letter case) opens the unregistered-phone screen with only the
			// key and orientation; any other type fetches the binding info instead.
			if (obj.getString("type").equalsIgnoreCase("auto")) {
				intent.putExtra("client_key", clientKey);
	            intent.putExtra("orientation", orientation);
	            
	            intent.setClass(ctx, GyNonRegAuthPhoneActivity.class);
				ctx.startActivity(intent);
			} else {
				// getPhoneInfo's request runs on its own thread, and its result arrives only
				// through handler.
				new Thread() {
					public void run() {
						// 获取手机绑定信息
						getPhoneInfo(token, handler);
					}
				}.start();
			}
		} catch (JSONException e) {
			Toast.makeText(ctx, RHelper.getStringResNameByName(ctx, "error_data_format"),
                    Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * 接收网游的手机认证结果（未找到手机绑定信息）
	 * @param ctx
	 * @param orientation
	 */
	public void handleAuthPhoneNotFound(Activity ctx, int orientation) {
		// Needs no message data: it always opens the phone-binding screen with the key, id and
		// orientation.
		Intent intent = new Intent();
		
		intent.setClass(ctx, GyAuthPhoneActivity.class);
        intent.putExtra("client_key", clientKey);
        intent.putExtra("client_id", clientId);
        intent.putExtra("orientation", orientation);
        ctx.startActivity(intent);
	}
	
	public void getPhoneInfo(String token, Handler handler) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			RestResult res = null;
			// The token appears in both the request URL and the signed path, so the two must stay
			// identical.
			String api = "https://api.account.example/user/authphone/" + token + "/";
			
			params.put("client_id", clientId);
			// Milliseconds divided by 1000 with integer division, so 1700000000999 ms becomes
			// "1700000000".
			params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			
			// The signature is computed before sign and sign_type are added, so those two
			// parameters are not part of the signed text.
			String signStr = "/user/authphone/" + token + "/?" + UrlHelper.signString(params);
			String sign = MD5.sign(signStr, clientKey, "UTF-8");
			
			params.put("sign", sign);
			params.put("sign_type", GyyxConfig.SIGN_TYPE);
			
			res = NetHelper.gyyxApiRequest("GET", api, UrlHelper.encodeQueryString(params));
			
			// With no body, the caller gets 23 with "error_request" whatever the status code was.
			if (res.getContent() == null) {
				Message msg = handler.obtainMessage(23, "error_request");
				handler.sendMessage(msg);
			} else  {
				// The body is parsed before the status is checked, so a non-JSON body ends in 23
				// with "error_data_format" even on a 200.
				JSONObject json = new JSONObject(res.getContent());
				if (res.getStatusCode() == HttpStatus.SC_OK) {
					Message msg = handler.obtainMessage(22, json);
					handler.sendMessage(msg);
				} else if (res.getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					// A 400 gives code 30 with the server Message lowercased and prefixed, so
					// "TokenExpired" becomes "error_tokenexpired". Locale.ROOT keeps the
					// lowercasing independent of the device language.
					Message msg = handler.obtainMessage(30, "error_" + json.getString("Message").toLowerCase(Locale.ROOT));
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(23, "error_" + json.getString("Message").toLowerCase(Locale.ROOT));
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			Message msg = handler.obtainMessage(23, "error_data_format");
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Asks the service to send a verification SMS. Success is code 18 carrying the parsed JSON,
	 * and every failure is code 19 carrying a message string from RHelper.
	 */
	public void sendSms(final Activity ctx, String phone, Handler handler) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			RestResult res = null;
			String api = "https://api.sms.example/sending/";
			
			params.put("phone", phone);
			// The same source value goes out from authPhone, but there under the lowercase key
			// sourcetype.
			params.put("sourceType", "AuthPhoneOnPhone");
			params.put("clientId", clientId);
			params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			
			// The signed path matches the path of api, as the signature scheme requires.
			String signStr = "/sending/?" + UrlHelper.signString(params);
			String sign = MD5.sign(signStr, clientKey, "UTF-8");
			params.put("sign", sign);
			params.put("sign_type", GyyxConfig.SIGN_TYPE);
			res = NetHelper.gyyxApiRequest("POST", api, UrlHelper.encodeQueryString(params));
			
			if (res.getContent() == null) {
				Log.i("----->", "1111111111");
				Message msg = handler.obtainMessage(19, RHelper.getStringResNameByName(ctx, "gy_send_sms_fail"));
				handler.sendMessage(msg);
			} else {
				JSONObject json = new JSONObject(res.getContent());
				// Success here is 202 Accepted rather than 200.
				if (res.getStatusCode() == HttpStatus.SC_ACCEPTED) {
					Message msg = handler.obtainMessage(18, json);
					handler.sendMessage(msg);
				} else if (res.getStatusCode() == HttpStatus.SC_FORBIDDEN) {//短信验证码发放次数非法
					Message msg = handler.obtainMessage(19, RHelper.getStringResNameByName(ctx, "gy_send_sms_non_time"));
					handler.sendMessage(msg);
				} else {
					Log.i("----->", "22222222222" + res.getContent() + res.getStatusCode());
					Message msg = handler.obtainMessage(19, RHelper.getStringResNameByName(ctx, "gy_send_sms_fail"));
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			Log.i("----->", "333333333");
			Message msg = handler.obtainMessage(19, RHelper.getStringResNameByName(ctx, "gy_send_sms_fail"));
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Submits the phone number and SMS code for the stored access token. The result is code 16
	 * with JSON on a 200, and code 17 with a message string in every other case.
	 */
	public void authPhone(Activity ctx, String phone, String sms, Handler handler) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			RestResult res = null;
			// The saved token is Base64 of AES-encrypted bytes; decrypting it with clientKey
			// yields the access token placed in the path.
			SharedPreferences pref = ctx.getSharedPreferences("TokenPref", Activity.MODE_PRIVATE);    
			String token = pref.getString("token", "");
			byte[] tokenBytes = Base64.decode(token);
	        // new String(byte[]) decodes with the platform default charset.
	        String accessToken = new String(Aes.decrypt(tokenBytes, clientKey));
	        String accessUrl = "/user/authphone/" + accessToken + "/";
			String api = "https://api.account.example" + accessUrl;
			
			params.put("client_id", clientId);
			// The phone's UTF-8 bytes are AES-encrypted and Base64-encoded without line breaks,
			// then made URL-safe: "/" becomes "_", "+" becomes "-" and "=" padding is dropped, so
			// "ab+/cd==" becomes "ab-_cd".
			params.put("phoneno", android.util.Base64.encodeToString(Aes.encrypt(phone.getBytes("UTF-8"), clientKey), android.util.Base64.NO_WRAP)
																		.replace("/", "_")
																		.replace("+", "-")
																		.replace("=", ""));
			params.put("checkcode", sms);
			params.put("sourcetype", "AuthPhoneOnPhone");
			params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			
			// accessUrl carries the decrypted token, so the signed path and the request path are
			// the same.
			String signStr = accessUrl + "?" + UrlHelper.signString(params);

			String sign = MD5.sign(signStr, clientKey, "UTF-8");
			params.put("sign", sign);
			params.put("sign_type", GyyxConfig.SIGN_TYPE);
			res = NetHelper.gyyxApiRequest("POST", api, UrlHelper.encodeQueryString(params));
			
			if (res.getContent() == null) {
				Message msg = handler.obtainMessage(17, RHelper.getStringResNameByName(ctx, "gy_auth_phone_fail"));
				handler.sendMessage(msg);
			} else {
				JSONObject json = new JSONObject(res.getContent());
				if (res.getStatusCode() == HttpStatus.SC_OK) {
					Message msg = handler.obtainMessage(16, json);
					handler.sendMessage(msg);
				} else if (res.getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					// Unlike getPhoneInfo, a 400 passes the server Message through unchanged, with
					// no prefix and no lowercasing.
					Message msg = handler.obtainMessage(17, json.getString("Message"));
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(17, RHelper.getStringResNameByName(ctx, "gy_auth_phone_fail"));
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// This catch covers Base64 or AES failures, encoding errors and JSON errors, and each
			// of them yields code 17 with the generic failure string.
			Message msg = handler.obtainMessage(17,  RHelper.getStringResNameByName(ctx, "gy_auth_phone_fail"));
			handler.sendMessage(msg);
		}
	}
	
}
