/*
 * Wraps android.util.Log and, when tag is null, substitutes a default tag per level.
 */
package com.pririvan.ipl2012.KKR;

import android.util.Log;

public class ICE3DLogging 
{
	public ICE3DLogging()
	{
		
	}
	
	public static void LogError(String tag, String msg)
	{
		Log.e(tag==null ? "ICE3D-e" : tag, msg);
	}
	
	public static void LogVerbose(String tag, String msg)
	{
		Log.v(tag==null ? "ICE3D-v" : tag, msg);
	}
	
	public static void LogDebug(String tag, String msg)
	{
		Log.d(tag==null ? "ICE3D-d" : tag, msg);
	}
	
	/**
	 * Info messages go out at debug priority, under the "ICE3D-i" tag.
	 */
	public static void LogInfo(String tag, String msg)
	{
		Log.d(tag==null ? "ICE3D-i" : tag, msg);
	}
	
	/**
	 * Writes the message and then the full stack trace as two error entries; null is ignored.
	 */
	public static void LogThrowable(Throwable throwable)
	{
		if(throwable!=null)
		{
			LogError(null,throwable.toString());
			LogError(null,Log.getStackTraceString(throwable));			
		}
	}
	
}
