/*
 * Drives a two-step password recovery flow built from dialogs. findPwd shows an account page whose
 * verify button calls getIsGoOnFindPwd on a worker thread; that method requests an SMS code and
 * reports back through the caller's Handler. verifyIdentity then replaces the page with a
 * code-and-new-password page, which can resend the code (OnSendSms) or submit the reset
 * (verifyfindPwd). The handle* methods react to those results on the UI side. State is shared
 * through the static dialog, the stored account and the resend button with its countdown, so
 * verifyIdentity must run before the resend, countdown and submit paths.
 */
package cn.mividor.mobile.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;
import cn.mividor.mobile.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class GPassWord {
    private static final String RESPONSE_TYPE = "code";
    private static final String REDIRECT_URI = "gyconnect://success";
    private static final String DISPLAY_STRING = "mobile";
    /**
     * Static, so every instance shares one signer; it signs each request and hashes the new
     * password.
     */
    public static MD5 md5 = new MD5();
    public static Activity activity;
    /**
     * Static and replaced as the flow moves between pages, so the current page is whatever was
     * built last, across all instances.
     */
    public static Dialog dialog;
    private String clientId;
    private String clientKey;
    private String extendId;
    /**
     * Holds the account typed on the first page at index 0; the resend and submit paths read it
     * from there.
     */
    private List<String> AllAccount = new ArrayList<String>();
    public List<Bitmap> bitmap = new ArrayList<Bitmap>();
    public List<String> bitCookie = new ArrayList<String>();
    private Button btnSendSms;
    /**
     * Seconds left before resend is allowed; reset to 60 each time a countdown starts and
     * decremented by countDownRunable.
     */
    private int countdown=60;
	private String scopes = "userinfo.basic";
	public GPassWord(String clientId, String clientKey, String extendId){
		this.clientId = clientId;
		this.clientKey = clientKey;
		this.extendId = extendId;
	}
    /**
     * Built with no Looper, so it binds to the thread that constructs this object; the countdown
     * touches views, so that thread has to be the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerFindPwd = new Handler() {
    };

    
    /**
     * Acts only when the description is "success" in any case: it closes the current dialog and
     * reopens normal login with the same orientation. Any other description does nothing, and a
     * non-JSON payload falls into the catch and shows a format-error toast.
     */
    public void handleFindPwdSuccess(Activity activity, Message msg, int orientation, GyyxListener callback, Handler handler) {
    	JSONObject jobCode=null;
    	try {
    		jobCode= ((JSONObject) msg.obj);
    		String type=jobCode.getString("description");
	    	if (type.equalsIgnoreCase("success")) {
	            Toast.makeText(activity, "找回密码成功，请登录", Toast.LENGTH_LONG).show();
	    		dialog.setContentView(RHelper.getLayoutResIDByName(activity, "gy_activity_verifyfindpwd"));
	    		dialog.dismiss();
	    		GyyxMobile.getInstance(activity, "", "", "").normalLogin(orientation);
	        } 
	    	
    	}catch (Exception e) {
    		Toast.makeText(activity,RHelper.getStringResNameByName(activity, "error_data_format"), Toast.LENGTH_LONG).show();
		}
    }



    /**
     * Shows the server's own description only when "isshow" reads as the text "true"; otherwise a
     * generic failure toast.
     */
    public void handleFindPwdFail(Activity activity, Message msg, int orientation, GyyxListener callback, Handler handler) {
    	JSONObject jobCode=null;
    	try {
			jobCode= ((JSONObject) msg.obj);
	    	if ("true".equals(jobCode.getString("isshow"))) {
	            Toast.makeText(activity, jobCode.getString("description"), Toast.LENGTH_LONG).show();
	        } else {
	            Toast.makeText(activity, "找回密码失败", Toast.LENGTH_LONG).show();
	        }
		} catch (Exception e) {
			Toast.makeText(activity,RHelper.getStringResNameByName(activity, "error_data_format"), Toast.LENGTH_LONG).show();
		}
       
    }

    /**
     * Relies on btnSendSms from verifyIdentity. A non-null payload disables the button, greys it
     * and restarts the countdown at 60.
     */
    public void handleSendSmsSuccess(Activity activity, Message msg, Handler handler) {
    	JSONObject jsSend=null;
    	try {
    		jsSend=(JSONObject) msg.obj;
	    	if(jsSend!=null){
	    		Toast.makeText(activity, "重发短信成功", Toast.LENGTH_LONG).show();
	    		btnSendSms.setEnabled(false);
	    		btnSendSms.setBackgroundColor(Color.rgb(187, 187, 187));
	        	btnSendSms.setPadding(6, 15, 6, 15);
	        	countdown=60;
	    		handlerFindPwd.post(countDownRunable);
	    	}else {
	    		Toast.makeText(activity, "重发短信失败", Toast.LENGTH_LONG).show();
			}
	    	
    	}catch (Exception e) {
    		Toast.makeText(activity,RHelper.getStringResNameByName(activity, "error_data_format"), Toast.LENGTH_LONG).show();
		}
    }
    
    //弹出找回密码页面
    public void findPwd(final Activity activity, final int orientation, final GyyxListener listener, final Handler handler) {
    	// Each call builds a fresh first page and stores it in the shared dialog field, so later
    	// lookups such as the account field in getIsGoOnFindPwd find this page.
    	dialog =new Dialog(activity, RHelper.getStyleResIDByName(activity, "gyyx_dialog_white"));
    	dialog.setContentView(RHelper.getLayoutResIDByName(activity, "gy_activity_findpwd"));
    	Button btnVerify = (Button) dialog.findViewById(RHelper.getIdResIDByName(activity, "gy_find_pwd"));
    	TextView textViewBack=(TextView)dialog.findViewById(RHelper.getIdResIDByName(activity, "tv_back_title"));
    	final ProgressBar pbLoading=(ProgressBar)dialog.findViewById(RHelper.getIdResIDByName(activity, "pb_loading"));
    	pbLoading.setVisibility(View.GONE);
    	//找回密码返回
    	textViewBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GyyxMobile.getInstance(activity, "", "", "").normalLogin(orientation);
			}
		});
    	//验证身份事件
    	btnVerify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pbLoading.setVisibility(View.VISIBLE);
				// The request blocks on the network, so it runs off the UI thread. The spinner
				// hide is posted after the result message, so the handler processes the result
				// first.
				new Thread(){
					public void run() {
						getIsGoOnFindPwd(dialog,handler);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								pbLoading.setVisibility(View.GONE);
							}
						});	

					};	
				}.start();
							
			}
		});
    	Window dialogWindow = dialog.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        // Window size comes from Util.getInt with 370 by 460; the second page uses 320 by 460.
        lp.height= Util.getInt(activity, 370); 
        lp.width = Util.getInt(activity, 460); 
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(true);
        // Back may close the page, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    
    
    //判断是否进行验证
    public void getIsGoOnFindPwd(final Dialog dialog,final Handler handler){
    	// Sends message 37 with a text on any failure and 38 with the parsed JSON on acceptance.
    	// The catch covers every exception, network errors included, and maps them to the
    	// format-error text.
    	try{
    		//获取帐号
    		EditText editAccount = (EditText) dialog.findViewById(RHelper.getIdResIDByName(GyyxMobile.activity, "gy_account"));
    		String mEditAccount = editAccount.getText().toString().trim();
    		// Only the trimmed text is checked for emptiness, but the untrimmed text is what gets
    		// sent; an empty account sends 37 without any request.
    		if(mEditAccount.equals(""))	{
    			Message message=handler.obtainMessage(37, "帐号信息不能为空");
    			handler.sendMessage(message);
    		}else{
		    	HashMap<String, String> paramsMap = new HashMap<String, String>();
		        paramsMap.put("account", editAccount.getText().toString());
		        paramsMap.put("sourceType", "FindPassword");
		        paramsMap.put("clientId", clientId);
		        paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		        String sign = UrlHelper.signString(paramsMap);
		        // The signature covers only the parameters added so far; sign and sign_type are
		        // put in afterwards, so they are left out of the signed string.
		        paramsMap.put("sign", md5.sign("/sending/?" + sign, clientKey, "UTF-8"));
		        paramsMap.put("sign_type", GyyxConfig.SIGN_TYPE);
		        RestResult result = NetHelper.gyyxApiRequest("POST", "http://sms-api.example/sending/", UrlHelper.encodeQueryString(paramsMap));
	        	if(result.getContent()==null){
	        		Message message=handler.obtainMessage(37, RHelper.getStringResNameByName(activity, "error_request"));
					handler.sendMessage(message);
	        	}else{
	        		JSONObject job=new JSONObject(result.getContent());
	        		// Only 202 Accepted counts as success; any other status sends the body's
	        		// "Message" field in lower case.
	        		if(result.getStatusCode()==HttpStatus.SC_ACCEPTED){
			            Message message=handler.obtainMessage(38, job);
						handler.sendMessage(message);
	        		}else{
	        			Message message=handler.obtainMessage(37, job.getString("Message").toLowerCase());
						handler.sendMessage(message);
	        		}
	        	}
    		}
    	}catch(Exception e){
    		Message message=handler.obtainMessage(37, RHelper.getStringResNameByName(activity, "error_data_format"));
			handler.sendMessage(message);
    	}   	
    }
    
  //重新发送短信
    public void OnSendSms(final Dialog dialog,final Handler handler){
    	try{
    		HashMap<String, String> paramsMap = new HashMap<String, String>();
			// Needs verifyIdentity to have filled the list; with an empty list this throws, and
			// only JSONException is caught here.
			paramsMap.put("account", AllAccount.get(0));
			paramsMap.put("sourceType", "FindPassword");
			paramsMap.put("clientId", clientId);
			paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
			paramsMap.put("sign", md5.sign("/sending/?" + UrlHelper.signString(paramsMap), clientKey, "UTF-8"));
			paramsMap.put("sign_type", GyyxConfig.SIGN_TYPE);
			RestResult result=NetHelper.gyyxApiRequest("POST", "http://sms-api.example/sending/", UrlHelper.encodeQueryString(paramsMap));
			if(result.getContent()==null){
				// Unlike getIsGoOnFindPwd, the no-content case sends the resource name itself
				// rather than a looked-up string.
				Message message=handler.obtainMessage(41, "error_request");
				handler.sendMessage(message);
	        }else{
	        	JSONObject job=new JSONObject(result.getContent());
				if(result.getStatusCode()==HttpStatus.SC_ACCEPTED){
					Message message=handler.obtainMessage(40, job);
					handler.sendMessage(message);
				}else{
					Message message=handler.obtainMessage(41, job.getString("Message").toLowerCase());
					handler.sendMessage(message);
				}
	        }
    	}catch(JSONException e){
    		Message message=handler.obtainMessage(41, RHelper.getStringResNameByName(activity, "error_data_format"));
			handler.sendMessage(message);
    	}
    }
   
	/**
	 * Ticks once a second on handlerFindPwd. Trace from 60: it shows 60, drops to 59 and reposts,
	 * down to showing 1; the next run shows 0, drops to -1 and immediately restores the button
	 * text, so the label counts 60 to 1.
	 */
	private Runnable countDownRunable=new Runnable() {
		 
        @Override
        public void run() {
            btnSendSms.setText(countdown+"秒后重新获取");
            countdown--;
            if(countdown<0){
            	btnSendSms.setText(RHelper.getStringResNameByName(GyyxMobile.activity, "gy_send_sms"));
            	btnSendSms.setEnabled(true);
            	btnSendSms.setBackgroundResource(RHelper.getDrawableResIDByName(GyyxMobile.activity, "find_password_btn_icon"));
            	btnSendSms.setPadding(6, 15, 6, 15);
            	// Stops any further pending tick so the finished countdown does not restart
            	// itself.
            	handlerFindPwd.removeCallbacks(countDownRunable);
            }else{
            	handlerFindPwd.postDelayed(this, 1000);
            } 
        }
    };
    
    //验证身份页面
    public void verifyIdentity(final Activity activity, final int orientation, final GyyxListener listener, final Handler handler) {
    	
    	// Must run while the shared dialog is still the first page, since the account is read from
    	// it before the page is replaced.
    	EditText editAccount = (EditText) dialog.findViewById(RHelper.getIdResIDByName(activity, "gy_account"));
    	if(AllAccount!=null){
    		AllAccount.clear();
    	}
    	AllAccount.add(editAccount.getText().toString());
    	dialog.dismiss();
    	dialog = new Dialog(activity, RHelper.getStyleResIDByName(activity, "gyyx_dialog_white"));
    	dialog.setContentView(RHelper.getLayoutResIDByName(activity, "gy_activity_verifyfindpwd"));
    	btnSendSms = (Button) dialog.findViewById(RHelper.getIdResIDByName(activity, "gy_btn_sms"));
    	final Button btnDisplayPwd = (Button) dialog.findViewById(RHelper.getIdResIDByName(activity, "gy_btn_pwd"));
    	Button btnVerify = (Button) dialog.findViewById(RHelper.getIdResIDByName(activity, "gy_btn_verify"));
    	final EditText editPassword = (EditText) dialog.findViewById(RHelper.getIdResIDByName(activity, "gy_pwd"));
    	final EditText editVerify = (EditText) dialog.findViewById(RHelper.getIdResIDByName(activity, "gy_sms"));
    	TextView textViewBack=(TextView)dialog.findViewById(RHelper.getIdResIDByName(activity, "tv_back_title"));
    	final ProgressBar pbLoading=(ProgressBar)dialog.findViewById(RHelper.getIdResIDByName(activity, "pb_loading"));
    	btnSendSms.setEnabled(false);
		btnSendSms.setBackgroundColor(Color.rgb(187, 187, 187));
    	// Clears any pending tick before restarting; without it two chains would run and the count
    	// would fall twice a second.
    	handlerFindPwd.removeCallbacks(countDownRunable);
    	countdown=60;
    	handlerFindPwd.post(countDownRunable);
    	pbLoading.setVisibility(View.GONE);
    	//验证身份返回
    	textViewBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Stops the countdown before going back so it does not keep updating a button on a
				// closed page.
				handlerFindPwd.removeCallbacks(countDownRunable);
				findPwd(activity,orientation,listener,handler);
			}
		});
    	
    	//重发短信事件
    	btnSendSms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pbLoading.setVisibility(View.VISIBLE);
				new Thread(){
					@Override
					public void run() {
						OnSendSms(dialog, handler);
					    handler.post(new Runnable() {
							
							@Override
							public void run() {
								pbLoading.setVisibility(View.GONE);
							}
						});
					}
				}.start();				
			}
		});
    	
    	//显示密码事件
    	btnDisplayPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's own label is the toggle state: the show label switches to plain
				// text, any other label switches back to masked.
				if(btnDisplayPwd.getText().toString().equalsIgnoreCase("显示密码")){
					editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					btnDisplayPwd.setText("隐藏密码");
				}else{
					editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					btnDisplayPwd.setText("显示密码");
				}
				
			}
		});
    	//确定按钮事件
    	btnVerify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		    	pbLoading.setVisibility(View.VISIBLE);
		    	new Thread(){
		    		public void run() {	
		    			// 39 is the code sent on success; verifyfindPwd sends 42 on a rejected
		    			// status and 44 on no content or bad JSON.
		    			verifyfindPwd(39,AllAccount.get(0), editPassword.getText().toString(), editVerify.getText().toString(), handler);	
		    		    handler.post(new Runnable() {
							
							@Override
							public void run() {
								pbLoading.setVisibility(View.GONE);
							}
						});
		    		};	
				}.start();
					
			}
		});
    	Window dialogWindow = dialog.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        lp.height= Util.getInt(activity, 320); 
        lp.width = Util.getInt(activity, 460); 
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    
    //获取结果
    public void verifyfindPwd( final int completeCode, final String EditAccount, final String EditPassword, final String VerifyCode, final Handler handler) {
    	try{
	    	HashMap<String, String> paramsMap = new HashMap<String, String>();
	    	// The password is sent only as its MD5 digest string, never as typed.
	    	String pwdMd5 = md5.getDigest((EditPassword)).toString();
	        paramsMap.put("scope", scopes);
	        paramsMap.put("response_type", RESPONSE_TYPE);
	        paramsMap.put("redirect_uri", REDIRECT_URI);
	        paramsMap.put("display", DISPLAY_STRING);
	        paramsMap.put("client_id", clientId);
	        paramsMap.put("platform_id", extendId);
	        paramsMap.put("account", EditAccount);
	        paramsMap.put("verify_code", VerifyCode);
	        paramsMap.put("password", pwdMd5);
	        paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
	        String sign = UrlHelper.signString(paramsMap);
	        // As with the SMS requests, the signature is taken over the map before sign and
	        // sign_type are added, here prefixed with the reset path.
	        paramsMap.put("sign", md5.sign("/oauth2/PwdForSDK/FindPwd/?" + sign, clientKey, "UTF-8"));
	        paramsMap.put("sign_type", GyyxConfig.SIGN_TYPE);
	        RestResult result = NetHelper.gyyxHttpsApiRequest("POST", "https://ssl-auth.example/oauth2/PwdForSDK/FindPwd/", UrlHelper.encodeQueryString(paramsMap));
	        if(result.getContent()==null){
	        	Message message=handler.obtainMessage(44, null);
				handler.sendMessage(message);
	        }else{
	        	JSONObject job=new JSONObject(result.getContent());
				// Only 200 OK passes the caller's completeCode; other statuses still hand over the
				// parsed body, under 42.
				if(result.getStatusCode()==HttpStatus.SC_OK){
					Message message=handler.obtainMessage(completeCode, job);
					handler.sendMessage(message);
				}else{
					Message message=handler.obtainMessage(42, job);
					handler.sendMessage(message);	
				}
	        }
    	}catch(JSONException e){
    		Message message=handler.obtainMessage(44, null);
			handler.sendMessage(message);	
    	}
        
    }

}
