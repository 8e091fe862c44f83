/*
 * Connects native code to the Sina Weibo SDK for OAuth login, logout and posting statuses with an
 * optional picture, keeping the token in the "preferences" SharedPreferences file under key_id,
 * key_token and key_time. The public entry points post a message to the stored MyHandler_weibo
 * from a new thread and return true at once, and results reach native code later through ReLogin,
 * ReLogout and ReShare. All state is static and shared, so the constructor must run before any
 * method that uses ctx or myHandler, or those calls throw NullPointerException.
 */
package org.cocos2dx.weibo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class weiboXL {
	/**
	 * Text-only posts from sendWeiBo go to this endpoint, while sendWeiBoEx posts to URL_UPLOAD.
	 */
	public static final String URL = "https://api.weibo.com/2/statuses/update.json";
	public static final String URL_UPLOAD = "https://api.weibo.com/2/statuses/upload.json";
 
    /** 微博 OpenAPI 回调接口。 */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * OAuth 2.0 中定义的 scope 用于鉴权时的权限校验。微博 OpenAPI 需要根据接口文档说明，来决定 scope 取值。
     */
    public static final String SCOPE ="";
    /**
     * Only onComplete assigns this; every other read of the token builds a new object from
     * preferences through readAccessToken.
     */
    private static Oauth2AccessToken mAccessToken = null;
    /**
     * Set by LoginWeiBoXL and passed to WeiboAuth in CreateWeiboAuth, so LoginWeiBoXL has to run
     * first for the app id to be in place.
     */
    private static String mappid = "";
    private static String mappkey = "";
	private static WeiboAuth mWeiboAuth = null;
	private static MyHandler_weibo myHandler = null;
	private static Activity ctx = null;
	/**
	 * Each construction overwrites the static ctx and handler for every caller, so the last
	 * instance built wins.
	 */
	public weiboXL( Activity act,
			MyHandler_weibo handler)
	{
		ctx = act;
		myHandler = handler;
	}
	public static void CreateWeiboAuth()
	{
		// When a valid token is already stored, no authorization runs and ReLogin is not called from
		// here.
		if(!isLoginWeiBoXL()){
			// A new WeiboAuth is built each time authorization is needed, using the app id held at
			// that moment.
			mWeiboAuth = new WeiboAuth(ctx, mappid, REDIRECT_URL, SCOPE);
			mWeiboAuth.anthorize(new WeiboAuthListener(){

				public void onCancel() {
					// Cancel, error and an invalid token all report three empty strings, so the
					// native side sees the same result for each.
					ReLogin("","","");
				}

				public void onComplete(Bundle values) {
					//实例化access Token 类
					mAccessToken = Oauth2AccessToken.parseAccessToken(values);
					if (mAccessToken.isSessionValid()) 
					{
						// The token is persisted before ReLogin, so anything the native callback
						// reads back through isLoginWeiBoXL or getlogintext already sees it.
						weiboXL.writetoke(mAccessToken);
						// The expiry goes to native code as the decimal string of the long from
						// getExpiresTime.
						ReLogin(mAccessToken.getToken(),mAccessToken.getUid(),
								String.valueOf(mAccessToken.getExpiresTime()));
					}
					else
					{
						ReLogin("","","");
					}
				}
				public void onWeiboException(WeiboException e) {
					ReLogin("","","");
				}
			});
		}
	}
//----- 对外接口------------------------------------     
	public static boolean LoginWeiBoXL(String appid,String appkey)
	{	
		mappid = appid;
		mappkey = appkey;
		// The thread only posts a WEIBO_XILIANG_LOGIN message, so the true returned below says
		// nothing about whether login succeeded.
		new Thread(){
			public void run()
			{
				super.run();
				Message msg = new Message();
				msg.arg1 = MyHandler_weibo.WEIBO_XILIANG_LOGIN;
				myHandler.sendMessage(msg);		
			}
		}.start();
		return true;
	}
	public static boolean LogoutWeiBoXL()
	{		
		// Stored data is wiped before ReLogout, so the native callback already sees the logged-out
		// state.
		clearAccessToken();
		ReLogout();
		return true;
	}
	public static boolean isLoginWeiBoXL()
	{
		// Logged in while a non-empty token is stored and its expiry time has not passed.
		return readAccessToken().isSessionValid();
	}
	public static boolean OneTouchSharingXL(final String text)
	{
		new Thread(){
			public void run()
			{
				super.run();
				Message msg = new Message();
				// Both sharing methods use the same WEIBO_XILIANG_SEND code, and only the presence
				// of a "pic" entry in the bundle tells them apart.
				msg.arg1 = MyHandler_weibo.WEIBO_XILIANG_SEND;	
				Bundle bundle = new Bundle();
				bundle.putString("text", text);				
				msg.setData(bundle);
				myHandler.sendMessage(msg);				
			}
		}.start();	
		return true;
	}
	public static boolean OneTouchSharingExXL(final String text,final String file)
	{		
		new Thread(){
			public void run()
			{
				super.run();
				Message msg = new Message();
				msg.arg1 = MyHandler_weibo.WEIBO_XILIANG_SEND;	
				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				bundle.putString("pic", file);
				msg.setData(bundle);
				myHandler.sendMessage(msg);				
			}
		}.start();	
		return true;	
	}
	/**
	 * Returns the stored token as SessionID and the uid as UID without checking expiry, with empty
	 * strings for keys never written.
	 */
	public static Bundle getlogintext()
	{
		SharedPreferences pref = ctx.getSharedPreferences("preferences", ctx.MODE_APPEND);
		Bundle bundle = new Bundle();
		bundle.putString("SessionID", pref.getString("key_token", ""));
		bundle.putString("UID", pref.getString("key_id", ""));
		return bundle;		
	}
//-----JNI接口-------------------------------------------------------	
	public static native void ReLogin(String oauth_token,String oauth_token_secret,String oauth_verifier);
	public static native void ReLogout();
	public static native void ReShare(int message);
//---------逻辑层-------------------------------------------------------	
    public static void sendWeiBo(String text)
    {
    	WeiboParameters params = new WeiboParameters();
    	// The token is read from preferences when the request is built, so a logout before this
    	// point changes what is sent.
    	Oauth2AccessToken access_token = readAccessToken();
    	params.add("status", text);
    	params.add("access_token",access_token.getToken());
    	
    	// The request runs asynchronously, and native code learns the outcome only through
    	// ReShare: 0 on onComplete and 1 on every other callback.
    	AsyncWeiboRunner.request(URL, params, "POST", new RequestListener() {
			
			public void onIOException(IOException arg0) {
				Log.e("error", "IOException"+arg0);
				ReShare(1);
				return;
			}
			
			public void onError(WeiboException arg0) {
				Log.e("error", "WeiboException"+arg0);
				ReShare(1);
				return;
			}
			
			// A binary response is reported to native code as a failure, the same as an I/O or API
			// error.
			public void onComplete4binary(ByteArrayOutputStream arg0) {
				Log.e("error", "ByteArrayOutputStream"+arg0);
				ReShare(1);
				return;
			}
			
			public void onComplete(String arg0) {
				Log.e("true", "onComplete"+arg0);
				ReShare(0);
				return;
			}
		});
    }
    
    public static void sendWeiBoEx(String text,String file)
    {
    	WeiboParameters params = new WeiboParameters();
    	Oauth2AccessToken access_token = readAccessToken();
    	params.add("status",text);
    	// The file argument is added as the "pic" parameter exactly as the caller gave it.
    	params.add("pic", file);
    	params.add("access_token",access_token.getToken());
    	
    	AsyncWeiboRunner.request(URL_UPLOAD, params, "POST", new RequestListener() {
			
			public void onIOException(IOException arg0) {
				Log.e("error", "IOException"+arg0);
				ReShare(1);
				return;
			}
			
			public void onError(WeiboException arg0) {
				Log.e("error", "WeiboException"+arg0);
				ReShare(1);
				return;
			}
			
			public void onComplete4binary(ByteArrayOutputStream arg0) {
				Log.e("error", "ByteArrayOutputStream"+arg0);
				ReShare(1);
				return;
			}
			
			public void onComplete(String arg0) {
				Log.e("true", "onComplete"+arg0);
				ReShare(0);
				return;
			}
		});
    }
    /**
     * Enables the decor view's drawing cache and returns that cache as the window image.
     */
    private static Bitmap getBmp()
    {
        WindowManager wm = ctx.getWindowManager();
        Display display = wm.getDefaultDisplay() ;
        int w = display.getWidth();
        int h = display.getHeight();
        Bitmap Bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 ); 
        View decorview = ctx.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        return decorview.getDrawingCache();
    }
    private static void writetoke(Oauth2AccessToken accesstoken)
    {
      //取得SharedPreferences实例
      SharedPreferences prefs = ctx.getSharedPreferences("preferences",
              ctx.MODE_APPEND);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("key_id", accesstoken.getUid());
      editor.putString("key_token", accesstoken.getToken());
      // The expiry is stored as a long, and readAccessToken reads it back with a default of 0 when
      // the key is missing.
      editor.putLong("key_time", accesstoken.getExpiresTime());      
      editor.commit();//提交修改
    }
    private static Oauth2AccessToken readAccessToken()
    {
      // Each call builds a new token object from the three stored keys, using the defaults for any
      // key that is missing.
      Oauth2AccessToken accesstoken = new Oauth2AccessToken();
      SharedPreferences prefs = ctx.getSharedPreferences("preferences",
              ctx.MODE_APPEND);
      accesstoken.setUid(prefs.getString("key_id", ""));
      accesstoken.setToken(prefs.getString("key_token", ""));
      accesstoken.setExpiresTime(prefs.getLong("key_time", 0));
      return accesstoken;
    }
    public static void clearAccessToken()
    {
        SharedPreferences prefs = ctx.getSharedPreferences("preferences",
                ctx.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in the "preferences" file, not just the three token keys, so any
        // other data stored there is lost too.
        editor.clear();
        editor.commit();//提交修改    	
    }

}
