/*
 * Registers push-service listeners, shows a system notification for each pushed message, and
 * uploads the device's push client id to a signed HTTP endpoint. Both public init methods start
 * the push service, read the "appid" manifest meta-data, and only then install a callback in
 * PushReceiver's static listener slots, which fire later when the client-id broadcast arrives. The
 * upload path builds a ParamsInfo, skips tokens already recorded in shared preferences, signs the
 * fields with MD5 and the client key, and posts them on a background thread. A 2xx reply records
 * the token so later calls skip it. Shared state lives in static fields: the last ParamsInfo and a
 * running notification id.
 */
package cn.mividor.mobile.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import cn.mividor.gyyxmobilesdk.R;
import cn.mividor.mobile.ParamsInfo;
import cn.mividor.mobile.module.GStatistics;
import cn.mividor.mobile.module.GyyxConfig;

import com.igexin.slavesdk.MessageManager;

import org.apache.http.HttpStatus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;

public class PushMsgApi {
	/**
	 * Name of the shared-preferences file in which each uploaded token is stored as a key, with
	 * its upload time in milliseconds as the value.
	 */
	private static final String PUSH_PREFERENCE_NAME = "push_client_id";
	public static final int CONNECTION_TIMEOUT_TIME = 8 * 1000;
	public static final int READ_TIMEOUT_TIME = 5 * 1000;
	/**
	 * Base URL for the upload; gyyxApiRequest appends "?" and the encoded query to it.
	 */
	public static final String PATH_SAVE_PARAMETERS = "https://api.mobile.vendor.example/api/InformationPush/";
	private static ParamsInfo paraminfo = null;
	/**
	 * Raised after every notify call, so each notification gets a new id and earlier ones stay in
	 * the tray instead of being replaced.
	 */
	private static int notifaction_num = 0;

