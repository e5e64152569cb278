/*
 * Wraps one MediaPlayer created from a resource id. play always restarts from the beginning, and
 * stop prepares again so play works afterwards. After release, every call does nothing. All
 * controls return true whatever happens.
 */
package com.pririvan.ipl2012.KKR;

import android.media.MediaPlayer;

public class ICE3DSoundPlayer 
{	
	protected MediaPlayer mediaPlayer;
	
	static public class ICE3DSoundPlayerException extends Exception
	{
		public ICE3DSoundPlayerException(String message)
		{
			super(message);
		}
	}
	
	public ICE3DSoundPlayer(ICE3DAndroidFramework app, int soundResId) throws ICE3DSoundPlayerException
	{
		mediaPlayer = MediaPlayer.create(app.getIceAndroidActivity(), soundResId);
		if(mediaPlayer == null)
		{
			// MediaPlayer.create returns null when it cannot build the player, and that becomes a
			// checked exception.
			throw new ICE3DSoundPlayerException("could not create MediaPlayer object from resId " + soundResId);
		}
	}
	
	public boolean play()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
		return true;
	}
	
	public boolean stop()
	{
		if(mediaPlayer != null)
		{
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
	
	public boolean pause()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.pause();
		}
		return true;
	}
	
	public boolean resume()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.start();
		}
		return true;
	}
	
	/**
	 * The body is empty, so volume requests have no effect.
	 */
	public void setVolume(float left, float right)
	{
		
	}
	
	public void release()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
