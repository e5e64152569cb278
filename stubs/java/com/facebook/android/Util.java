package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's helpers (not in the repo): parses a Graph reply, turning an
 * error reply into a FacebookError.
 */
public final class Util
{
	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		JSONObject json = new JSONObject(response);
		// Only an "error" key fails here, unlike the SDK.
		if (json.has("error"))
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		return json;
	}
}
