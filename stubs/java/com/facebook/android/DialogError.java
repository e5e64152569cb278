package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's dialog failure (not in the repo).
 */
public class DialogError extends Throwable
{
	public DialogError(String message)
	{
		super(message);
	}
}
