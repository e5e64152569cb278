package com.pririvan.ipl2012.KKR;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;
import com.pririvan.utilities.JSONfunctions;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that authorizes with the Facebook SDK, stores the user id in
 * ICE3DAndroidFramework.UserID, and optionally publishes an achievement post before returning
 * RESULT_OK to the caller.
 */
public class FacebookActivity extends Activity   {
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	Bundle mBundle;
	TextView mText;
	String access_token;
	private SharedPreferences mPrefs;
	int reqID;
	int achievemntID;
	String description;
	private Handler mHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The event names are logged as they stand, so analytics reports keyed on these strings
		// change if the text changes.
		FlurryAgent.onEvent("FACEBOOK ID REQUEST");
		
		setContentView(R.layout.fb);
		Bundle extras = getIntent().getExtras();
		mHandler   = new Handler();
		/* reads the request details passed by the caller */
		if (extras != null) {

			reqID = extras.getInt("REQID");
			achievemntID = extras.getInt("ACHIEVEMENTID");
			description = extras.getString("DESC");
		}

		mText = (TextView) findViewById(R.id.txt);
		mPrefs = getPreferences(MODE_PRIVATE);
		// Token and expiry are only read from the activity's private preferences here and are
		// never written back in this class.
		access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		// An expiry of 0 means no stored value, so the SDK's default expiry is left untouched in
		// that case.
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		// FORCE_DIALOG_AUTH shows the login dialog in place of a single sign-on app, and the
		// result also comes back through onActivityResult when another activity handles it.
		facebook.authorize(this, new String[] { "publish_stream",
				"read_stream", "offline_access" }, Facebook.FORCE_DIALOG_AUTH,
				new DialogListener() {
					public void onComplete(Bundle values) {
						FlurryAgent.onEvent("FACEBOOK ID RECEIVED");
						access_token = facebook.getAccessToken();
						Log.d("ACCESS TOKEN", "received");
						// getFBID does a blocking network request, so it runs off the UI thread;
						// the post or finish below follows it on the UI thread.
						new Thread(new Runnable() {
							public void run() {
								final boolean received = getFBID();
								runOnUiThread(new Runnable() {
									public void run() {
						// Without the user id nothing is posted and the result is RESULT_CANCELED.
						if(!received){
							setResult(Activity.RESULT_CANCELED, new Intent(getApplicationContext(),
									IPL2012Activity.class));
							finish();
						}
						// For a wall post the activity stays open until the publish dialog ends,
						// and FBPostMessage finishes it.
						else if(reqID == Achievements.POST_ON_WALL_REQUEST){
							String delimiter = "-";
							// DESC holds the caption, the description and the user name, '-'
							// separated; the description may hold '-' itself, so the caption
							// ends at the first '-' and the user name starts after the last.
							// Fewer parts throw StringIndexOutOfBoundsException, and a null DESC
							// throws NullPointerException. Example: "Gold-Take 4-9 wickets-Ravi"
							// gives caption "Gold" and description "Take 4-9 wickets".
							int first = description.indexOf(delimiter), last = description.lastIndexOf(delimiter);
							FBPostMessage(achievemntID, description.substring(0, first),
									description.substring(first + 1, last), description.substring(last + 1));
						}
						else
						{
						/* returns to the game activity */
						Intent i = new Intent(getApplicationContext(),
								IPL2012Activity.class);
						setResult(Activity.RESULT_OK, i);
						finish();
						}
						Log.d("****FB ************", "ACTIVITY FINISHED");
									}
								});
							}
						}).start();

					}

					// On error or cancel, neither setResult nor finish is called, so the activity
					// stays on screen showing the layout.
					public void onFacebookError(FacebookError error) {
						FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED onFacebook Error");
					}

					public void onError(DialogError e) {
						FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED OnError");
					}

					public void onCancel() {
						FlurryAgent.onEvent("FACEBOOK ID NOT RECEIVED OnCANCEL");
					}
				});

	}

	/* gets the facebook id of current user */
	private boolean getFBID() {
		try {
			String response = facebook.request("me");
			JSONObject responseObject = Util.parseJson(response);
			// getString throws JSONException when "id" is absent, so the null test never fires.
			// That case ends up in the catch below, UserID is left unchanged and false returned.
			if ((responseObject.getString("id") != null && !responseObject
					.getString("id").equals(""))) {
				final String uid = responseObject.getString("id");
				Log
						.d(
								" ######################################### FACEBOOK ID  **************",
								uid);
				mText.post(new Runnable() { public void run() { mText.setText(uid); } });
				// A shared static field is written here, so later code reads the id from it
				// instead of from this activity.
				ICE3DAndroidFramework.UserID = uid;
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FacebookError e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens the stream.publish dialog with the achievement picture and text. On success it also
	 * reports the post to the game server and finishes with RESULT_OK.
	 */
	public void FBPostMessage(int achID, String caption,
			String desc, String userName) {
		Bundle parameters = new Bundle();
		// Example: caption "Gold" and desc "50 runs" give " (Gold):50 runs".
		String wallCaption = " ("+caption+"):"+desc;
		// post on user's wall.
		parameters.putString("picture", getAchievementImageURL(achID));
		parameters.putString("name", "has earned a trophy in Cricket fever android");
		parameters.putString("link", "http://link.cricketgame.example/app");
		parameters.putString("caption", wallCaption);
		parameters.putString("description", "Start playing IPL Cricket Fever on Android phone and get a chance to win Volkswagen Vento Car.");
		
		// Kept final so the Runnable below can capture it. Its wording differs slightly from the
		// "name" field sent to Facebook.
		final String siteCaption = "has earned a trophy in Cricket Fever Android("+caption+"):";
		
		facebook.dialog(this, "stream.publish", parameters,
				new DialogListener() {
					
					public void onFacebookError(FacebookError e) {
						e.printStackTrace();
					}
					
					public void onError(DialogError e) {
						e.printStackTrace();
					}

					public void onComplete(final Bundle values) {
						
						access_token = facebook.getAccessToken();
						
						// The server post runs on its own thread and its Toast is queued on the
						// handler of the thread that made the activity. finish() below may run
						// before them, so the Toasts use the application context, which outlives
						// the activity.
						new Thread(new Runnable() {
							public void run() {
								
						String url = "https://api.cricketgame.example/android/post_achivement.php";
						// Sends the UserID set by getFBID; without one nothing is posted.
						final boolean posted = JSONfunctions.postmsgOnIGsite(url, ICE3DAndroidFramework.UserID ,access_token, userName,
								Integer.toString(achID),"http://link.cricketgame.example/app", siteCaption, desc,
								getAchievementImageURL(achID));
						mHandler.post(new Runnable() {
							public void run() {
						if(posted){
							Toast.makeText(getApplicationContext(), "Message Posted successfully on IG Wall", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(getApplicationContext(), "Error occured while posting message to IG Wall", Toast.LENGTH_LONG).show();
								}
							}});
						}}).start();

						Intent i = new Intent(getApplicationContext(),
								IPL2012Activity.class);
						setResult(Activity.RESULT_OK, i);
						finish();
					}

					// Cancelling the dialog leaves the activity open and sets no result.
					public void onCancel() {
					}
				});
	}
	
	/**
	 * Maps an achievement id to its picture URL. Several ids share one image, and any id outside 1
	 * to 56 falls back to the "1st six" image.
	 */
	public String getAchievementImageURL(int achID)
	{
		String url="";
		switch (achID) {
			case 1://"Score 5 fours in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-5-fours-in-a-match-gold.jpg";
				break;
			case 2://"Score 10 fours in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-10-fours-in-a-match-gold.jpg";
				break;				
			case 3://"Score 15 fours in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-15-fours-in-a-match-gold.jpg";
			break;				
			case 4://"Score 20 fours in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-20-fours-in-a-match-gold.jpg";
			break;				
			case 5://"Score 25 fours in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-25-fours-in-a-match-gold.jpg";
			break;				
			case 6://"Score 50 fours in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-50-fours-in-a-match-gold.jpg";
			break;				
			case 7://"Score 100 or more fours in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-100-or-more-fours-in-gold.jpg";
			break;				
			case 8://"Score 4 fours in a row"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-4-fours-in-a-row-gold.jpg";
			break;				
			case 9://"Score all fours in an over"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-all-fours-in-an-over-gold.jpg";
			break;				
			case 10://"Score 5 sixes in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-5-sixes-in-a-match-gold.jpg";
			break;				
			case 11://"Score 10 sixes in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-10-sixes-in-a-match-gold.jpg";
			break;				
			case 12://"Score 15 sixes in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-15-sixes-in-a-match-gold.jpg";
			break;				
			case 13://"Score 20 sixes in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-20-sixes-in-a-match-gold.jpg";
			break;				
			case 14://"Score 25 sixes in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-25-sixes-in-a-match-gold.jpg";
			break;				
			case 15://"Score 50 sixes in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-50-sixes-in-a-match-gold.jpg";
			break;				
			case 16://"Score 100 or more sixes in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-100-or-more-sixes-in-gold.jpg";
			break;				
			case 17://"Score 6 sixes in a row"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-6-sixes-in-a-row-gold.jpg";
			break;				
			case 18://"Score all sixes in an over"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-all-sixes-in-an-over-gold.jpg";
			break;				
			case 19://"1st six"
				url = "http://static.cricketgame.example/image1/images/achievements/1_1st-six-gold.jpg";
			break;				
			case 20://"Score 50 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-50-runs-in-a-match-gold.jpg";
			break;				
			case 21://"Score 100 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-100-runs-in-a-match-gold.jpg";
			break;				
			case 22://"Score 150 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-150-runs-in-a-match-gold.jpg";
			break;				
			case 23://"Score 200 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-200-runs-in-a-match-gold.jpg";
			break;				
			case 24://"Score 250 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-250-runs-in-a-match-gold.jpg";
			break;				
			case 25://"Score 300 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-300-runs-in-a-match-gold.jpg";
			break;				
			case 26://"Score 350 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-350-runs-in-a-match-gold.jpg";
			break;				
			case 27://"Score 400 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-400-runs-in-a-match-gold.jpg";
			break;				
			case 28://"Score 450 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-450-runs-in-a-match-gold.jpg";
			break;				
			case 29://"Score 500 runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-500-runs-in-a-match-gold.jpg";
			break;				
			case 30://"Score 1000 or more runs in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Score-1000-or-more-runs-in-gold.jpg";
			break;				
			case 31://"Score runs off every ball in a match"
				url = "http://static.cricketgame.example/image1/images/achievements/1_runs-off-every-ball-in-a-ma-colour-gold.jpg";
			break;				
			case 32://"Fastest 50 (off9 balls or less)"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Fastest-50-(off9-balls-or-gold.jpg";
			break;				
			case 33://"Fastest 100 (Off 17 balls or less)"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Fastest-100-off-17-balls-o-gold.jpg";
			break;				
			case 34://"Hattrick"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Hattrick-gold.jpg";
			break;				
			case 35://"Take 4-9 wickets in a row"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Take-4-9-wickets-in-a-row-gold.jpg";
			break;				
			case 36://"Take 5 wickets by bowling team"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Take-5-wickets-by-bowling-team-gold.jpg";
			break;				
			case 37://"Take all the wickets in a match by bowling team"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Take-5-wickets-by-bowling-team-gold.jpg";
			break;				
			case 38://"First Ball Wicket"
				url = "http://static.cricketgame.example/image1/images/achievements/1_First-Ball-Wicket-gold.jpg";
			break;				
			case 39://"First Ball Wicket"
				url = "http://static.cricketgame.example/image1/images/achievements/1_First-Ball-Wicket-gold.jpg";
			break;				
			case 40://"Get a batsman out on zero"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Get-a-batsman-out-on-zero-gold.jpg";
			break;				
			case 41://"Get 4 batsmen out on zero"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Get-4-batsmen-out-on-zero-gold.jpg";
			break;				
			case 42://"Get a batsman out on runout"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Get-a-batsman-out-on-runout-gold.jpg";
			break;				
			case 43://"Get a batsman out on runout"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Get-a-batsman-out-on-runout-gold.jpg";
			break;				
			case 44://"Get 5 batsmen out on runout"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Get-5-batsmen-out-on-runout-gold.jpg";
			break;				
			case 45://"Bowl out a batsman (LBW)"
				url = "http://static.cricketgame.example/image1/images/achievements/1_lbw-gold.jpg";
			break;				
			case 46://"Bowl out a batsman (LBW)"
				url = "http://static.cricketgame.example/image1/images/achievements/1_lbw-gold.jpg";
			break;				
			case 47://"Bowl out a batsman (bowled)"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Bowl-out-a-batsman-gold.jpg";
			break;				
			case 48://"Bowl out 5 batsmen"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Bowl-out-5-batsmen-gold.jpg";
			break;				
			case 49://"No Extras in an over"
				url = "http://static.cricketgame.example/image1/images/achievements/1_No-Extras-in-an-over-gold.jpg";
			break;				
			case 50://"Win a match without losing a wicket"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Win-a-match-without-losing-gold.jpg";
			break;				
			case 51://"Win a match by taking all wickets"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Win-a-match-by-taking-all-w-gold.jpg";
			break;				
			case 52://"Maiden over"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Maiden-over-gold.jpg";
			break;				
			case 53://"Maiden over"
				url = "http://static.cricketgame.example/image1/images/achievements/1_Maiden-over-gold.jpg";
			break;				
			case 54://"1st four"
				url = "http://static.cricketgame.example/image1/images/achievements/1_1st-four-gold.jpg";
			break;				
			case 55://"1st six"
				url = "http://static.cricketgame.example/image1/images/achievements/1_1st-six-gold.jpg";
			break;				
			case 56://"1st six"
				url = "http://static.cricketgame.example/image1/images/achievements/1_1st-six-gold.jpg";
			break;				
			default:
				url = "http://static.cricketgame.example/image1/images/achievements/1_1st-six-gold.jpg";
		}
		
		return url;
	}
	
	
	
	/**
	 * Must forward to authorizeCallback, or the authorize listener never fires when login
	 * completes in another activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	
}
