// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk): sends the POST request for real, on a
// background thread. A "pic" parameter names a file, which is uploaded as multipart/form-data.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class AsyncWeiboRunner {
	public static void request(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String pic = params.getValue("pic");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(httpMethod);
					// Writing a body makes HttpURLConnection send a POST even when httpMethod is
					// "GET"; the SDK puts GET parameters in the URL instead.
					conn.setDoOutput(true);
					byte[] out;
					if (pic != null && pic.length() > 0) {
						String boundary = "----weibo" + System.nanoTime();
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						for (int i = 0; i < params.size(); i++) {
							if (!"pic".equals(params.getKey(i))) {
								buf.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
										+ params.getKey(i) + "\"\r\n\r\n" + params.getValue(i) + "\r\n").getBytes("UTF-8"));
							}
						}
						File file = new File(pic);
						buf.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						buf.write(Files.readAllBytes(file.toPath()));
						buf.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
						out = buf.toByteArray();
					} else {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						out = encode(params).getBytes("UTF-8");
					}
					OutputStream os = conn.getOutputStream();
					os.write(out);
					os.close();
					int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					ByteArrayOutputStream res = new ByteArrayOutputStream();
					if (in != null) {
						byte[] b = new byte[4096];
						for (int n; (n = in.read(b)) > 0;) {
							res.write(b, 0, n);
						}
						in.close();
					}
					conn.disconnect();
					if (code >= 200 && code < 300) {
						listener.onComplete(res.toString("UTF-8"));
					} else {
						listener.onError(new WeiboException(res.toString("UTF-8")));
					}
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	private static String encode(WeiboParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(params.getValue(i) == null ? "" : params.getValue(i), "UTF-8"));
		}
		return sb.toString();
	}
}
