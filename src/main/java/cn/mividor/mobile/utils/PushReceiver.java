/*
 * Receives push-service broadcasts and routes them by the integer "action" extra to whichever
 * listeners PushMsgApi installed in the static fields. Payload bytes are turned into text and
 * passed with a fixed prefix to the message listener. A client id is stored once under "pushId" in
 * the "TokenPref" preferences and then handed to both listeners. Each setter keeps one listener,
 * so a later registration replaces the earlier one, and the other actions are read but change
 * nothing.
 */
package cn.mividor.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.mividor.mobile.GyyxMobile;

/**
 * 继承BroadcastReceiver，重写onReceive方法
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * Static, so a listener set by PushMsgApi reaches every receiver instance the system creates;
	 * it stays null until a setter runs.
	 */
	private static UpdatePushMsg updatePushMsg = null;
	private static ExternalPushClientId externalPushClientId = null;

	public static void setListenUpdateMsg(UpdatePushMsg updatePush) {
		updatePushMsg = updatePush;
	}

	public static void setListenExternalPush(ExternalPushClientId externalPush) {
		externalPushClientId = externalPush;
	}

	public interface UpdatePushMsg {
		void updateClientId(String client_id);

		void updateShow(String showMsg);
	}

	public interface ExternalPushClientId {
		void externalPostClientId(String pushClientId);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001: // 透传数据
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decoded with the platform default charset.
				String pushMsg = new String(payload);
				if (updatePushMsg != null) {
					updatePushMsg.updateShow("推送过来的消息是：" + pushMsg);
				}
			}

			break;

		case 10002: // 获取 clientid

			String push_client_id = bundle.getString("clientid");
			Log.i("----->", "push_client_id is " + push_client_id);

			System.out.println("push_client_id = " + push_client_id);
			// Any exception while reading the preferences through the static GyyxMobile.activity
			// is only logged, and both listeners still receive the id.
			try {
				SharedPreferences settings = GyyxMobile.activity.getSharedPreferences(
						"TokenPref", Context.MODE_PRIVATE);
				String cliendId = settings.getString("pushId", "");
				// Only the first id is stored; a later, different id does not overwrite it.
				if (cliendId == null || cliendId.equals("")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("pushId", push_client_id);
					editor.commit();
				}

			} catch (Exception e) {
				Log.e("----->", "Activity已经关了");
			}

			if (updatePushMsg != null) {
				updatePushMsg.updateClientId(push_client_id);
			}

			if (externalPushClientId != null) {
				externalPushClientId.externalPostClientId(push_client_id);
			}

			break;

		case 10004: // 绑定手机号状态

			String cell = bundle.getString("cell");

			System.out.println("BIND_CELL_STATUS:" + cell);

			break;

		case 10006: // 第三方回执
			bundle.getString("appid");
			bundle.getString("taskid");
			bundle.getString("actionid");
			bundle.getString("result");
			bundle.getLong("timestamp");
			break;

		default:
			break;
		}
	}
}
