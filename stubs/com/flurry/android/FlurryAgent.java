// Stand-in for the Flurry analytics SDK: an outside analytics service that this project does not
// rebuild. It keeps the calls the app makes and sends nothing anywhere.
package com.flurry.android;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}
}
