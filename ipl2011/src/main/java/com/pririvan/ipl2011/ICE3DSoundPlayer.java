package com.pririvan.ipl2011;

import android.media.MediaPlayer;

/**
 * ICE3D SoundPlayer is responsible for playing the sound.
 * It can play, stop, pause and resume sound.
 */
public class ICE3DSoundPlayer {

	/** The Android MediaPlayer used internally. */
	protected MediaPlayer mediaPlayer;

	/**
	 * @param androidFramework
	 *            Service which gives access to resource
	 * @param resId
	 *            Resource Id of the sound
	 * @throws ICE3DSoundPlayerException
	 *             Indicates that the creation of the sound player failed
	 */
	public ICE3DSoundPlayer(ICE3DAndroidFramework androidFramework, int resId)
			throws ICE3DSoundPlayerException {
		// create also prepares the player, so play can start it with no prepare step.
		mediaPlayer = MediaPlayer.create(androidFramework
				.getIceAndroidActivity(), resId);
		if (mediaPlayer == null) {
			// A null player is turned into an exception, so a built instance always starts with a
			// player.
			throw new ICE3DSoundPlayerException(
					"could not create MediaPlayer object from resId " + resId);
		}
	}

	/**
	 * Start the sound Playback from the beginning
	 * 
	 * @return Success or Failure indication
	 */
	public boolean play() {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
		// Always true, even after release has nulled the player.
		return true;
	}

	/**
	 * Stop the sound Playback
	 * 
	 * @return Succcess or Failure indication
	 */
	public boolean stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// prepared again, so a later play can start it
			try {
				mediaPlayer.prepare();
			} catch (Exception e) {
				ICE3DLogging.LogThrowable(e);
			}
		}
		return true;
	}

	/**
	 * Pause the sound
	 * 
	 * @return Success or Failure indication
	 */
	public boolean pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		return true;
	}

	/**
	 * Resume the sound Playback
	 * 
	 * @return Success or Failure indication
	 */
	public boolean resume() {
		if (mediaPlayer != null) {
			// start continues from the paused position, which is why resume and play share the
			// call.
			mediaPlayer.start();
		}
		return true;
	}

	/**
	 * Set the left and the right volumes
	 * 
	 * @param left
	 *            Float specifying left valume
	 * @param right
	 *            Float specifying right volume
	 */
	public void setVolume(float left, float right) {
	}

	/**
	 * Release the Player object
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling lets later calls and a second release skip the released player.
			mediaPlayer = null;
		}
	}

	/**
	 * Exception while creating the soundplayer
	 */
	public static class ICE3DSoundPlayerException extends Exception {

		/**
		 * Constructor
		 * 
		 * @param detailMessage
		 *            Error message
		 */
		public ICE3DSoundPlayerException(String detailMessage) {
			super(detailMessage);
		}
	}
}
