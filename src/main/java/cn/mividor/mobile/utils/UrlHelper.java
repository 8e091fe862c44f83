/*
 * Builds and reads query strings. encodeQueryString gives the form that is sent, signString gives
 * the unencoded, key-sorted form that MD5.sign signs, and parseGyUrl decodes a URL's query back
 * into a Bundle. The sent form follows HashMap order, so its parameter order can differ from the
 * signed order.
 */
package cn.mividor.mobile.utils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UrlHelper {

	/** k=v&... URL-encoded (UTF-8); null values are left out. */
	public static String encodeQueryString(Bundle params) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : params.keySet()) {
			// Each non-null value becomes its String.valueOf text, so an int 5 is sent as 5.
			Object value = params.get(key);
			if (value != null) {
				map.put(key, String.valueOf(value));
			}
		}
		return encodeQueryString(map);
	}

	/** k=v&... URL-encoded (UTF-8); null values are left out. */
	public static String encodeQueryString(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Form encoding turns a space into + and other reserved bytes into %XX; example: the
			// role name a b is sent as a+b.
			sb.append(code(e.getKey(), true)).append('=').append(code(e.getValue(), true));
		}
		return sb.toString();
	}

	/** The string that gets signed: keys sorted, k=v joined by &, not encoded; null values left out. */
	public static String signString(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys in natural String order, so uppercase keys come before lowercase
		// ones; example: {b=2, a=1} gives a=1&b=2.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** The decoded query parameters of url; empty when it has no query. */
	public static Bundle parseGyUrl(String url) {
		Bundle values = new Bundle();
		int start = url.indexOf('?');
		if (start < 0) {
			return values;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without = or with an empty name are skipped, and a later duplicate name
			// overwrites an earlier one. Example: ?a=1&=2&b gives only a=1.
			if (eq > 0) {
				values.putString(code(pair.substring(0, eq), false), code(pair.substring(eq + 1), false));
			}
		}
		return values;
	}

	private static String code(String s, boolean encode) {
		try {
			// Decoding turns + back into a space, matching the encoding above.
			return encode ? URLEncoder.encode(s, "UTF-8") : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
