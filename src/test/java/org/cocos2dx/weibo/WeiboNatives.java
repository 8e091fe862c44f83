/*
 * Shadows weiboXL's native callbacks so that each login, logout and share result is appended to
 * CALLS as a space-separated line, which WeiboXLTest reads back in order.
 */
package org.cocos2dx.weibo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the calls weiboXL makes to the game's native side, which Robolectric otherwise makes no-ops. */
@Implements(weiboXL.class)
public class WeiboNatives {
	static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void ReLogin(String token, String uid, String expires) {
		// Fields are joined by single spaces, so empty values leave runs of spaces, and tests
		// split the line by position.
		CALLS.add("ReLogin " + token + " " + uid + " " + expires);
	}

	@Implementation
	protected static void ReLogout() {
		CALLS.add("ReLogout");
	}

	@Implementation
	protected static void ReShare(int message) {
		CALLS.add("ReShare " + message);
	}
}
