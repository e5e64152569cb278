package com.pririvan.ipl2011;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ICE3DSoundManager is the Sound Manager which provides basic functionality
 * for controlling the sound and music.
 */
public class ICE3DSoundManager
{  
  /**
   * At most 5 streams play at once on the music stream; beyond that the pool stops the
   * lowest-priority stream itself.
   */
  private SoundPool soundPool;
  /**
   * Maps a sound id to the stream id of its latest play; replaying a sound overwrites the entry,
   * so earlier streams of it can no longer be paused or stopped.
   */
  private Map<Integer, Integer> streamIds;
  private float leftVolume;
  private float rightVolume;
  
  /**
   * Constructor
   * @param androidFramework
   */
  ICE3DSoundManager(ICE3DAndroidFramework androidFramework)
  {
	  soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	  streamIds = new HashMap<Integer, Integer>(30);
	  
	  AudioManager mgr= (AudioManager)androidFramework.getIceAndroidActivity().getSystemService(Context.AUDIO_SERVICE);
	  if(mgr != null)
	  {
		  // Seeds both channels with the music stream volume as a 0..1 gain; if the audio service is
		  // missing they stay 0 and plays are silent until setVolume is called.
		  this.rightVolume = this.leftVolume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	  }
  }
  
  /**
   * Load the sound into the memory and prepare for playing
   * @param sndName Name of the sound file
   * @return the sound id, or -1 on failure
   */
  public int load(String sndName)
  {	  
	  // Stays -1 when the name has no raw resource or the lookup throws.
	  int soundId = -1;
	  try
	  {  	 
		  int resId = RawResources.getId(sndName);
		  if (resId >= 0)
		  {
			  // Loading is asynchronous; playing the returned id before the pool has decoded it
			  // can fail.
			  soundId = soundPool.load(ICE3DAndroidFramework.getActivity(), resId, 1);
		  }
	  }
	  catch(Exception e)
	  {
		  ICE3DLogging.LogThrowable(e);
	  }
	  return soundId;
  }
  
  /**
   * Pause all the currently playing sounds
   */
  public synchronized void pauseAll()
  {
	  try
	  {
		  Set<Map.Entry<Integer, Integer>> entrySet = streamIds.entrySet();
		  Iterator<Map.Entry<Integer, Integer>> iter = entrySet.iterator();
		  // Paused streams stay in the map so resumeAll can reach them; only stop removes an
		  // entry.
		  while (iter.hasNext()) {
		      Map.Entry<Integer, Integer> entry = iter.next();
		      Integer streamId = entry.getValue();
		      if (streamId != null) {
		    	  soundPool.pause(streamId.intValue());
		      }
		  }
	  }
	  catch(Exception e)
	  {
		  ICE3DLogging.LogThrowable(e); 
	  } 
  }
  
  /**
   * Resume all the paused sounds
   */
  public synchronized void resumeAll()
  {
	  try
	  {
		  Set<Map.Entry<Integer, Integer>> entrySet = streamIds.entrySet();
		  Iterator<Map.Entry<Integer, Integer>> iter = entrySet.iterator();
		  while (iter.hasNext()) {
		      Map.Entry<Integer, Integer> entry = iter.next();
		      Integer streamId = entry.getValue();
		      if (streamId != null) {
		    	  soundPool.resume(streamId.intValue());
		      }
		  }
	  }
	  catch(Exception e)
	  {
		  ICE3DLogging.LogThrowable(e); 
	  } 
  }
  
  /**
   * Pause the sound whose sound id is passed as a parameter
   * @param sndId Id of the sound to be paused
   * @return success or failure
   */
  public synchronized boolean pause(int sndId)
  {
	  boolean ok = false;
	  try
	  {
		  int streamId = getStreamId(sndId);
		  // A missing sound gives -1 here, so nothing is paused and false is returned.
		  if(streamId >= 0)
		  {
			  soundPool.pause(streamId);
			  ok = true;
		  }
	  }
	  catch(Exception e)
	  {
		  ICE3DLogging.LogThrowable(e);
	  }
	  return ok;
  }
  
  /**
   * Resume the paused sound
   * @param sndId Id of the sound to be resumed
   * @return success or failure
   */
  public synchronized boolean resume(int sndId)
  {
	  boolean ok = false;
	  try
	  {
		  int streamId = getStreamId(sndId);
		  if(streamId >= 0)
		  {
			  soundPool.resume(streamId);
			  ok = true;
		  }
	  }
	  catch(Exception e)
	  {
		  ICE3DLogging.LogThrowable(e);
	  }
	  return ok;
  }
  
  /**
   * Stop the sound 
   * @param sndId Id of the sound to be stopped
   * @return success or failure
   */
  public synchronized boolean stop(int sndId)
  {
	  boolean ok = false;
	  try
	  {
		  int streamId = getStreamId(sndId);
		  // Removing the entry after stopping means a second stop of the same sound returns false.
		  if(streamId != -1)
		  {
			  soundPool.stop(streamId);
			  streamIds.remove(sndId);
			  ok = true;
		  }
	  }
	  catch(Exception e)
	  {
		  ICE3DLogging.LogThrowable(e);
	  }
	  return ok;
  }
  
  /**
   * Play the sound
   * @param sndId Id of the sound to be played
   * @param bLoop Whether the sound is to be looped or not
   * @return success or failure
   */
  public synchronized boolean play(int sndId, boolean bLoop)
  {
	  int loop = 0;
	  if(bLoop)
	  {
		  // -1 makes the pool loop until stopped; 0 plays once.
		  loop = -1;
	  }
	  
	  boolean ok = false;
	  try
	  {
		  int streamId = soundPool.play(sndId, leftVolume, rightVolume, 1, loop, 1.0f);
		  // The pool returns 0 when it cannot start a stream, so nothing is recorded and false is
		  // returned.
		  if(streamId != 0)
		  {
			  streamIds.put(sndId, streamId);
			  ok = true;
		  }
	  }
	  catch(Exception e)
	  {
		  ICE3DLogging.LogThrowable(e);
	  }
	  return ok;
  }
  
  protected synchronized int getStreamId(int resId)
  {
	  Integer streamId = streamIds.get(resId);
	  // -1 means the sound has no recorded stream, never played or already stopped.
	  return (streamId != null ? streamId.intValue() : -1);
  }
  
  /**
   * Set the left and the right sound channels to the specified volume
   */
  public void setVolume(float vol)
  {
	  // Only affects later play calls; streams already playing keep their volume.
	  this.rightVolume = this.leftVolume = vol;
  }
  
  /**
   * Set the left sound channel to the specified volume
   */
  public void setLeftVolume(float vol)
  {
	  this.leftVolume = vol;
  }
  
  /**
   * Set the right sound channel to the specified volume
   */
  public void setRightVolume(float vol)
  {
	  this.rightVolume = vol;
  }
  
  public synchronized void release()
  {
	  try
	  {
		  // After this the pool must not be used again; later calls only log their exceptions.
		  soundPool.release();
		  
	  }
	  catch(Exception e)
	  {
		  ICE3DLogging.LogThrowable(e);
	  } 
  }  
}
