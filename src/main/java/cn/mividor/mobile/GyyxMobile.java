/*
 * Keeps one SDK object per client id, extend id and client key, bound to the current activity.
 * Each public request becomes a background user-info lookup, and the lookup's result comes back to
 * a main-looper handler. The stored token is read from TokenPref and AES-decrypted with the client
 * key, and login shows the account screen when there is none. Each request picks the message codes
 * the lookup posts on success and on failure. The handler sends each code to the login, password,
 * recharge, register or phone-auth module with the listener saved for that request, so login,
 * logout and recharge set their listener before the reply can arrive.
 */
package cn.mividor.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.mividor.mobile.module.GAuth;
import cn.mividor.mobile.module.GAuthPhone;
import cn.mividor.mobile.module.GLogin;
import cn.mividor.mobile.module.GPassWord;
import cn.mividor.mobile.module.GRecharge;
import cn.mividor.mobile.module.GRegister;
import cn.mividor.mobile.module.GyyxConfig;
import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.PushMsgApi;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.UrlHelper;
import cn.mividor.mobile.utils.Util;
import cn.mividor.mobile.view.GyGybChargeActivity;
import cn.mividor.mobile.view.GyOAuthActivity;
import cn.mividor.mobile.view.GyRechargeActivity;
import cn.mividor.mobile.view.floating.GyyxFloat;

import java.util.HashMap;

/**
 * SDK 入口：登录、注销、充值、绑定、修改密码、手机认证和统计。
 * 各模块的结果经 handler 按消息码分发。
 */
public class GyyxMobile {
	/** 用户信息请求的消息码（充值、光宇币充值、绑定、手机认证）及其失败码 */
	private static final int PAY_USER = 9, CHARGE_USER = 20, POSITIVE_USER = 21, AUTH_PHONE_USER = 24,
			USER_FAILED = 25, PAY_USER_FAILED = 26;
	/**
	 * The shared object; getInstance replaces it when the credentials differ, and the replacement
	 * starts with no listeners and no access token.
	 */
	private static GyyxMobile instance;
	/**
	 * Static, so every instance and the module handlers use whichever activity bind saw last: the
	 * constructor, getInstance or resume.
	 */
	public static Activity activity;
	public static GyyxListener logOutlistener;
	public Context context;
	/**
	 * Set by login; the handler reuses it for later account and password screens, and
	 * orientationData uses it when an action passes -1.
	 */
	public int orientation;
	/** 当前操作的界面方向，-1 时取 orientation */
	private int actionOrientation;
	/**
	 * Compared by getInstance to decide whether to keep the instance; clientKey also decrypts the
	 * stored token and signs the login record.
	 */
	private String clientId;
	private String extendId;
	private String clientKey;
	/**
	 * Holds the token of the latest userInfo call; the handler passes it on to the recharge,
	 * register and phone-auth modules.
	 */
	private String accessToken;
	/**
	 * The login listener; it also gets the errors for codes 8 and 13 and is handed to the password
	 * and login screens.
	 */
	private GyyxListener listener;
	/**
	 * Set only by logout and used only for code 15.
	 */
	private GyyxListener logoutListener;
	/**
	 * Set by recharge; it gets PAY_USER results through the recharge module and PAY_USER_FAILED
	 * errors directly.
	 */
	private GyyxListener payListener;
	private GLogin gLogin;
	private GPassWord gPassWord;
	private GRecharge gRecharge;
	private GRegister gRegister;
	private GAuthPhone gAuthPhone;

	/**
	 * Every module gets the same three credentials, and then bind makes this activity the current
	 * one.
	 */
	private GyyxMobile(Activity activity, String clientId, String extendId, String clientKey) {
		this.clientId = clientId;
		this.extendId = extendId;
		this.clientKey = clientKey;
		gLogin = new GLogin(clientId, clientKey, extendId);
		gPassWord = new GPassWord(clientId, clientKey, extendId);
		gRecharge = new GRecharge(clientId, clientKey, extendId);
		gRegister = new GRegister(clientId, clientKey, extendId);
		gAuthPhone = new GAuthPhone(clientId, clientKey, extendId);
		bind(activity);
	}

