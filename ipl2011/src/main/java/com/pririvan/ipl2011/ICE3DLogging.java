/*
 * Thin wrappers over android.util.Log that substitute a per-level default tag when the tag is
 * null.
 */
package com.pririvan.ipl2011;

import android.util.Log;

public class ICE3DLogging
{

	public static void LogError(String tag, String msg)
	{
		Log.e((tag == null ? "ICE3D-e" : tag), msg);
	}

	public static void LogVerbose(String tag, String msg)
	{
		Log.v((tag == null ? "ICE3D-v" : tag), msg);
	}

	public static void LogDebug(String tag, String msg)
	{
		Log.d((tag == null ? "ICE3D-d" : tag), msg);
	}

	public static void LogInfo(String tag, String msg)
	{
		// Writes at debug priority under the "ICE3D-i" default tag.
		Log.d((tag == null ? "ICE3D-i" : tag), msg);
	}

	public static void LogThrowable(Throwable throwable)
	{
		if(throwable != null)
		{
			// Logs two error entries: the exception text, then its full stack trace.
			LogError(null, throwable.toString());
			LogError(null, Log.getStackTraceString(throwable));
		}
	}
}
