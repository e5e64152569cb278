/*
 * Plays short sounds through a SoundPool that allows 5 streams at once on the music stream. load
 * returns a sound id. play starts that sound and records its stream id in streamIds, keyed by the
 * sound id, and pause, resume and stop look that stream up. Playing a sound again replaces the
 * stored stream id, so only its latest stream is controlled. Synchronized methods guard the map,
 * and volume setters affect only later plays.
 */
package com.pririvan.ipl2012.KKR;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ICE3DSoundManager {
	
	private float rightVolume;
	private float leftVolume;		
	private SoundPool soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
	/**
	 * Maps each sound id passed to play to its latest stream id.
	 */
	private Map<Integer, Integer> streamIds = new HashMap<Integer, Integer>(30);
	
	
	ICE3DSoundManager(ICE3DAndroidFramework androidFramework){
		AudioManager audioManager = 
			(AudioManager)androidFramework.getIceAndroidActivity().getSystemService(Context.AUDIO_SERVICE);
		
		if(audioManager != null)
			leftVolume = rightVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	
	/**
	 * A negative id from RawResources.getId returns -1 without loading. SoundPool loads
	 * asynchronously, so a play right after load may not sound.
	 */
	public int load(String pName){
		int soundId=-1;
		try{
			int resID= RawResources.getId(pName);
			if (resID>=0)
				soundId=soundPool.load(ICE3DAndroidFramework.getActivity(), resID, 1);
		}
		catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
		return soundId;
	}
		
	/**
	 * Entries stay in the map, so resumeAll can restart the same streams.
	 */
	public synchronized void pauseAll(){
		try{
			Set<Map.Entry<Integer, Integer>> set=streamIds.entrySet();
			Iterator<Map.Entry<Integer, Integer>> iter=set.iterator();
			Map.Entry<Integer, Integer> entry;
			Integer val;
			while(iter.hasNext()){
				entry=iter.next();
				val=entry.getValue();
				if(val!=null)
					soundPool.pause(val);
				
			}
		}
		
		catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
	}
	
	
	public synchronized void resumeAll(){
		try{
			Set<Map.Entry<Integer, Integer>> set=streamIds.entrySet();
			Iterator<Map.Entry<Integer, Integer>> iter=set.iterator();
			Map.Entry<Integer, Integer> entry;
			Integer val;
			while(iter.hasNext()){
				entry=iter.next();
				val=entry.getValue();
				if(val!=null)
					soundPool.resume(val);
				
			}
		}
		
		catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
	}
	
	
	/**
	 * resId is the sound id given to play, not a stream id; false if it was never played or has
	 * been stopped.
	 */
	public synchronized boolean pause(int resId){
		boolean ret = false;
		try{
			int sId;		
			
			sId=getStreamId(resId);
			if(sId>=0){
				soundPool.pause(sId);
				ret = true;
			}
		}
		
		catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
		return ret;
	}
	
	public synchronized boolean resume(int resId){
		boolean ret = false;
		try{
			int sId;		
			sId=getStreamId(resId);
			if(sId>=0){
				soundPool.resume(sId);
				ret = true;
			}
		}
		catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
		return ret;
	}
	
	
	public synchronized boolean stop(int resId){
		boolean ret = false;
		try{
			int sId;		
			
			sId=getStreamId(resId);
			if(sId!=-1){
				soundPool.stop(sId);
				// Removing the mapping makes later pause and resume return false until the sound
				// is played again.
				streamIds.remove(Integer.valueOf(resId));
				ret = true;
			}
		}
		catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
		return ret;
	}
	
	
	/**
	 * A loopCount of -1 repeats forever and 0 plays once. SoundPool returns stream id 0 on
	 * failure, leaving the map unchanged and the result false.
	 */
	public synchronized boolean play(int resId, boolean loop){
		boolean ret = false;
		int streamId=0;
		int loopCount = 0;
		if(loop)
			loopCount = -1;
		try{
			streamId=soundPool.play(resId, leftVolume, rightVolume, 1, loopCount, 1);
		
			if(streamId!=0) {
				streamIds.put(resId, streamId);				
				ret = true;
			}
		}
		
		catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
		return ret;
	}
	
	
	protected synchronized int getStreamId(int resId){
		int streamId=-1;		
		Integer stream=streamIds.get(resId);
		if(stream!=null)
			streamId=stream.intValue();		
		return streamId;			
	}
	
	
	/**
	 * Streams already playing keep the volume they started with.
	 */
	public void setVolume(float volume){
		leftVolume=rightVolume=volume;
	}
	
	public void setLeftVolume(float volume){
		leftVolume=volume;
	}
	

	public void setRightVolume(float volume){
		rightVolume=volume;
	}
	
	
	/**
	 * The pool cannot be used after release; streamIds is not cleared.
	 */
	public synchronized void release(){
    	try{
    		soundPool.release();
    	}
    	catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
    }
}
