/*
 * Runs the SDK's login flows as Android dialogs: an account chooser with device-based quick login,
 * an account/password dialog with an optional captcha, and a hand-off to GyOAuthActivity for web
 * registration. Network calls run on worker threads and report back as Message objects, either to
 * the caller's Handler or to the private handlerGLogin; DialogResult carries the dialog and the
 * parsed JSON so the receiving code can find the views again. The current captcha bitmap and its
 * session cookie sit at index 0 of bitmapList and bitCookie, and normalLogin sends that cookie
 * with the login request. A successful login stores the access token AES-encrypted and
 * Base64-encoded in the "TokenPref" preferences, then posts message 58 carrying the plain token
 * and the pushId.
 */
package cn.mividor.mobile.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.PushMsgApi;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.RestResultCookie;
import cn.mividor.mobile.utils.UrlHelper;
import cn.mividor.mobile.utils.Util;
import cn.mividor.mobile.view.GyOAuthActivity;
import cn.mividor.mobile.view.floating.GyyxFloat;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Description: 登陆模块层
 * </p>
 * 
 */
public class GLogin {
	private static MD5 md5 = new MD5();
	private static final String DISPLAY_STRING = "mobile";
	private static final String RESPONSE_TYPE = "code";
	private static final String REDIRECT_URI = "gyconnect://success";
	/**
	 * Captcha image shown by handleShowVerify, always read from index 0. GetVerifyImage and the
	 * first-load thread in accountNorLogin write it from worker threads.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Cookie that belongs to the captcha at index 0. normalLogin sends it as the Cookie header so
	 * the server can match the typed code to the image it served.
	 */
	private List<String> bitCookie = new ArrayList<String>();
	private String clientId;
	private String extendId;
	private String clientKey;
	private AppHelper apphelper;
	/**
	 * Password-recovery flow built from the same three credentials and opened by the find-password
	 * button.
	 */
	private GPassWord gPassWord;
	private Util util;
	// 登录的权限
	private String scopes = "userinfo.basic";

	/**
	 * Keeps the credentials that sign and identify every request made here.
	 */
	public GLogin(String clientId, String clientKey, String extendId) {
		this.clientId = clientId;
		this.clientKey = clientKey;
		this.extendId = extendId;
		this.gPassWord = new GPassWord(clientId, clientKey, extendId);

	}

	/**
	 * 记录设备信息日志，type：authCode 或 accessToken
	 */
	public void writePhoneLog(String Code, final Activity activity, String type) {
		// Chooses one of two logging endpoints by type. "authCode" puts Code under authorize_code
		// and posts to PhoneInfo; "accessToken" puts it under accessToken and posts to
		// PhoneInfoByToken. Any other type builds the map but sends nothing, and the response is
		// never read.
		HashMap<String, String> param = new HashMap<String, String>();
		// The MAC address comes from GyyxMobile.activity; the activity parameter is only used for
		// the display size.
		WifiInfo wifiinfo = AppHelper.getWifiInfo(GyyxMobile.activity);
		String deviceCode = wifiinfo.getMacAddress();
		if (type.equals("authCode")) {
			param.put("authorize_code", Code);
		}
		if (type.equals("accessToken")) {
			param.put("accessToken", Code);
		}

		param.put("client_id", clientId);
		param.put("device_code", deviceCode);
		param.put("device_model", android.os.Build.MODEL);
		param.put("os_type", "Android");
		param.put("os_version", android.os.Build.VERSION.RELEASE);
		param.put("operators", "");

		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Resolution is width*height in pixels, for example 1080*1920.
		param.put("resolution", displayMetrics.widthPixels + "*"
				+ displayMetrics.heightPixels);

		if (type.equals("authCode")) {
			NetHelper.gyyxHttpsApiRequest("POST",
					"https://auth.provider.example/oauth2/inforecord/PhoneInfo",
					UrlHelper.encodeQueryString(param));
		}
		if (type.equals("accessToken")) {
			NetHelper
					.gyyxHttpsApiRequest(
							"POST",
							"https://auth.provider.example/oauth2/inforecord/PhoneInfoByToken",
							UrlHelper.encodeQueryString(param));
		}
	}

