/*
 * Tests the ad wrapper activity, which shows a start ad before launching MainActivity and an exit
 * ad when the player comes back. Each test resets the servers and builds the wrapper, then waits
 * for its web view to load an ad page. It drives the wrapper through the page's JavaScript
 * interface, reached by reflection, and through the options menu. Menu items 0, 1 and 2 are
 * Cancel, Skip Ad and Exit. The servers' cylerenAnswer setting switches between a normal ad, an
 * empty answer, a failed request and a slow reply.
 */
package com.pririvan.ipl2012.KKR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import mobi.cyleren.android.appwrapper.CylerenAdController;
import mobi.cyleren.android.appwrapper.CylerenAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AdWrapperTest
{
	private ActivityController<CylerenAdManager> controller;
	private CylerenAdManager wrapper;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
		TestSupport.resetWrapper();
		controller = Robolectric.buildActivity(CylerenAdManager.class);
	}

	@After
	public void tearDown()
	{
		TestSupport.stopWrapper(wrapper);
	}

	private void adShown(String file)
	{
		// The ad loads asynchronously, so this waits until the loaded URL ends in the given file
		// name.
		TestSupport.until(file, () -> TestSupport.loadedAd(wrapper) != null && TestSupport.loadedAd(wrapper).endsWith("/" + file));
	}

	private void startAdShown()
	{
		wrapper = controller.setup().get();
		adShown("startAd.html");
	}

	/** What the ad page calls through its JavaScript interface. */
	private Object adPage()
	{
		// The controller's JavaScript-interface object is a private field, so it is read by
		// reflection.
		return ReflectionHelpers.getField(wrapper.cylerenAdView, "controllerInterface");
	}

	private void adPageShowsSkip()
	{
		// Calls what the ad page would call from JavaScript, then idles the main looper so any UI
		// work it queued runs before the menu is checked.
		ReflectionHelpers.callInstanceMethod(adPage(), "showSkipPage");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Menu menu()
	{
		return shadowOf(wrapper).getOptionsMenu();
	}

	private void gameStarted()
	{
		// The game is started after background work finishes, so this polls until a started
		// activity is recorded and then checks that it is MainActivity.
		TestSupport.until("KKR's MainActivity", () -> shadowOf(wrapper).peekNextStartedActivity() != null);
		Intent started = shadowOf(wrapper).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	private List<String> adRequests()
	{
		List<String> requests = new ArrayList<String>();
		for (String request : StandInServers.requests)
			if (request.contains("/delivery/adapi.php"))
				requests.add(request);
		return requests;
	}

	@Test
	public void theStartAdIsShownAndSkipStartsTheGame()
	{
		startAdShown();
		// Only the keys of the ad request are checked: it must carry mn and pl fields.
		String query = StandInServers.lastForm("/delivery/adapi.php").keySet().toString();
		assertTrue(query, query.contains("mn") && query.contains("pl"));
		assertFalse(menu().getItem(1).isVisible());
		adPageShowsSkip();
		assertTrue(menu().getItem(1).isVisible());
		assertEquals("Skip Ad", menu().getItem(1).getTitle().toString());

		wrapper.onOptionsItemSelected(menu().getItem(1));
		gameStarted();
		// Skipping the start ad switches the controller's static showAt to "end", which is what
		// the exit ad is fetched with.
		assertEquals("end", CylerenAdController.showAt);
		assertFalse(menu().getItem(1).isVisible());
	}

	@Test
	public void anEmptyAnswerStartsTheGameWithoutAnAd()
	{
		// An empty answer means there is no ad to show, so the game starts and no page is ever
		// loaded.
		StandInServers.cylerenAnswer = "empty";
		wrapper = controller.setup().get();
		gameStarted();
		assertEquals(null, TestSupport.loadedAd(wrapper));
	}

	private AlertDialog mandatoryDialogAfterAFailedRequest()
	{
		StandInServers.cylerenAnswer = "down";
		// Only create() runs here, so the mandatory flag is in the config bundle before the later
		// lifecycle steps make the request.
		wrapper = controller.create().get();
		wrapper.cylerenAdView.cylerenConfigBundle.putString("viewMandatory", "true");
		controller.start().postCreate(null).resume().visible();
		TestSupport.until("the Retry/Exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Data connection unavailable", shadowOf(dialog).getMessage().toString());
		// When the ad is mandatory and the request fails, the game is not started.
		assertEquals(null, shadowOf(wrapper).peekNextStartedActivity());
		return dialog;
	}

	@Test
	public void aFailedRequestWhenTheAdIsMandatoryOffersRetry()
	{
		AlertDialog dialog = mandatoryDialogAfterAFailedRequest();
		assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		StandInServers.cylerenAnswer = "ad";
		// Counts the requests so far, so the retry can be shown to send exactly one more.
		int failed = adRequests().size();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		adShown("startAd.html");
		assertEquals("fetched again", failed + 1, adRequests().size());
	}

	@Test
	public void aFailedRequestWhenTheAdIsMandatoryOffersExit()
	{
		AlertDialog dialog = mandatoryDialogAfterAFailedRequest();
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wrapper.isFinishing());
		assertEquals(null, shadowOf(wrapper).peekNextStartedActivity());
	}

	@Test
	public void pastTheTimeoutCancelShowsAndStartsTheGame()
	{
		StandInServers.cylerenAnswer = "slow";
		wrapper = controller.create().get();
		// Shortens the timeout to one second so that the slow answer times out within until()'s
		// 20-second wait.
		ReflectionHelpers.setField(wrapper.cylerenAdView, "timeoutSeconds", 1);
		controller.start().postCreate(null).resume().visible();
		TestSupport.until("the Cancel item", () -> menu().getItem(0).isVisible());
		assertEquals("Cancel", menu().getItem(0).getTitle().toString());
		// connectionTimedOut is already set by the time Cancel has become visible.
		assertTrue(wrapper.cylerenAdView.connectionTimedOut);
		wrapper.onOptionsItemSelected(menu().getItem(0));
		gameStarted();
	}

	@Test
	public void aNotificationUrlIsSentOnceWithItsHash() throws Exception
	{
		startAdShown();
		Object page = adPage();
		// Registers a notification URL under the key view-1; notifyOnce sends it with ah set to
		// the MD5 hex digest of that key.
		ReflectionHelpers.callInstanceMethod(page, "addNotifyUrlsToHashTable",
				ReflectionHelpers.ClassParameter.from(String.class, "http://a.cyleren.mobi/delivery/ev.php?e=view"),
				ReflectionHelpers.ClassParameter.from(String.class, "view-1"));
		ReflectionHelpers.callInstanceMethod(page, "notifyOnce");
		TestSupport.until("the notification", () -> !StandInServers.notifications.isEmpty());
		// A second notifyOnce must not send again; the list below must hold exactly one request.
		ReflectionHelpers.callInstanceMethod(page, "notifyOnce");
		// Waits briefly so that a repeated send, if one were made, would appear in the list.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The server answers the notification with 204, which leaves the ad showing and does not
		// start the game.
		assertEquals("its 204 leaves the ad showing", null, shadowOf(wrapper).peekNextStartedActivity());
		// %032x pads the digest to 32 hex digits, because BigInteger drops leading zeros.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("view-1".getBytes())));
		assertEquals(List.of("/delivery/ev.php?e=view&ah=" + md5), StandInServers.notifications);
	}

	@Test
	public void whileTheStartCounterRunsAStartOnlyAdIsNotFetched()
	{
		startAdShown();
		CylerenAdController shown = wrapper.cylerenAdView;
		shown.cylerenConfigBundle.putString("showAt", "start");
		wrapper.showAdOnlyAtStart = true;
		wrapper.startAfterCountForStart = 2;
		// The shown ad is marked start-only and startAfterCountForStart is 2, so the new flow goes
		// straight to the game without building a controller.
		ReflectionHelpers.callInstanceMethod(wrapper, "startAdFlow");
		gameStarted();
		assertTrue(wrapper.isFinishing());
		assertSame("no new ad flow", shown, wrapper.cylerenAdView);
	}

	@Test
	public void theExitAdIsCachedWhenTheGameStartsAndShownOnReturn()
	{
		startAdShown();
		adPageShowsSkip();
		wrapper.onOptionsItemSelected(menu().getItem(1));
		gameStarted();
		// Once the game has started, the exit ad is fetched in the background with showat=end.
		adShown("endAd.html");
		assertEquals("end", StandInServers.lastForm("/delivery/adapi.php").get("showat"));

		// Returning to the wrapper shows the exit ad fetched earlier instead of finishing.
		controller.pause().stop().restart().start().resume();
		assertFalse(wrapper.isFinishing());
		assertTrue(TestSupport.loadedAd(wrapper).endsWith("/endAd.html"));
		adPageShowsSkip();
		assertTrue(menu().getItem(2).isVisible());
		assertEquals("Exit", menu().getItem(2).getTitle().toString());
		wrapper.onOptionsItemSelected(menu().getItem(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wrapper.isFinishing());
		// Exactly two ad requests are made across the whole test, so the exit ad is not fetched
		// again on return.
		assertEquals("start ad and exit ad", 2, adRequests().size());
	}
}
