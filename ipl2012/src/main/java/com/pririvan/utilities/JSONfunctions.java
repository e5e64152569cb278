/*
 * Posts an achievement to the game's site as a URL-encoded form. It reports success only when the
 * reply status is exactly 200. Null fields are sent empty, and any exception, including a failed
 * connection, is logged and yields false. The call blocks until the server answers, so it belongs
 * off the main thread.
 */
package com.pririvan.utilities;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Helpers for the game's web site.
 */
public class JSONfunctions
{
	/**
	 * Posts an achievement to the game's site as a form; true when the server accepts it.
	 */
	public static boolean postmsgOnIGsite(String url, String uid, String accessToken,
			String userName, String achievementId, String link, String caption, String desc,
			String pictureUrl)
	{
		try
		{
			String form = "uid=" + encode(uid) + "&access_token=" + encode(accessToken)
					+ "&username=" + encode(userName) + "&achievement_id=" + encode(achievementId)
					+ "&link=" + encode(link) + "&caption=" + encode(caption)
					+ "&description=" + encode(desc) + "&picture=" + encode(pictureUrl);
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.getOutputStream();
			os.write(form.getBytes("UTF-8"));
			os.close();
			// Reading the status sends the request and waits for the reply, so a 201 or 204 still
			// returns false.
			int status = c.getResponseCode();
			c.disconnect();
			return status == HttpURLConnection.HTTP_OK;
		}
		catch (Exception e)
		{
			Log.e("JSONfunctions", "posting to " + url + " failed: " + e);
			return false;
		}
	}

	private static String encode(String value) throws Exception
	{
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
