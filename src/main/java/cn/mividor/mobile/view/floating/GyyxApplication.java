/*
 * Keeps one static WindowManager.LayoutParams that getMywmParams always returns, so every
 * floating-button window shares the same settings and last position.
 */
package cn.mividor.mobile.view.floating;

import android.app.Application;
import android.view.WindowManager;

/**
 * 这里是防止在不同的Activity下移动控件 重复读取Application实例 赋值一直为null
 * 放到application中 一直保存有值
 * 
 */
public class GyyxApplication extends Application {

	private static final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public static WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
