/*
 * Signs the player in to Facebook, looks up their user id with a "me" request and returns it to
 * the game through a static field and the activity result. authorize opens the sign-in flow, and
 * its onComplete starts a thread that runs getFriends. The result is then set and the activity
 * finished on the UI thread. getFriends stores the id in ICE3DAndroidFramework.UserID and shows it
 * in the txt view. onActivityResult passes sign-in results to the Facebook object so that
 * authorize can complete.
 */
package com.pririvan.ipl2012.KKR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends Activity  {
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	Bundle mBundle;
	TextView mText;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("FACEBOOK ID REQUEST");
		setContentView(R.layout.fb);
		mText   =   (TextView)findViewById(R.id.txt);
			    
		// An empty permission array asks only for basic access, and FORCE_DIALOG_AUTH signs in
		// through the web dialog.
		facebook.authorize(this, new String[] {}, Facebook.FORCE_DIALOG_AUTH, new DialogListener() {

			
			public void onComplete(Bundle values) {
				FlurryAgent.onEvent("FACEBOOK ID RECEIVED");
				
				// Blocking request for "me", so it runs off the UI thread. Despite the method name,
				// only the user id is read.
				new Thread(new Runnable() {
					public void run() {
						final boolean received = getFriends();
						runOnUiThread(new Runnable() {
							public void run() {
								// This intent only carries the result back; setResult does not
								// start the class it names.
								Intent i = new Intent(getApplicationContext(), IPL2012Activity.class);
								// RESULT_OK only when the id lookup stored the user id.
								setResult(received ? Activity.RESULT_OK : Activity.RESULT_CANCELED, i);
								finish();
								Log.d("****FB ************","ACTIVITY FINISHED");
							}
						});
					}
				}).start();
				
			}

			
			// On a Facebook error, a cancel or a dialog error, only an analytics event is logged;
			// no result is set and the activity stays open.
			public void onFacebookError(FacebookError error) {
				FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED onFacebook Error");
			}

			
			
			public void onCancel() {
				FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED OnCANCEL");
			}

			@Override
			public void onError(com.facebook.android.DialogError e) {
				FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED onDialogError");
			}
		});
	}
	private boolean getFriends(){
		String response;
		try {
			// A blocking Graph API call, which is why it runs on the thread started in onComplete.
			response = facebook.request("me");
			
			 JSONObject responseObject = Util.parseJson(response);
			 // getString throws JSONException when "id" is missing, which is caught below, so a
			 // missing id returns false just like an empty one.
			 if((responseObject .getString("id") != null 
                     && !responseObject .getString("id").equals(""))){
				 
				final String uid = responseObject.getString("id");
				Log.d(" ######################################### FACEBOOK ID  **************", uid);
				// The view is updated through post because this code runs on the worker thread.
				mText.post(new Runnable() { public void run() { mText.setText(uid); } });
				// The id is stored before true is returned, so it is in place by the time
				// RESULT_OK reaches the game.
				ICE3DAndroidFramework.UserID = uid;
				return true;
				
			 }
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FacebookError e) {
			e.printStackTrace();
		}
		// Any caught exception or an empty id ends here, and onComplete then sets RESULT_CANCELED.
		return false;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
}
