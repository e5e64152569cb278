/*
 * Runs one form POST on the AsyncTask's background thread, then hands the reply text to the
 * listener on the UI thread in onPostExecute. All request values are fixed by the constructor, and
 * an AsyncTask runs only once, so each instance serves a single request.
 */
package com.pririvan.ipl2011;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the player's Facebook id, platform, games and wins to the leaderboard server and hands its
 * reply (the top ten as JSON) to the listener; the reply is empty when the post fails.
 */
public class TopTenScore extends AsyncTask<Context, Void, String>
{
	private final String url;
	private final String fbid;
	private final String platform;
	private final String games;
	private final String wins;
	private final AsyncTaskCompleteListener<String> callback;

	public TopTenScore(String url, String fbid, String platform, String games, String wins,
			int frameworkPtr, AsyncTaskCompleteListener<String> callback)
	{
		this.url = url;
		this.fbid = fbid;
		this.platform = platform;
		this.games = games;
		this.wins = wins;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Context... params)
	{
		try
		{
			// Each value is URL-encoded so that an & or = inside a value can't split the form; a
			// null value is sent as empty, e.g. a null wins ends the form with "&wins=".
			String form = "fbid=" + encode(fbid) + "&platform=" + encode(platform)
					+ "&games=" + encode(games) + "&wins=" + encode(wins);
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			// setDoOutput has to be set before getOutputStream, or the connection won't accept a
			// request body.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.getOutputStream();
			os.write(form.getBytes("UTF-8"));
			os.close();

			// Reading the reply completes the exchange; an HTTP error status makes getInputStream
			// throw, which lands in the catch.
			InputStream in = c.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream; the loop also stops on a zero-length read.
			while ((len = in.read(buffer)) > 0)
				reply.write(buffer, 0, len);
			in.close();
			return reply.toString("UTF-8");
		}
		catch (Exception e)
		{
			// Every failure, from a bad URL to a network error, becomes the empty string, so the
			// listener can't tell a failure from an empty body.
			Log.e("TopTenScore", "leaderboard request failed: " + e);
			return "";
		}
	}

	private static String encode(String value) throws Exception
	{
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Runs on the UI thread, after doInBackground has returned.
		callback.ontaskComplete(result);
	}
}
