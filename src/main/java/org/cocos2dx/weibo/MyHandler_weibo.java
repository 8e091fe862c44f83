/*
 * Dispatches weiboXL work by msg.arg1: 21 opens authorization and 22 posts the bundle's "text",
 * together with an image when "pic" is present.
 */
package org.cocos2dx.weibo;

import android.os.Handler;
import android.os.Message;

/**
 * Runs weiboXL's work on this handler's thread, chosen by msg.arg1.
 */
public class MyHandler_weibo extends Handler {
	public static final int WEIBO_XILIANG_LOGIN = 21;
	public static final int WEIBO_XILIANG_SEND = 22;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any other arg1 is ignored.
		if (msg.arg1 == WEIBO_XILIANG_LOGIN) {
			weiboXL.CreateWeiboAuth();
		} else if (msg.arg1 == WEIBO_XILIANG_SEND) {
			// "pic" (a file path) is only set by OneTouchSharingExXL
			String pic = msg.getData().getString("pic");
			if (pic != null) {
				weiboXL.sendWeiBoEx(msg.getData().getString("text"), pic);
			} else {
				weiboXL.sendWeiBo(msg.getData().getString("text"));
			}
		}
	}
}
