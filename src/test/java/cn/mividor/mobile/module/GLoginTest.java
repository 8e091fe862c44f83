package cn.mividor.mobile.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.Ui;
import stub.StubServer;

/** GLogin.getUserInfo's answers for a token the server does not know. */
@RunWith(RobolectricTestRunner.class)
public class GLoginTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	private Message userInfo(int completeCode, int failedCode) throws Exception {
		got.clear();
		new GLogin("YOUR_CLIENT_ID", "YOUR_CLIENT_KEY", "YOUR_EXTEND_ID").getUserInfo("unknown-token", completeCode, failedCode, null, handler);
		Ui.until(() -> got.size() == 1);
		return got.get(0);
	}

	@Test
	public void invalidTokenMeansLoginAgainLogoutAnywayOrTheFailedCode() throws Exception {
		StubServer.start();
		StubServer.reset();
		Message m = userInfo(31, 13); // login: show the account dialog again
		assertEquals(14, m.what);
		assertEquals("error_invalid_token", m.obj);
		m = userInfo(15, 15); // logout goes on without user info
		assertEquals(15, m.what);
		assertNull(m.obj);
		m = userInfo(9, 26); // recharge: the failed code with the server's error
		assertEquals(26, m.what);
		assertEquals("error_invalid_token", m.obj);
	}
}
