/*
 * Stand-in for the analytics tracker the app reported usage to (page views and events, see
 * BaseActivity.tracker). No analytics service is reached here: each call is only written to the
 * log.
 */
package stubs;

public class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";

	public void trackEvent(String category, String action, String label, int value) {
		android.util.Log.d(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void trackPageView(String page) {
		android.util.Log.d(TAG, "page view " + page);
	}
}
