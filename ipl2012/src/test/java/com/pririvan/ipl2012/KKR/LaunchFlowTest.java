/*
 * Walks the launcher through its prompt. Yes starts the download activity for a result, that
 * result starts the unzip activity, and a successful unzip starts the game and finishes the
 * launcher. runForResult takes the system's part: it runs each started activity until it finishes,
 * then hands its result code and intent back to the launcher. Further tests cover No, having no
 * network, a failed or cancelled download, a missing archive, the SaveData flag that skips the
 * prompt, and the flattening of zip folders.
 */
package com.pririvan.ipl2012.KKR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
	}

	private MainActivity launcher()
	{
		// setup() takes the activity through create, start and resume, so the launcher's startup
		// checks have already run.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ShadowActivity.IntentForResult tapYes(MainActivity launcher)
	{
		launcher.findViewById(R.id.Yes).performClick();
		// Returns null when tapping Yes started nothing.
		return shadowOf(launcher).getNextStartedActivityForResult();
	}

	/** Runs the started activity to its end and hands its result back, as the system would. */
	private <T extends Activity> T runForResult(MainActivity launcher, ShadowActivity.IntentForResult started, Class<T> type)
	{
		// Checks that the intent targets the expected class before building that activity with the
		// same intent.
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, started.intent).setup().get();
		TestSupport.until(type.getSimpleName() + " to finish", activity::isFinishing);
		shadowOf(launcher).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return activity;
	}

	@Test
	public void yesDownloadsUnzipsAndStartsTheGame() throws Exception
	{
		MainActivity launcher = launcher();
		ShadowActivity.IntentForResult download = tapYes(launcher);
		// The download is requested with code 21, and the unzip below with 121.
		assertEquals(21, download.requestCode);
		DownloadFileActivity downloader = runForResult(launcher, download, DownloadFileActivity.class);
		assertEquals(Activity.RESULT_OK, shadowOf(downloader).getResultCode());
		String progress = ((TextView) downloader.findViewById(R.id.textProgress)).getText().toString();
		// The progress text reads like "12.5MB/20.3MB  resources", with two spaces before
		// "resources".
		assertTrue(progress, progress.matches("\\d+\\.\\d+MB/20\\.3MB  resources"));
		assertEquals("100%", ((TextView) downloader.findViewById(R.id.txtPercentage)).getText().toString());

		ShadowActivity.IntentForResult unzip = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(121, unzip.requestCode);
		runForResult(launcher, unzip, UnzipActivity.class);

		File unzipped = new File(TestSupport.assets(), "unzipped");
		// A finished unzip writes "18" to SaveData, the same value that theUnzipFlagSkipsThePrompt
		// uses.
		assertEquals("18", new String(Files.readAllBytes(new File(unzipped, "SaveData").toPath())));
		for (String name : StandInServers.ARCHIVES)
			assertEquals(name, StandInServers.ARCHIVE_SIZE, new File(unzipped, name).length());
		for (String name : StandInServers.SOUNDS)
			assertTrue(name, new File(unzipped, name).isFile());
		// The downloaded zip is deleted once it has been unzipped.
		assertFalse(new File(TestSupport.assets(), "ipl2012kkr.zip").exists());
		assertEquals(IPL2012Activity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void noClosesTheLauncher()
	{
		MainActivity launcher = launcher();
		launcher.findViewById(R.id.No).performClick();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void offlineYesShowsTheNetworkAlertAndOkCloses()
	{
		TestSupport.device(false);
		MainActivity launcher = launcher();
		// With no network, Yes starts no download and shows the alert instead, and its neutral
		// button closes the launcher.
		assertNull(tapYes(launcher));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Connection Failed. Check your network settings and relaunch the game.",
				shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.until("OK to close the launcher", launcher::isFinishing);
	}

	@Test
	public void failedDownloadShowsTheAlert()
	{
		// A missing archive makes the download end with RESULT_CANCELED and Error
		// "Network_Failed", and it shows an alert.
		StandInServers.archiveMissing = true;
		MainActivity launcher = launcher();
		DownloadFileActivity downloader = runForResult(launcher, tapYes(launcher), DownloadFileActivity.class);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(downloader).getResultCode());
		assertEquals("Network_Failed", shadowOf(downloader).getResultIntent().getStringExtra("Error"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Network Connection Failed. Kindly check"));
	}

	@Test
	public void cancelReturnsDownloadCancelAndKeepsThePrompt()
	{
		MainActivity launcher = launcher();
		ShadowActivity.IntentForResult download = tapYes(launcher);
		DownloadFileActivity downloader = Robolectric.buildActivity(DownloadFileActivity.class, download.intent).setup().get();
		// Cancelling returns RESULT_CANCELED with Error "Download_Cancel", after which the
		// launcher shows no alert and keeps its prompt open.
		downloader.cancelDownload(null);
		assertTrue(downloader.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(downloader).getResultCode());
		Intent result = shadowOf(downloader).getResultIntent();
		assertEquals("Download_Cancel", result.getStringExtra("Error"));
		shadowOf(launcher).receiveResult(download.intent, Activity.RESULT_CANCELED, result);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void anUnzipWithoutItsArchiveFailsAndKeepsThePrompt()
	{
		MainActivity launcher = launcher();
		// The test starts UnzipActivity itself with code 121 while no archive is present.
		launcher.startActivityForResult(new Intent(launcher, UnzipActivity.class), 121);
		UnzipActivity unzip = runForResult(launcher, shadowOf(launcher).getNextStartedActivityForResult(), UnzipActivity.class);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unzip).getResultCode());
		// The launch made above is the only started activity, so no game follows the failed unzip.
		assertEquals(UnzipActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertNull("no game", shadowOf(launcher).getNextStartedActivity());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void theUnzipFlagSkipsThePrompt() throws Exception
	{
		File unzipped = new File(TestSupport.assets(), "unzipped");
		unzipped.mkdirs();
		// A SaveData of "18" makes the launcher start the game at once and finish.
		TestSupport.write(new File(unzipped, "SaveData"), "18".getBytes());
		MainActivity launcher = launcher();
		assertEquals(IPL2012Activity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void theOldFlagOrNoneShowsThePrompt() throws Exception
	{
		File unzipped = new File(TestSupport.assets(), "unzipped");
		unzipped.mkdirs();
		// Any other SaveData, such as "12", keeps the prompt: nothing starts and the launcher
		// stays open.
		TestSupport.write(new File(unzipped, "SaveData"), "12".getBytes());
		MainActivity launcher = launcher();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void entriesInFoldersAreUnzippedFlat() throws Exception
	{
		File zip = new File(TestSupport.assets(), "ipl2012kkr.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// An entry under sounds/menu/ must come out as unzipped/inside.txt, with its folders
		// dropped.
		out.putNextEntry(new ZipEntry("sounds/menu/inside.txt"));
		out.write("inside".getBytes());
		out.close();

		UnzipActivity unzip = Robolectric.buildActivity(UnzipActivity.class).setup().get();
		TestSupport.until("the unzip", unzip::isFinishing);
		assertArrayEquals("inside".getBytes(), Files.readAllBytes(new File(TestSupport.assets(), "unzipped/inside.txt").toPath()));
		assertFalse(zip.exists());
	}
}
