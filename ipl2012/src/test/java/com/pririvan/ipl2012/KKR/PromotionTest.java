/*
 * Checks the promotion screen that the game activity shows at launch: what it fetches and
 * displays, and how each way out reaches the game layout. promotionShown sets up an activity and
 * waits for the promotion's OK button to become visible. mainLayoutShown treats the game as shown
 * once the GL view is present and the promotion's name view is gone. Each fetch sends the id of
 * the last promotion shown, so launches in one test see successive promotions.
 */
package com.pririvan.ipl2012.KKR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
	}

	private static IPL2012Activity promotionShown(ActivityController<IPL2012Activity> controller)
	{
		IPL2012Activity game = controller.setup().get();
		TestSupport.until("the promotion", () -> game.findViewById(R.id.promo_newgo_button) != null
				&& game.findViewById(R.id.promo_newgo_button).getVisibility() == View.VISIBLE);
		return game;
	}

	private static boolean mainLayoutShown(IPL2012Activity game)
	{
		// Both checks are needed: while the promotion is up the GL view is absent, and after it
		// the promotion's views are gone.
		return game.findViewById(R.id.cricketfeverglview) != null && game.findViewById(R.id.gamename) == null;
	}

	@Test
	public void showsThePromotionAndSendsItsIdNextTime()
	{
		IPL2012Activity game = promotionShown(Robolectric.buildActivity(IPL2012Activity.class));
		assertEquals("Street Racer", ((TextView) game.findViewById(R.id.gamename)).getText().toString());
		assertEquals("Race the city streets at night.", ((TextView) game.findViewById(R.id.gamedesc)).getText().toString());
		ImageView icon = game.findViewById(R.id.gameicon);
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// lastAds records each fetch's lastad value in order; a first launch sends 0.
		assertEquals("0", StandInServers.lastAds.get(0));
		String request = StandInServers.requests.stream().filter(r -> r.contains("getPromotion")).findFirst().get();
		// The [^?]* tail allows only a single query string after the script path.
		assertTrue(request, request.matches("GET games\\.studio\\.example/igpromo/getpromo/getPromotion\\.php\\?[^?]*"));
		// Accepting lastad=0 only before an ampersand or at the end rules out a longer value that
		// begins with 0.
		assertTrue(request, request.contains("lastad=0&") || request.endsWith("lastad=0"));

		IPL2012Activity next = promotionShown(Robolectric.buildActivity(IPL2012Activity.class));
		// The second launch sends 101, the id of the first promotion shown, and gets the next
		// promotion.
		assertEquals("101", StandInServers.lastAds.get(1));
		assertEquals("Pocket Chess", ((TextView) next.findViewById(R.id.gamename)).getText().toString());
	}

	@Test
	public void okOpensTheLinkAndTheGameFollowsOnReturn()
	{
		ActivityController<IPL2012Activity> controller = Robolectric.buildActivity(IPL2012Activity.class);
		IPL2012Activity game = promotionShown(controller);
		game.findViewById(R.id.promo_newgo_button).performClick();
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// OK opens the promotion's link with ACTION_VIEW and leaves the game layout unset until
		// the activity comes back.
		assertEquals("http://games.studio.example/games/101", browser.getDataString());
		assertNull(game.findViewById(R.id.cricketfeverglview));

		// Returning from the browser runs restart and resume, which put the game layout in place.
		controller.pause().stop().restart().start().resume();
		assertNotNull(game.findViewById(R.id.cricketfeverglview));
		assertEquals(true, mainLayoutShown(game));
	}

	@Test
	public void skipShowsTheGame()
	{
		IPL2012Activity game = promotionShown(Robolectric.buildActivity(IPL2012Activity.class));
		game.findViewById(R.id.promo_newskip_button).performClick();
		assertEquals(true, mainLayoutShown(game));
	}

	@Test
	public void aFailedFetchShowsTheGame()
	{
		// With the fetch failing, the activity goes straight to the game layout with its GL view
		// visible.
		StandInServers.promotionFails = true;
		IPL2012Activity game = Robolectric.buildActivity(IPL2012Activity.class).setup().get();
		TestSupport.until("the game layout", () -> mainLayoutShown(game));
		assertEquals(View.VISIBLE, game.getDemoGLSurfaceView().getVisibility());
	}
}
