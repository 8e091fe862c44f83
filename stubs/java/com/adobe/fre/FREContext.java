// Stand-in for the Adobe AIR runtime's extension API (com.adobe.fre, FlashRuntimeExtensions.jar).
// The AIR runtime is the host: it gives the context its Activity (setActivity) and receives the
// status events, which are kept in order for the host to read (getStatusEvents).
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	private Activity activity;
	private final List<String[]> statusEvents = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Queues {code, level} for the host; callers may be on any thread. */
	public void dispatchStatusEventAsync(String code, String level) {
		// AIR delivers this as a StatusEvent on the ActionScript ExtensionContext; this stub only
		// appends it here.
		synchronized (statusEvents) {
			statusEvents.add(new String[] { code, level });
		}
	}

	/** The events dispatched so far, oldest first, as {code, level}. */
	public List<String[]> getStatusEvents() {
		synchronized (statusEvents) {
			return new ArrayList<String[]>(statusEvents);
		}
	}
}
