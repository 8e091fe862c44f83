/*
 * Wraps the GyyxMobile SDK for a native game layer. The constructor stores the Activity,
 * InitializeA creates the SDK instance, and the login, logout, recharge and account-screen methods
 * forward to that instance. Outcomes go back through the four native Re* callbacks. All state
 * lives in static fields, so every instance and the static Resume, Pause and Destroy share one SDK
 * instance and one session. After SDK login, a background thread sends an MD5-signed GET to the
 * configured login URL and takes the user id from its JSON reply.
 */
package com.example.gyyx;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.PushMsgApi;

import com.example.appcpa.AppCPAUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class MZWUtil {
	/**
	 * Set by the constructor and replaced by Resume when the SDK resume fails; used for the
	 * package manager, the SDK instance and push setup.
	 */
	private  static Activity ctx;
	private  static GyyxMobile gyyxMobile;
	
	/**
	 * Starts empty and is filled only from the login server's UserID, so before a successful login
	 * GetLoginUin returns an empty string.
	 */
	private static String UID="";
	private static String sessionId;
	private static String pushedId;
	
	private static int m_iOrientation; //方向
	private static int m_Platform;  //平台号
	private static String  m_appId;
	private static String  m_appkey; 
	private static String  m_extendid;
	private static String m_loginUrl;

	public  MZWUtil(Activity activity)
	{
		ctx = activity;		
	}	


	public void  InitializeA(int Platform, String appid, String appkey, String extendid, int iOrientation, String loginUrl , boolean bDebug)
	{
		// Login and recharge both pass this stored value, 1, to the SDK.
		m_iOrientation = 1;  
		m_Platform=Platform;		
		m_loginUrl = loginUrl;
		
		m_appId=appid;
		m_appkey=appkey;
		
		ApplicationInfo appInfo;
		try {
			// If the package lookup throws, init stops before the SDK instance is created, so
			// later null-guarded calls do nothing and ReinitMZW is never called.
			appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			
			Log.e("GYYX", "INIT ERROR");
			return;	
			
		}  
		// The extend id given to the SDK comes from the manifest meta-data key platform_id; the
		// extendid argument is only logged.
		m_extendid = appInfo.metaData.getString("platform_id");
		
		Log.e("ddddddd","appid = "+appid+",extendid = "+extendid);

		// 客户端游戏退出后的回调
		GyyxMobile.logOutlistener = new GyyxListener() {

			@Override
			public void onException(Exception e) {
			}

			@Override
			public void onError(GyyxError e) {
			}

			@Override
			public void onComplete(Bundle values) {
				// A logout started from the SDK side reports through the same native callback as
				// logoutA.
				RelogoutMZW(true);
			}

			@Override
			public void onCancel() {
			}
		};

		gyyxMobile = GyyxMobile.getInstance(ctx,m_appId, m_extendid, m_appkey);
		if(gyyxMobile != null) {
			// The native layer hears about init only when getInstance returns an instance.
			ReinitMZW(true);
		}
	}
	

	public void  loginA()
	{
		if(gyyxMobile != null)
		{
		gyyxMobile.login(m_iOrientation, new GyyxListener() {

				@Override
				public void onException(Exception arg0) {
				}

				@Override
				public void onError(GyyxError arg0) {
						Log.e("MZW_ERROE", arg0.getError());
				}

				@Override
				public void onComplete(Bundle bundle) {
					gyyxMobile.resume(ctx);
					// The SDK token becomes the SessionID sent to the login server and later to
					// push setup.
					sessionId = bundle.getString("token");
					pushedId = bundle.getString("pushId");
					final String register = bundle.getString("register");
					// The login-server request is blocking network I/O, so it runs on a new
					// thread, and ReloginMZW is therefore called from that thread rather than the
					// UI thread.
					new Thread(){		
						@Override
						public void run()
						{
							String pushUrl = pushUrl();
							try {
								// An empty reply from ShowGet makes JSONObject throw, which the
								// catch below reports as a failed login.
								JSONObject jstr = new JSONObject(pushUrl);
								// Any other ErrorCode reports ReloginMZW(false, "").
								if(jstr.getInt("ErrorCode") == 1)
								{
									UID = jstr.getString("UserID");
									// 第一次注册
									if(register != null)
									{
										// A non-null register value marks a first registration,
										// which is reported to push and AppCPA before the usual
										// login reports.
										gyyxMobile.pushRegisterConfig("phone", UID,"0");	
										AppCPAUtil.Register(UID);
									}
									
									gyyxMobile.pushLoginConfig("", "", "phone", UID, "0");
									AppCPAUtil.Login(UID);
								}
								else
								{
									ReloginMZW(false,"");
									return;
								}
							}
							catch (Exception e)
							{
								Log.e("gyyx", "login error");
								ReloginMZW(false,"");
								return;
							}	

							// Reached only when ErrorCode was 1 and every report above returned
							// without throwing.
							ReloginMZW(true,UID);
						}
					}.start();

					
				}

				@Override
				public void onCancel() {
				}});
		}
	}
	
	
		public void  logoutA()
	{
		if(gyyxMobile != null)
		{
			gyyxMobile.logout(new GyyxListener() {

				@Override
				public void onException(Exception arg0) {
				}

				@Override
				public void onError(GyyxError arg0) {
				}

				@Override
				public void onComplete(Bundle bundle) {
					RelogoutMZW(true);
				}

				@Override
				public void onCancel() {
				}});
		}
	}
	
	
	public void  BuyA(String sessionID,String serverGroupID,String goodsid ,String goodsname,	int count , double price ,String goodsdescription , String callbackurl)
	{	
		if(gyyxMobile != null)
		{
			Bundle bundle = new Bundle();
			//参数  item，price，count，order_no，privatedata，orientation，notify_url，server_flag
			bundle.putString("item", goodsname);
			bundle.putDouble("price", price);
			bundle.putInt("count", count);
			// The caller's sessionID is sent as the merchant order number, not the login session.
			bundle.putString("order_no", sessionID);// 商户订单号
			bundle.putString("privatedata", goodsdescription);// 游戏开发商自定义数据
			bundle.putInt("orientation", m_iOrientation); // SDK视图的方向
			bundle.putString("notify_url", callbackurl);
			bundle.putString("server_flag", serverGroupID);
			gyyxMobile.recharge(bundle, new GyyxListener() {

				@Override
				public void onException(Exception e) {
					// Only completion reports 1; exception, error and cancel report 0.
					RebuyMZW(0);
				}

				@Override
				public void onError(GyyxError e) {
					RebuyMZW(0);
				}

				@Override
				public void onComplete(Bundle values) {
					String gyyx_order_no = values
							.getString("GyyxOrderNo");
					// The price is converted to a whole count of hundredths for AppCPA, e.g. 6.5
					// gives 650.
					AppCPAUtil.Pay(UID,gyyx_order_no,(int)Math.round(price*100));
					RebuyMZW(1);
				}

				@Override
				public void onCancel() {
					RebuyMZW(0);
				}});
		}
	}
	
	
	
	public void  onPositiveA()
	{
		
		if(gyyxMobile != null)
		{
			gyyxMobile.positive(-1);	
		}
	}

	
		public void  onModifyPwdA()
	{
		
		if(gyyxMobile != null)
		{
			gyyxMobile.modifyPwd(-1);	
		}
	}

		public void  onAuthPhoneA()
	{
		
		if(gyyxMobile != null)
		{
			gyyxMobile.authPhone(-1);	
		}
	}
	
	public void  ExitA()
	{
		
		if(gyyxMobile != null)
		{
			gyyxMobile.exit();	
		}
	}

	public void  OnLoginGameServerA(String RoleId,String RoleName)
	{
		// This call dereferences gyyxMobile without a null check and uses UID and sessionId, so it
		// must follow a successful init and login.
		gyyxMobile.pushLoginConfig(RoleId,RoleName, "phone", UID,"0");
		
	    PushMsgApi.initPushParameters(m_appkey, m_appId, sessionId,ctx);

		cn.mividor.mobile.GyyxMobile.initExternalParameters(m_appId, m_appkey,
	        		 m_extendid, UID,RoleName, ctx);		
	
	}
	
	
	
	//***********************************************
	//返回一些数值
	public String  GetLoginUin()
	{
		return UID;
	}
	public String  GetSessionId()
	{
		return sessionId;
	}
	
	public String  GetPushID()
	{
		return pushedId;
	}
	//GetExtendid
	public String  GetUnionID()
	{
		return m_extendid;
	}
	
	public static void  Destroy()
	{
		if(gyyxMobile != null)
		{
			try{
				gyyxMobile.destroy();
				}
				catch(Exception e)			
				{					
				}	

		}
	}	
	
	
	
	public static void  Resume(Activity act)
	{
		if(gyyxMobile != null && act != null)
		{
			try{
			gyyxMobile.resume(act);
			}
			catch(Exception e)			
			{			
				// If resume throws, the SDK instance and the shared context are replaced; a second
				// failure propagates.
				ctx = act;
				gyyxMobile = GyyxMobile.getInstance(ctx,m_appId, m_extendid, m_appkey);				
				gyyxMobile.resume(act);
			}				
		}		
	}

	
	public static void  Pause()
	{
		if(gyyxMobile != null)
		{
			gyyxMobile.pause();
		}
	}

		
	public String pushUrl()
	{
		// Uses the UID held at call time, which during loginA is the value from any earlier login,
		// or empty.
		String geturl =  Geturl(m_loginUrl, UID ,sessionId, m_Platform,m_appkey);
		return ShowGet(geturl);
		
	}

	private String Geturl(String m_Url, String Uin, String SessionID,
			int PlatformID, String appkey) {
		// The sign covers these fields in this order with no separators, e.g. Uin "", SessionID
		// "abc", PlatformID 1 and appkey "k" give the MD5 of "abc1k".
		String cipherText = Uin + SessionID + PlatformID + appkey;
		return m_Url + "?Uin=" + Uin
				+ "&SessionID=" + SessionID + "&PlatformID=" + PlatformID
				+ "&Sign=" + MD5(cipherText) + "";
	}
	
	public String MD5(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// An empty sign is sent if MD5 is unavailable.
			return "";
		}

		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char is cut to its low 8 bits, which matches ASCII encoding for ASCII input.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			// Pads each byte to two hex digits, e.g. 0x0a gives "0a", so a 16-byte digest gives 32
			// lowercase characters.
			if (val < 16) {
				hexValue.append("0");
			}

			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}
	
	private String ShowGet(String loginUrl) {
		StringBuffer readOneLineBuff = new StringBuffer();
		String content = "";

		URL url;
		try {
			url = new URL(loginUrl);
			if (url != null) {
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();

				InputStreamReader in = new InputStreamReader(
						urlConn.getInputStream());

				BufferedReader buffer = new BufferedReader(in);

				String line;
				// Lines are joined without separators, which still leaves a JSON body parseable.
				while ((line = buffer.readLine()) != null) {
					readOneLineBuff.append(line);
				}
				
				content = readOneLineBuff.toString();

				buffer.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Empty when the URL is malformed or any connect or read fails.
		return content;
	}

	/**
	 * These are declared native, so the game's native library must be loaded before any SDK
	 * callback reaches them.
	 */
	public static native void ReinitMZW(boolean b);
	
	public static native  void  ReloginMZW(boolean b,String uin);
	
	public static native  void  RelogoutMZW(boolean b);
	
	public static native  void  RebuyMZW(int code);

}