	/**
	 * PushReceiver holds one static listener, so this call replaces any earlier one. With no
	 * "appid" meta-data nothing is registered, and later client-id broadcasts never reach the
	 * upload.
	 */
	public static void initPushParameters(final String client_key, final String client_id, final String token, final Activity activity) {
		startReceive(activity);
		final String app_id = getAppid(activity);
		if (app_id == null) {
			Toast.makeText(activity, "app_id不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			PushReceiver.setListenUpdateMsg(new PushReceiver.UpdatePushMsg() {
				@Override
				public void updateShow(String pushMsg) {
					sendNotifaction(activity, pushMsg);
				}

				@Override
				public void updateClientId(String push_client_id) {
					// A null id stops the upload; otherwise the new ParamsInfo is also kept in the
					// static field before the upload starts.
					if (push_client_id == null) {
						Toast.makeText(activity, "push_client_id为空，参数上传被终止！", Toast.LENGTH_SHORT).show();
					} else {
						paraminfo = new ParamsInfo(token, app_id, push_client_id);
						setPushParameters(activity, paraminfo, client_key, client_id);
					}
				}
			});
		}
	}

	/**
	 * Set up the same way as initPushParameters, but every client-id broadcast starts a new thread
	 * that forwards the id with the platform, user and role details to GStatistics.
	 */
	public static void initExternalParameters(final String client_id, final String client_key, final String platform_name, final String user_code, final String role_name, final Activity activity) {
		startReceive(activity);
		final String app_id = getAppid(activity);
		if (app_id == null) {
			Toast.makeText(activity, "app_id不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			PushReceiver.setListenExternalPush(new PushReceiver.ExternalPushClientId() {
				@Override
				public void externalPostClientId(final String push_client_id) {
					new Thread() {
						@Override
						public void run() {
							GStatistics.externalInfoPush(app_id, push_client_id, client_id, client_key, platform_name, user_code, role_name);
						}
					}.start();
				}
			});
		}
	}

	/**
	 * Builds a legacy-style Notification whose tap re-sends the activity's own launching intent
	 * through a PendingIntent with request code 0.
	 */
	private static void sendNotifaction(final Activity activity, String pushMsg) {
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		final Notification notification = new Notification(); // 创建一个Notification
		// 指定一个PendingIntent,一旦用户通过Notification窗口选择了该通知，则该PendingIntent就会被发送
		// ，PendingIntent的内部有一个描述的Intent
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, activity.getIntent(), 0);
		// 指定通知栏消失的方式(当用户点击后自己主动消失)
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.ic_launcher;// 通知显示出来时所显示的图标
		// 通知来时 展开的效果
		notification.tickerText = "你有一条新的消息.....";
		notification.defaults = Notification.DEFAULT_SOUND;// 设置默认声音
		notification.setLatestEventInfo(activity, "示例平台", pushMsg, pendingIntent);
		notificationManager.notify(notifaction_num++, notification);// notifaction_num
																	// 是独一无二的
																	// Id，用来标记该通知

	}

	/**
	 * Steps run in order: network check, token dedup, then field building. The sign is computed
	 * before "sign" and "sign_type" are added, so those two fields are not part of the signed
	 * string.
	 */
	private static void setPushParameters(final Context context, final ParamsInfo paramsInfo, final String client_key, final String client_id) {
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, "对不起，当前网络不可用!", Toast.LENGTH_SHORT).show();
		} else {

			final HashMap<String, String> params = new HashMap<String, String>();
			// A null token is left out of the fields and skips the dedup check entirely.
			if (paramsInfo.getToken() != null) {
				// 已上传过的 token 不再重复上传
				if (isOldToken(paramsInfo.getToken(), context))
					return;
				params.put("token", paramsInfo.getToken());
			}
			params.put("app_id", paramsInfo.getApp_id());
			params.put("push_client_id", paramsInfo.getPush_client_id());
			params.put("client_id", client_id);
			// Seconds since the epoch; for example 123456789 ms becomes "123456".
			params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			params.put("sign", MD5.sign("/api/InformationPush/?" + UrlHelper.signString(params), client_key, "UTF-8"));
			params.put("sign_type", GyyxConfig.SIGN_TYPE);

			// The request runs off the calling thread and its RestResult is discarded.
			new Thread(new Runnable() {
				@Override
				public void run() {
					gyyxApiRequest("POST", PATH_SAVE_PARAMETERS, UrlHelper.encodeQueryString(params), paramsInfo.getToken(), context);
				}
			}).start();
		}
	}

	/**
	 * Returns true only when there is an active network and it reports itself available; no active
	 * network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	private static void saveToken(String token, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PUSH_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The token itself is the key; commit writes synchronously before returning.
		editor.putString(token, String.valueOf(System.currentTimeMillis()));
		editor.commit();
	}

	/**
	 * Any stored value marks the token as old. The stored time is never compared, so a recorded
	 * token stays old until its preference entry is removed.
	 */
	private static boolean isOldToken(String token, Context context) {
		boolean isold = false;
		SharedPreferences settings = context.getSharedPreferences(PUSH_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String tokenvalue = settings.getString(token, null);
		if (tokenvalue != null) {
			isold = true;
		}
		return isold;
	}

	/**
	 * Any exception, such as the package not being found, yields null, the same as missing
	 * meta-data or a missing "appid" key.
	 */
	private static String getAppid(Context context) {
		String appid_key = "appid";
		String appid_value = null;
		String packageName = context.getApplicationContext().getPackageName();
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				appid_value = appInfo.metaData.getString(appid_key);
			}
		} catch (Exception e) {

		}
		return appid_value;
	}

	public static void stopReceive(Context context) {
		MessageManager.getInstance().stopService(context);
	}

	private static void startReceive(Context context) {
		MessageManager.getInstance().initialize(context);
	}

	/**
	 * Sends the query in the URL with an empty body and the device model in a "Build" header. A
	 * non-2xx reply logs the ErrorGuid header and returns null without reading the body; a 2xx
	 * reply records the token before the content is read.
	 */
	private static RestResult gyyxApiRequest(String method, String url, String query, String token, Context context) {
		RestResult result = new RestResult();
		HttpURLConnection httpConnect = null;
		try {
			AppHelper.logD(url);
			URL target = new URL(url + "?" + query);
			httpConnect = (HttpURLConnection) target.openConnection();

			httpConnect.setConnectTimeout(CONNECTION_TIMEOUT_TIME);
			httpConnect.setReadTimeout(READ_TIMEOUT_TIME);
			httpConnect.setRequestMethod(method);
			// 设置请求包头
			httpConnect.setRequestProperty("Content-Length", "0");
			httpConnect.setRequestProperty("Build", android.os.Build.MODEL);
			httpConnect.connect();

			int responseCode = httpConnect.getResponseCode();
			// Only codes 200 to 299 pass: 204 is accepted, while 199 and 300 are rejected.
			if (responseCode < HttpStatus.SC_OK || HttpStatus.SC_MULTIPLE_CHOICES <= responseCode) {
				AppHelper.logD(MessageFormat.format("{0}:{1}", "ErrorGuid", httpConnect.getHeaderField("ErrorGuid")));
				return null;
			} else {
				saveToken(token, context);
			}
			result.setStatusCode(responseCode);
			InputStream is = httpConnect.getInputStream();

			result.setContent(Util.convertStreamToString(is));
		} catch (FileNotFoundException e) {
			// Here the content is read from the error stream instead, and the status code stays
			// unset.
			InputStream is = httpConnect.getErrorStream();
			result.setContent(Util.convertStreamToString(is));
		} catch (IOException e) {

			// An IOException whose top stack frame is a method named getAuthorizationCredentials
			// is reported as 401 instead of being logged.
			if (e.getStackTrace()[0].getMethodName().contains("getAuthorizationCredentials")) {
				result.setStatusCode(HttpStatus.SC_UNAUTHORIZED);
			} else {
				AppHelper.logE("gyyxApiRequest Failed:", e);
			}
			InputStream is = httpConnect.getErrorStream();
			result.setContent(Util.convertStreamToString(is));
		} finally {
			httpConnect.disconnect();
		}
		AppHelper.logD("Status " + result.getStatusCode());
		AppHelper.logD("Content " + result.getContent());
		return result;
	}
}
