/*
 * Resolves resource ids at run time through getIdentifier against the context's package, so the
 * SDK needs no generated R class. Each typed getter only fixes the resource type, and
 * getStringResNameByName builds on them to turn a name into display text.
 */
package cn.mividor.mobile.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name in the app's package; an unknown name gives 0.
 */
public class RHelper {

	private static int getResID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return getResID(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResID(context, name, "id");
	}

	public static int getStyleResIDByName(Context context, String name) {
		return getResID(context, name, "style");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResID(context, name, "drawable");
	}

	public static int getStringResIDByName(Context context, String name) {
		return getResID(context, name, "string");
	}

	/**
	 * The text of string resource name, or name itself when there is no such string (callers also
	 * pass display text and server messages).
	 */
	public static String getStringResNameByName(Context context, String name) {
		int id = getStringResIDByName(context, name);
		try {
			// Example: a server message that is not a string resource name comes back unchanged;
			// the catch covers an id that exists but cannot be read.
			return id == 0 ? name : context.getString(id);
		} catch (Resources.NotFoundException e) {
			return name;
		}
	}
}
