/*
 * Stand-in for the Google Analytics tracker, an outside service that cannot be had here. It only
 * counts the activities started and stopped; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static EasyTracker instance;
	private int activeActivities;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		activeActivities++;
	}

	public void activityStop(Activity activity) {
		activeActivities--;
	}
}
