/*
 * Holds the SDK version string, the sign type sent with every signed request and one static flag,
 * all shared across modules.
 */
package cn.mividor.mobile.module;

public class GyyxConfig {
	/** SDK version, given to the AIR extension ("ver") */
	public static final String SDK_VERSION = "1.0";
	/** sign_type sent with every signed request */
	public static final String SIGN_TYPE = "MD5";
	/** set by GyOAuthActivity after a web login, registration or positive registration; nothing reads it */
	public static boolean isRegistrationLogin = false;
}
