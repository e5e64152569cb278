package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's session (a sign-in service, not in the repo). A user is
 * signed in only through {@link #signIn}, called by a test or a try; authorize then completes with
 * an access token, else it reports an error. Listeners are called on the main thread, as the SDK's
 * login and publish dialogs call them.
 */
public class Facebook
{
	public static final int FORCE_DIALOG_AUTH = -1;

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static String userId;
	private static String userName;
	private static int postCount;

	/** The stand-in's own call: signs a user in (null signs out). */
	public static void signIn(String id, String name)
	{
		userId = id;
		userName = name;
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	public Facebook(String appId)
	{
		this.appId = appId;
	}

	/**
	 * Shows no login screen, unlike the real SDK's dialog or single sign-on.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener)
	{
		mainThread.post(new Runnable()
		{
			public void run()
			{
				if (userId == null)
				{
					listener.onFacebookError(new FacebookError("no user is signed in"));
					return;
				}
				accessToken = "token-" + appId + "-" + userId;
				accessExpires = System.currentTimeMillis() + 3600 * 1000L;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", "3600");
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// authorize never hands over to another activity here, so there is nothing to complete
	}

	/**
	 * Answers from memory and knows only "me"; the real SDK sends any Graph path over the network.
	 */
	public String request(String graphPath) throws MalformedURLException, IOException
	{
		try
		{
			JSONObject reply = new JSONObject();
			if (accessToken == null || userId == null)
				reply.put("error", new JSONObject().put("message", "no valid access token"));
			else if (graphPath.equals("me"))
				reply.put("id", userId).put("name", userName);
			else
				reply.put("error", new JSONObject().put("message", "unknown path " + graphPath));
			return reply.toString();
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
	}

	public void dialog(Context context, String action, Bundle parameters,
			final DialogListener listener)
	{
		mainThread.post(new Runnable()
		{
			public void run()
			{
				if (accessToken == null || userId == null)
				{
					listener.onError(new DialogError("not signed in"));
					return;
				}
				Bundle values = new Bundle();
				values.putString("post_id", userId + "_" + (++postCount));
				listener.onComplete(values);
			}
		});
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}
}
