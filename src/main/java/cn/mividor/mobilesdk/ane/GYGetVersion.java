/*
 * Returns the SDK version constant to the AIR host as an FREObject string; if wrapping it throws,
 * the exception is logged and null is returned.
 */
package cn.mividor.mobilesdk.ane;

import cn.mividor.mobile.module.GyyxConfig;
import cn.mividor.mobile.utils.AppHelper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ANE取SDK版本号的方法体
 */
public class GYGetVersion implements FREFunction {
	/**
	 * Entry point for "ver". Takes no args and returns the SDK version as a string.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(GyyxConfig.SDK_VERSION);
		} catch (Exception e) {
			AppHelper.logD("取版本号产生了异常" + e.toString());
		}
		// Reached only when newObject threw, so the host gets null rather than a version.
		return null;
	}
}
