/*
 * Entry point of the native extension: each createContext call returns a new GYSDKContext,
 * whatever string is passed.
 */
package cn.mividor.mobilesdk.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * GYSDKANE资源体
 */
public class GYSDKExtension implements FREExtension {

	@Override
	public FREContext createContext(String arg0) {
		return new GYSDKContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
