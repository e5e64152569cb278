package com.pririvan.ipl2011;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to Facebook, reads the user's id into ICE3DAndroidFramework.UserID and returns RESULT_OK
 * to the caller.
 */
public class FriendsActivity extends Activity
{
	Bundle mBundle;
	TextView mText;
	Facebook facebook;
	
	public FriendsActivity()
	{
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID"); //set your client id here
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("FACEBOOK ID REQUEST");
		setContentView(R.layout.fb);
		mText = (TextView) findViewById(R.id.txt);
	       
		// An empty permission array asks for basic access only; FORCE_DIALOG_AUTH as the activity
		// code makes the SDK use its own dialog instead of starting another activity.
		facebook.authorize(this, new String[]
        {}
		, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener()
		{
			@Override
			public void onComplete(Bundle values)
			{
				FlurryAgent.onEvent("FACEBOOK ID RECEIVED");
				// getFriends performs a blocking network request, so it runs off the UI thread; the
				// activity finishes after it, with RESULT_OK only when the user id was stored.
				new Thread(new Runnable()
				{
					public void run()
					{
						final boolean received = getFriends();
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Intent i = new Intent(getApplicationContext(), ipl2011activity.class);
								setResult(received ? RESULT_OK : RESULT_CANCELED, i);
								FriendsActivity.this.finish();
								Log.d("****FB ************","ACTIVITY FINISHED");
							}
						});
					}
				}).start();
			}
			// The error and cancel paths only log an event and leave the activity open with no
			// result set.
			@Override
			public void onFacebookError(FacebookError error)
			{	
				FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED onFacebook Error");
			}

			@Override
			public void onCancel() 
			{
				FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED OnCANCEL");
			}

			@Override
			public void onError(com.facebook.android.DialogError e)
			{
				FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED onDialogError");
			}

			
		});
	}

	private boolean getFriends()
	{
		try
		{
			String response = facebook.request("me");
			JSONObject obj = Util.parseJson(response);
			// The id is only stored when it is present and not empty; any parse or network failure
			// leaves UserID unchanged and returns false.
			if(obj.getString("id")!=null&&!obj.getString("id").equals(""))
			{
				final String id = obj.getString("id");
				Log.d(" ######################################### FACEBOOK ID  **************",id);
				mText.post(new Runnable() { public void run() { mText.setText(id); } });
				ICE3DAndroidFramework.UserID = id;
				return true;
			}
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		catch (FacebookError e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	super.onActivityResult(requestCode, resultCode, data);
	// Required so the SDK can finish a login that was handled by another activity.
	facebook.authorizeCallback(requestCode, resultCode, data);
	}
}
