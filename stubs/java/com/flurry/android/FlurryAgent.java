/*
 * Stand-in for the Flurry analytics SDK (not rebuilt): sessions per context with the API key;
 * version, age, user id and errors are kept on the session and, with logging on, written to the
 * log (tag "FlurryAgent") instead of being sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	private static final Map<Context, String> sessions = new HashMap<Context, String>();
	private static final List<String> errors = new ArrayList<String>();
	private static boolean logEnabled;
	private static String version, userId;
	private static int age;

	public static void setLogEnabled(boolean on) { logEnabled = on; }

	public static void onStartSession(Context context, String apiKey) {
		sessions.put(context, apiKey);
		log("session started, key " + apiKey);
	}

	public static void onEndSession(Context context) {
		String key = sessions.remove(context);
		if (key == null) return;
		log("session ended, key " + key + ", version " + version + ", age " + age + ", user " + userId + ", errors " + errors);
		errors.clear();
	}

	public static void setVersionName(String v) {
		version = v;
		log("version " + v);
	}

	public static void setAge(int a) {
		age = a;
		log("age " + a);
	}

	public static void setUserId(String id) {
		userId = id;
		log("user " + id);
	}

	public static void onError(String errorId, String message, String errorClass) {
		errors.add(errorId);
		log("error " + errorId + ": " + message + " (" + errorClass + ")");
	}

	private static void log(String line) {
		if (logEnabled) Log.i("FlurryAgent", line);
	}
}
