/*
 * Handles the result of an automatic registration. When the JSON type is "auto" in any case, it
 * fills a GAuth with this client's settings, fixed scopes, the device's Wi-Fi MAC and the access
 * token, and opens the OAuth activity with it as the "gauth" extra. Any other type shows a
 * not-registered toast, and a payload without "type" shows a format-error toast.
 */
package cn.mividor.mobile.module;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Message;
import android.widget.Toast;

import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.view.GyOAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GRegister {
	private String clientId;
	private String clientKey;
	private String extendId;
	
	public GRegister(String clientId, String clientKey, String extendId){
		this.clientId = clientId;
		this.clientKey = clientKey;
		this.extendId = extendId;
	}
	
	/***
	 * 自动注册提示
	 * @param activity
	 * @param msg
	 */
    public void handlePositiveUserComplete(Activity activity, Message msg, String access_token, int orientation) {
    	String strType="";
    	JSONObject jobj = null;
    	try {
    		jobj = (JSONObject) msg.obj;
        	strType=jobj.getString("type");
        	if (strType.equalsIgnoreCase("auto")) {
	        	Intent intent = new Intent();
	        	intent.setClass(activity, GyOAuthActivity.class);
	        	// Every client setting is copied from this object, so the OAuth screen signs with
	        	// the same id and key.
	        	GAuth gauth = new GAuth(activity);
				gauth.setClientId(clientId);
				gauth.setExtendId(extendId);
				gauth.setOrientation(orientation);
				gauth.setScopes(new String[] {
						"userinfo.basic",
						"gyb.read",
						"gyb.write" });
				gauth.setClientKey(clientKey);
				gauth.setUrlType(2);
				WifiInfo wifiInfo = AppHelper.getWifiInfo((activity));
		    	// The colons are removed, so six colon-separated pairs become one twelve-character
		    	// string.
		    	String macAddress=wifiInfo.getMacAddress().replace(":", "");
				gauth.setMacAddress(macAddress);
				gauth.setToken(access_token);
				intent.putExtra("gauth", gauth);
	            activity.startActivity(intent);
	        }else {	   
	        	Toast.makeText(activity,RHelper.getStringResNameByName(activity, "gy_donot_reg"), Toast.LENGTH_LONG).show();
	        }
    	}catch (JSONException e) {
			Toast.makeText(activity,RHelper.getStringResNameByName(activity, "error_data_format"), Toast.LENGTH_LONG).show();
		}
    }
}
