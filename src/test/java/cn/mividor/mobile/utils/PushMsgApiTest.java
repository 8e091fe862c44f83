/*
 * Checks push setup and payload delivery. initPushParameters stores a client id under the pushId
 * key of TokenPref and uploads each new token once, noting the token as a key in push_client_id.
 * init waits on those preferences, and uploads reads the stub server's records, keeping only those
 * with the stored push id and app id. A payload sent through MessageManager must become exactly
 * one notification with the prefixed text. Without a network, the id is still stored but nothing
 * is uploaded.
 */
package cn.mividor.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import cn.mividor.mobile.TestGame;

import com.igexin.slavesdk.MessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushMsgApiTest {
	/** initPushParameters with token; waits until the client id is stored and, when upload is due, that token's upload is done. */
	private static void init(Activity game, String token, boolean upload) throws Exception {
		PushMsgApi.initPushParameters("YOUR_CLIENT_KEY", "YOUR_CLIENT_ID", token, game);
		// With upload false only pushId is awaited; a repeated or offline token adds no new key to
		// wait for.
		Ui.until(() -> game.getSharedPreferences("TokenPref", 0).contains("pushId")
				&& (!upload || game.getSharedPreferences("push_client_id", 0).contains(token)));
	}

	/** The tokens of the push parameters uploads, each with the stored push id. */
	private static List<String> uploads(Activity game) {
		// uploads must run after init, which has waited for pushId; the filter compares each
		// record against it.
		String pushId = game.getSharedPreferences("TokenPref", 0).getString("pushId", null);
		List<String> tokens = new ArrayList<String>();
		for (Map<String, String> r : StubServer.records())
			if (r.containsKey("token") && pushId.equals(r.get("push_client_id")) && "YOUR_PUSH_APP_ID".equals(r.get("app_id")))
				tokens.add(r.get("token"));
		return tokens;
	}

	@Test
	public void theClientIdIsStoredAndUploadedOncePerTokenAndPayloadsBecomeNotifications() throws Exception {
		Activity game = TestGame.start();
		init(game, "tok1", true);
		// The same token a second time must not upload again, so tok1 appears once in the expected
		// list.
		init(game, "tok1", false);
		init(game, "tok2", true);
		assertEquals(Arrays.asList("tok1", "tok2"), uploads(game));

		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The payload bytes are the raw message; the notification text is a fixed prefix followed
		// by "hello".
		MessageManager.getInstance().sendPayload(game, "hello".getBytes());
		Ui.until(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("推送过来的消息是：hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void withoutNetworkNothingIsUploaded() throws Exception {
		Activity game = TestGame.start();
		// No active network makes the client offline; init then waits only for pushId, a network
		// toast is expected, and the upload list must stay empty.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		init(game, "tok3", false);
		TestGame.toast("对不起，当前网络不可用!");
		assertEquals(Arrays.asList(), uploads(game));
	}
}