	/** 空字符串的调用返回已有实例，不改动其参数；参数不同时换成新实例 */
	public static synchronized GyyxMobile getInstance(Activity activity, String clientId, String extendId, String clientKey) {
		// Empty id and key reuse an existing instance without checking extendId; if there is no
		// instance yet, the call falls through and builds one with empty credentials.
		if ("".equals(clientId) && "".equals(clientKey) && instance != null)
			return instance;
		// Example: the same three values as the current instance keep it and only rebind the
		// activity, while a changed extend id builds a fresh instance.
		if (instance == null || !clientId.equals(instance.clientId) || !extendId.equals(instance.extendId)
				|| !clientKey.equals(instance.clientKey))
			instance = new GyyxMobile(activity, clientId, extendId, clientKey);
		else
			instance.bind(activity);
		return instance;
	}

	/**
	 * Points the static activity, GPassWord's static activity and context at a; later toasts,
	 * dialogs and preference reads use it.
	 */
	private void bind(Activity a) {
		activity = a;
		GPassWord.activity = a;
		context = a;
	}

	/**
	 * Runs on the main looper, so module callbacks can touch views; worker threads only post
	 * messages here. Codes not listed below are ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj carries an error code string; 13 is the failure code that login's user-info
			// lookup uses.
			case 8:
			case 13:
				listener.onError(new GyyxError((String) msg.obj));
				break;
			case 14: // token 失效，重新登录
				gLogin.showAccountActivity(activity, orientation, listener, handler);
				break;
			case 15:
				gLogin.handleLogoutUserComplete(activity, msg, logoutListener);
				break;
			case 31:
				// Kept final so the wrapped listener can merge this message's bundle (token and
				// pushId on login) into the user values; on a key present in both, the message's
				// value wins.
				final Bundle data = msg.getData();
				gLogin.handleUserComplete(activity, msg, new GyyxListener() {
					public void onComplete(Bundle values) {
						values.putAll(data);
						listener.onComplete(values);
					}

					public void onError(GyyxError e) {
						listener.onError(e);
					}

					public void onException(Exception e) {
						listener.onException(e);
					}

					public void onCancel() {
						listener.onCancel();
					}
				}, orientation);
				break;
			case 32:
				gLogin.handleIsShowVerify(activity, msg);
				break;
			case 34:
				gLogin.handleShowVerify(activity, msg);
				break;
			case 36:
				gLogin.handleLoginSuccess(activity, msg, handler, listener);
				break;
			case 43:
				gLogin.handleLoginFail(activity, msg, handler, listener);
				break;
			case 58: // 取得 token 之后获取用户信息
				userInfo(msg.getData().getString("token"), 31, 13, msg.getData());
				break;
			case 37:
			case 41:
			case 23:
			// USER_FAILED is the failure code for gybCharge, positive and authPhone; obj is either
			// a string resource name or text that is shown as it is.
			case USER_FAILED:
				toast((String) msg.obj);
				break;
			case 44:
				toast("error_request");
				break;
			case 38:
				gPassWord.verifyIdentity(activity, orientation, listener, handler);
				break;
			case 39:
				gPassWord.handleFindPwdSuccess(activity, msg, orientation, listener, handler);
				break;
			case 40:
				gPassWord.handleSendSmsSuccess(activity, msg, handler);
				break;
			case 42:
				gPassWord.handleFindPwdFail(activity, msg, orientation, listener, handler);
				break;
			case 22:
				// Phone-auth screens use actionOrientation, the value chosen by the last
				// orientationData call.
				gAuthPhone.handleGetAuthPhoneComplete(activity, msg, actionOrientation);
				break;
			case 30:
				gAuthPhone.handleAuthPhoneNotFound(activity, actionOrientation);
				break;
			case PAY_USER:
				// Recharge goes on with the payment listener and the token of the lookup that just
				// finished.
				gRecharge.handlePayUserComplete(activity, msg, payListener, accessToken);
				break;
			case PAY_USER_FAILED:
				payListener.onError(new GyyxError((String) msg.obj));
				break;
			case CHARGE_USER:
				// Uses GyGybChargeActivity's static listener, which recharge or gybCharge has set.
				gRecharge.handlePayUserToCharge(activity, msg, GyGybChargeActivity.listener, accessToken);
				break;
			case POSITIVE_USER:
				gRegister.handlePositiveUserComplete(activity, msg, accessToken, actionOrientation);
				break;
			case AUTH_PHONE_USER:
				gAuthPhone.handleAuthPhoneUserComplete(activity, msg, actionOrientation, accessToken, handler);
				break;
			}
		}
	};

	/**
	 * name is first looked up as a string resource; when there is no such resource, RHelper
	 * returns name and the toast shows it as it is.
	 */
	private void toast(String name) {
		Toast.makeText(activity, RHelper.getStringResNameByName(activity, name), Toast.LENGTH_LONG).show();
	}

