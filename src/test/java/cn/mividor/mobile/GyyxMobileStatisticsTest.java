/*
 * Checks that register, login and external-parameter records reach StubServer signed. The test
 * pushes all three kinds and collects the server's records by path, skipping push-parameter
 * uploads. posted then recomputes each signature: the remaining fields sorted by name and joined
 * as path?k=v&..., with the client key appended, hashed with MD5 into 32 lowercase hex digits.
 */
package cn.mividor.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.Ui;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GyyxMobileStatisticsTest {
	private final Map<String, Map<String, String>> byPath = new HashMap<String, Map<String, String>>();

	/** The record posted to path is signed with the client key over its other fields and holds the given fields. */
	private void posted(String path, String... fields) throws Exception {
		// byPath is keyed by the path the server recorded; the lookup lowercases the given path
		// and drops one trailing slash, so expected paths can be written as the SDK spells them.
		// The TreeMap copy sorts the fields by name.
		TreeMap<String, String> r = new TreeMap<String, String>(byPath.get(path.toLowerCase(Locale.ROOT).replaceAll("/$", "")));
		// path and sign_type are not part of the signed text; sign is taken out to compare
		// against.
		r.remove("path");
		r.remove("sign_type");
		String sign = r.remove("sign");
		StringBuilder text = new StringBuilder(path + "?");
		for (Map.Entry<String, String> e : r.entrySet())
			text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		// Drops the last '&', or the '?' itself when no fields remain.
		text.setLength(text.length() - 1);
		text.append("YOUR_CLIENT_KEY");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
		// %032x keeps leading zeros, so a digest whose first byte is below 0x10 still gives 32
		// digits.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
		// fields alternates name and value; the name also serves as the assertion message.
		for (int i = 0; i < fields.length; i += 2)
			assertEquals(fields[i], fields[i + 1], r.get(fields[i]));
	}

	@Test
	public void registerLoginAndExternalRecordsArePosted() throws Exception {
		Activity game = TestGame.start();
		GyyxMobile sdk = GyyxMobile.getInstance(game, "", "", "");
		sdk.pushRegisterConfig("phone", "10001", "0");
		sdk.pushLoginConfig("r7", "Hero", "fast", "10002", "1");
		GyyxMobile.initExternalParameters("YOUR_CLIENT_ID", "YOUR_CLIENT_KEY", "mzw", "10003", "Mage", game);
		// Records arrive asynchronously; polling stops once three distinct paths are collected,
		// and a later record for the same path replaces an earlier one.
		Ui.until(() -> {
			for (Map<String, String> r : StubServer.records())
				if (!r.containsKey("token")) // not a push-parameters upload
					byPath.put(r.get("path"), r);
			return byPath.size() == 3;
		});
		posted("/api/GameRegister/PostGameRegisterInfoRecord/", "reg_type", "phone", "user_id", "10001", "user_flag", "0",
				"platform_id", "YOUR_EXTEND_ID", "client_id", "YOUR_CLIENT_ID");
		posted("/api/GameLogin/PostGameLoginInfoRecord/", "role_id", "r7", "role_name", "Hero", "login_type", "fast",
				"user_id", "10002", "user_flag", "1", "platform_id", "YOUR_EXTEND_ID");
		posted("/api/InformationPush/", "platform_name", "mzw", "user_code", "10003", "role_name", "Mage", "app_id",
				"YOUR_PUSH_APP_ID", "push_client_id", game.getSharedPreferences("TokenPref", 0).getString("pushId", null));
	}
}
