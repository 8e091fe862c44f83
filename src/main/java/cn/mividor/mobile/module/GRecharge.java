/*
 * Turns a login or payment result message into the next screen. Each handler reads the JSON in
 * msg.obj: a "type" of "auto" shows a prompt to bind the account instead of opening anything, and
 * any other type starts a recharge activity carrying the client id, key, extend id, access token
 * and the message's own data bundle. showRegTipsDialog is that prompt, and every way of closing it
 * reports onCancel to the caller's listener.
 */
package cn.mividor.mobile.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.Util;
import cn.mividor.mobile.view.GyGybChargeActivity;
import cn.mividor.mobile.view.GyRechargeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GRecharge {

	private String clientId;
	private String clientKey;
	private String extendId;
	public GRecharge(String clientId, String clientKey, String extendId){
		this.clientId = clientId;
		this.clientKey = clientKey;
		this.extendId = extendId;
	}
    /**
     * Reads "account" before the type check, so a payload without that key reports a format error
     * and opens nothing, even for an "auto" result.
     */
    public void handlePayUserComplete(Activity activity, Message msg, GyyxListener callback, String access_token) {
    	JSONObject resultJson = null;
    	String account = "";
		try {
			resultJson = (JSONObject) msg.obj;
    		account = resultJson.getString("account");
    		if(resultJson.get("type").equals("auto")){
    			 // Orientation comes from the message's data bundle and defaults to 0 when absent.
    			 showRegTipsDialog(activity,msg.getData().getInt("orientation", 0),callback);
    			return;
    		}
		} catch (JSONException e) {
			callback.onError(new GyyxError("error_data_format"));
			Toast.makeText(activity,RHelper.getStringResNameByName(activity, "error_data_format"), Toast.LENGTH_LONG).show();
			return ;
		}
        Intent intent = new Intent();
        intent.setClass(activity, GyRechargeActivity.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("extend_id", extendId);
        intent.putExtra("client_key", clientKey);
        
        // An empty account is left out of the intent rather than passed as an empty extra.
        if(!account.equals(""))
        	intent.putExtra("account", account);
        
        intent.putExtra("access_token", access_token);
        // Added last, so any key in the message bundle with the same name, such as "account",
        // replaces the value put above.
        intent.putExtras(msg.getData());
        activity.startActivity(intent);

    }
    
    /**
     * Same as handlePayUserComplete, but opens the charge activity and adds activity_type so that
     * screen can tell which path opened it.
     */
    public void handlePayUserToCharge(Activity activity, Message msg, GyyxListener callback, String access_token) {
    	JSONObject resultJson = null;
    	String account = "";
		try {
			resultJson = (JSONObject) msg.obj;
			account = resultJson.getString("account");
    		if(resultJson.get("type").equals("auto")){
    			 showRegTipsDialog(activity,msg.getData().getInt("orientation", 0),callback);
    			return;
    		}
		} catch (JSONException e) {
			callback.onError(new GyyxError("error_data_format"));
			Toast.makeText(activity,RHelper.getStringResNameByName(activity, "error_data_format"), Toast.LENGTH_LONG).show();
			return ;
		}
		Intent intent = new Intent();
        intent.setClass(activity, GyGybChargeActivity.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("extend_id", extendId);
        intent.putExtra("client_key", clientKey);
        intent.putExtra("activity_type", "GyGybCharge");
        if(!account.equals(""))
        	intent.putExtra("account", account);
        
        intent.putExtra("access_token", access_token);
        intent.putExtras(msg.getData());
        activity.startActivity(intent);
        
    }
    
    /**
     * Checks only "type", so unlike the other two a missing account is not an error and no account
     * extra is sent.
     */
    public void handleChargeUserComplete(Activity activity, Message msg, GyyxListener callback, String access_token) {
    	JSONObject resultJson = null;
		try {
			resultJson = (JSONObject) msg.obj;
			if(resultJson.get("type").equals("auto")){
    			 showRegTipsDialog(activity,msg.getData().getInt("orientation", 0),callback);
    			return;
    		}
		} catch (JSONException e) {
			callback.onError(new GyyxError("error_data_format"));
			Toast.makeText(activity,RHelper.getStringResNameByName(activity, "error_data_format"), Toast.LENGTH_LONG).show();
			return ;
		}
		Intent intent = new Intent();
        intent.setClass(activity, GyGybChargeActivity.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("extend_id", extendId);
        intent.putExtra("client_key", clientKey);
        
        intent.putExtra("access_token", access_token);
        intent.putExtras(msg.getData());
        activity.startActivity(intent);
        
    }
    /**
     * 用于快速充值功能未注册用户弹出提示绑定页面
     * @param activity
     */
    public void showRegTipsDialog(final Activity activity, final int orientation,
            final GyyxListener callback){
    	// The dialog is local, so only its listeners can close it; dismiss does not fire the
    	// cancel listener, so each exit path calls onCancel once.
    	final Dialog dialog = new Dialog(activity, RHelper.getStyleResIDByName(activity, "gyyx_dialog_white"));
        dialog.setContentView(RHelper.getLayoutResIDByName(activity, "gy_dialog_recharge_reg"));
        Button btnBind = (Button)dialog.findViewById(RHelper.getIdResIDByName(activity, "btn_bind"));
        Button btnSkip = (Button)dialog.findViewById(RHelper.getIdResIDByName(activity, "btn_skip"));
        btnBind.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Binding first cancels the current request, then starts the positive flow with
				// the same orientation.
				dialog.dismiss();
				callback.onCancel();
				GyyxMobile.getInstance(activity, "", "", "").positive(orientation);

			}
        	
        });
        btnSkip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callback.onCancel();
			}
        	
        });
        Window dialogWindow = dialog.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        lp.height= Util.getInt(activity, 300); 
        lp.width = Util.getInt(activity, 460); 
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(true);
        // Covers the back key, the one cancel path left, since touches outside the dialog are
        // ignored.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
