/*
 * Checks how the game activity builds the engine framework on its first frame and feeds touches,
 * keys, pauses and resumes to the engine. It also covers registration, saving of play time and the
 * framework's smaller calls. setUp only builds the activity, so each test runs its own frames.
 * frame() counts what the engine received since the previous frame, and in these tests each later
 * frame includes one size event plus the events under test.
 */
package com.pririvan.ipl2012.KKR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest
{
	/**
	 * Kept so tests can drive the activity through pause, resume, stop and destroy.
	 */
	private ActivityController<IPL2012Activity> controller;
	private IPL2012Activity game;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
		TestSupport.unzipped();
		controller = Robolectric.buildActivity(IPL2012Activity.class);
		game = TestSupport.game(controller);
	}

	/** One more frame; answers how many events the engine got since the previous frame. */
	private int frame() throws Exception
	{
		return IPL2012Activity.getAndroidFramework().loopNativeFramework(TestSupport.gl(), System.currentTimeMillis());
	}

	/**
	 * Builds a MotionEvent with down time and event time 0 and hands it straight to the surface
	 * view's onTouchEvent.
	 */
	private void touch(int action, float x, float y)
	{
		game.getDemoGLSurfaceView().onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void theFirstFrameBuildsTheFrameworkAndTheEngineSeesCreateAndSize() throws Exception
	{
		TestSupport.frames(game, 1);
		ICE3DAndroidFramework framework = IPL2012Activity.getAndroidFramework();
		assertNotNull(framework);
		// The framework keeps a static reference to the activity that built it.
		assertEquals(game, ICE3DAndroidFramework.getActivity());
		// The device number comes from the telephony service that TestSupport.device sets up.
		assertEquals("356938035643809", framework.getDeviceUniqueNumber());
		// create and size from the first frame, and this frame's size
		assertEquals(3, frame());
	}

	@Test
	public void withoutADeviceIdTheFrameworkIsBuiltAndRegistersDevice0() throws Exception
	{
		// Even with a null device id from telephony, the framework is built and registers deviceid
		// "0".
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		TestSupport.frames(game, 1);
		assertNotNull(IPL2012Activity.getAndroidFramework());
		IPL2012Activity.getAndroidFramework().registerApp(StandInServers.localUrl("/android/registerapp.php"), null);
		assertEquals("0", StandInServers.lastForm("/android/registerapp.php").get("deviceid"));
	}

	@Test
	public void aFrameThatCannotBuildTheFrameworkLeavesItToTheNextFrame() throws Exception
	{
		File unzipped = new File(TestSupport.assets(), "unzipped");
		File cricket = new File(unzipped, "cricket.mp3");
		File aside = new File(unzipped, "aside");
		// With cricket.mp3 moved aside, the frame cannot build the framework and it stays null;
		// once the file is back, the next frame builds it.
		assertTrue(cricket.renameTo(aside));
		TestSupport.frames(game, 1);
		assertNull(IPL2012Activity.getAndroidFramework());

		assertTrue(aside.renameTo(cricket));
		TestSupport.frames(game, 1);
		assertNotNull(IPL2012Activity.getAndroidFramework());
	}

	@Test
	public void touchesReachTheEngineOnePerFrame() throws Exception
	{
		TestSupport.frames(game, 2);
		// A down and an up queued before a frame are delivered one per frame, not both in one
		// frame.
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_UP, 10, 20);
		assertEquals("size and the down", 2, frame());
		assertEquals("size and the up", 2, frame());
		assertEquals("size only", 1, frame());
		// ACTION_OUTSIDE reaches the engine as an up.
		touch(MotionEvent.ACTION_OUTSIDE, 5, 5);
		assertEquals("a touch leaving the window is an up", 2, frame());
	}

	@Test
	public void dragsThatRepeatThePositionAreDroppedAndMovesWithoutAPressAreHovers() throws Exception
	{
		TestSupport.frames(game, 2);
		ICE3DAndroidFramework framework = IPL2012Activity.getAndroidFramework();
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		// handleNativeFrameworkEvent returns the drag type when it accepts a drag, and 0 when the
		// drag repeats the last position.
		assertEquals(ICE3DEvents.MOUSE_DRAG_EVENT, framework.handleNativeFrameworkEvent(ICE3DEvents.MOUSE_DRAG_EVENT, 30, 40));
		assertEquals(0, framework.handleNativeFrameworkEvent(ICE3DEvents.MOUSE_DRAG_EVENT, 30, 40));
		assertEquals("size, down and one drag", 3, frame());

		touch(MotionEvent.ACTION_UP, 30, 40);
		frame();
		// With no press held, moves become hovers, and two at the same position are both kept,
		// unlike repeated drags.
		touch(MotionEvent.ACTION_MOVE, 50, 60);
		touch(MotionEvent.ACTION_MOVE, 50, 60);
		assertEquals("size and two hovers", 3, frame());
	}

	@Test
	public void noTouchReachesTheEngineWhileLoading() throws Exception
	{
		TestSupport.frames(game, 2);
		ICE3DAndroidFramework framework = IPL2012Activity.getAndroidFramework();
		// setLoadingFlag(1) makes isLoadingFinished return 1 and drops every touch until the flag
		// goes back to 0.
		framework.setLoadingFlag(1);
		assertEquals(1, framework.isLoadingFinished());
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 30, 40);
		assertEquals("size only", 1, frame());
		framework.setLoadingFlag(0);
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals("size and the down", 2, frame());
	}

	@Test
	public void backGoesToTheEngineOnlyWhenItRuns() throws Exception
	{
		TestSupport.frames(game, 2);
		// The back handlers return true, and both the down and the up reach the engine in one
		// frame.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("size, key down and key up", 3, frame());
		// Keys dispatched to the surface view arrive one per frame, the press first and the
		// release next.
		game.getDemoGLSurfaceView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.getDemoGLSurfaceView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals("size and the key's press", 2, frame());
		assertEquals("size and the key's release", 2, frame());
	}

	@Test
	public void registrationPostsTheDeviceAndAppDetails() throws Exception
	{
		TestSupport.frames(game, 2);
		// registerApp posts its form to the given URL, and StandInServers.lastForm returns the
		// last form posted there.
		IPL2012Activity.getAndroidFramework().registerApp(StandInServers.localUrl("/android/registerapp.php"), null);
		Map<String, String> form = StandInServers.lastForm("/android/registerapp.php");
		assertEquals("android", form.get("platform"));
		assertEquals("356938035643809", form.get("deviceid"));
		assertEquals("com.pririvan.ipl2012.KKR", form.get("appname"));
		assertEquals("1", form.get("appvercode"));
		assertEquals("stand-in GL " + javax.microedition.khronos.opengles.GL10.GL_VENDOR, form.get("glvendor"));
		// A first run has no saved play time, so 0 is posted.
		assertEquals("0", form.get("playtime"));
		// These fields depend on the device, so only their presence is checked.
		for (String key : new String[] { "osversion", "model", "manufacturer", "product", "brand",
				"screenwidth", "screenheight", "glversion", "glrenderer" })
			assertNotNull(key, form.get(key));
	}

	@Test
	public void playTimeIsSavedOnDestroyAndSentByTheNextStart() throws Exception
	{
		TestSupport.frames(game, 2);
		// The 30 ms sleep gives the saved play time a known lower bound.
		Thread.sleep(30);
		// Destroying the activity writes appactivetime.dat and clears the static framework.
		controller.pause().stop().destroy();
		File saved = new File(game.getFilesDir(), "appactivetime.dat");
		List<String> lines = java.nio.file.Files.readAllLines(saved.toPath());
		// The play time in milliseconds is on the second line, between two fixed marker lines.
		assertEquals("0xdeadbeef", lines.get(0));
		assertEquals("0xbeefdead", lines.get(2));
		long playTime = Long.parseLong(lines.get(1));
		assertTrue(playTime >= 30);
		assertNull(IPL2012Activity.getAndroidFramework());

		// The next activity reads the saved time into getPrevActiveTime and deletes the file, and
		// its registration then posts that time.
		IPL2012Activity next = TestSupport.game(Robolectric.buildActivity(IPL2012Activity.class));
		assertEquals(playTime, next.getPrevActiveTime());
		assertFalse(saved.exists());
		TestSupport.frames(next, 2);
		IPL2012Activity.getAndroidFramework().registerApp(StandInServers.localUrl("/android/registerapp.php"), null);
		assertEquals(String.valueOf(playTime), StandInServers.lastForm("/android/registerapp.php").get("playtime"));
	}

	@Test
	public void pauseAndResumeFollowTheSounds() throws Exception
	{
		// A 1000 ms duration gives the shadow players a valid media source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TestSupport.frames(game, 2);
		ICE3DAndroidFramework framework = IPL2012Activity.getAndroidFramework();
		AndroidSoundManager sounds = ReflectionHelpers.getField(framework, "soundManager");
		int crowd = framework.LoadSound("normal_crowd.mp3", true);
		int click = framework.LoadSound("click_4.mp3", false);
		framework.PlaySound(crowd);

		// Pausing the activity pauses the playing crowd sound and leaves the never-played click
		// stopped.
		controller.pause();
		assertEquals(AndroidSoundManager.SOUND_PAUSED, sounds.GetState(crowd));
		assertEquals(AndroidSoundManager.SOUND_STOPPED, sounds.GetState(click));
		// The loop is paused here so the test can see the resume unpause it and queue a resume
		// event.
		framework.pauseLoop(true);
		controller.resume();
		assertEquals(AndroidSoundManager.SOUND_PLAYING, sounds.GetState(crowd));
		assertEquals(AndroidSoundManager.SOUND_STOPPED, sounds.GetState(click));
		assertFalse(framework.isLoopPaused());
		assertEquals("size and the resume event", 2, frame());
	}

	@Test
	public void theEnginesSmallCalls() throws Exception
	{
		TestSupport.frames(game, 2);
		ICE3DAndroidFramework framework = IPL2012Activity.getAndroidFramework();

		// Opening a link pauses the loop and starts an ACTION_VIEW intent with the URL as its
		// data.
		framework.openLinkInBrowser("http://games.studio.example/more");
		assertTrue(framework.isLoopPaused());
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://games.studio.example/more", browser.getDataString());

		assertEquals(1, framework.isNetworkConnected());
		// isNetworkConnected follows the state set by TestSupport.device, returning 1 or 0.
		TestSupport.device(false);
		assertEquals(0, framework.isNetworkConnected());

		List<String> events = new ArrayList<String>();
		// Seven ids are logged but only six event lines are expected, so one id in 0..6 logs no
		// event.
		for (int id = 0; id <= 6; id++)
			framework.logFlurryEvent(id);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.startsWith("event: "))
				events.add(item.msg.substring(7));
		// The sixth event line carries the leaderboard text, and the first line under that tag
		// starts a session.
		assertEquals(6, events.size());
		assertEquals("REQUEST FOR LEADERBOARD AFTER MATCH WIN", events.get(5));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("session started"));

		// notifyCompletion finishes the activity and leaves the loop paused, even though the loop
		// was unpaused just before.
		framework.pauseLoop(false);
		framework.notifyCompletion();
		assertTrue(game.isFinishing());
		assertTrue(framework.isLoopPaused());
	}
}
