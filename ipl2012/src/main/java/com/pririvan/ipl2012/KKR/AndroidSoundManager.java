/*
 * Plays audio clips through a fixed table of 32 MediaPlayer slots. Load finds a free slot, opens
 * the named file from the unzipped assets folder in the external storage cache, prepares a player
 * and returns the slot index. Play, Pause, Resume, Stop, Seek and the volume and position calls
 * then take that index. Each slot keeps its own playback state, which these calls check before
 * they touch the player and which onCompletion resets when a clip ends. Release frees a player and
 * empties its slot so that a later Load can reuse it.
 */
package com.pririvan.ipl2012.KKR;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class AndroidSoundManager implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	File rootDir;
	public static final int MAX_SOUND_SLOTS = 32;
	public static final int SOUND_STOPPED = 0;
	public static final int SOUND_PLAYING = 1;
	public static final int SOUND_PAUSED = 2;
	public static final int SOUND_NOT_READY = 3;

	/**
	 * Slot table indexed by the ints that Load returns. A null entry is free, and a slot is filled
	 * only after its player has been prepared.
	 */
	private SoundMedia soundList[] = new SoundMedia[MAX_SOUND_SLOTS];

	/**
	 * Turns a state constant into its name for log lines; any other value gives UNKNOWN_STATE.
	 */
	public static String getSoundStateName(int value) {
		String Name;
		switch (value) {
		case SOUND_STOPPED:
			Name = "SOUND_STOPPED";
			break;
		case SOUND_PLAYING:
			Name = "SOUND_PLAYING";
			break;
		case SOUND_PAUSED:
			Name = "SOUND_PAUSED";
			break;
		case SOUND_NOT_READY:
			Name = "SOUND_NOT_READY";
			break;
		default:
			Name = "UNKNOWN_STATE";
	}

		return Name;
	}

	/**
	 * One loaded clip: its player, the file name used for lookups, whether it loops, and its
	 * current state, which starts as stopped.
	 */
	class SoundMedia {
		public MediaPlayer mp;
		public AndroidSoundManager smd;
		public int index;
		public String name = "";
		public boolean isLooped;
		public int state = SOUND_STOPPED;

		/**
		 * Compares names ignoring case and returns false when m or its name is null. Because it is
		 * an overload taking SoundMedia, it is chosen only when the argument's static type is
		 * SoundMedia.
		 */
		public boolean equals(SoundMedia m) {
			boolean res = false;

			if (m != null && m.name != null) {
				res = m.name.equalsIgnoreCase(name);
			}

			return res;
		}
	}

	/**
	 * Finds the slot that owns the finished player by reference. If no slot matches, the loop runs
	 * out at 32 and nothing changes.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		int i;
		ICE3DLogging.LogDebug(null, "onCompletion called");
		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] != null && mp == soundList[i].mp) {
				ICE3DLogging.LogDebug(null, "onCompletion sound "
						+ soundList[i].name);
				break;
			}
		}
		// A finished sound is stopped, so Play starts it again.
		if (i != MAX_SOUND_SLOTS) {
			soundList[i].state = SOUND_STOPPED;
		}
	}

	/**
	 * Returns the first slot whose name equals filename exactly, case included, and whose player
	 * still exists. Returns -1 when filename is null or nothing matches.
	 */
	public int getSoundMediaIndex(String filename) {
		if (filename != null && soundList != null) {
			int i;
			for (i = 0; i < MAX_SOUND_SLOTS; i++) {
				if (soundList[i] != null && soundList[i].mp != null &&
				filename.equals(soundList[i].name)) {
					break;
				}
			}
			if (i == MAX_SOUND_SLOTS) {
				return -1;
			}
			return i;
		}

		return -1;
	}

	public SoundMedia getSoundMedia(String filename) {
		int indx = getSoundMediaIndex(filename);
		if (indx < 0) {
			return null;
		}

		return soundList[indx];
	}

	/**
	 * Returns the lowest-index null slot, or -1 when all 32 slots are in use.
	 */
	protected int _getFirstFreeSlot() {
		int i;
		int id = -1;

		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] == null) {
				id = i;
				break;
			}
		}

		return id;
	}

	public int _addSoundMediaToList(SoundMedia sndMedia) {
		return 0;
	}

	/**
	 * The free-slot check runs before the duplicate check, so when all 32 slots are full even a
	 * name that is already loaded returns -1. Otherwise a name already present returns its
	 * existing index and no second player is opened. A failure while opening or preparing is
	 * logged and returns -1, leaving the slot empty.
	 */
	public int Load(String fileName, boolean loopEnable) {
		ICE3DLogging.LogDebug(null, "Sound: Trying to load " + fileName);
		rootDir = ExternalStorage.getSDCacheDir(ICE3DAndroidFramework
				.getActivity(), "assets");

		int indx;
		int emptySlot;

		emptySlot = _getFirstFreeSlot();
		if (emptySlot < 0) {
			// Too much sounds
			ICE3DLogging.LogDebug(null, "File: " + fileName + " not found");
			return -1;
		}

		// Does it already exist ?
		indx = getSoundMediaIndex(fileName);
		if (indx >= 0) {
			return indx;
		}

		// The raw-resource id is used only as a gate: a negative id rejects the name, but the
		// audio itself is read from the unzipped copy on external storage.
		int resId = RawResources.getId(fileName);
		if (resId < 0) {
			return -1;
		}

		String fullPath = rootDir.getPath() + "/unzipped/" + fileName;

		// If not, add to list

		try {
			MediaPlayer mp = new MediaPlayer();

			File file = new File(fullPath);
			FileInputStream fis = new FileInputStream(file);

			mp.setDataSource(fis.getFD());
			fis.close();
			mp.prepare();

			if (mp == null) {
				ICE3DLogging.LogDebug(null,
						"Problem while creating mediaplayer");
				return -1;
			}

			// Registering the listener lets onCompletion mark the slot stopped when a clip ends,
			// so a later Play starts it again.
			mp.setLooping(loopEnable);
			mp.setOnCompletionListener(this);

			SoundMedia sndMedia = new SoundMedia();

			sndMedia.name = fileName;
			sndMedia.isLooped = loopEnable;
			sndMedia.mp = mp;
			soundList[emptySlot] = sndMedia;

			ICE3DLogging.LogDebug(null, "Sound loaded");
			return emptySlot;
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}

		return -1;
	}

	public short SetMedia(String fileName, boolean isContineous, int channelId) {
		return 0;
	}

	/**
	 * Clamps volume to 0..100 and scales it to the player's 0.0..1.0 range on both channels: 150
	 * becomes 1.0f and 25 becomes 0.25f. soundIndex must name a loaded slot, because unlike Pause
	 * there is no bounds or null-slot check here.
	 */
	public void SetVolume(int soundIndex, short volume) {

		if (soundList[soundIndex].mp != null) {
			if (volume > 100) {
				volume = 100;
			} else if (volume < 0) {
				volume = 0;
			}

			float fVolume = ((float) volume) / 100;
			soundList[soundIndex].mp.setVolume(fVolume, fVolume);
		}
	}

	/**
	 * Acts only on a slot that is neither paused nor stopped, so repeated or early calls are
	 * ignored and bad indexes simply return.
	 */
	public void Pause(int soundIndex) {

		try {
			if ((soundIndex < 0) || soundIndex >= MAX_SOUND_SLOTS
					|| soundList[soundIndex] == null
					|| soundList[soundIndex].mp == null
					|| soundList[soundIndex].mp == null
					|| soundList[soundIndex].state == SOUND_PAUSED
					|| soundList[soundIndex].state == SOUND_STOPPED) {
				return;
			}

			ICE3DLogging.LogDebug(null, "Pausing sound "
					+ soundList[soundIndex].name);
			soundList[soundIndex].mp.pause();
			soundList[soundIndex].state = SOUND_PAUSED;
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	/**
	 * Stopping is a pause plus a seek to 0 rather than MediaPlayer.stop. This keeps the player
	 * prepared, so Play can start it again from the beginning without another prepare.
	 */
	public void Stop(int soundIndex) {

		try {
			if ((soundIndex < 0) || soundIndex >= MAX_SOUND_SLOTS
					|| soundList[soundIndex] == null
					|| soundList[soundIndex].mp == null
					|| soundList[soundIndex].state == SOUND_STOPPED) {
				return;
			}

			ICE3DLogging.LogDebug(null, "Stopping sound "
					+ soundList[soundIndex].name);
			soundList[soundIndex].mp.pause();
			soundList[soundIndex].mp.seekTo(0);
			soundList[soundIndex].state = SOUND_STOPPED;
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	/**
	 * Starts any slot that is not already playing. From paused it continues where it left off;
	 * from stopped it plays from position 0.
	 */
	public void Play(int soundIndex) {

		try {
			ICE3DLogging.LogDebug(null, "Requesting to play sound: "
					+ soundIndex);
			if ((soundIndex < 0) || soundIndex >= MAX_SOUND_SLOTS
					|| soundList[soundIndex] == null
					|| soundList[soundIndex].mp == null
					|| soundList[soundIndex].state == SOUND_PLAYING) {
				return;
			}

			soundList[soundIndex].mp.start();
			soundList[soundIndex].state = SOUND_PLAYING;

		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	/**
	 * Only a paused slot resumes; a stopped slot is left for Play.
	 */
	public void Resume(int soundIndex) {

		try {
			if ((soundIndex < 0) || soundIndex >= MAX_SOUND_SLOTS
					|| soundList[soundIndex] == null
					|| soundList[soundIndex].mp == null
					|| soundList[soundIndex].state == SOUND_PLAYING
					|| soundList[soundIndex].state == SOUND_STOPPED) {
				return;
			}

			ICE3DLogging.LogDebug(null, "Resuming sound "
					+ soundList[soundIndex].name + " state:"
					+ getSoundStateName(soundList[soundIndex].state));
			soundList[soundIndex].mp.start();
			soundList[soundIndex].state = SOUND_PLAYING;
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	/**
	 * Calls Stop for each slot, and Stop repeats these checks and skips sounds that are already
	 * stopped.
	 */
	public void StopAllSounds() {
		int i;

		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] == null || soundList[i].mp == null) {
				continue;
			}

			Stop(i);
		}
	}

	public void PauseAllSounds() {
		int i;

		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] == null || soundList[i].mp == null) {
				continue;
			}

			Pause(i);
		}
	}

	public void ResumeAllSounds() {
		int i;

		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] == null || soundList[i].mp == null) {
				continue;
			}
			Resume(i);
		}
	}

	public void SetMP4(String fileName) {
	}

	/**
	 * Empties every slot and releases any player it holds.
	 */
	public void ReleaseAll() {
		for (int i = 0; i < MAX_SOUND_SLOTS; i++) {
			Release(i);
		}
	}

	/**
	 * stop, reset and release free the player before the slot is set to null, after which
	 * _getFirstFreeSlot can hand the slot out again. An index outside 0..31 raises an exception
	 * that is caught and logged.
	 */
	public void Release(int soundIndex) {

		try {
			if (soundList[soundIndex] == null) {
				return;
			}
			if (soundList[soundIndex].mp != null) {
				soundList[soundIndex].mp.stop();
				soundList[soundIndex].mp.reset();
				soundList[soundIndex].mp.release();
				soundList[soundIndex].mp = null;
			}
			soundList[soundIndex] = null;
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
		return;
	}

	/**
	 * Like the calls below it, this reads the slot directly, so the index must name a loaded slot.
	 */
	public int GetState(int soundIndex) {

		return soundList[soundIndex].state;

	}

	/**
	 * Offset goes to MediaPlayer.seekTo, which takes milliseconds; the result is always true.
	 */
	public boolean Seek(int soundIndex, int Offset) {

		soundList[soundIndex].mp.seekTo(Offset);
		return true;

	}

	/**
	 * size is ignored, so this behaves the same as the two-argument Seek.
	 */
	public boolean Seek(int soundIndex, int Offset, int size) {

		soundList[soundIndex].mp.seekTo(Offset);
		return true;

	}

	public int GetCurrentPosition(int soundIndex) {

		return soundList[soundIndex].mp.getCurrentPosition();

	}

	public int GetDuration(int soundIndex) {

		return soundList[soundIndex].mp.getDuration();

	}

	public void SetLooping(int soundIndex, boolean loop) {

		soundList[soundIndex].mp.setLooping(loop);

	}

	/**
	 * Only logs the error codes; returning false tells MediaPlayer that the error was not handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ICE3DLogging.LogDebug(null, "Something went wrong: " + what + "   ["
				+ extra + "]");
		return false;
	}

}
