/*
 * Handler that dispatches on arg1, not what: 0 opens a confirm-to-exit dialog, 1 forwards the
 * bundle's "type" boolean to Cocos2dxActivity.showView.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class Cocos2dxUtil extends Handler{
	/**
	 * Used both as the dialog's context and as the activity finished on confirm.
	 */
	private Activity ctx;
	
	public static final int COCOS2DX_UTIL_EXIT = 0;
	public static final int COCOS2DX_UTIL_VIEW_CHANGE = 1;
	
	public Cocos2dxUtil(Activity act) {
		this.ctx = act;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// Any other arg1 value is ignored.
		switch(msg.arg1) {
		case COCOS2DX_UTIL_EXIT:
			ExitA();
			break;
		case COCOS2DX_UTIL_VIEW_CHANGE:
			// If the bundle lacks "type", getBoolean yields false.
			Cocos2dxActivity.showView(msg.getData().getBoolean("type"));
			break;
		}
	}
	
	public void ExitA(){
		new AlertDialog.Builder(ctx)//创建对话框
		.setMessage(R.string.Exit_text)//显示的文本
		.setPositiveButton(R.string.Exit_true, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ctx.finish();
				// Ends the whole process, not only this activity.
				System.exit(0);//退出
			}
		})//退出按钮
		.setNegativeButton(R.string.Exit_false, null)//取消按钮
		.show();//显示对话框
	}
}
