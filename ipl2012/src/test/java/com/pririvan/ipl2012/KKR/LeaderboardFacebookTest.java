/*
 * Drives the game framework's leaderboard and Facebook calls, then checks what reaches the servers
 * and what comes back. Each test starts with cleared servers, an online device, unzipped
 * resources, no signed-in user and a null UserID, and reads the framework only after two frames
 * are drawn. A framework call starts a child activity for result. run builds that child from the
 * recorded intent, waits for it to finish and feeds its result back to the game, as the system
 * would.
 */
package com.pririvan.ipl2012.KKR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardFacebookTest
{
	private IPL2012Activity game;
	private ICE3DAndroidFramework framework;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
		TestSupport.unzipped();
		// Facebook keeps the user in static fields, so without this sign-out a user from an
		// earlier test would still authorize.
		Facebook.signIn(null, null);
		// UserID is static as well and is set by the screens under test, so each test must start
		// it from null.
		ICE3DAndroidFramework.UserID = null;
		game = TestSupport.game(Robolectric.buildActivity(IPL2012Activity.class));
		TestSupport.frames(game, 2);
		framework = IPL2012Activity.getAndroidFramework();
	}

	/** Runs the activity the game started and hands its result back, as the system would. */
	private <T extends Activity> T run(Class<T> type, int requestCode)
	{
		// Only the next activity started for result is taken, so asserting its class and request
		// code catches the game opening some other screen.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		T activity = Robolectric.buildActivity(type, started.intent).setup().get();
		// The child finishes from its own posted callbacks, so this polls for isFinishing instead
		// of asserting right after setup.
		TestSupport.until(type.getSimpleName() + " to finish", activity::isFinishing);
		// Passing the original intent lets the game match the result to the request code it used.
		shadowOf(game).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return activity;
	}

	/**
	 * Sets the user and asks for the leaderboard with a wins_games value. It returns the array
	 * that GetScoreActivity, started with code 221, hands back under JSONRESPONSE.
	 */
	private JSONArray leaderboard(String user, String winsAndGames) throws Exception
	{
		ICE3DAndroidFramework.UserID = user;
		framework.sendRequestoServer(winsAndGames);
		GetScoreActivity scores = run(GetScoreActivity.class, 221);
		assertEquals(Activity.RESULT_OK, shadowOf(scores).getResultCode());
		return new JSONArray(shadowOf(scores).getResultIntent().getStringExtra("JSONRESPONSE"));
	}

	@Test
	public void theLeaderboardGoesToTheServerAndItsTopTenBackToTheFramework() throws Exception
	{
		// "3_10" splits at the underscore into wins 3 and games 10, as the form fields below show;
		// platform goes as 4.
		leaderboard("alice", "3_10");
		Map<String, String> form = StandInServers.lastForm("/api/getleaderboard.php");
		assertEquals("alice", form.get("fbid"));
		assertEquals("4", form.get("platform"));
		assertEquals("10", form.get("games"));
		assertEquals("3", form.get("wins"));
		assertTrue(StandInServers.requests.contains("POST scores.example/api/getleaderboard.php"));

		// The second reply holds both users, the one with 7 wins first and the one with 3 wins
		// second.
		JSONArray top = leaderboard("bob", "7_9");
		assertEquals(2, top.length());
		assertEquals("bob", top.getJSONObject(0).getString("fbid"));
		assertEquals(3, top.getJSONObject(1).getInt("wins"));
		// An empty log_tag means each reply parsed as a JSON array.
		assertTrue(ShadowLog.getLogsForTag("log_tag").isEmpty());
	}

	@Test
	public void aLeaderboardReplyThatIsNotAnArrayIsLoggedAndDropped()
	{
		// The reply is handed straight to the game instead of running GetScoreActivity, so the
		// test controls a body that is not JSON.
		framework.sendRequestoServer("3_10");
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		Intent reply = new Intent().putExtra("JSONRESPONSE", "<html>busy</html>");
		shadowOf(game).receiveResult(started, Activity.RESULT_OK, reply);
		assertTrue(ShadowLog.getLogsForTag("log_tag").get(0).msg.startsWith("Error parsing data JSONArray"));
	}

	@Test
	public void aValueWithoutAnUnderscoreResumesTheLoop()
	{
		// Pausing first shows that "7", having no underscore, resumes the loop and starts no score
		// screen.
		framework.pauseLoop(true);
		framework.sendRequestoServer("7");
		assertFalse(framework.isLoopPaused());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void signingInSetsTheUserIdAndTheEnginesFlag()
	{
		// FriendsActivity reads the signed-in user through authorize and the "me" request, then
		// reports it with RESULT_OK.
		Facebook.signIn("100002", "Ravi");
		game.startActivityForResult(new Intent(game, FriendsActivity.class), 121);
		FriendsActivity friends = run(FriendsActivity.class, 121);
		assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
		assertEquals("100002", ICE3DAndroidFramework.UserID);
		assertEquals("100002", ((TextView) friends.findViewById(R.id.txt)).getText().toString());
		// The engine's flag goes from 0 to 1 once a user id is known.
		assertEquals(1, framework.isFBIDAvailable);
	}

	@Test
	public void withNoSignedInUserTheScreenStaysWithNoResult()
	{
		// With no user, authorize reports onFacebookError, so the screen never finishes.
		game.startActivityForResult(new Intent(game, FriendsActivity.class), 121);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, started.intent).setup().get();
		// Idling runs the authorize callback that was posted to the main thread before the state
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(friends.isFinishing());
		assertNull(shadowOf(friends).getResultIntent());
		assertNull(ICE3DAndroidFramework.UserID);
		assertEquals(0, framework.isFBIDAvailable);
	}

	@Test
	public void anAchievementIsPostedOnTheWallAndOnTheGamesSite()
	{
		Facebook.signIn("100002", "Ravi");
		// The message holds a level, a description and a user name, separated by dashes.
		framework.postOnFacebook("Gold-Scored 50 runs-Ravi", Achievements.POST_ON_WALL_REQUEST, Achievements.ACHV_50_RUNS_MATCH);
		// The loop stays paused while the posting screen is up.
		assertTrue(framework.isLoopPaused());
		FacebookActivity post = run(FacebookActivity.class, 121);
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertEquals("100002", ICE3DAndroidFramework.UserID);

		// The post reaches the server in the background and ends with a toast, so the test waits
		// for the toast.
		TestSupport.until("the post's toast", () -> ShadowToast.getTextOfLatestToast() != null);
		Map<String, String> form = StandInServers.lastForm("/android/post_achivement.php");
		assertEquals("100002", form.get("uid"));
		assertEquals("Ravi", form.get("username"));
		// The form carries the achievement's number, here 20 for ACHV_50_RUNS_MATCH.
		assertEquals("20", form.get("achievement_id"));
		// The caption is built from the level before the first dash, here Gold.
		assertEquals("has earned a trophy in Cricket Fever Android(Gold):", form.get("caption"));
		assertEquals("Scored 50 runs", form.get("description"));
		assertEquals(post.getAchievementImageURL(Achievements.ACHV_50_RUNS_MATCH), form.get("picture"));
		assertTrue(form.get("picture").endsWith("1_Score-50-runs-in-a-match-gold.jpg"));
		// The token comes from authorize, which sets one only for a signed-in user.
		assertTrue(form.get("access_token").length() > 0);
		assertEquals("Message Posted successfully on IG Wall", ShadowToast.getTextOfLatestToast());
		assertEquals(1, framework.isFBIDAvailable);
	}

	@Test
	public void anAchievementDescriptionMayHoldADash()
	{
		Facebook.signIn("100002", "Ravi");
		// The level ends at the first dash and the user name starts after the last one, so "Take
		// 4-9 wickets" keeps its inner dash.
		framework.postOnFacebook("Gold-Take 4-9 wickets-Ravi", Achievements.POST_ON_WALL_REQUEST, Achievements.ACHV_5_WICKETS_BOWLER);
		run(FacebookActivity.class, 121);
		TestSupport.until("the post", () -> StandInServers.lastForm("/android/post_achivement.php") != null);
		Map<String, String> form = StandInServers.lastForm("/android/post_achivement.php");
		assertEquals("has earned a trophy in Cricket Fever Android(Gold):", form.get("caption"));
		assertEquals("Take 4-9 wickets", form.get("description"));
		assertEquals("Ravi", form.get("username"));
	}

	@Test
	public void anAchievementDescriptionWithFewerPartsFailsAndPostsNothing()
	{
		Facebook.signIn("100002", "Ravi");
		// With a single dash there is no third part, and splitting it throws
		// StringIndexOutOfBoundsException while the screen sets up.
		framework.postOnFacebook("Gold-Scored 50 runs", Achievements.POST_ON_WALL_REQUEST, Achievements.ACHV_50_RUNS_MATCH);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		ActivityController<FacebookActivity> post = Robolectric.buildActivity(FacebookActivity.class, started.intent);
		assertThrows(StringIndexOutOfBoundsException.class, () -> {
			post.setup();
			// Idling runs any split posted to the main thread inside assertThrows. If nothing
			// throws, until times out with an AssertionError and the test fails.
			TestSupport.until("the split", () -> false);
		});
		assertFalse(post.get().isFinishing());
		assertNull(StandInServers.lastForm("/android/post_achivement.php"));
	}

	@Test
	public void anIdRequestOnlyReadsTheUserId()
	{
		Facebook.signIn("100003", "Asha");
		// An ID_REQUEST with an empty message only fetches the user id and posts nothing.
		framework.postOnFacebook("", Achievements.ID_REQUEST, Achievements.ACHV_NONE);
		FacebookActivity post = run(FacebookActivity.class, 121);
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertEquals("100003", ICE3DAndroidFramework.UserID);
		assertNull(StandInServers.lastForm("/android/post_achivement.php"));
	}
}
