package cn.mividor.mobilesdk.ane;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.AppHelper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ANE退出登陆的方法体</br>
 */
public class GYLogout implements FREFunction {
	/**
	 * Entry point for "logout". It only obtains the GyyxMobile instance from the three credential
	 * args, always returns null and dispatches no event.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		AppHelper.logD("进入 了ANE的登录方法体");
		try {
			String clientId = args[0].getAsString();
			String extendId=args[1].getAsString();
			String clientKey=args[2].getAsString();

			GyyxMobile.getInstance(context.getActivity(), 
					clientId, extendId, clientKey);
			
		} catch (Exception e) {
			AppHelper.logD("登录方法产生了异常"+e.toString());
			e.printStackTrace();
		}
		
		return null;
	}

}
