/*
 * Runs a third-party OAuth authorization in a WebView, catches the custom success redirect, swaps
 * the authorization code for an access token, fetches the user profile and reports to the static
 * listener or shows toasts. Network calls run on short-lived worker threads and post their results
 * as numbered messages to the Handler, which runs on the main thread and starts the next step:
 * 10/11 for the token, 12/13 for the user, 22/23 for the masked phone in the password flow. The
 * field url keeps the last intercepted address, and its type query parameter, re-parsed by the
 * getIs* helpers, picks each branch. The fields token, account, pushId and register are filled by
 * the handler and read by later steps.
 */
package cn.mividor.mobile.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.module.GAuth;
import cn.mividor.mobile.module.GLogin;
import cn.mividor.mobile.module.GyyxConfig;
import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.PushMsgApi;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;
import cn.mividor.mobile.utils.Util;
import cn.mividor.mobile.view.floating.GyyxFloat;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方授权操作Activity类
 */
@SuppressLint("SetJavaScriptEnabled")
public class GyOAuthActivity extends Activity {

	/** web view for oauth authorization */
	private WebView webView;
	/**
	 * Last address passed to shouldOverrideUrlLoading; the handler re-reads its type parameter to
	 * choose listener or toast, so it must hold the success redirect before any network result
	 * arrives.
	 */
	private String url;

	/** gy client id */
	private String cliendID;
	/** gy client key */
	private String cliendKey;
	/**
	 * Extend id from the GAuth extra, later sent as platform_id in the registration statistics.
	 */
	private String extendID;

	/** loading progress bar */
	private ProgressBar pbLoading;
	/** GyOAuthActivity listener for callback */
	public static GyyxListener listener;

	/** is third party login */
	private boolean isNotify;
	
	/** The account entity character string */
	private String account;
	
   /** push id */
	private String pushId;
	
	/** access token */
	private String token;
	
