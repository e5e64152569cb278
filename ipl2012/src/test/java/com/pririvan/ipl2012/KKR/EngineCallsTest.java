/*
 * Calls the framework's engine-facing methods directly and checks their return values and states:
 * sound slots, file handles, resource archives, raw resources, and the sound pool and player
 * classes. setUp prepares servers and assets and gives every ShadowMediaPlayer source a 1000 ms
 * duration so sounds can finish. It then runs one frame to build the framework. Replies from
 * fread, readResource and readDefaultResource carry a four-byte big-endian length before the data.
 * The length and data helpers split these replies, and a length of -1 marks failure or end of
 * data.
 */
package com.pririvan.ipl2012.KKR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest
{
	/**
	 * Four 0xff bytes, which length() reads as -1; this is the whole reply for a failed read.
	 */
	private static final byte[] FAILED = { -1, -1, -1, -1 };
	private ICE3DAndroidFramework framework;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
		TestSupport.unzipped();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		IPL2012Activity game = TestSupport.game(Robolectric.buildActivity(IPL2012Activity.class));
		TestSupport.frames(game, 1);
		framework = IPL2012Activity.getAndroidFramework();
	}

	/**
	 * Joins the first four bytes big-endian, masking each to 0..255 so a negative byte's sign bits
	 * do not spill upward; {0,0,0,5} gives 5 and {-1,-1,-1,-1} gives -1.
	 */
	private static int length(byte[] header)
	{
		return ((header[0] & 0xff) << 24) | ((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
	}

	private static byte[] data(byte[] reply)
	{
		// Copies the bytes after the prefix. It is used only when the length is not negative,
		// since copyOfRange throws when the end is before the start.
		return Arrays.copyOfRange(reply, 4, 4 + length(reply));
	}

	@Test
	public void soundsLoadOncePerNameAndFollowTheManagersStates()
	{
		// soundManager is read reflectively so each slot's state can be checked.
		AndroidSoundManager sounds = ReflectionHelpers.getField(framework, "soundManager");
		// Slots are handed out from 0 upward. Loading a name already held returns its slot, and a
		// name with no matching file returns -1.
		int crowd = framework.LoadSound("normal_crowd.mp3", true);
		assertEquals(0, crowd);
		assertEquals("the same sound keeps its slot", crowd, framework.LoadSound("normal_crowd.mp3", true));
		int bat = framework.LoadSound("bat_to_ball.mp3", false);
		assertEquals(1, bat);
		assertEquals("unknown sound", -1, framework.LoadSound("trumpet.mp3", false));

		framework.PlaySound(crowd);
		framework.PlaySound(bat);
		framework.PauseSound(bat);
		framework.StopSound(crowd);
		assertEquals(AndroidSoundManager.SOUND_STOPPED, sounds.GetState(crowd));
		assertEquals(AndroidSoundManager.SOUND_PAUSED, sounds.GetState(bat));
		// ResumeAllSounds restarts only slots in the paused state, so the stopped crowd stays
		// stopped.
		framework.ResumeAllSounds();
		assertEquals("resume restarts only what was paused", AndroidSoundManager.SOUND_STOPPED, sounds.GetState(crowd));
		assertEquals(AndroidSoundManager.SOUND_PLAYING, sounds.GetState(bat));
		framework.PlaySound(crowd);
		framework.PauseAllSounds();
		assertEquals(AndroidSoundManager.SOUND_PAUSED, sounds.GetState(crowd));
		framework.StopAllSounds();
		assertEquals(AndroidSoundManager.SOUND_STOPPED, sounds.GetState(bat));

		framework.ReleaseSound(crowd);
		// Releasing slot 0 lets the next load take that same slot.
		assertEquals("a released slot is free again", crowd, framework.LoadSound("menu_bg.mp3", true));

		framework.PlaySound(bat);
		// Idling 1100 ms passes the 1000 ms duration set in setUp, so the finished bat sound
		// returns to stopped and can play again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("a finished sound is stopped", AndroidSoundManager.SOUND_STOPPED, sounds.GetState(bat));
		framework.PlaySound(bat);
		assertEquals("and plays again", AndroidSoundManager.SOUND_PLAYING, sounds.GetState(bat));
	}

	@Test
	public void aFullSlotTableLoadsNothingMore() throws Exception
	{
		File unzipped = new File(TestSupport.assets(), "unzipped");
		for (int i = 0; i < AndroidSoundManager.MAX_SOUND_SLOTS; i++)
		{
			// A one-byte file under unzipped is enough for LoadSound to accept the name, so slots
			// 0 to MAX_SOUND_SLOTS - 1 fill in order.
			TestSupport.write(new File(unzipped, "bowled." + i), new byte[] { 1 });
			assertEquals(i, framework.LoadSound("bowled." + i, false));
		}
		// click_4.mp3 loads in other tests, so -1 here comes from the full table.
		assertEquals(-1, framework.LoadSound("click_4.mp3", false));
	}

	@Test
	public void filesAreWrittenReadAndSoughtInTheAppsDataFolder() throws Exception
	{
		// Files live in the activity's "data" directory: WRITE creates save.dat with "hello" and
		// APPEND adds " world", giving 11 bytes.
		int out = framework.fopen("save.dat", ICE3DFile.FILE_MODE_WRITE);
		assertEquals(5, framework.fwrite(out, "hello".getBytes(), 5));
		framework.fclose(out);
		int more = framework.fopen("save.dat", ICE3DFile.FILE_MODE_APPEND);
		framework.fwrite(more, " world".getBytes(), 6);
		framework.fclose(more);
		assertTrue(new File(IPL2012Activity.getCurrentActivity().getDir("data", 0), "save.dat").isFile());

		int in = framework.fopen("save.dat", ICE3DFile.FILE_MODE_READ);
		assertArrayEquals("hello".getBytes(), data(framework.fread(in, 5)));
		// Over "hello world", reading 5 bytes leaves the position at 5, +3 moves it to 8, and "rl"
		// is read, leaving 10; -4 then goes back to 6, and a 10-byte read returns only the 5 bytes
		// left, "world".
		framework.fseek(in, 3, ICE3DFile.SEEK_CUR);
		assertArrayEquals("rl".getBytes(), data(framework.fread(in, 2)));
		framework.fseek(in, -4, ICE3DFile.SEEK_CUR);
		assertArrayEquals("backwards", "world".getBytes(), data(framework.fread(in, 10)));
		// At offset 11 no bytes remain, so the reply's length is -1.
		assertEquals("past the end", -1, length(framework.fread(in, 10)));
		framework.fseek(in, 1, ICE3DFile.SEEK_SET);
		assertArrayEquals("ello".getBytes(), data(framework.fread(in, 4)));
		// SEEK_END with 3 is expected to land 3 bytes before the end, at offset 8, so the read
		// returns "rld".
		framework.fseek(in, 3, ICE3DFile.SEEK_END);
		assertArrayEquals("rld".getBytes(), data(framework.fread(in, 10)));
		framework.fclose(in);

		// A closed handle, a never-opened handle and a missing file all give the same failed
		// reply, and fseek and fwrite on an unknown handle return -1.
		assertArrayEquals("closed handle", FAILED, framework.fread(in, 4));
		assertArrayEquals("unknown handle", FAILED, framework.fread(99, 4));
		assertEquals(-1, framework.fseek(99, 0, ICE3DFile.SEEK_SET));
		assertEquals(-1, framework.fwrite(99, new byte[1], 1));
		int missing = framework.fopen("missing.dat", ICE3DFile.FILE_MODE_READ);
		assertArrayEquals("a file that is not there", FAILED, framework.fread(missing, 4));
	}

	@Test
	public void atMost32FilesAreOpen()
	{
		// Handles 0 to 31 are handed out in order, and the 33rd open returns -1.
		for (int i = 0; i < 32; i++)
			assertEquals(i, framework.fopen("f" + i, ICE3DFile.FILE_MODE_WRITE));
		assertEquals(-1, framework.fopen("f32", ICE3DFile.FILE_MODE_WRITE));
		// Closing handle 7 frees it, and the next open reuses 7.
		framework.fclose(7);
		assertEquals(7, framework.fopen("f32", ICE3DFile.FILE_MODE_WRITE));
	}

	@Test
	public void resourceArchivesAreSelectedByNameAndReadInCappedChunks()
	{
		// The default archive is StandInServers.ARCHIVE_SIZE bytes long, and single reads are
		// capped at 2048 bytes.
		assertEquals(StandInServers.ARCHIVE_SIZE, framework.getDefaultResourceSize());
		assertEquals(2048, framework.getDefaultResourceLoaderMaxBufferSize());
		// Selection ignores case, so EFFECTS_VFX.DAT picks effects_vfx.dat; an unknown name or
		// null returns false and keeps the current archive.
		assertTrue(framework.selectResourceLoader("EFFECTS_VFX.DAT"));
		assertEquals("effects_vfx.dat", framework.getIce3DDefaultResourceLoader().getName());
		assertFalse(framework.selectResourceLoader("crowd.dat"));
		assertFalse(framework.selectResourceLoader(null));
		assertEquals("the archive stays selected", "effects_vfx.dat", framework.getIce3DDefaultResourceLoader().getName());
		assertTrue(framework.selectResourceLoader("extradata.dat"));

		// The archive bytes checked here equal their own offsets: 100 to 102 at offset 100, and 0
		// and 1 after a reset.
		assertArrayEquals(new byte[] { 100, 101, 102 }, data(framework.readDefaultResource(100, 3)));
		// Reading goes on from offset 103, where readDefaultResource stopped; the request for 5000
		// is capped to 2048, and the first data byte is 103.
		byte[] chunk = framework.readResource(5000);
		assertEquals("capped", 2048, length(chunk));
		assertEquals(103, chunk[4]);
		// After 103 + 2048 bytes, skipping ARCHIVE_SIZE - 103 - 2048 - 2 leaves exactly 2 bytes,
		// so the next read returns 2 bytes and the one after returns -1.
		assertTrue(framework.skipResourceBytes(StandInServers.ARCHIVE_SIZE - 103 - 2048 - 2));
		assertEquals(2, length(framework.readResource(10)));
		assertEquals("past the end", -1, length(framework.readResource(10)));
		// resetResource moves back to offset 0.
		assertTrue(framework.resetResource());
		assertArrayEquals(new byte[] { 0, 1 }, data(framework.readResource(2)));
	}

	@Test
	public void rawResourcesAreReadByNameWithoutTheExtension()
	{
		// readFile drops the extension and returns the raw resource with that name, or null when
		// there is none.
		assertArrayEquals("placeholder raw resource bowled\n".getBytes(), framework.readFile("bowled.wav"));
		assertNull(framework.readFile("applause.wav"));
	}

	@Test
	public void theSoundPoolAndPlayerClassesPlayRawSounds() throws Exception
	{
		// ICE3DSoundManager keeps its SoundPool in the soundPool field; load returns a positive
		// id, or -1 for an unknown name.
		ICE3DSoundManager pool = new ICE3DSoundManager(framework);
		int bowled = pool.load("bowled.mp3");
		assertTrue(bowled > 0);
		assertEquals(-1, pool.load("unknown.mp3"));
		assertTrue(pool.play(bowled, true));
		SoundPool soundPool = ReflectionHelpers.getField(pool, "soundPool");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.bowled));
		assertTrue(pool.pause(bowled));
		assertTrue(pool.resume(bowled));
		assertTrue(pool.stop(bowled));
		// stop forgets the sound, so a later pause on it returns false.
		assertFalse("stopped sounds are forgotten", pool.pause(bowled));
		pool.pauseAll();
		pool.resumeAll();
		pool.release();

		ICE3DSoundPlayer player = new ICE3DSoundPlayer(framework, R.raw.menu_bg);
		// ASSERT makes the shadow throw on any call made in a wrong MediaPlayer state, so every
		// step below also checks that the player calls MediaPlayer only in valid states.
		shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		assertTrue(player.play());
		assertTrue(player.pause());
		assertTrue(player.resume());
		// Idling lets the seek complete, so pause keeps position 500.
		player.mediaPlayer.seekTo(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.pause());
		assertEquals(500, player.mediaPlayer.getCurrentPosition());
		// Unlike resume, play restarts from position 0.
		assertTrue(player.play());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("play starts from the beginning", 0, player.mediaPlayer.getCurrentPosition());
		assertTrue(player.stop());
		// A stopped MediaPlayer has to be prepared again before it can start, so with ASSERT set,
		// isPlaying being true shows the player did this.
		assertTrue(player.play());
		assertTrue("a stopped sound plays again", player.mediaPlayer.isPlaying());
		player.release();
		// When no source has media info, building a player fails, and the failure must surface as
		// ICE3DSoundPlayerException.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		try
		{
			new ICE3DSoundPlayer(framework, R.raw.stadium);
			fail("a sound that cannot be created");
		}
		catch (ICE3DSoundPlayer.ICE3DSoundPlayerException expected)
		{
		}
	}
}
