/*
 * Shows the account and balance screen of a charge flow and lets the user move to card-charge
 * screens. onCreate binds views through name-based RHelper lookups, shows the account from the
 * launching intent and calls getUserBalance. getUserBalance signs a request and runs it on a
 * background thread, which posts the outcome as a Message to the handler on the UI thread. Message
 * 54 writes the balance, and every handled message ends by calling stopLoading. loading and
 * stopLoading switch the progress bar and the four controls together.
 */
package cn.mividor.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.module.GyyxConfig;
import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GyGybChargeActivity extends Activity {

	private TextView tvUserId;
	private TextView tvBalance;
    private Button btnGcardCharge;
    private Button btnPhoneCardCharge;
    private TextView tvRefresh;
    private TextView tvBack;
    private ProgressBar pbLoading;
    /**
     * Static and shared by every instance: handler cases 0 and 1 call it directly, so it must be
     * assigned before those messages arrive.
     */
    public static GyyxListener listener;
    
   
    
    /**
     * Built when the activity is constructed, so it is bound to the UI thread's looper; this is
     * why the background request thread reports through it instead of touching views.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by getUserBalance when AppHelper reports no network, so no request thread is
			// started.
			case 0:// 无网络
				stopLoading();
				listener.onError(new GyyxError("error_no_network"));
				Toast.makeText(GyGybChargeActivity.this,
						RHelper.getStringResNameByName(GyGybChargeActivity.this,"error_no_net_work"), Toast.LENGTH_LONG)
						.show();
				break;
			// Only trusts Account and the balance when the reply's Token equals the intent's
			// access_token, ignoring case.
			case 1:
				try {
					JSONObject resultObject = (JSONObject) msg.obj;
					if (!GyGybChargeActivity.this.getIntent().getStringExtra("access_token").equalsIgnoreCase(resultObject.getString("Token"))) {
						listener.onError(new GyyxError("error_data_format"));
						Toast.makeText(GyGybChargeActivity.this,
								RHelper.getStringResNameByName(GyGybChargeActivity.this,"error_data_format"), Toast.LENGTH_LONG)
								.show();
						// Returning here skips the stopLoading call after the switch.
						return;
					}
					tvUserId.setText(resultObject.getString("Account"));
					double balance = resultObject.getDouble("UserMoneycount");
					// Two decimals, e.g. 12.5 is shown as "12.50".
					tvBalance.setText(String.format("%.2f", balance));					
				} catch (JSONException e) {
					listener.onError(new GyyxError("error_data_format"));
					Toast.makeText(GyGybChargeActivity.this,
							RHelper.getStringResNameByName(GyGybChargeActivity.this,"error_data_format"), Toast.LENGTH_LONG)
							.show();
				}			
				break;
			// Posted by the request thread when the balance call returns HTTP 200 or 201.
			case 54:
				handerGetBalanceSuccess(msg);
				break;
			default:
				break;
			}
			stopLoading();
			super.handleMessage(msg);
		}

	};
	
	
	/**
	 * Copies "RmbYuan" as the server sends it, with no formatting. Any exception, such as a
	 * missing field, is swallowed and leaves the previous balance text in place.
	 */
	private void handerGetBalanceSuccess(Message msg){
		try{								    		    			
	    	JSONObject resultObject = (JSONObject)msg.obj;    
	    	tvBalance.setText(resultObject.getString("RmbYuan"));
	    	stopLoading();
		}catch(Exception e) {	
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		super.onCreate(savedInstanceState);
		// Orientation comes from the caller's "orientation" extra and defaults to portrait.
		this.setRequestedOrientation(intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		setContentView(RHelper.getLayoutResIDByName(this,"gy_activity_gybcharge"));
		btnGcardCharge = (Button) findViewById(RHelper.getIdResIDByName(this,"btn_gcard_charge"));
		btnPhoneCardCharge = (Button) findViewById(RHelper.getIdResIDByName(this,"btn_phonecard_charge"));
    	tvRefresh = (TextView)findViewById(RHelper.getIdResIDByName(this,"tv_refresh_balance"));
    	tvBack = (TextView)findViewById(RHelper.getIdResIDByName(this,"tv_back"));
    	pbLoading = (ProgressBar)findViewById(RHelper.getIdResIDByName(this,"recharge_pb_loading"));
    	tvUserId = (TextView)findViewById(RHelper.getIdResIDByName(this,"tv_user_id"));
    	tvBalance = (TextView)findViewById(RHelper.getIdResIDByName(this,"tv_balance"));
    	
    	
    	// The account is shown from the intent right away, before any balance reply arrives.
    	tvUserId.setText(this.getIntent().getStringExtra("account"));
        stopLoading();
		Intent it =getIntent();	
		Bundle bundle = it.getExtras();
		// getUserBalance turns loading back on if a request is actually sent.
		getUserBalance(bundle);
	}

	public void onPhoneCard(View v) {
		Intent intent = new Intent();
		intent.setClass(this, GyPcardChargeActivity.class);
		intent.putExtra("client_id", this.getIntent().getStringExtra("client_id"));
		intent.putExtra("extend_id", this.getIntent().getStringExtra("extend_id"));
		intent.putExtra("client_key", this.getIntent().getStringExtra("client_key"));
		intent.putExtra("account", this.getIntent().getStringExtra("account"));
		intent.putExtra("access_token", this.getIntent().getStringExtra("access_token"));   
		// putExtras runs after the single puts, so any key already in the original extras
		// overwrites the value set above. finish removes this screen from the back stack.
		intent.putExtras(this.getIntent().getExtras());
		startActivity(intent);
		finish();
	}

	public void onGcard(View v) {
		Intent intent = new Intent();
		intent.setClass(this, GyGcardChargeActivity.class);
		intent.putExtra("client_id", this.getIntent().getStringExtra("client_id"));
		intent.putExtra("extend_id", this.getIntent().getStringExtra("extend_id"));
		intent.putExtra("client_key", this.getIntent().getStringExtra("client_key"));
		intent.putExtra("account", this.getIntent().getStringExtra("account"));	
		// This value is replaced by the original intent's own activity_type if it has one, because
		// putExtras follows.
		intent.putExtra("activity_type", "GyRecharge");
		intent.putExtra("access_token", this.getIntent().getStringExtra("access_token"));  
		intent.putExtras(this.getIntent().getExtras());
		startActivity(intent);
		finish();
	}
	
	/**
	 * Rebuilds GyRechargeActivity only when this screen was opened with activity_type
	 * "GyRecharge". Otherwise it just finishes and returns to whatever screen lies below.
	 */
	private void backToLast(){
		Intent intent = new Intent();   
		String activityType = this.getIntent().getStringExtra("activity_type"); 
		if("GyRecharge".equals(activityType)){
			intent.setClass(this, GyRechargeActivity.class);		
			intent.putExtra("client_id", this.getIntent().getStringExtra("client_id")); 
			intent.putExtra("extend_id", this.getIntent().getStringExtra("extend_id")); 
			intent.putExtra("client_key", this.getIntent().getStringExtra("client_key")); 
			intent.putExtra("activity_type", "GyRecharge");
			intent.putExtra("access_token", this.getIntent().getStringExtra("access_token"));   
			intent.putExtras(this.getIntent().getExtras());
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}
	
	public void onBack(View v) {	
		backToLast();		
	}
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backToLast();
		}
		return super.onKeyUp(keyCode,event);
	}
	/**
	 * Manual refresh: loading is shown at once. With no network, message 0 hides it again through
	 * stopLoading.
	 */
	public void onRefreshBalance(View v) {
		loading();
		Intent it =getIntent();	
		Bundle bundle = it.getExtras();
		getUserBalance(bundle);
	}
	
	/**
	 * The bundle must be non-null because its strings are read directly.
	 */
	public void getUserBalance(Bundle bundle){
		String clientId = bundle.getString("client_id");
		String token = bundle.getString("access_token");
		String clientKey = bundle.getString("client_key");
		if(!AppHelper.isNetworkAvailable(this)){
			//没有网络
			handler.sendEmptyMessage(0);
		}else{
			loading();      							    
		    final HashMap<String, String> param = new HashMap<String, String>();
			param.put("client_id", clientId);
			param.put("token", token);
			// Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
			param.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			param.put("common_param", "");
			
			// The signature covers the path plus the four parameters above, keyed with clientKey.
			// sign and sign_type are added afterwards, so they are not part of the signed text.
			String sign = "/user/balance/?" + UrlHelper.signString( param );
			sign = MD5.sign(sign, clientKey, "UTF-8");
			
			param.put("sign", sign);
			param.put("sign_type", GyyxConfig.SIGN_TYPE);
					     
			// The blocking HTTP call runs off the UI thread, and each outcome is delivered as a
			// handler message.
			new Thread() {
			   public void run() {							           	        	 
		        	 RestResult result = NetHelper.gyyxApiRequest("GET", "https://api.account.example/user/balance/", UrlHelper.encodeQueryString(param));
		        	 // No content means the request itself failed, reported as 55 with
		        	 // "error_request".
		        	 if (result.getContent() == null) {
		     			// 网络请求失败，返回错误信息
		     			Message msg = handler.obtainMessage(
		     					55, "error_request");
		     			handler.sendMessage(msg);
		     		 }else{
		     			 try {
							 JSONObject resultObject = new JSONObject(result.getContent());
							//判断网络请求结果
							if (result.getStatusCode() == HttpURLConnection.HTTP_OK
									|| result.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
								Message msg = handler.obtainMessage(
										54, resultObject);
								handler.sendMessage(msg);
							} else {
								// 网络请求失败，返回错误信息
								Message msg = handler.obtainMessage(
										55, "error_"
												+ resultObject
														.getString("ResultMessage").toLowerCase());
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// 网络请求失败，返回错误信息
							Message msg = handler.obtainMessage(
									55, "error_data_format");
							handler.sendMessage(msg);
						}
		     		 }	        	 						        	 
			   }						  
			}.start();    			
		}
	
	}
	
	
	/**
	 * Generalised form of the request in getUserBalance, with caller-chosen message codes and
	 * error field name errorFiledName. When rightMessage is 1 and the status is 403, nothing is
	 * posted at all.
	 */
	private void Request(String method,String URI,HashMap<String,String> param,
			int rightMessage,int failedMessage,String errorFiledName){
		RestResult result = NetHelper.gyyxApiRequest(method, URI, UrlHelper.encodeQueryString(param));
	
		if (result.getContent() == null) {
			// 网络请求失败，返回错误信息
			Message msg = handler.obtainMessage(
					failedMessage, "error_request");
			handler.sendMessage(msg);
		}else{				
			try {   					
				JSONObject resultObject = new JSONObject(result.getContent());
				//判断网络请求结果
				if (result.getStatusCode() == HttpURLConnection.HTTP_OK || result.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
					Message msg = handler.obtainMessage(
							rightMessage, resultObject);
					handler.sendMessage(msg);
				} else {				
					if((rightMessage == 1) && (result.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)){
						//如果成功消息为1，并且状态码是403，则不处理
					}else{
						// 网络请求失败，返回错误信息
						Message msg = handler.obtainMessage(
								failedMessage, "error_"
										+ resultObject.getString(errorFiledName).toLowerCase());
						handler.sendMessage(msg);
					}									
				}
			} catch (JSONException e) {
				Message msg = handler.obtainMessage(
						failedMessage, "error_data_format");
				handler.sendMessage(msg);
			}   			
		}
	}
	
	

	/**
	 * Hides the progress bar and re-enables both charge buttons, back and refresh. It mirrors
	 * loading exactly.
	 */
	private void stopLoading(){
		pbLoading.setVisibility(View.GONE);
		btnGcardCharge.setEnabled(true);
		tvBack.setEnabled(true);
		btnPhoneCardCharge.setEnabled(true);
		tvRefresh.setEnabled(true);
	}
	
	/**
	 * Disables navigation and refresh while a request is in flight, so repeated taps cannot start
	 * overlapping requests.
	 */
	private void loading(){
		pbLoading.setVisibility(View.VISIBLE);
		btnGcardCharge.setEnabled(false);
		tvBack.setEnabled(false);
		btnPhoneCardCharge.setEnabled(false);
		tvRefresh.setEnabled(false);
	}
}