	/** The registration type string */
	private String register=null;
	/**
	 * Page container: either a fixed centred box or, on the mobile register page, full screen.
	 */
	private View oauthLayout;
	/**
	 * Reads the GAuth extra and applies its orientation before super.onCreate, builds the WebView
	 * and its client, and starts the flow by loading the authorize URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GAuth params = (GAuth)getIntent().getParcelableExtra("gauth");
		// Built from the same GAuth ids, because the worker thread in the success branch needs it
		// to write the phone log.
		this.gLogin = new GLogin(params.getClientId(),params.getClientKey(),params.getExtendId());
		this.cliendID = params.getClientId();
		this.cliendKey = params.getClientKey();
		this.extendID = params.getExtendId();
		params.getExtendId();
		setRequestedOrientation(params.getOrientation());
		super.onCreate(savedInstanceState);
		setContentView(RHelper.getLayoutResIDByName(this, "gy_activity_oauth"));
		oauthLayout = findViewById(RHelper.getIdResIDByName(this,  "oauth_layout"));
		// A url type of 0 shows the page as a 460 by 300 centred box, sized through Util.getInt;
		// other types keep the size from the layout XML.
		if(params.getUrlType()==0){
			RelativeLayout.LayoutParams layoutPrams = new RelativeLayout.LayoutParams(Util.getInt(this, 460),
					Util.getInt(this, 300));
			layoutPrams.addRule(RelativeLayout.CENTER_IN_PARENT);
			oauthLayout.setLayoutParams(layoutPrams);
		}
		pbLoading =  (ProgressBar)findViewById(RHelper.getIdResIDByName(this,  "oauth_pb_loading"));
		pbLoading.setVisibility(View.VISIBLE);

		webView =  (WebView)findViewById(RHelper.getIdResIDByName(this,  "webview"));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// JavaScript is on for the login pages, while no cache, DOM storage, form data or saved
		// passwords are kept, so every authorization starts fresh.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
				AppHelper.logD(loadingUrl);
				// Recorded for every navigation, external ones included, so the handler's type
				// checks use the latest address.
				url=loadingUrl;
				if (loadingUrl.startsWith("gyconnect://success")) {
					// handle oauth result callback
					AppHelper.logD("handle oauth result");
					final Bundle values = UrlHelper.parseGyUrl(loadingUrl);
					// A success redirect whose query can't be parsed is passed to the system like
					// an ordinary link.
					if (values == null || values.isEmpty()) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(loadingUrl)));
						return true;
					}
					String error = values.getString("error");
					// On a denial the listener is told only for notify types, but the activity
					// closes either way.
					if ("access_denied".equals(error)) {
						// deny auth operation, just disappears the activity
						if(getIsNotify(loadingUrl)){
							listener.onCancel();
						}
						finish();
						return true;
					} else if (error != null) {
						// The errors phoneauth and no_login reopen the phone-auth or normal-login
						// screen through GyyxMobile with the same orientation, then close this
						// activity without calling the listener.
						if (error.equalsIgnoreCase("phoneauth")) {
							GyyxMobile.getInstance(GyyxMobile.activity, "", "", "").authPhone(params.getOrientation());
							finish();
							return true;
						} else if (error.equalsIgnoreCase("no_login")) {
							GyyxMobile.getInstance(GyyxMobile.activity, "", "", "").normalLogin(params.getOrientation());
							finish();
							return true;
						} else {
							if(getIsNotify(loadingUrl)){
								listener.onError(new GyyxError(error));
							}
							finish();
							return true;
						}
					}
					// The spinner stays up during the token exchange; a handler case hides it.
					pbLoading.setVisibility(View.VISIBLE);
					
					new Thread() {
						public void run() {
							// The registration types custom_reg and phone_reg first write the
							// phone log and set up push parameters, then exchange the code. All of
							// this is blocking network work, so it runs off the main thread.
							if (values.getString("type").equalsIgnoreCase("custom_reg") || values.getString("type").equalsIgnoreCase("phone_reg")) {
								// connect server to register log
								gLogin.writePhoneLog(
										values.getString("code"),
										GyOAuthActivity.this, "authCode");
								PushMsgApi.initPushParameters(params.getClientKey(),
										params.getClientId(), pushId, GyOAuthActivity.this);
							}
							GetAccessToken(values.getString("code"));
						}
					}.start();
					return true;				
				} else if (loadingUrl.contains("sdkvendor.example")) {
					// An address without a token= parameter marks the third-party flow, so the
					// back key then reports a cancel; the flag is only ever set here and in
					// onCreate, never cleared.
					if (!loadingUrl.contains("token=")) {
						isNotify = true;
					}
					// The mobile register page needs the whole screen, so the container grows from
					// the fixed box to match its parent.
					if(loadingUrl.toLowerCase().startsWith("https://ssl.sdkvendor.example/oauth2/register/mobileregister/")){
						oauthLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT));
					}
					return false;
				}
				
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(loadingUrl)));
				return true;
			}

			// connect error,page loading finished and call back
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load failures on the login, register and verify pages go to the listener with
				// the error code and failing address; any other failure only shows a toast. Both
				// paths close the activity.
				if(failingUrl.toLowerCase().startsWith("https://ssl.sdkvendor.example/oauth2/authorize/normallogin/") ||
				   failingUrl.toLowerCase().startsWith("https://ssl.sdkvendor.example/oauth2/register/individuationregister/") ||
				   failingUrl.toLowerCase().startsWith("https://ssl.sdkvendor.example/oauth2/register/mobileregister/") ||
				   failingUrl.toLowerCase().startsWith("https://ssl.sdkvendor.example/oauth2/register/mobilepositiveverify/")){
					listener.onError(new GyyxError(errorCode+"", failingUrl));
				}else{
					Toast.makeText(GyOAuthActivity.this, "接收失败", Toast.LENGTH_LONG).show();
				}
				finish();
			}

			public void onPageFinished(WebView view, String url) {
				
				// Runs after every page, hiding the spinner shown in onCreate or the success
				// branch.
				pbLoading.setVisibility(View.GONE);//关闭 图标
				
				super.onPageFinished(view, url);
			}
		});
		// judges whether it is third party login to set view
		if (!params.getAuthorizeUrl().contains("token=")) {
			isNotify = true;
		}
		webView.loadUrl(params.getAuthorizeUrl());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key reports a cancel only in the third-party flow; the key is still passed to
		// super for the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isNotify) {
			listener.onCancel();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 用授权码换取token
	 */
	private void GetAccessToken(String authorizationCode) {
		// Runs on a worker thread. It POSTs the code exchange and posts 10 with the JSON on HTTP
		// 200, or 11 with an error string. The redirect_uri sent must be the same success address
		// the page redirected to.
		try {

			GAuth gauth = (GAuth)getIntent().getParcelableExtra("gauth");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("grant_type", "authorization_code");
			params.put("code", authorizationCode);
			params.put("client_id", gauth.getClientId());
			params.put("redirect_uri", "gyconnect://success");

			HashMap<String, String> header = new HashMap<String, String>();
			// Basic credentials are base64 of "clientId:clientKey" in UTF-8; the getBytes call is
			// why UnsupportedEncodingException is caught.
			header.put(
					"Authorization",
					MessageFormat.format(
							"{0} {1}",
							"Basic",
							Base64.encode(MessageFormat.format(
									"{0}:{1}", gauth.getClientId(),
									gauth.getClientKey())
									.getBytes("UTF-8"))));

			RestResult restResult = NetHelper.gyyxHttpsApiRequest(
					"POST", "https://ssl.sdkvendor.example/oauth2/token",
					UrlHelper.encodeQueryString(params), header);
			// No content at all counts as a failed request, and no parsing is tried.
			if (restResult.getContent() == null) {
				Message msg = handler
						.obtainMessage(11,
								"error_request");
				handler.sendMessage(msg);
			} else {
				JSONObject json = new JSONObject(restResult.getContent());
				if (restResult.getStatusCode() == HttpStatus.SC_OK) {
					Message msg = handler.obtainMessage(
							10, json);
					handler.sendMessage(msg);
				} else {
					// The server error is prefixed and lowercased, so an error of Invalid_Grant
					// becomes error_invalid_grant. A body with no error field throws and ends up
					// as error_data_format.
					Message msg = handler.obtainMessage(
							11,
							"error_" + json.getString("error").toLowerCase());
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			Message msg = handler.obtainMessage(11,
					"error_data_format");
			handler.sendMessage(msg);
		}catch (UnsupportedEncodingException e) {
			Message msg = handler.obtainMessage(11,
					"error_data_format");
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取用户信息的异步方法
	 */
	private void GetUserInfo(String accessToken) {
		// Runs on a worker thread: a GET with a Bearer token that posts 12 with the profile JSON
		// on HTTP 200, or 13 with an error string built as in GetAccessToken.
		try {

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("Authorization",
					MessageFormat.format("{0} {1}", "Bearer", accessToken));
			RestResult restResult = NetHelper.gyyxHttpsApiRequest("GET",
					"https://ssl.sdkvendor.example/oauth2/user", "",header);

			if (restResult.getContent() == null) {
				Message msg = handler.obtainMessage(13,
						"error_request");
				handler.sendMessage(msg);
			} else {
				JSONObject json = new JSONObject(restResult.getContent());
				if (restResult.getStatusCode() == HttpStatus.SC_OK) {
					Message msg = handler.obtainMessage(12,json);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(13,
							"error_" + json.getString("error").toLowerCase());
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			Message msg = handler.obtainMessage(13,
					"error_data_format");
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created with the activity on the main thread, so every case may touch views. Every case
	 * closes the activity except 10, which starts the user fetch, and the update_pwd branch of 12,
	 * which waits for the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10: {//获取token成功
				String accessToke;
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;

					// The token is kept in a field for the listener bundle and the phone lookup,
					// and saved under "token" in TokenPref, AES-encrypted with the client key and
					// then base64-encoded.
					accessToke = jsonObject.getString("access_token");
					token = accessToke;
					SharedPreferences settings = getSharedPreferences(
							"TokenPref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					GAuth gauth = (GAuth)getIntent().getParcelableExtra("gauth");
					editor.putString("token", Base64.encode(Aes.encrypt(accessToke.getBytes("UTF-8"), gauth.getClientKey())));
					editor.commit();
					// The user fetch is network work, so it leaves the main thread again.
					new Thread() {
						public void run() {
							GetUserInfo(accessToke);
						}
					}.start();
				} catch (Exception e) {
					// Any failure while parsing, encrypting or saving is reported as a data-format
					// error.
					if(getIsNotify(url)){
						listener.onError(new GyyxError("error_data_format"));
					}else
					Toast.makeText(GyOAuthActivity.this,RHelper.getStringResNameByName(GyOAuthActivity.this, "error_data_format"),Toast.LENGTH_LONG).show();
					pbLoading.setVisibility(View.GONE);
					finish();
				}
				break;
			}
			case 11: {//获取token失败
				if(getIsNotify(url)){
					listener.onError(new GyyxError((String) msg.obj));
				}else
				Toast.makeText(GyOAuthActivity.this,RHelper.getStringResNameByName(GyOAuthActivity.this, "error_token_expire"),Toast.LENGTH_LONG).show();
				pbLoading.setVisibility(View.GONE);
				finish();
				break;
			}

			case 12: {//获取用户信息成功
				final JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					Bundle bundle = new Bundle();
					// Kept in a field because the password dialog shows it later.
					account = jsonObject.getString("account");
					bundle.putString("code", jsonObject.getString("code"));
					SharedPreferences settings = getSharedPreferences("TokenPref", Context.MODE_PRIVATE);
					// Push id saved earlier in TokenPref, read with an empty default.
					pushId = settings.getString("pushId", "");
					SharedPreferences.Editor editor = settings.edit();
					// A normal login drops any saved account.
					if(getIsLogin(url)){
						editor.remove("account");
						editor.commit();
					}
					// Positive registration types clear "time", save code and type, set the
					// registration flag and send registration statistics with an empty operator
					// and user flag "0".
					if(getIsPositive(url)){
						editor.remove("time");
						GyyxConfig.isRegistrationLogin=true;
						editor.putString("code", jsonObject.getString("code"));
						editor.putString("type", jsonObject.getString("type"));
						editor.commit();
						register=jsonObject.getString("type");
						RegisterGameStart("",extendID,register,jsonObject.getString("code"),"0");
					}
					// For update_pwd the masked phone is fetched on a worker thread; breaking here
					// skips the finish at the end of this case.
					if(getIsModifyPwd(url)){
						new Thread() {
							public void run() {
								getPhoneInfo(token);
							}
						}.start();	
						// the password dialog closes the activity later
						break;
					}else if(getIsNotify(url)){
						Bundle values = bundle;
						values.putString("token", token);
						if(pushId!=null){
							values.putString("pushId", pushId);  
						}else{ 
							values.putString("pushId", "-1");
						}
						GyyxConfig.isRegistrationLogin=true;
						editor.putString("code", jsonObject.getString("code"));
						editor.putString("type", jsonObject.getString("type"));
						Log.i("----->", "22222222222222"+jsonObject.toString());
						register=jsonObject.getString("type");
						values.putString("register",register);
						listener.onComplete(values);
						Toast.makeText(
								GyOAuthActivity.this,RHelper.getStringResNameByName(GyOAuthActivity.this, "gy_welcome")
								+ jsonObject.getString("account"),
								Toast.LENGTH_LONG).show();
						editor.commit();
						GyyxFloat.getInstance(GyyxMobile.activity).showFloatingButton();
					}
				} catch (JSONException e) {
					if(getIsNotify(url)){
						listener.onError(new GyyxError("error_data_format"));
					}else
					Toast.makeText(GyOAuthActivity.this,RHelper.getStringResNameByName(GyOAuthActivity.this, "error_data_format"),Toast.LENGTH_LONG).show();
				}
				pbLoading.setVisibility(View.GONE);
				finish();
				break;
			}
			case 13: {//获取用户信息失败
				if(getIsNotify(url)){
					listener.onError(new GyyxError((String) msg.obj));
				}else
				Toast.makeText(GyOAuthActivity.this,RHelper.getStringResNameByName(GyOAuthActivity.this, "error_user_error"),Toast.LENGTH_LONG).show();
				pbLoading.setVisibility(View.GONE);
				finish();
				break;
			}
			case 22://修改密码成功时
			case 23: {//修改密码失败时
				try {
					JSONObject jsonObject=null;
					// Message 23 carries an error string, which is only logged; 22 carries the
					// JSON. Both show the same dialog, but only 22 fills in the phone.
					if(msg.obj instanceof String){
						String errorinfo=msg.obj.toString();
						AppHelper.logD(errorinfo);
					}else{
						jsonObject = (JSONObject) msg.obj;
					}
					final Dialog dialog = new Dialog(GyOAuthActivity.this,RHelper.getStyleResIDByName(GyOAuthActivity.this,"gyyx_dialog_white"));
					dialog.setContentView(RHelper.getLayoutResIDByName(GyOAuthActivity.this, "gy_dialog_modify_pwd_success"));
					Button btnKown =  (Button)dialog.findViewById(RHelper.getIdResIDByName(GyOAuthActivity.this, "btn_kown"));
					TextView tvAccount =  (TextView)dialog.findViewById(RHelper.getIdResIDByName(GyOAuthActivity.this, "tv_account"));
					tvAccount.setText(account);
					if (msg.what == 22) {
						TextView tvPhone =  (TextView)dialog.findViewById(RHelper.getIdResIDByName(GyOAuthActivity.this, "tv_phone"));
						tvPhone.setText(jsonObject.getString("PhoneNumberMask"));
					}
					btnKown.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							pbLoading.setVisibility(View.GONE);
							finish();
						}
					});
					
					 // The dialog window is a fixed 460 by 330, converted through Util.getInt.
					 Window dialogWindow = dialog.getWindow();    
					 WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
					 lp.height = Util.getInt(GyOAuthActivity.this, 330);  
					 lp.width = Util.getInt(GyOAuthActivity.this, 460);  
					 dialogWindow.setAttributes(lp);
					// Back cancels the dialog and closes the activity the same way the button
					// does; a touch outside does nothing.
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							arg0.dismiss();
							pbLoading.setVisibility(View.GONE);
							finish();
						}
					});
					dialog.show();
				} catch (JSONException e) {
					Toast.makeText(GyOAuthActivity.this,RHelper.getStringResNameByName(GyOAuthActivity.this, "error_data_format"),Toast.LENGTH_LONG).show();
					pbLoading.setVisibility(View.GONE);
					finish();
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * judges whether it is third party login
	 */
	private boolean getIsNotify(String url) {
		// normal_login, custom_reg and phone_reg are the types that report to the listener,
		// compared without case, so a type of Phone_Reg counts.
		Bundle values = UrlHelper.parseGyUrl(url);
		return values.getString("type").equalsIgnoreCase("normal_login")
				|| values.getString("type").equalsIgnoreCase("custom_reg") || values.getString("type").equalsIgnoreCase("phone_reg");
	}
	/**
	 * judges whether it is a positive registration
	 */
	private boolean getIsPositive(String url) {
		// True for positive_phone_reg or positive_reg, compared without case.
		Bundle values = UrlHelper.parseGyUrl(url);
		return values.getString("type").equalsIgnoreCase("positive_phone_reg") || values.getString("type").equalsIgnoreCase("positive_reg");
	}
	/**
	 * judges whether it is a normal login
	 */
	private boolean getIsLogin(String url) {
		Bundle values = UrlHelper.parseGyUrl(url);
		return values.getString("type").equalsIgnoreCase("normal_login");
	}
	/**
	 * judges whether it is modify the password
	 */
	private boolean getIsModifyPwd(String url) {
		Bundle values = UrlHelper.parseGyUrl(url);
		return values.getString("type").equalsIgnoreCase("update_pwd");
	}

	/**
	 * hides the soft keyboard
	 */
	public void onHideIme(View view) {
		// Hides the keyboard tied to the WebView's window; HIDE_NOT_ALWAYS leaves it open if it
		// was shown with SHOW_FORCED.
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 获取打码后的手机号码
	 */
		private void getPhoneInfo(String accessToken) {
			// Runs on a worker thread: a signed GET for the masked phone that posts 22 with the
			// JSON on HTTP 200, or 23 with "error_" plus the lowercased Message field.
			try {

				GAuth gauth = (GAuth)getIntent().getParcelableExtra("gauth");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("client_id", gauth.getClientId());
				params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				// The signature covers the path with the token plus client_id and a timestamp in
				// seconds, keyed by the client key. sign and sign_type are added afterwards, so
				// they are not part of what is signed.
				String sign = MD5.sign("/user/authphone/" + accessToken + "/?"
						+ UrlHelper.signString(params), gauth.getClientKey(), "UTF-8");
				params.put("sign", sign);
				params.put("sign_type", GyyxConfig.SIGN_TYPE);

				RestResult restResult = NetHelper.gyyxApiRequest("GET", 
						"https://api.account.sdkvendor.example/user/authphone/" + accessToken + "/",
				UrlHelper.encodeQueryString(params));

				if (restResult.getContent() == null) {
					Message msg = handler.obtainMessage(23, "error_request");
					handler.sendMessage(msg);
				} else {
					JSONObject json = new JSONObject(restResult.getContent());
					if (restResult.getStatusCode() == HttpStatus.SC_OK) {
						Message msg = handler.obtainMessage(22, json);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(23,
								"error_" + json.getString("Message").toLowerCase());
						handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				Message msg = handler.obtainMessage(23, "error_data_format");
				handler.sendMessage(msg);
			}
		}
		/*******************************
		 * 游戏平台账号注册统计：在新线程中上报注册信息。
		 * 参数：（运营商，游戏平台id，注册类型，用户id，用户标记） operators：运营商名称，示例：中国移动
		 ********/
		private void RegisterGameStart(String operators, String platform_id,
				String reg_type, String user_id, String user_flag) {
			// Fire-and-forget: the report runs on its own thread and exceptions are only printed,
			// so a failed report never affects the login flow.
			new Thread() {
				public void run() {
						try {
							writeGameRegisterPhoneLog(operators, platform_id,
									reg_type, user_id, user_flag);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}.start();
		}

		/** 游戏注册统计方法 ******/
		private void writeGameRegisterPhoneLog(String operators,
				String platform_id, String reg_type, String user_id, String user_flag) {
			HashMap<String, String> params = new HashMap<String, String>();
			// MAC address, IMEI and resolution come from GyyxMobile.activity, not this activity;
			// ifa and ifv are sent empty.
			final String deviceCode = AppHelper.getWifiInfo(
					GyyxMobile.activity).getMacAddress();
			params.put("client_id", cliendID);
			params.put("mac_address", deviceCode);
			params.put("imei", Util.getimei(GyyxMobile.activity));
			params.put("ifa", "");
			params.put("ifv", "");
			params.put("platform_id", platform_id);
			params.put("os_type", "Android");
			params.put("os_version", Build.VERSION.RELEASE);
			params.put("resolution", Util.getResolution(GyyxMobile.activity));
			params.put("operators", operators);
			params.put("reg_type", reg_type);
			params.put("device_model", Build.MODEL);
			params.put("user_id", user_id);
			params.put("user_flag", user_flag);
			params.put("timestamp",
					String.valueOf(System.currentTimeMillis() / 1000));
			// Signed over the path and every parameter added so far, keyed by cliendKey; the
			// response is ignored.
			String sign = MD5.sign("/api/GameRegister/PostGameRegisterInfoRecord/?"
					+ UrlHelper.signString(params), cliendKey, "UTF-8");
			params.put("sign", sign);
			params.put("sign_type", GyyxConfig.SIGN_TYPE);
			NetHelper
					.gyyxApiRequest(
							"POST",
							"https://api.mobile.sdkvendor.example/api/GameRegister/PostGameRegisterInfoRecord/",
							UrlHelper.encodeQueryString(params));
		}

		/**
		 * Set in onCreate before any worker thread that writes the phone log can start.
		 */
		private GLogin gLogin;
}
