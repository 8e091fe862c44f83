/*
 * Runs a login screen whose handler chains the OAuth steps. An authorization code (message 7)
 * sends a background thread to exchange it for an access token. Success (10) stores the token
 * AES-encrypted in the TokenPref preferences and starts a user-info fetch, whose success (12)
 * either reports completion or asks the user to register. Network work runs off the main thread
 * and reports back only by posting numbered messages to the handler. The failure codes 8, 11 and
 * 13 all reach the static listener's onError and close the screen.
 */
package cn.mividor.mobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.module.GAuth;
import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.PushMsgApi;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class GyAccountActivity extends Activity {
	/**
	 * Static, so every instance shares it, and it is handed to GyOAuthActivity before each launch;
	 * it must be set before any message, button or back key reaches code that calls it, as none of
	 * those calls checks for null.
	 */
	public static GyyxListener listener;
	private Button btnQuickLogin;
	private Button btnPassLogin;
	private Button btnAccountRegister;
	private String token;
	/**
	 * Built when the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage can touch views and show dialogs; worker threads reach it only through
	 * obtainMessage and sendMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取authorize_code成功
			case 7:
				try {
					final String code = ((JSONObject) msg.obj).getString("code");
					// The token request is blocking network I/O, so it runs on a new thread rather
					// than inside the handler.
					new Thread() {
						@Override
						public void run() {
							// GetAccessToken only posts message 10 or 11; it does not wait for the
							// handler, so the push id is read from TokenPref here ("-1" when none is
							// stored yet).
							GetAccessToken(code);
							//写入手机数据
							writePhoneLog(code);

							Intent intent = getIntent();
							PushMsgApi.initPushParameters(intent.getStringExtra("client_key"), intent.getStringExtra("client_id"),
									getSharedPreferences("TokenPref", Context.MODE_PRIVATE).getString("pushId", "-1"), GyAccountActivity.this);
						}
					}.start();
				} catch (JSONException e) {
					listener.onError(new GyyxError("error_data_format"));
					finish();
				}
				break;
			// 获取authorize_code失败
			case 8:
				listener.onError(new GyyxError((String) msg.obj));
				finish();
				break;
			// 获取accessToken成功
			case 10:
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					final String accessToken = jsonObject.getString("access_token");

					GyAccountActivity.this.token = accessToken;
					SharedPreferences settings = getSharedPreferences("TokenPref", Context.MODE_PRIVATE);

					//y用AES加密token,并保存token到本地
					SharedPreferences.Editor editor = settings.edit();
					// Stored as Base64 of the AES ciphertext keyed by the client_key extra;
					// GyAuthPhoneActivity decodes and decrypts it with the same key, so both must
					// agree on that key.
					editor.putString("token", Base64.encode(Aes.encrypt(accessToken.getBytes("UTF-8"), getIntent().getStringExtra("client_key"))));

					//保存获取token保存时间
					long time = settings.getLong("time", (long) 0);
					// Only the first save sets time; once it is non-zero it is not overwritten
					// here, so isShowReg measures from the first token, not the latest.
					if (time == 0) {
						editor.putLong("time", new Date().getTime());
					}

					// commit writes synchronously, so time is stored before GetUserInfo's reply
					// can reach isShowReg.
					editor.commit();

					new Thread() {
						public void run() {
							//根据token获取用户信息
							GetUserInfo(accessToken);
						}
					}.start();
				} catch (JSONException e) {
					listener.onError(new GyyxError("error_data_format"));
					finish();
				} catch (UnsupportedEncodingException e) {
					listener.onError(new GyyxError("error_data_format"));
					finish();
				} catch (GeneralSecurityException e) {
					listener.onError(new GyyxError("error_data_format"));
					finish();
				}
				break;
			// 获取accessToken失败
			case 11:
				listener.onError(new GyyxError((String) msg.obj));
				finish();
				break;
			// 获取用户信息成功
			case 12:
				Log.i("----->", "in USER_INFO_COMPLETE");
				JSONObject json;

				try {
					json = (JSONObject) msg.obj;
					final Bundle bundle = new Bundle();
					bundle.putString("code", json.getString("code"));

					// When isShowReg is false, the listener is told at once and the screen finishes.
					if(isShowReg(json.getString("type"))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(GyAccountActivity.this);
						builder.setTitle("星河互娱欢迎您进入游戏");
						builder.setMessage("您还没有账号信息，快点注册吧");

						// The positive button reports completion without calling finish, so the
						// screen stays open; the negative button starts a fresh authorization
						// through GyOAuthActivity.
						builder.setPositiveButton(
								RHelper.getStringResIDByName(GyAccountActivity.this, "gy_btn_account_login"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										listener.onComplete(bundle);
									}
								});

						builder.setNegativeButton(
								RHelper.getStringResIDByName(GyAccountActivity.this, "gy_btn_enter_game"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										getAuthorizationCode(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
									}
								});
						builder.show();
					} else {
						listener.onComplete(bundle);
						finish();
					}

				} catch (JSONException e) {
					listener.onError(new GyyxError("error_data_format"));
					finish();
				}
				break;
			// 获取用户信息失败
			case 13:
				listener.onError(new GyyxError((String) msg.obj));
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// The orientation extra is applied before super.onCreate so the window starts in it;
		// portrait is used when the extra is absent.
		setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

		super.onCreate(savedInstanceState);
		setContentView(RHelper.getLayoutResIDByName(this, "gy_activity_account"));
		btnQuickLogin = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_quick_login"));
		btnPassLogin = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_pass_login"));
		btnAccountRegister = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_account_register"));
	}

	public void onQuickLogin(View sender) {
	}

	public void onPassLogin(View sender) {
		GyOAuthActivity.listener = listener;
		// getIntent returns this activity's own intent, so setClass and putExtra change it in
		// place, and every extra it already carries, such as client_id and client_key, travels to
		// GyOAuthActivity.
		Intent intent = getIntent();
		intent.setClass(GyAccountActivity.this, GyOAuthActivity.class);
		GAuth gauth = new GAuth(GyAccountActivity.this);
		gauth.setClientId(intent.getStringExtra("client_id"));
		gauth.setExtendId(intent.getStringExtra("extend_id"));
		gauth.setOrientation(intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		gauth.setScopes(new String[] {"userinfo.basic", "gyb.read", "gyb.write"});
		gauth.setClientKey(intent.getStringExtra("client_key"));
		intent.putExtra("gauth", gauth);
		// Request code 0 here and 1 for registration; onActivityResult treats both alike.
		startActivityForResult(intent, 0);
	}

	public void onAccountRegister(View sender) {
		GyOAuthActivity.listener = listener;
		Intent intent = getIntent();
		intent.setClass(GyAccountActivity.this, GyOAuthActivity.class);
		GAuth gauth = new GAuth(GyAccountActivity.this);
		gauth.setClientId(intent.getStringExtra("client_id"));
		gauth.setExtendId(intent.getStringExtra("extend_id"));
		gauth.setOrientation(intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		gauth.setScopes(new String[] {"userinfo.basic", "gyb.read", "gyb.write"});
		gauth.setClientKey(intent.getStringExtra("client_key"));
		// 打开注册页面
		gauth.setUrlType(1);
		intent.putExtra("gauth", gauth);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen closes on any request code or result, cancellation included, and data is not
		// read.
		finish();
	}

	public void onBack(View sender) {
		listener.onCancel();
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key notifies the listener; the superclass still handles the key
		// afterwards, so the default back behaviour runs too.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			listener.onCancel();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		setContentView(RHelper.getLayoutResIDByName(this, "gy_activity_account"));
	}

	// 调用GyOAuth Activity获取授权码
	private void getAuthorizationCode(int orientation) {
		GyOAuthActivity.listener = listener;
		// Unlike the button handlers, this builds a new Intent and uses startActivity, so only
		// what GAuth carries travels along and onActivityResult is not called for it.
		Intent intent = new Intent();
		intent.setClass(GyAccountActivity.this, GyOAuthActivity.class);
		GAuth gauth = new GAuth(GyAccountActivity.this);
		gauth.setClientId(getIntent().getStringExtra("client_id"));
		gauth.setExtendId(getIntent().getStringExtra("extend_id"));
		gauth.setOrientation(orientation);
		gauth.setScopes(new String[] {"userinfo.basic", "gyb.read", "gyb.write"});
		gauth.setClientKey(getIntent().getStringExtra("client_key"));
		intent.putExtra("gauth", gauth);
		startActivity(intent);
	}

	// 通过授权码获取accessToken
	private void GetAccessToken(String authorizationCode) {
		try {
			Intent intent = getIntent();
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("grant_type", "authorization_code");
			param.put("code", authorizationCode);
			param.put("client_id", intent.getStringExtra("client_id"));
			param.put("redirect_uri", "gyconnect://success");
			HashMap<String, String> header = new HashMap<String, String>();
			// Basic auth from the client_id and client_key extras joined by a colon and
			// Base64-encoded, e.g. id abc and key xyz give the Base64 of "abc:xyz".
			header.put("Authorization", MessageFormat.format("{0} {1}", "Basic",
					Base64.encode(MessageFormat.format("{0}:{1}", intent.getStringExtra("client_id"), intent.getStringExtra("client_key")).getBytes("UTF-8"))));
			RestResult restResult = NetHelper.gyyxHttpsApiRequest("POST", "https://auth.vendor.example/oauth2/token", UrlHelper.encodeQueryString(param), header);

			// A null body becomes error_request; any other body is parsed as JSON first, so a
			// non-JSON reply lands in the JSONException branch as error_data_format.
			if(restResult.getContent() == null) {
				Message message = handler.obtainMessage(11, "error_request");
				handler.sendMessage(message);
			} else {
				JSONObject json = new JSONObject(restResult.getContent());
				if(restResult.getStatusCode() == HttpStatus.SC_OK) {
					Message message = handler.obtainMessage(10, json);
					handler.sendMessage(message);
				} else {
					// A non-200 reply turns the server's error field into a lowercase key, e.g.
					// {"error":"Invalid_Grant"} gives error_invalid_grant; a missing field throws
					// and gives error_data_format.
					Message message = handler.obtainMessage(11, "error_" + json.getString("error").toLowerCase());
					handler.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			Message message = handler.obtainMessage(11, "error_data_format");
			handler.sendMessage(message);
		} catch (UnsupportedEncodingException e) {
			Message message = handler.obtainMessage(11, "error_data_format");
			handler.sendMessage(message);
		}
	}

	// 通过accessToken获取用户信息
	private void GetUserInfo(String accessToken) {
		try {
			HashMap<String, String> header = new HashMap<String, String>();
			// Bearer header from the plain access token; the GET sends an empty body.
			header.put("Authorization", MessageFormat.format("{0} {1}", "Bearer", accessToken));

			RestResult restResult = NetHelper.gyyxHttpsApiRequest("GET", "https://auth.vendor.example/oauth2/user", "", header);

			if(restResult.getContent() == null) {
				Message message = handler.obtainMessage(13, "error_request");
				handler.sendMessage(message);
			} else {
				JSONObject json = new JSONObject(restResult.getContent());
				if(restResult.getStatusCode() == HttpStatus.SC_OK) {
					Message message = handler.obtainMessage(12, json);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(13, "error_" + json.getString("error").toLowerCase());
					handler.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			Message message = handler.obtainMessage(13, "error_data_format");
			handler.sendMessage(message);
		}
	}
	
	//点击登录后，手机记录表插入数据
	private void writePhoneLog(final String authorizationCode){
		// Runs on its own thread and ignores the request's result, so the login flow neither waits
		// for it nor sees its outcome.
		new Thread(){
			@Override
			public void run() {
				Intent intent = getIntent();
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("authorize_code", authorizationCode);
				param.put("client_id", intent.getStringExtra("client_id"));
				param.put("device_model", Build.MODEL);// 设备型号
				param.put("os_version", Build.VERSION.RELEASE);// 操作系统版本
				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				// Pixel width and height joined by an asterisk, e.g. 1080*1920.
				param.put("resolution", metrics.widthPixels + "*" + metrics.heightPixels);// 分辨率
				NetHelper.gyyxHttpsApiRequest("POST", "https://auth.vendor.example/oauth2/inforecord/", UrlHelper.encodeQueryString(param));
			}
		}.start();
	}

	//判断是否显示注册页面
	private boolean isShowReg(String type) {
		boolean isShow = false;

		// Only type "2", compared case-insensitively, can show the prompt; any other type returns
		// false.
		if (type.equalsIgnoreCase("2")) {
			SharedPreferences settings = getSharedPreferences("TokenPref", Context.MODE_PRIVATE);
			long time = settings.getLong("time", (long) 0);
			long currTime = new Date().getTime();
			long sub = currTime - time;
			// 4 * 3600 * 1000 is 14,400,000 ms, four hours. Example: time stored at 10:00 and now
			// 13:59 gives 14,340,000, below the limit, so false; at 14:00 it is true. With no
			// stored time (0) the difference is the whole current epoch value, so true.
			if (sub >= 4 * 3600 * 1000) {
				isShow = true;
			}
		}

		return isShow;
	}


}
