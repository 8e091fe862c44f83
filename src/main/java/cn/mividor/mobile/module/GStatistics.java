/*
 * Builds a signed push-registration record and posts it synchronously on the caller's thread,
 * logging only the status code.
 */
package cn.mividor.mobile.module;

import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.PushMsgApi;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;

import java.util.HashMap;

/**
 * Statistics records sent to the mobile API.
 */
public class GStatistics {
	private static final String PATH_INFORMATION_PUSH = "/api/InformationPush/";

	/**
	 * Uploads the push client id with the game's platform, user and role. Runs on the caller's
	 * (worker) thread.
	 */
	public static void externalInfoPush(String app_id, String push_client_id, String client_id, String client_key, String platform_name, String user_code, String role_name) {
		// The signed text is PATH_INFORMATION_PUSH?sorted non-null params followed by client_key.
		// sign and sign_type are added after signing, and the request is posted to
		// PushMsgApi.PATH_SAVE_PARAMETERS.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", app_id);
		params.put("push_client_id", push_client_id);
		params.put("client_id", client_id);
		params.put("platform_name", platform_name);
		params.put("user_code", user_code);
		params.put("role_name", role_name);
		// Seconds, not milliseconds, and included in the signed text.
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("sign", MD5.sign(PATH_INFORMATION_PUSH + "?" + UrlHelper.signString(params), client_key, "UTF-8"));
		params.put("sign_type", GyyxConfig.SIGN_TYPE);
		RestResult result = NetHelper.gyyxApiRequest("POST", PushMsgApi.PATH_SAVE_PARAMETERS, UrlHelper.encodeQueryString(params));
		// The body is dropped; when the connection fails, the logged status is 0 because
		// RestResult's code was never set.
		AppHelper.logD("externalInfoPush Status " + result.getStatusCode());
	}
}
