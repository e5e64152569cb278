/*
 * Launches the ad wrapper activity under Robolectric and checks that its first screen loads the
 * start ad, with a menu of Cancel then Skip Ad. setUp clears the servers, sets up an online device
 * and resets the wrapper's static state to a first launch. tearDown clears the ad view's thread
 * flag on whatever wrapper the test built.
 */
package com.pririvan.ipl2012.KKR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import mobi.cyleren.android.appwrapper.CylerenAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	private CylerenAdManager wrapper;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
		TestSupport.resetWrapper();
	}

	@After
	public void tearDown()
	{
		TestSupport.stopWrapper(wrapper);
	}

	@Test
	public void theLauncherShowsTheStartAdInTheWrapper()
	{
		wrapper = Robolectric.buildActivity(CylerenAdManager.class).setup().get();
		// The ad loads away from the main thread, so until idles the main looper and polls for up
		// to 20 seconds before the assertions read the view.
		TestSupport.until("the start ad", () -> TestSupport.loadedAd(wrapper) != null);
		assertTrue(TestSupport.loadedAd(wrapper).endsWith("/startAd.html"));
		Menu menu = shadowOf(wrapper).getOptionsMenu();
		assertNotNull(menu);
		assertEquals("Cancel", menu.getItem(0).getTitle().toString());
		assertEquals("Skip Ad", menu.getItem(1).getTitle().toString());
		View bar = wrapper.getActionBar().getCustomView();
		// The cast assumes the action bar's custom view is a ViewGroup whose first child is a
		// TextView.
		System.out.println("IPL 2012 KKR shows: " + TestSupport.loadedAd(wrapper) + " with "
				+ ((TextView) ((android.view.ViewGroup) bar).getChildAt(0)).getText());
	}
}