	/** 取出本地保存的 access token，没有时为 null */
	private String storedToken() {
		// The stored value is Base64 of AES ciphertext under the client key; a failure to decode
		// or decrypt is treated as no token, so login then shows the account screen.
		String token = activity.getSharedPreferences("TokenPref", Context.MODE_PRIVATE).getString("token", null);
		try {
			return token == null ? null : new String(Aes.decrypt(Base64.decode(token), clientKey), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** 在新线程中获取用户信息，结果以 completeCode 或 failedCode 发给 handler */
	private void userInfo(final String token, final int completeCode, final int failedCode, final Bundle data) {
		// Written on the calling thread before the worker starts, so the handler cases read the
		// token this lookup uses.
		accessToken = token;
		new Thread() {
			public void run() {
				// The module posts completeCode or failedCode to the handler with data; token is
				// null here when storedToken found nothing.
				gLogin.getUserInfo(token, completeCode, failedCode, data, handler);
			}
		}.start();
	}

	/**
	 * Records the resolved orientation for the handler and also puts it into the request data.
	 * Example: with login orientation 1, an argument of -1 gives 1 and an argument of 0 gives 0.
	 */
	private Bundle orientationData(int o) {
		actionOrientation = o == -1 ? orientation : o;
		Bundle data = new Bundle();
		data.putInt("orientation", actionOrientation);
		return data;
	}

	/**
	 * Keeps the orientation and listener for later handler cases and also gives the listener to
	 * the OAuth activity.
	 */
	public void login(int orientation, GyyxListener l) {
		this.orientation = orientation;
		listener = l;
		GyOAuthActivity.listener = l;
		// With a stored token, the account screen is skipped and the token goes straight to the
		// lookup, which answers with 31 or 13; pushId falls back to "-1" when none is stored.
		String token = storedToken();
		if (token == null) {
			gLogin.showAccountActivity(activity, orientation, l, handler);
		} else {
			Bundle data = new Bundle();
			data.putString("token", token);
			data.putString("pushId", activity.getSharedPreferences("TokenPref", Context.MODE_PRIVATE).getString("pushId", "-1"));
			userInfo(token, 31, 13, data);
		}
	}

	public void normalLogin(int orientation) {
		// Passes the listener saved by the last login call, which is null if login never ran.
		gLogin.accountNorLogin(activity, orientation, listener, handler);
	}

	public void logout(GyyxListener l) {
		logoutListener = l;
		// Success and failure both post 15, so the module's logout handler sees either outcome.
		userInfo(storedToken(), 15, 15, null);
	}

	public void recharge(Bundle params, GyyxListener l) {
		payListener = l;
		// The same listener goes to payListener and both payment activities; params travel as the
		// lookup's data.
		GyRechargeActivity.listener = l;
		GyGybChargeActivity.listener = l;
		userInfo(storedToken(), PAY_USER, PAY_USER_FAILED, params);
	}

	public void gybCharge(int orientation) {
		// Keeps a listener already set by recharge, and falls back to the login listener
		// otherwise.
		if (GyGybChargeActivity.listener == null)
			GyGybChargeActivity.listener = listener;
		userInfo(storedToken(), CHARGE_USER, USER_FAILED, orientationData(orientation));
	}

	public void positive(int orientation) {
		userInfo(storedToken(), POSITIVE_USER, USER_FAILED, orientationData(orientation));
	}

	public void authPhone(int orientation) {
		userInfo(storedToken(), AUTH_PHONE_USER, USER_FAILED, orientationData(orientation));
	}

	/** 打开修改密码页面 */
	public void modifyPwd(int orientation) {
		GAuth gauth = new GAuth(activity);
		gauth.setClientId(clientId);
		gauth.setExtendId(extendId);
		// orientationData also records actionOrientation, although this page is started directly
		// rather than through the handler.
		gauth.setOrientation(orientationData(orientation).getInt("orientation"));
		gauth.setClientKey(clientKey);
		gauth.setUrlType(0);
		WifiInfo wifiinfo = AppHelper.getWifiInfo(activity);
		// Colons are removed, so for example 02:00:00:00:00:00 becomes 020000000000.
		gauth.setMacAddress(wifiinfo.getMacAddress().replace(":", ""));
		gauth.setToken(storedToken());
		Intent intent = new Intent();
		intent.setClass(activity, GyOAuthActivity.class);
		intent.putExtra("gauth", gauth);
		activity.startActivity(intent);
	}

	/** 退出游戏对话框 */
	public void exit() {
		final Dialog dialog = new Dialog(activity, RHelper.getStyleResIDByName(activity, "gyyx_dialog_white"));
		dialog.setContentView(RHelper.getLayoutResIDByName(activity, "gy_dialog_exit"));
		Button btnOk = (Button) dialog.findViewById(RHelper.getIdResIDByName(activity, "btn_ok"));
		Button btnCancel = (Button) dialog.findViewById(RHelper.getIdResIDByName(activity, "btn_cancel"));
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The floating view is destroyed while this activity is still bound, before the
				// activity finishes and the process exits.
				destroy();
				activity.finish();
				System.exit(0);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// A width of 460 dp, converted to pixels for the current screen density.
		lp.width = Util.getInt(activity, 460);
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void resume(Activity a) {
		// Rebinds first so the float and the token lookup use the resumed activity; the button is
		// shown only when a readable token is stored.
		bind(a);
		if (storedToken() != null)
			GyyxFloat.getInstance(a).showFloatingButton();
	}

	public void pause() {
		// Both calls go through the float of the currently bound activity.
		GyyxFloat.getInstance(activity).hideFloatingMenu();
		GyyxFloat.getInstance(activity).hideFloatingButton();
	}

	public void destroy() {
		GyyxFloat.getInstance(activity).destroy();
	}

	/** 注册统计 */
	public void pushRegisterConfig(final String regType, final String userId, final String userFlag) {
		// Sent on its own thread, so the caller does not wait for the module's request.
		new Thread() {
			public void run() {
				gLogin.writeGameRegisterPhoneLog("", extendId, regType, userId, userFlag);
			}
		}.start();
	}

	/** 登录统计 */
	public void pushLoginConfig(String roleId, String roleName, String loginType, String userId, String userFlag) {
		// The signature covers path?sorted params, computed before sign and sign_type are added,
		// so those two are not signed; null values such as a missing role name are left out.
		// Example: client_id=a and user_id=b sign
		// "/api/GameLogin/PostGameLoginInfoRecord/?client_id=a&user_id=b" with the client key
		// appended.
		final HashMap<String, String> param = new HashMap<String, String>();
		param.put("client_id", clientId);
		param.put("platform_id", extendId);
		param.put("role_id", roleId);
		param.put("role_name", roleName);
		param.put("login_type", loginType);
		param.put("user_id", userId);
		param.put("user_flag", userFlag);
		param.put("mac_address", AppHelper.getWifiInfo(activity).getMacAddress());
		param.put("device_model", android.os.Build.MODEL);
		param.put("os_type", "Android");
		param.put("os_version", android.os.Build.VERSION.RELEASE);
		// Seconds since the epoch, and part of the signed text.
		param.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		String path = "/api/GameLogin/PostGameLoginInfoRecord/";
		param.put("sign", MD5.sign(path + "?" + UrlHelper.signString(param), clientKey, "UTF-8"));
		param.put("sign_type", GyyxConfig.SIGN_TYPE);
		final String url = "https://api.mobile.sdkvendor.example" + path;
		new Thread() {
			public void run() {
				// The parameters go in the URL query, and the result is not read.
				NetHelper.gyyxApiRequest("POST", url, UrlHelper.encodeQueryString(param));
			}
		}.start();
	}

	/**
	 * Only forwards to PushMsgApi and needs no instance.
	 */
	public static void initExternalParameters(String clientId, String clientKey, String platformName,
			String userCode, String roleName, Activity activity) {
		PushMsgApi.initExternalParameters(clientId, clientKey, platformName, userCode, roleName, activity);
	}
}
