package cn.mividor.mobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request signing, encoding, hashing, encryption and resource look-up the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private static HashMap<String, String> params() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("timestamp", "17");
		p.put("client_id", "a b&c=d");
		p.put("verify_code", null);
		p.put("account", "张三");
		return p;
	}

	@Test
	public void signStringSortsKeysLeavesValuesAsTheyAreAndSkipsNulls() {
		assertEquals("account=张三&client_id=a b&c=d&timestamp=17", UrlHelper.signString(params()));
	}

	@Test
	public void encodeQueryStringEncodesInUtf8AndSkipsNulls() {
		assertEquals(new HashSet<String>(Arrays.asList("timestamp=17", "client_id=a+b%26c%3Dd", "account=%E5%BC%A0%E4%B8%89")),
				new HashSet<String>(Arrays.asList(UrlHelper.encodeQueryString(params()).split("&"))));
	}

	@Test
	public void parseGyUrlDecodesTheQueryAndIsEmptyWithoutOne() {
		Bundle b = UrlHelper.parseGyUrl("gyconnect://success?code=a%2Bb%26c&type=phone_reg&error=");
		assertEquals("a+b&c", b.getString("code"));
		assertEquals("phone_reg", b.getString("type"));
		assertEquals("", b.getString("error"));
		assertTrue(UrlHelper.parseGyUrl("gyconnect://success").isEmpty());
	}

	@Test
	public void md5SignHashesTextThenKey() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.sign("a", "bc", "UTF-8")); // MD5("abc")
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getDigest("abc"));
	}

	@Test
	public void aesAndBase64RoundTripOnlyWithTheSameKey() throws Exception {
		byte[] data = "令牌 token".getBytes("UTF-8");
		String stored = Base64.encode(Aes.encrypt(data, "YOUR_CLIENT_KEY"));
		assertTrue(stored.matches("[A-Za-z0-9+/]+=*"));
		assertArrayEquals(data, Aes.decrypt(Base64.decode(stored), "YOUR_CLIENT_KEY"));
		boolean same;
		try {
			same = Arrays.equals(data, Aes.decrypt(Base64.decode(stored), "OTHER_KEY"));
		} catch (GeneralSecurityException e) { // a wrong key usually breaks the padding
			same = false;
		}
		assertFalse(same);
	}

	@Test
	public void rHelperFindsResourcesByNameAndFallsBackForNamesItLacks() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("欢迎您，", RHelper.getStringResNameByName(app, "gy_welcome"));
		assertEquals("账号或密码错误", RHelper.getStringResNameByName(app, "账号或密码错误"));
		assertEquals("error_no_such_code", RHelper.getStringResNameByName(app, "error_no_such_code"));
		assertTrue(RHelper.getLayoutResIDByName(app, "gy_dialog_exit") != 0);
		assertEquals(0, RHelper.getIdResIDByName(app, "no_such_id"));
	}
}
