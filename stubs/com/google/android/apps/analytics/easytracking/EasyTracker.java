// Stand-in for Google Analytics' EasyTracker: an outside analytics service that this project does
// not rebuild. It keeps the calls the app makes and sends nothing anywhere.
package com.google.android.apps.analytics.easytracking;

public final class EasyTracker {

	private static final EasyTracker TRACKER = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getTracker() {
		return TRACKER;
	}

	public void trackEvent(String category, String action, String label, long value) {
	}
}
