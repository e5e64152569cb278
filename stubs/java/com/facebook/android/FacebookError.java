package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error reply (not in the repo).
 */
public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
