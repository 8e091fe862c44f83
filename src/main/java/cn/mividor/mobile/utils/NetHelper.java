/*
 * Every public request method goes through request, or through the single-URL overload for captcha
 * images. Both open their connection through open, so every call gets the same timeouts, method,
 * Content-Length 0 and Build header, plus any extra headers. Each connection is disconnected in
 * finally. The calls block on network I/O, which is why GyyxMobile and GStatistics make them from
 * worker threads.
 */
package cn.mividor.mobile.utils;

import android.graphics.BitmapFactory;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * API requests. The query goes in the URL (also for POST), like PushMsgApi's request. https URLs
 * open an HttpsURLConnection with the default trust store. The result is never null: a failed
 * request gives content null, an error status gives the error body.
 */
public class NetHelper {

	public static RestResult gyyxApiRequest(String method, String url, String query) {
		return request(method, url, query, null);
	}

	/** cookie: the captcha cookie (name=value), sent as the Cookie header */
	public static RestResult gyyxApiRequest(String method, String url, String query, String cookie) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", cookie);
		return request(method, url, query, headers);
	}

	public static RestResult gyyxHttpsApiRequest(String method, String url, String query) {
		return request(method, url, query, null);
	}

	public static RestResult gyyxHttpsApiRequest(String method, String url, String query, HashMap<String, String> headers) {
		return request(method, url, query, headers);
	}

	/**
	 * GETs a captcha: its Set-Cookie header and image. null when the request fails.
	 */
	public static RestResultCookie gyyxHttpsApiRequest(String url) {
		HttpURLConnection conn = null;
		try {
			AppHelper.logD("GET " + url);
			conn = open("GET", url, null);
			// Any status other than 200 gives null, the same as an I/O failure.
			if (conn.getResponseCode() != HttpStatus.SC_OK) {
				return null;
			}
			RestResultCookie result = new RestResultCookie();
			result.setUrlCookie(conn.getHeaderField("Set-Cookie"));
			// decodeStream gives null when the body is not a decodable image, so the result can
			// hold a cookie without a bitmap.
			result.setBit(BitmapFactory.decodeStream(conn.getInputStream()));
			return result;
		} catch (IOException e) {
			AppHelper.logE("gyyxHttpsApiRequest Failed:", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static RestResult request(String method, String url, String query, HashMap<String, String> headers) {
		RestResult result = new RestResult();
		HttpURLConnection conn = null;
		try {
			AppHelper.logD(method + " " + url);
			// Example: url u with query a=1 opens u?a=1, while a null or empty query leaves u
			// unchanged, whatever the method.
			conn = open(method, query == null || query.length() == 0 ? url : url + "?" + query, headers);
			int code = conn.getResponseCode();
			result.setStatusCode(code);
			// Below 400 the body is read from the input stream, and from 400 up from the error
			// stream; a null error stream leaves content null.
			InputStream is = code < HttpStatus.SC_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			result.setContent(Util.convertStreamToString(is));
		} catch (IOException e) {
			// An I/O failure leaves status 0 and content null, but the result object is still
			// returned.
			AppHelper.logE("gyyxApiRequest Failed:", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		AppHelper.logD("Status " + result.getStatusCode());
		return result;
	}

	private static HttpURLConnection open(String method, String url, HashMap<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(PushMsgApi.CONNECTION_TIMEOUT_TIME);
		conn.setReadTimeout(PushMsgApi.READ_TIMEOUT_TIME);
		conn.setRequestMethod(method);
		// No body is ever written, so Content-Length 0 goes with every method.
		conn.setRequestProperty("Content-Length", "0");
		conn.setRequestProperty("Build", android.os.Build.MODEL);
		if (headers != null) {
			// Extra headers are set after the defaults, so a caller's header with the same name
			// replaces Content-Length or Build.
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		return conn;
	}
}