	/**
	 * Expects msg.obj to be a JSONObject with code, type and account. It reports code to the
	 * listener, shows a greeting with the account, and returns code and type. If any key is
	 * missing, the map is reset to two empty strings and a format-error toast appears. A missing
	 * account throws after onComplete has already run.
	 */
	public Map<String, String> handleUserComplete(Activity activity,
			Message msg, GyyxListener listener, int orientation) {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = null;
		try {
			json = (JSONObject) msg.obj;
			Bundle bundle = new Bundle();
			bundle.putString("code", json.getString("code"));
			map.put("code", json.getString("code"));
			map.put("type", json.getString("type"));
			listener.onComplete(bundle);
			Toast.makeText(
					activity,
					RHelper.getStringResNameByName(activity, "gy_welcome")
							+ json.getString("account"), Toast.LENGTH_LONG)
					.show();
			SharedPreferences settings = activity.getSharedPreferences(
					"TokenPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Only the first auto-type login stamps "time"; later logins keep it. isShowReg runs
			// after this, so on that first login the difference is 0 and no prompt appears.
			if (json.getString("type").equalsIgnoreCase("auto")
					&& settings.getLong("time", 0) == 0)
				editor.putLong("time", new Date().getTime());

			editor.commit();
			/** 显示悬浮按钮 */
			GyyxFloat.getInstance(activity).showFloatingButton();

			/** 注册绑定 账号提示绑定 */
			if (isShowReg(json.getString("type"), activity)) {
				final Dialog dialog = new Dialog(activity,
						RHelper.getStyleResIDByName(activity,
								"gyyx_dialog_white"));
				dialog.setContentView(RHelper.getLayoutResIDByName(activity,
						"gy_dialog_account_reg"));

				// 获取Button对象
				Button btn_bind = (Button) dialog.findViewById(RHelper
						.getIdResIDByName(activity, "btn_bind"));
				Button btn_skip = (Button) dialog.findViewById(RHelper
						.getIdResIDByName(activity, "btn_skip"));

				// 添加Button的监听事件
				btn_bind.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
						GyyxMobile.getInstance(activity, "", "", "").positive(
								orientation);
					}
				});
				btn_skip.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

				/** 把Dialog的宽度设置 */
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The size is derived by Util.getInt from 300 and 460, the same values
				// showAccountActivity uses.
				lp.height = Util.getInt(activity, 300);
				lp.width = Util.getInt(activity, 460);
				dialogWindow.setAttributes(lp);
				dialog.setCancelable(true);
				// The back key closes the prompt, but touching outside it does not.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} catch (JSONException e1) {
			map.put("code", "");
			map.put("type", "");
			Toast.makeText(activity,
					RHelper.getStringResNameByName(activity, "error_data_format"),
					Toast.LENGTH_LONG).show();
		}
		return map;
	}

	/**
	 * Clears the saved session on logout or account switch. If msg.obj is auto-type JSON, its
	 * account replaces the stored one. token and loginLogCode are removed even when msg.obj is
	 * null. A JSON missing type or account goes to onError before anything is removed.
	 */
	public void handleLogoutUserComplete(Activity activity, Message msg,
			GyyxListener listener) {
		JSONObject json = null;
		try {
			json = (JSONObject) msg.obj;
			SharedPreferences settings = activity.getSharedPreferences(
					"TokenPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// 切换账号，更改SharedPreferences里面的账号
			if (json != null
					&& json.getString("type").equalsIgnoreCase("auto")) {
				editor.putString("account", json.getString("account"));
			}

			editor.remove("token");
			editor.remove("loginLogCode");
			editor.commit();

			listener.onComplete(null);
			GyyxFloat.getInstance(activity).hideFloatingButton();
		} catch (JSONException e) {
			listener.onError(new GyyxError("error_data_format"));
		}
	}

	/**
	 * Bound to the thread that constructs GLogin. Message 32 comes from isShowVerify and 34 from
	 * the captcha-refresh threads; any other code is passed on untouched.
	 */
	private Handler handlerGLogin = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 32: // 判断是否显示验证码Message
				// Uses GyyxMobile.activity only to look up resource IDs; the views come from the
				// dialog inside the message.
				handleIsShowVerify(GyyxMobile.activity, msg);
				break;
			case 34: // 刷新验证码图片Message
				handleShowVerify(GyyxMobile.activity, msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 根据服务端结果决定隐藏验证码区域或显示验证码图片
	 * 
	 * @param activity
	 * @param msg
	 */
	public void handleIsShowVerify(final Activity activity, Message msg) {
		// msg.obj must be a DialogResult. A null json (no content or a non-200 reply) leaves the
		// captcha area as it is and only shows the stored image. isshow false hides the area; true
		// shows it and the image. A missing isshow key is only printed.
		try {
			DialogResult dialogResult = (DialogResult) msg.obj;
			JSONObject json = dialogResult.json;
			RelativeLayout ra = (RelativeLayout) dialogResult.dialog
					.findViewById(RHelper.getIdResIDByName(activity,
							"layout_account_verify"));
			if (json == null) {
				handleShowVerify(activity, msg);
			} else {
				if (json.getBoolean("isshow") == false) {
					ra.setVisibility(View.GONE);
				} else {
					ra.setVisibility(View.VISIBLE);
					handleShowVerify(activity, msg);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 登陆失败：清空输入、刷新验证码并提示
	 * 
	 * @param activity
	 * @param msg
	 * @param handler
	 * @param listener
	 */
	public void handleLoginFail(final Activity activity, Message msg,
			Handler handler, GyyxListener listener) {
		// Handles message 43 from normalLogin. It clears the password and captcha fields, moves
		// focus back to the account field, and downloads a new captcha on a worker thread. It then
		// posts 34 with the same dialog to the caller's handler so the fresh image is drawn.
		try {
			DialogResult loginResult = (DialogResult) msg.obj;
			JSONObject json = loginResult.json;
			final Dialog dialog = loginResult.dialog;
			EditText accountText = (EditText) dialog.findViewById(RHelper
					.getIdResIDByName(activity, "gy_account"));
			EditText pwdText = (EditText) dialog.findViewById(RHelper
					.getIdResIDByName(activity, "gy_pwd"));
			EditText verifyText = (EditText) dialog.findViewById(RHelper
					.getIdResIDByName(activity, "gy_verify"));
			ImageView verifyCodeImage = (ImageView) dialog
					.findViewById(RHelper.getIdResIDByName(activity,
							"gy_image_verify"));
			accountText.requestFocus();
			pwdText.setText("");
			verifyText.setText("");
			// 登陆失败
			new Thread() {
				public void run() {
					GetVerifyImage();
					DialogResult dialogResult = new DialogResult(dialog, null);
					Message message = handler.obtainMessage(34, dialogResult);
					handler.sendMessage(message);
				}

			}.start();
			// The server's description is shown only when isshow reads "true"; otherwise a fixed
			// retry message is shown.
			if ("true".equals(json.getString("isshow"))) {
				Toast.makeText(activity, json.getString("description"),
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(activity, "登录失败，请您重新登录",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e1) {
			// A missing view or key ends here. The captcha thread has already started if the views
			// were found.
			Toast.makeText(activity,
					RHelper.getStringResNameByName(activity, "error_data_format"),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 登陆成功：保存加密后的token并通知消息处理器
	 * 
	 * @param activity
	 * @param msg
	 * @param handler
	 * @param listener
	 */
	public void handleLoginSuccess(final Activity activity, Message msg,
			final Handler handler, GyyxListener listener) {
		// Handles the completeCode result of normalLogin. All work runs on a new thread so the
		// preference commit, the phone log and the push setup stay off the caller's thread.
		try {
			DialogResult loginResult = (DialogResult) msg.obj;
			final JSONObject json = loginResult.json;
			final Dialog dialog = loginResult.dialog;
			new Thread() {
				@Override
				public void run() {
					try {
						String accessToken = json.getString("access_token");
						AppHelper.logD("devuser：accessToken");
						SharedPreferences settings = activity
								.getSharedPreferences("TokenPref", Context.MODE_PRIVATE);
						// pushId defaults to "-1" when none has been saved yet.
						String pushId = settings.getString("pushId", "-1");
						SharedPreferences.Editor editor = settings.edit();
						// Only the encrypted form, keyed with clientKey, is written to disk; the
						// plain token travels in the Bundle of message 58.
						editor.putString("token", Base64.encode(Aes.encrypt(
								accessToken.getBytes("UTF-8"), clientKey)));
						editor.putString("loginLogCode",
								json.getString("login_log_code"));
						editor.commit();
						/** 发送一个消息到消息处理器 */
						Bundle data = new Bundle();
						data.putString("token", accessToken);
						data.putString("pushId", pushId);
						Message msg = new Message();
						msg.setData(data);
						// XXX:进入account申请token之后的行为
						msg.what = 58;
						// 58 is sent before the phone log and push setup, so the handler may react
						// before those calls finish.
						handler.sendMessage(msg);
						// 记录日志
						writePhoneLog(accessToken, activity, "accessToken");
						// 初始化推送环信参数
						PushMsgApi.initPushParameters(clientKey, clientId,
								pushId, GyyxMobile.activity);
						// The dialog closes only if every step above succeeded. Otherwise it stays
						// open and a toast is posted.
						dialog.dismiss();
					} catch (Exception e) {
						// A toast must be created on the UI thread, so the error path hops there.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										activity,
										RHelper.getStringResNameByName(activity,
												"error_data_format"),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}.start();
		} catch (Exception e1) {
			Toast.makeText(activity,
					RHelper.getStringResNameByName(activity, "error_data_format"),
					Toast.LENGTH_LONG).show();
		}
	}

	public void handleShowVerify(Activity activity, Message msg) {
		// Draws whatever bitmap is at bitmapList index 0. If none is loaded yet, get(0) throws and
		// the exception is only printed.
		try {
			DialogResult dialogResult = (DialogResult) msg.obj;
			ImageView verifyCodeImage = (ImageView) dialogResult.dialog
					.findViewById(RHelper.getIdResIDByName(activity,
							"gy_image_verify"));
			AppHelper.logD("onclick validateCode");
			verifyCodeImage.setImageBitmap(bitmapList.get(0));
			verifyCodeImage.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 快速登陆
	 * 
	 * @param activity
	 * @param handler
	 * @return access token，失败时为空字符串
	 */
	public String fastLogin(Activity activity, Handler handler) {
		// Blocks on the network, so it is called from a worker thread. The device grant identifies
		// the user by the Wi-Fi MAC address.
		WifiInfo wifiinfo = AppHelper.getWifiInfo(activity);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("grant_type", "device");
		param.put("client_id", clientId);
		param.put("client_secret", clientKey);
		param.put("scope", "userinfo.basic");
		param.put("platform_id", extendId);
		param.put("unique_id", wifiinfo.getMacAddress());
		// The timestamp is in whole seconds, for example 12345678 ms gives "12345".
		param.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

		String url = "/oauth2/token/anonymouslogin/?";
		// The signature covers the request path plus UrlHelper.signString of every parameter added
		// so far. sign and sign_type are added afterwards, so they are not part of what is signed.
		url = url + UrlHelper.signString(param);
		String sign = MD5.sign(url, "YOUR_SIGN_KEY", "UTF-8");
		param.put("sign", sign);
		param.put("sign_type", GyyxConfig.SIGN_TYPE);

		RestResult restResult = NetHelper.gyyxHttpsApiRequest(
				"POST",
				"https://auth.provider.example/oauth2/token/" + "anonymouslogin/",
				UrlHelper.encodeQueryString(param));
		JSONObject json = null;
		String accessToken = "";
		// Every failure posts message 8 with a resource-style key and returns "", which is how
		// callers detect failure. No content gives error_request. A non-200 error "Invalid_Grant"
		// gives error_invalid_grant. Unparsable JSON gives error_data_format.
		if (restResult.getContent() == null) {
			Message message = handler.obtainMessage(8, "error_request");
			handler.sendMessage(message);
		} else {
			try {
				json = new JSONObject(restResult.getContent());
				if (restResult.getStatusCode() == HttpStatus.SC_OK) {
					Log.i("----->", "333333333333");
					accessToken = json.getString("access_token");
				} else {
					String content = json.getString("error").toLowerCase();
					Message message = handler.obtainMessage(8, "error_"
							+ content);
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message = handler.obtainMessage(8,
						"error_data_format");
				handler.sendMessage(message);
			}
		}
		return accessToken;
	}

	/**
	 * 用access token获取用户信息，结果通过handler返回
	 * 
	 * @param accessToken
	 * @param completeCode
	 * @param failedCode
	 * @param bundle
	 * @param handler
	 */
	public void getUserInfo(String accessToken, int completeCode,
			int failedCode, Bundle bundle, Handler handler) {
		// Fetches the user with a Bearer token and reports only through handler. For completeCode
		// 15, every failure still posts 15 with a null obj, so that caller never receives
		// failedCode.
		try {
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("Authorization",
					MessageFormat.format("{0} {1}", "Bearer", accessToken));

			String userResource = "https://auth.provider.example/oauth2/user";
			RestResult restResult = NetHelper.gyyxHttpsApiRequest("GET",
					userResource, "", header);
			Message message = null;
			if (restResult.getContent() == null) {
				if (completeCode == 15) {
					message = handler.obtainMessage(completeCode, null);
				} else {
					message = handler.obtainMessage(failedCode,
							"error_request");
				}
				handler.sendMessage(message);
			} else {
				JSONObject json = new JSONObject(restResult.getContent());
				if (restResult.getStatusCode() == HttpStatus.SC_OK) {
					message = handler.obtainMessage(completeCode, json);
					// The caller's bundle is attached only to the success message.
					if (bundle != null) {
						message.setData(bundle);
					}
					handler.sendMessage(message);
				} else if (completeCode == 15) {
					message = handler.obtainMessage(completeCode, null);
					handler.sendMessage(message);
				} else if (completeCode == 31
						&& json.getString("error").equalsIgnoreCase(
								"invalid_token")) {
					message = handler.obtainMessage(14,
							"error_" + json.getString("error").toLowerCase());
					handler.sendMessage(message);
				} else {
					message = handler.obtainMessage(failedCode,
							"error_" + json.getString("error").toLowerCase());
					handler.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			// Also reached when a non-200 reply lacks an error key.
			Message message = null;
			if (completeCode == 15) {
				message = handler.obtainMessage(completeCode, null);
			} else {
				message = handler.obtainMessage(failedCode,
						"error_data_format");
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * 显示登录账号和切换账号选择界面
	 * 
	 * @param activity
	 * @param listener
	 */
	public void showAccountActivity(final Activity activity,
			final int orientation, final GyyxListener listener,
			final Handler handler) {
		// Entry dialog offering quick login, account/password login or web registration. Only a
		// back-key cancel calls listener.onCancel; the buttons use dismiss, which does not fire
		// the cancel listener.
		final Dialog dialog = new Dialog(activity,
				RHelper.getStyleResIDByName(activity, "gyyx_dialog_white"));
		dialog.setContentView(RHelper.getLayoutResIDByName(activity,
				"gy_activity_account"));
		// 获取Button对象
		Button btn_quick_login = (Button) dialog.findViewById(RHelper
				.getIdResIDByName(activity, "btn_quick_login"));

		Button btn_account_login = (Button) dialog.findViewById(RHelper
				.getIdResIDByName(activity, "btn_pass_login"));
		Button btn_account_register = (Button) dialog.findViewById(RHelper
				.getIdResIDByName(activity, "btn_account_register"));

		final ProgressBar pb_loading = (ProgressBar) dialog
				.findViewById(RHelper.getIdResIDByName(activity, "pb_loading"));
		pb_loading.setVisibility(View.GONE);
		// 添加Button的监听事件
		btn_quick_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				pb_loading.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						// An empty token means fastLogin has already posted message 8, so only the
						// cleanup below runs.
						final String accessToken = fastLogin(activity, handler);
						if (!accessToken.equalsIgnoreCase("")) {
							/** 登陆成功发送登陆日志 */
							writePhoneLog(accessToken, activity, "accessToken");

							try {
								// 获取pushId 并把 token pushId等参数放置到Message里面
								SharedPreferences settings = activity
										.getSharedPreferences("TokenPref", Context.MODE_PRIVATE);
								String pushId = settings.getString("pushId",
										"-1");
								// 初始化推送环信参数
								PushMsgApi.initPushParameters(clientKey,
										clientId, pushId, GyyxMobile.activity);

								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString("token", Base64.encode(Aes
										.encrypt(
												accessToken
														.getBytes("UTF-8"),
												clientKey)));
								editor.commit();

								Bundle data = new Bundle();
								data.putString("token", accessToken);
								data.putString("pushId", pushId);
								// register=fast marks this 58 message as coming from quick login;
								// handleLoginSuccess never sets it.
								data.putString("register", "fast"); // 注册方式

								Message msg = new Message();
								msg.setData(data);
								msg.what = 58;
								handler.sendMessage(msg);

							} catch (Exception e) {
								// onError is called on this worker thread, not the UI thread.
								listener.onError(new GyyxError(
										"error_data_format"));
							}
						}
						// Runs on the handler's thread whether login succeeded or not, so the
						// spinner always stops and the chooser always closes.
						handler.post(new Runnable() {
							public void run() {
								pb_loading.setVisibility(View.GONE);
								dialog.dismiss();
							}
						});
					}
				}.start();
			}
		});
		// 添加Button的监听事件
		btn_account_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				// The chooser is dismissed first, so cancelling the next dialog reaches the
				// listener through that dialog's own cancel listener.
				accountNorLogin(activity, orientation, listener, handler);
			}
		});

		btn_account_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				// 跳转到网页注册
				getAuthorizationCode(activity, 1, orientation, listener);

			}
		});

		/** 把Dialog的宽度设置 */
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = Util.getInt(activity, 300);
		lp.width = Util.getInt(activity, 460);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 账号密码登陆页面
	 * 
	 * @param listener
	 */
	public void accountNorLogin(final Activity activity, final int orientation,
			final GyyxListener listener, final Handler handler) {
		// Account/password dialog with the captcha area hidden at first. When the account field
		// loses focus, isShowVerify asks the server whether that account needs a captcha, and the
		// 32 reply shows or hides the area. A first captcha is downloaded as the dialog opens, so
		// a cookie is usually ready before the user submits.
		final Dialog dialog = new Dialog(activity,
				RHelper.getStyleResIDByName(activity, "gyyx_dialog_white"));
		dialog.setContentView(RHelper.getLayoutResIDByName(activity,
				"gy_activity_normallogin"));
		// 获取Button对象
		Button btn_nor_Login = (Button) dialog.findViewById(RHelper
				.getIdResIDByName(activity, "gy_nor_Login"));
		Button btn_findpwd = (Button) dialog.findViewById(RHelper
				.getIdResIDByName(activity, "btn_find_pwd"));
		Button btn_account_register = (Button) dialog.findViewById(RHelper
				.getIdResIDByName(activity, "btn_account_register"));
		final EditText accountText = (EditText) dialog.findViewById(RHelper
				.getIdResIDByName(activity, "gy_account"));
		final ImageView verifyCodeImage = (ImageView) dialog
				.findViewById(RHelper.getIdResIDByName(activity,
						"gy_image_verify"));
		final RelativeLayout ra = (RelativeLayout) dialog
				.findViewById(RHelper.getIdResIDByName(activity,
						"layout_account_verify"));
		TextView backTitle = (TextView) dialog.findViewById(RHelper
				.getIdResIDByName(activity, "tv_back_title"));
		ra.setVisibility(View.GONE);

		final ProgressBar pb_loading = (ProgressBar) dialog
				.findViewById(RHelper.getIdResIDByName(activity, "pb_loading"));
		pb_loading.setVisibility(View.GONE);

		// 绑定返回按钮
		backTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Back reopens the chooser with the same listener and handler.
				showAccountActivity(activity, orientation, listener, handler);
			}
		});

		// 绑定焦点事件
		accountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isOnFocus) {
				if (!isOnFocus) {
					pb_loading.setVisibility(View.VISIBLE);
					new Thread() {
						public void run() {
							EditText accountText = (EditText) dialog
									.findViewById(RHelper.getIdResIDByName(
											activity, "gy_account"));
							try {
								// The reply arrives as message 32 through handlerGLogin. The
								// spinner hides when the request returns, not when the reply has
								// been handled.
								isShowVerify(dialog, 32,
										accountText.getText().toString(), handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.post(new Runnable() {
								public void run() {
									pb_loading.setVisibility(View.GONE);
								}
							});
						}
					}.start();
				}

			}
		});
		// 绑定登录按钮
		btn_nor_Login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				pb_loading.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						EditText accountText = (EditText) dialog
								.findViewById(RHelper.getIdResIDByName(
										activity, "gy_account"));
						EditText pwdText = (EditText) dialog
								.findViewById(RHelper.getIdResIDByName(
										activity, "gy_pwd"));
						EditText verifyText = (EditText) dialog
								.findViewById(RHelper.getIdResIDByName(
										activity, "gy_verify"));

						// normalLogin reports 36 with a DialogResult on 200, 43 on other statuses
						// and 13 on network or format errors, all to the caller's handler.
						normalLogin(dialog, 36, accountText
								.getText().toString(), pwdText.getText()
								.toString(), verifyText.getText().toString(),
								handler);
						handler.post(new Runnable() {
							public void run() {
								pb_loading.setVisibility(View.GONE);
							}
						});
					}
				}.start();
			}
		});
		// 绑定找回密码按钮
		btn_findpwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				// 找回密码
				gPassWord.findPwd(activity, orientation, listener, handler);
			}
		});
		// 绑定注册按钮
		btn_account_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				// 跳转到网页注册
				getAuthorizationCode(activity, 1, orientation, listener);
			}
		});
		// 绑定验证码图片点击事件
		verifyCodeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread() {
					public void run() {
						try {
							GetVerifyImage();
							DialogResult dialogResult = new DialogResult(dialog,
									null);
							// A tap on the image refreshes through handlerGLogin. The first load
							// and handleLoginFail post 34 to the caller's handler instead.
							Message message = handlerGLogin.obtainMessage(
									34, dialogResult);
							handlerGLogin.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});

		/** 把Dialog的宽度设置 */
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
		// Height is 450 by default and 470 on DENSITY_HIGH (240 dpi) screens; both go through
		// Util.getInt, like the width of 460.
		int displayHeight = 450;
		AppHelper.logD(displayMetrics.densityDpi + "");
		if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			displayHeight = 470;
		}
		lp.height = Util.getInt(activity, displayHeight);
		lp.width = Util.getInt(activity, 460);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		dialog.setCanceledOnTouchOutside(false);

		// 首次加载验证码图片
		new Thread() {
			public void run() {
				try {
					RestResultCookie result = NetHelper
							.gyyxHttpsApiRequest("https://auth.provider.example/oauth2/Captcha/Create");
					// Follows the steps of GetVerifyImage, except the cookie is inserted at index
					// 0 rather than set there.
					if (result != null) {
						String UrlCookie = result.getUrlCookie();
						String[] UrlCookieS = UrlCookie.split(";");
						Bitmap bit = result.getBit();
						if (!bitmapList.isEmpty()) {
							bitmapList.set(0, bit);
						} else {
							bitmapList.add(bit);
						}

						bitCookie.add(0, UrlCookieS[0]);
						DialogResult dialogResult = new DialogResult(dialog,
								null);
						Message message = handler.obtainMessage(
								34, dialogResult);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		dialog.show();
	}

	/**
	 * Pairs the dialog whose views must change with the parsed reply, or null when there is none.
	 * Code on another thread can then tell which dialog to update.
	 */
	private class DialogResult {
		private Dialog dialog;

		private JSONObject json;

		public DialogResult(Dialog dialog, JSONObject json) {
			this.dialog = dialog;
			this.json = json;
		}
	}

	/**
	 * 获取验证码
	 */
	private void GetVerifyImage() {
		// Synchronous captcha download that keeps the image and its cookie together at index 0 of
		// the two lists. A null result leaves both unchanged, and any exception is only printed.
		try {
			RestResultCookie result = NetHelper
					.gyyxHttpsApiRequest("https://auth.provider.example/oauth2/Captcha/Create");
			if (result != null) {
				String UrlCookie = result.getUrlCookie();
				// Only the first cookie segment is kept, for example "sid=abc; path=/" becomes
				// "sid=abc".
				String[] UrlCookieS = UrlCookie.split(";");
				Bitmap bit = result.getBit();
				if (!bitmapList.isEmpty()) {
					bitmapList.set(0, bit);
					bitCookie.set(0, UrlCookieS[0]);
				} else {
					bitmapList.add(bit);
					bitCookie.add(UrlCookieS[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 账号密码登陆
	 * 
	 * @param dialog
	 * @param completeCode
	 * @param EditAccount
	 * @param EditPassword
	 * @param VerifyCode
	 * @param handler
	 */
	public void normalLogin(Dialog dialog, int completeCode, String EditAccount,
			String EditPassword, String VerifyCode, Handler handler) {
		// Builds a signed password grant. The password is put in the params only as the
		// MD5.getDigest string, together with the typed captcha code and the device MAC.
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			HashMap<String, String> header = new HashMap<String, String>();
			WifiInfo wifiinfo = AppHelper.getWifiInfo(GyyxMobile.activity);
			String deviceCode = wifiinfo.getMacAddress();
			String pwdMd5 = MD5.getDigest(EditPassword).toString();
			param.put("grant_type", "password");
			param.put("client_secret", clientKey);
			param.put("scope", scopes);
			param.put("client_id", clientId);
			param.put("platform_id", extendId);
			param.put("username", EditAccount);
			param.put("verify_code", VerifyCode);
			param.put("password", pwdMd5);
			param.put("unique_id", deviceCode);
			param.put("timestamp",
					String.valueOf(System.currentTimeMillis() / 1000));

			String url = "/oauth2/token/login/?";
			// Signed like fastLogin: request path plus signString of every parameter, with sign
			// and sign_type added afterwards.
			url = url + UrlHelper.signString(param);
			String sign = MD5.sign(url, "YOUR_SIGN_KEY", "UTF-8");
			param.put("sign", sign);
			param.put("sign_type", GyyxConfig.SIGN_TYPE);
			// 验证码对应的Cookie，验证码未加载时为空
			String cookie = bitCookie.isEmpty() ? "" : bitCookie.get(0);
			header.put("Cookie", cookie);

			RestResult restResult = NetHelper.gyyxHttpsApiRequest("POST",
					"https://auth.provider.example/oauth2/token/" + "login/",
					UrlHelper.encodeQueryString(param), header);

			// With no content, the caller's handler receives 13 with error_request. Otherwise 200
			// maps to completeCode and any other status to 43, both carrying the dialog and the
			// JSON.
			if (restResult.getContent() == null) {
				Message message = handler.obtainMessage(13, "error_request");
				handler.sendMessage(message);
			} else {
				JSONObject json = new JSONObject(restResult.getContent());
				Message message;
				if (restResult.getStatusCode() == HttpStatus.SC_OK) {
					DialogResult loginResult = new DialogResult(dialog, json);
					message = handler.obtainMessage(completeCode, loginResult);
					handler.sendMessage(message);
				} else {
					DialogResult loginResult = new DialogResult(dialog, json);
					message = handler.obtainMessage(43, loginResult);
					handler.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			// Only JSON errors are caught here; other exceptions propagate to the login thread in
			// accountNorLogin.
			Message message = handler.obtainMessage(13, "error_data_format");
			handler.sendMessage(message);
		}
	}

	public void isShowVerify(Dialog dialog, int completeCode, String EditAccount,
			Handler handler) {
		// Asks whether this account must enter a captcha. A 200 reply yields a DialogResult with
		// the JSON. No content or another status yields a null json, which handleIsShowVerify
		// treats as "just show the image". Unparsable content goes to the caller's handler instead
		// of handlerGLogin.
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("user_flag", EditAccount);
			RestResult restResult = NetHelper.gyyxHttpsApiRequest("POST",
					"https://auth.provider.example/oauth2/AuthForSDK/IsShowVerify/",
					UrlHelper.encodeQueryString(param));

			Message message;
			if (restResult.getContent() == null) {
				DialogResult dialogResult = new DialogResult(dialog, null);
				message = handlerGLogin.obtainMessage(completeCode, dialogResult);
				handlerGLogin.sendMessage(message);
			} else {
				JSONObject json = new JSONObject(restResult.getContent());
				if (restResult.getStatusCode() == HttpStatus.SC_OK) {
					DialogResult dialogResult = new DialogResult(dialog, json);
					message = handlerGLogin.obtainMessage(completeCode, dialogResult);
					handlerGLogin.sendMessage(message);
				} else {
					DialogResult dialogResult = new DialogResult(dialog, null);
					message = handler.obtainMessage(completeCode, dialogResult);
					handlerGLogin.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			DialogResult dialogResult = new DialogResult(dialog, null);
			Message message = handler.obtainMessage(completeCode, dialogResult);
			handler.sendMessage(message);
		}
	}

	/**
	 * 启动一个OAuthActivity发送一个get请求到服务器端，获取临时授权码
	 * 
	 * @param activity
	 * @param urlType
	 *            1为 注册
	 * @param listener
	 */
	private void getAuthorizationCode(Activity activity, int urlType,
			int orientation, GyyxListener listener) {
		// The listener is handed over through a static field on GyOAuthActivity, so only the most
		// recently set listener is kept.
		GyOAuthActivity.listener = listener;

		Intent intent = new Intent();
		intent.setClass(activity, GyOAuthActivity.class);

		GAuth gauth = new GAuth(activity);
		gauth.setClientId(clientId);
		gauth.setExtendId(extendId);
		gauth.setOrientation(orientation);
		// The web flow requests more scopes than the password and device grants, which ask only
		// for userinfo.basic.
		gauth.setScopes(new String[] { "userinfo.basic", "gyb.read",
				"gyb.write" });
		gauth.setClientKey(clientKey);
		gauth.setUrlType(urlType);
		WifiInfo wifiinfo = AppHelper.getWifiInfo(activity);
		// The MAC is sent without colons, for example aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
		gauth.setMacAddress(wifiinfo.getMacAddress().replace(":", ""));

		intent.putExtra("gauth", gauth);
		activity.startActivity(intent);
	}

	/**
	 * 判断是否需要显示注册框
	 * 
	 * @param type
	 * @return
	 */
	private boolean isShowReg(String type, Activity activity) {
		// True only for type "auto" (any case) when at least 4*60*60*1000 = 14,400,000 ms have
		// passed since the stored time. With no stored time, the default of 0 makes any current
		// clock qualify.
		long times = 0;
		boolean showReg = false;
		if (type.equalsIgnoreCase("auto")) {
			SharedPreferences settings = activity.getSharedPreferences(
					"TokenPref", Context.MODE_PRIVATE);
			times = settings.getLong("time", 0);
			if ((new Date().getTime() - times) >= (4 * 60 * 60 * 1000))
				showReg = true;
		}
		return showReg;
	}

	public void writeGameRegisterPhoneLog(String operators,
			String platform_id, String reg_type, String user_id,
			String user_flag) {
		// Records a game registration with device identity taken from GyyxMobile.activity. Unlike
		// the login requests, it is signed with clientKey and sent through gyyxApiRequest.
		HashMap<String, String> param = new HashMap<String, String>();
		WifiInfo wifiinfo = AppHelper.getWifiInfo(GyyxMobile.activity);
		String deviceCode = wifiinfo.getMacAddress();

		param.put("client_id", clientId);
		param.put("mac_address", deviceCode);
		param.put("imei", Util.getimei(GyyxMobile.activity));
		// ifa and ifv are always sent empty from here.
		param.put("ifa", "");
		param.put("ifv", "");
		param.put("platform_id", platform_id);
		param.put("os_type", "Android");
		param.put("os_version", android.os.Build.VERSION.RELEASE);
		param.put("resolution", Util.getResolution(GyyxMobile.activity));
		param.put("operators", operators);
		param.put("reg_type", reg_type);
		param.put("device_model", android.os.Build.MODEL);
		param.put("user_id", user_id);
		param.put("user_flag", user_flag);
		param.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

		String url = "/api/GameRegister/PostGameRegisterInfoRecord/?";
		url = url + UrlHelper.signString(param);
		// The signature covers the API path plus every parameter up to timestamp; sign and
		// sign_type are added afterwards.
		String sign = MD5.sign(url, clientKey, "UTF-8");
		param.put("sign", sign);
		param.put("sign_type", GyyxConfig.SIGN_TYPE);

		// 记录日志
		NetHelper.gyyxApiRequest("POST",
				"https://api.provider.example/api/GameRegister/PostGameRegisterInfoRecord/",
				UrlHelper.encodeQueryString(param));
	}
}
