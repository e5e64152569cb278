package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (not in the repo): writes each session and event to the
 * log instead of sending it.
 */
public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session started: " + context.getClass().getName() + " key " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended: " + context.getClass().getName());
	}

	public static void onEvent(String eventId)
	{
		Log.i(TAG, "event: " + eventId);
	}
}
