/*
 * Replaces MZWUtil's native callbacks under Robolectric with methods that append a readable line
 * to CALLS, which tests read back in order through next.
 */
package com.example.gyyx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import run.Ui;

/** Records the calls MZWUtil makes to the game's native side, which Robolectric otherwise makes no-ops. */
@Implements(MZWUtil.class)
public class MZWNatives {
	/**
	 * Static and synchronized: next reads it while callbacks add to it, and every test shares it,
	 * so each test clears it first.
	 */
	static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void ReinitMZW(boolean b) {
		CALLS.add("ReinitMZW " + b);
	}

	@Implementation
	protected static void ReloginMZW(boolean b, String uin) {
		CALLS.add("ReloginMZW " + b + " " + uin);
	}

	@Implementation
	protected static void RelogoutMZW(boolean b) {
		CALLS.add("RelogoutMZW " + b);
	}

	@Implementation
	protected static void RebuyMZW(int code) {
		CALLS.add("RebuyMZW " + code);
	}

	/** Waits for the count-th call and returns it. */
	static String next(int count) throws Exception {
		// count is 1-based; waiting for at least count entries means later extra calls cannot
		// stall the wait.
		Ui.until(() -> CALLS.size() >= count);
		return CALLS.get(count - 1);
	}
}
