package com.pririvan.ipl2012.KKR;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

/** What the device and the servers are for each test: the host's part. */
final class TestSupport
{
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the servers' stand-in (once per JVM) and forgets what earlier tests left there. */
	static void servers() throws IOException
	{
		// Starts once per JVM and resets for each test, so tests share one set of servers.
		StandInServers.start();
		StandInServers.reset();
	}

	/** A phone with a device id and, when online, a connected WIFI network. */
	static void device(boolean online)
	{
		// The permission is granted so the app may read the device id set on the next line.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		network(cm, ConnectivityManager.TYPE_WIFI, "WIFI", online);
		// The mobile network is always disconnected, so only WIFI decides whether the device is
		// online.
		network(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
	}

	private static void network(ConnectivityManager cm, int type, String name, boolean connected)
	{
		NetworkInfo ni = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// newInstance takes no type name, so it is set by reflection to give "WIFI" or "MOBILE".
		ReflectionHelpers.setField(ni, "mTypeName", name);
		shadowOf(cm).setNetworkInfo(type, ni);
	}

	static File assets()
	{
		// This is the folder the app itself uses. Files written here are the ones it reads, and
		// the tests check its output here.
		return ExternalStorage.getSDCacheDir(app(), "assets");
	}

	/** The resources as the unzip step leaves them, without going through the download. */
	static void unzipped() throws IOException
	{
		File dir = new File(assets(), "unzipped");
		dir.mkdirs();
		for (String name : StandInServers.ARCHIVES)
		{
			byte[] data = new byte[StandInServers.ARCHIVE_SIZE];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i % 251);
			write(new File(dir, name), data);
		}
		for (String name : StandInServers.SOUNDS)
			write(new File(dir, name), ("placeholder sound " + name).getBytes());
		// "18" marks the unzip as done, so the launcher skips its prompt.
		write(new File(dir, "SaveData"), "18".getBytes());
	}

	static void write(File file, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/** A GL context as the GL thread hands it to the renderer. */
	static GL10 gl()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// Every other GL call returns null. That is fine for void methods, but a
					// method with a primitive return type would throw NullPointerException through
					// the proxy.
					if (method.getName().equals("glGetString"))
						return "stand-in GL " + args[0];
					return null;
				});
	}

	/** The game activity past its promotion (the promotion server failing), no frame drawn yet. */
	static IPL2012Activity game(org.robolectric.android.controller.ActivityController<IPL2012Activity> controller)
	{
		// Cleared so that frames() sets up the surface for this game.
		IPL2012Activity.setAndroidFramework(null);
		// With the promotion failing, the game layout comes up without a promotion to click
		// through.
		StandInServers.promotionFails = true;
		IPL2012Activity game = controller.setup().get();
		// The promotion's views are gone once the game layout is shown.
		until("the game layout", () -> game.findViewById(R.id.gamename) == null);
		return game;
	}

	/** Draws frames as the GL thread would: surface created and sized, then the frames. */
	static void frames(IPL2012Activity game, int count)
	{
		DemoRenderer renderer = game.getDemoGLSurfaceView().getDemoRenderer();
		// The surface is created and sized only while no framework exists. Later calls for the
		// same game only draw more frames.
		if (IPL2012Activity.getAndroidFramework() == null)
		{
			renderer.onSurfaceCreated(gl(), null);
			renderer.onSurfaceChanged(gl(), 800, 480);
		}
		for (int i = 0; i < count; i++)
			renderer.onDrawFrame(gl());
	}

	/** The ad wrapper's state kept between launches, back to a first launch. */
	static void resetWrapper()
	{
		// Makes the next launch show the ad that is shown at start.
		mobi.cyleren.android.appwrapper.CylerenAdController.showAt = "start";
		mobi.cyleren.android.appwrapper.CylerenAdController.cache.clear();
		mobi.cyleren.android.appwrapper.CylerenAdController.staticAdShown = false;
		mobi.cyleren.android.appwrapper.CylerenAdController.insideProgressBar = false;
		mobi.cyleren.android.appwrapper.CylerenAdController.cylerenContext = null;
		mobi.cyleren.android.appwrapper.CylerenAdController.cylerenAdManagerActivityForced = false;
	}

	/** Ends the wrapper controller's threads. */
	static void stopWrapper(mobi.cyleren.android.appwrapper.CylerenAdManager wrapper)
	{
		if (wrapper != null && wrapper.cylerenAdView != null)
			wrapper.cylerenAdView.startThread = false;
	}

	/** The file the wrapper's ad view loaded, or null. */
	static String loadedAd(mobi.cyleren.android.appwrapper.CylerenAdManager wrapper)
	{
		if (wrapper.cylerenAdView == null || wrapper.cylerenAdView.adComponentView == null)
			return null;
		return shadowOf(wrapper.cylerenAdView.adComponentView).getLastLoadedUrl();
	}

	/** Runs the main thread until the condition holds, as the app's own threads finish. */
	static void until(String what, BooleanSupplier condition)
	{
		// Each wait is limited to 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			// Idles before testing the condition, so a condition met by messages already queued
			// returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Checked after the condition, so a condition met right at the deadline still passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try
			{
				// Gives the app's background threads time to post their work to the main looper.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// An interrupted wait fails the test.
				throw new AssertionError(e);
			}
		}
	}
}
