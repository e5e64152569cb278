package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics tracker (not in the repo): writes page views to the log.
 */
public class GoogleAnalyticsTracker
{
	private static final String TAG = "GoogleAnalytics";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance()
	{
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context)
	{
		Log.i(TAG, "session " + accountId);
	}

	public void trackPageView(String page)
	{
		Log.i(TAG, "page view " + page);
	}

	/**
	 * Sends nothing, unlike the real tracker.
	 */
	public boolean dispatch()
	{
		return true;
	}

	public void stopSession()
	{
		Log.i(TAG, "session stopped");
	}
}
