// Stand-in for com.google.firebase.analytics.FirebaseAnalytics of Firebase (not available here).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics that writes each event to the log (tag "FirebaseAnalytics") instead of sending it.
 */
public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Logs "name {key=value, ...}".
	 */
	public void logEvent(String name, Bundle params) {
		StringBuilder line = new StringBuilder(name).append(" {");
		if (params != null) {
			String separator = "";
			for (String key : params.keySet()) {
				line.append(separator).append(key).append('=').append(params.get(key));
				separator = ", ";
			}
		}
		Log.i(TAG, line.append('}').toString());
	}
}
