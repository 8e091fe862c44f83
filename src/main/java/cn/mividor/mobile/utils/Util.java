/*
 * Device and stream helpers: dp-to-pixel conversion, a device identifier with a fallback, the
 * screen size, the first IPv4 address, and reading a whole stream as UTF-8 text.
 */
package cn.mividor.mobile.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Util {

	/** dp to px */
	public static int getInt(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0,
		// so the result is 5 px rather than a truncated 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The device id, or ANDROID_ID where the device id is refused; "" when neither is known. */
	public static String getimei(Context context) {
		String id = null;
		try {
			// getDeviceId throws SecurityException when permission is missing; the refusal is
			// logged and the code falls back to ANDROID_ID.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			AppHelper.logW("getDeviceId refused: " + e.getMessage());
		}
		// Also reached when the telephony service reports no device id.
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/** "width*height" in px */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** The first non-loopback IPv4 address of the device, "" if none. */
	public static String getIP() {
		try {
			// The first match in interface enumeration order is returned; with more than one
			// active network, which address comes first depends on that order.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			AppHelper.logE("getIP Failed:", e);
		}
		return "";
	}

	/** The UTF-8 text of the stream, which is closed; null for a null stream or a read error. */
	public static String convertStreamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads 4 KB chunks until read returns -1 and decodes only at the end, so a multi-byte
			// character split across chunks stays intact.
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			AppHelper.logE("convertStreamToString Failed:", e);
			return null;
		}
	}
}
