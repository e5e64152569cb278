/*
 * Robolectric tests of the game's ads: the top banner, the full-screen ad page with its go and
 * skip buttons, and the in-game ad image. Each test starts the activity through TestSupport and
 * runs two frames so the framework exists. It then calls ICE3DAndroidFramework methods and waits,
 * or idles the main looper, before checking view visibility, the ad client's state and the loop's
 * pause flag. Setting StandInServers.adNetwork before the start switches the game to the second
 * banner view.
 */
package com.pririvan.ipl2011;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private ipl2011activity game;
	private ICE3DAndroidFramework framework;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
		TestSupport.unzipped();
	}

	private void startGame()
	{
		// A frame builds the framework, so the static getAndroidFramework is read only after the
		// frames have run.
		game = TestSupport.game(Robolectric.buildActivity(ipl2011activity.class));
		TestSupport.frames(game, 2);
		framework = ipl2011activity.getAndroidFramework();
	}

	private View view(int id)
	{
		return game.findViewById(id);
	}

	private int frame() throws Exception
	{
		// Runs one engine frame with the shared GL object and the current time; the result counts
		// the events the engine received since the previous frame.
		return framework.loopNativeFramework(TestSupport.gl(), System.currentTimeMillis());
	}

	@Test
	public void theAdMobBannerIsLoadedThenHiddenAndShownOnDemand()
	{
		startGame();
		// until polls, because the banner fills asynchronously; the banner has to be both visible
		// and showing text.
		TestSupport.until("the AdMob banner", () -> view(R.id.adView).getVisibility() == View.VISIBLE
				&& ((TextView) view(R.id.adView)).getText().length() > 0);
		// The unused banner view stays INVISIBLE, while hiding sets GONE, so the checks can tell
		// the two states apart.
		assertEquals(View.INVISIBLE, view(R.id.bannerView).getVisibility());
		framework.hideADMobScreen();
		TestSupport.until("the banner to hide", () -> view(R.id.adView).getVisibility() == View.GONE);
		framework.showADMobScreen();
		TestSupport.until("the banner to show", () -> view(R.id.adView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theSmaatoBannerIsUsedWhenTheServerSaysSo()
	{
		// Set before startGame so that the game reads it while starting.
		StandInServers.adNetwork = 6;
		startGame();
		TestSupport.until("the Smaato banner", () -> view(R.id.bannerView).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) view(R.id.bannerView)).getText().toString().startsWith("Smaato ad"));
		assertEquals(View.INVISIBLE, view(R.id.adView).getVisibility());
		// The same hide call also hides this banner.
		framework.hideADMobScreen();
		TestSupport.until("the Smaato banner to hide", () -> view(R.id.bannerView).getVisibility() == View.GONE);
	}

	/**
	 * enableADScreen posts its view changes to the main looper, so the looper is idled before the
	 * checks; the page has to cover the GL view and pause the loop.
	 */
	private void showAdPage()
	{
		framework.enableADScreen();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView page = (ImageView) view(R.id.iadImage);
		assertEquals(View.VISIBLE, page.getVisibility());
		// assertSame checks identity: the page draws the very bitmap the ad client holds.
		assertSame(game.getAdClient().getAdImage(), ((BitmapDrawable) page.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, view(R.id.go_button).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.skip_button).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.cricketfeverglview).getVisibility());
		assertTrue(framework.isLoopPaused());
	}

	private void assertGameShown()
	{
		assertEquals(View.INVISIBLE, view(R.id.iadImage).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.go_button).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.skip_button).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.cricketfeverglview).getVisibility());
	}

	@Test
	public void goHidesTheAdPageAndActivatesTheAd()
	{
		startGame();
		showAdPage();
		view(R.id.go_button).performClick();
		assertGameShown();
		// Go uses up the ad, so afterwards no new ad is available.
		assertFalse("the ad was used", game.getAdClient().isNewAdAvailable());
	}

	@Test
	public void skipHidesTheAdPageAndResumesTheGame() throws Exception
	{
		startGame();
		// An extra frame before the ad page takes in the events from startup, so the later count
		// covers only the skip.
		frame();
		showAdPage();
		view(R.id.skip_button).performClick();
		assertGameShown();
		assertFalse(framework.isLoopPaused());
		// The resume event from the skip, plus the size event that each frame carries.
		assertEquals("size and the resume event", 2, frame());
		// Unlike go, skip fetches the next ad, so one is available again.
		assertTrue("the next ad is fetched", game.getAdClient().isNewAdAvailable());
	}

	@Test
	public void tappingTheAdWorksLikeGoAndResumesTheLoop()
	{
		startGame();
		showAdPage();
		view(R.id.iadImage).performClick();
		assertGameShown();
		assertFalse(framework.isLoopPaused());
		assertFalse(game.getAdClient().isNewAdAvailable());
	}

	@Test
	public void withNoAdReadyTheAdPageFetchesOneInstead()
	{
		startGame();
		// activateAd uses up the current ad, so enableADScreen finds none ready: the page stays
		// hidden, the loop keeps running and a new ad becomes available.
		game.getAdClient().activateAd();
		framework.enableADScreen();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, view(R.id.iadImage).getVisibility());
		assertFalse(framework.isLoopPaused());
		assertTrue(game.getAdClient().isNewAdAvailable());
	}

	@Test
	public void theInGameAdIsShownAndHidden()
	{
		startGame();
		framework.showIngameAD();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView ad = (ImageView) view(R.id.ingameadimage);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertSame(game.getAdClient().getAdImage(), ((BitmapDrawable) ad.getDrawable()).getBitmap());
		framework.hideIngameAD();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	@Test
	public void theAdClientsStepsAreLoggedByName()
	{
		startGame();
		// Cleared so that only the lines from this fetch and the notify are compared.
		ShadowLog.clear();
		game.getAdClient().fetchNewAd();
		game.notify(7, null);
		List<String> steps = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ICE3D-d"))
			steps.add(item.msg);
		// The four fetch steps are already logged, in this order, when fetchNewAd returns, and the
		// notify call adds the fifth.
		assertEquals(List.of("INITIATING_AD_REQUEST", "AD_DATA_RECEIVED", "BANNER_IMAGE_RECEIVED",
				"AD_FETCH_COMPLETE", "NETWORK_CONNECTION_ERROR"), steps);
		assertNotNull(game.getAdClient().getAdImage());
	}
}
