/*
 * Static getters for the build's debug flag and a drawable resource id.
 */
package com.syrador.cardgame;

public class FileUtil {
	public static boolean GetBuildConfig() {
		return BuildConfig.DEBUG;
	}

	public static int GetBmp() {
		return R.drawable.hreo;
	}
}
