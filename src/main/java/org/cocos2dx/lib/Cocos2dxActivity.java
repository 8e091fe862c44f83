/*
 * Hosts the engine's GL view and hands native calls over to a Cocos2dxUtil handler. onCreate fills
 * three statics (the activity, the handler and the view), and the static entry points BackKey,
 * ViewChange and showView read them, so they rely on onCreate having run first. The platform
 * helpers are created after the content view is set. A second instance's onCreate replaces all
 * three statics.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.example.gyyx.MZWHelp;
import com.example.gyyx.MyHandler_MZW;
import com.example.mm.MMHelp;
import com.example.mm.MyHandler_MM;

import org.cocos2dx.weibo.MyHandler_weibo;
import org.cocos2dx.weibo.weiboXL;

/**
 * The engine's activity. Subclasses do their own setup first and call super.onCreate last; it
 * shows the view from onCreateGLSurFaceView and creates the platform helpers that
 * Cocos2dxPlatformType asks for. The statics serve the latest created instance.
 */
public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sContext;
	private static Cocos2dxUtil sUtil;
	private static Cocos2dxGLSurfaceView sGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		sUtil = new Cocos2dxUtil(this);
		// Kept static so the static showView can reach the view without an instance.
		sGLSurfaceView = onCreateGLSurFaceView();
		setContentView(sGLSurfaceView);

		// The weibo helper is independent of the target platform; at most one of the two target
		// helpers below is created.
		if (Cocos2dxPlatformType.T_WEIBO_XL) {
			new weiboXL(this, new MyHandler_weibo());
		}
		if (Cocos2dxPlatformType.T_TARGET_PLATFORM == Cocos2dxPlatformType.T_TARGET_MZW) {
			new MZWHelp(this, new MyHandler_MZW());
		} else if (Cocos2dxPlatformType.T_TARGET_PLATFORM == Cocos2dxPlatformType.T_TARGET_MM) {
			new MMHelp(this, new MyHandler_MM());
		}
	}

	/** The engine's view; subclasses return their own. */
	public Cocos2dxGLSurfaceView onCreateGLSurFaceView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public static Context getContext() {
		return sContext;
	}

	/** Native code calls this on the back key: the exit dialog. */
	public static void BackKey() {
		// Posting a message instead of acting directly lets the work run on the handler's thread;
		// Cocos2dxUtil picks the action from arg1.
		Message msg = new Message();
		msg.arg1 = Cocos2dxUtil.COCOS2DX_UTIL_EXIT;
		sUtil.sendMessage(msg);
	}

	/** Native code calls this to show or hide the game view. */
	public static void ViewChange(boolean show) {
		Message msg = new Message();
		msg.arg1 = Cocos2dxUtil.COCOS2DX_UTIL_VIEW_CHANGE;
		// The flag travels in the message data under the key "type", not in arg2.
		msg.getData().putBoolean("type", show);
		sUtil.sendMessage(msg);
	}

	/** Runs on the UI thread (Cocos2dxUtil's COCOS2DX_UTIL_VIEW_CHANGE). */
	public static void showView(boolean show) {
		// INVISIBLE rather than GONE keeps the view's place in the layout.
		sGLSurfaceView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
