/*
 * Native context for the extension. getFunctions builds a new map on each call that binds the
 * ActionScript names pay, login, ver and logout to their FREFunction classes, and dispose does
 * nothing.
 */
package cn.mividor.mobilesdk.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * ANE Context资源体
 */
public class GYSDKContext extends FREContext {

	@Override
	public void dispose() 
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("pay", new GYPay());
		functionMap.put("login", new GYLogin());
		functionMap.put("ver", new GYGetVersion());
		functionMap.put("logout", new GYLogout());
		return functionMap;
	}

}
