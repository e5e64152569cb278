/*
 * Keeps up to 32 sound slots, each pairing an Android MediaPlayer with the file name it was loaded
 * under, its loop flag and a play state tracked here next to the player. Load prepares a player
 * from a file and returns its slot index, and that index is the channelId every other call takes.
 * Play, Pause, Resume and Stop move a slot between the SOUND_ constants, onCompletion sends a
 * finished sound back to stopped, and Release frees the player and empties the slot.
 */
package com.pririvan.ipl2011;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class AndroidSoundManager  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static final int		SOUND_STOPPED		=	0;
	public static final int		SOUND_PLAYING		=	1;
	public static final int		SOUND_PAUSED		=	2;
	public static final int		SOUND_NOT_READY		=	3;
	public static final int		MAX_SOUND_SLOTS		=	 32;
		
	/**
	 * One occupied slot; Load fills mp, name, isLooped and leaves state at SOUND_STOPPED, while
	 * index and smd are not set by the code here.
	 */
	class SoundMedia {
		public MediaPlayer 		mp 			= 	null;
		public boolean 			isLooped	= 	false;
		public String 			name		=	"";
		public int 				state		=	SOUND_STOPPED;
		public int				index;
		public AndroidSoundManager  smd;
		
		
		/**
		 * Matches on name ignoring case and is false for a null argument or a null name in it; it
		 * overloads rather than overrides Object.equals, so collections keep using identity.
		 */
		public boolean equals(SoundMedia m) {
			if (m == null) return false;
			if (m.name != null)
				return (m.name.equalsIgnoreCase(this.name));
			
			return false;
		}
	}
	
	
	/**
	 * Turns a state constant into its name for logs; any other value, such as -1, gives
	 * UNKNOWN_STATE.
	 */
	public static String getSoundStateName(int value) {
		String str = "UNKNOWN_STATE";
		
		switch (value) {
		case SOUND_STOPPED: str = "SOUND_STOPPED"; break;
		case SOUND_PLAYING: str = "SOUND_PLAYING"; break;
		case SOUND_PAUSED: str = "SOUND_PAUSED"; break;
		case SOUND_NOT_READY: str = "SOUND_NOT_READY"; break;
		}
		
		return str;
	}
	
	
	/**
	 * Indexed by channelId; a null entry is a free slot that _getFirstFreeSlot can hand out.
	 */
	private SoundMedia soundList[] = new SoundMedia[MAX_SOUND_SLOTS];
	
	File rootDir;
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		ICE3DLogging.LogDebug(null,"onCompletion called");
		int i;
		
		// Finds the slot by comparing player references; if none matches, i ends at
		// MAX_SOUND_SLOTS and nothing is changed.
		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] != null) {
				if (mp == soundList[i].mp) {
					ICE3DLogging.LogDebug(null,"onCompletion sound "+soundList[i].name);
					break;
				}
			}
		}
		
		// A finished sound is stopped, so Play starts it again.
		if (i != MAX_SOUND_SLOTS) {
			soundList[i].state = SOUND_STOPPED;
		}
	}
	
	
	/**
	 * Linear scan for the first slot with a player whose name equals filename exactly,
	 * case-sensitive unlike SoundMedia.equals; -1 for a null or unknown name.
	 */
	public int getSoundMediaIndex(String filename) {
		int i;
		if (filename == null || soundList == null) return -1;
		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			
			if (soundList[i] != null) {
				if (soundList[i].mp != null) { 
					// Compares the stored file name with the requested one.
					if (filename.equals(soundList[i].name))
						return i;
				}
			}
		}
		
		return -1;
	}
	
	
	public SoundMedia getSoundMedia(String filename) {
		int indx = getSoundMediaIndex(filename);
		
		if (indx < 0) 
			return null;
		
		return soundList[indx];
	}
	
	
	/**
	 * Lowest null slot, or -1 once all 32 are taken.
	 */
	protected int _getFirstFreeSlot() {
		int i;
		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] == null)
				return i;
		}
		return -1;
	}
	
	
	public int _addSoundMediaToList(SoundMedia sndMedia) {
		return 0;
	}

	/**
	 * Returns the slot of an already loaded file without making a second player, otherwise loads
	 * into the lowest free slot. Returns -1 when no slot is free (checked first, even for a loaded
	 * name), when RawResources has no id for the name, or when opening or preparing the file
	 * throws.
	 */
	public int     	Load(String fileName, boolean loopEnable) {
		ICE3DLogging.LogDebug(null, "Sound: Trying to load " + fileName);
		
		int slot;
		// The audio is read from the unzipped folder under this cache directory; the resource id
		// below only decides whether loading goes ahead.
		rootDir = ExternalStorage.getSDCacheDir(ICE3DAndroidFramework.getActivity(), "assets");
		int resourceId;
		String fullPath;
		
		int emptySlot = _getFirstFreeSlot();
		
		if (emptySlot < 0) {
			ICE3DLogging.LogDebug(null, "File: " + fileName + " not found");
			return -1;
		}
		
		slot = getSoundMediaIndex(fileName);
		
		if (slot < 0) {
			resourceId = RawResources.getId(fileName);
			if (resourceId < 0)
				return -1;
				fullPath = rootDir.getPath() + "/unzipped/" + fileName;
				
				try {
				    MediaPlayer mp = new MediaPlayer();
					File f = new File(fullPath);
					FileInputStream fis = new FileInputStream(f);
				    // The stream is closed right after setDataSource hands its descriptor to the
				    // player, and prepare() then runs synchronously on the calling thread.
				    mp.setDataSource(fis.getFD());
				    fis.close();
				    mp.prepare();
				    
					if (mp == null) {
						ICE3DLogging.LogDebug(null, "Problem while creating mediaplayer");
						return -1;
					}
					
					mp.setLooping(loopEnable);
					mp.setOnCompletionListener(this);
					
					SoundMedia sndmed = new SoundMedia();
					sndmed.name = fileName;
					sndmed.isLooped = loopEnable;
					sndmed.mp = mp;
					soundList[emptySlot] = sndmed;
					
					ICE3DLogging.LogDebug(null, "Sound loaded");
					slot = emptySlot;
				} catch(Exception e) {
					ICE3DLogging.LogThrowable(e);
					return -1;
				}
		}
		
		return slot;
	}
	

	public short    SetMedia(String fileName, boolean isContineous, int channelId) {
		return 0;
	}
	
	/**
	 * Clamps to 0..100 and scales to the 0.0..1.0 range MediaPlayer takes for both channels, e.g.
	 * 150 becomes 100 then 1.0f, and 40 becomes 0.4f; channelId is used unchecked, so the slot
	 * must be occupied.
	 */
	public void SetVolume(int channelId, short volume) {
		if (soundList[channelId].mp != null) {
			
			if (volume > 100)		volume = 100;
			else if (volume < 0)	volume = 0;
			
			float fVolume = volume / 100.0f;
			
			soundList[channelId].mp.setVolume(fVolume, fVolume);
		}
	}


	/**
	 * Pauses a slot in any state but paused or stopped; bad ids and empty slots are ignored and
	 * player exceptions are logged, not thrown.
	 */
	public void Pause(int channelId) {		
		try {
			if(channelId >= 0 && channelId < MAX_SOUND_SLOTS) {
				if(soundList[channelId] != null) {
					if(soundList[channelId].mp != null) {
						if(soundList[channelId].mp != null) {
							if (soundList[channelId].state != SOUND_PAUSED && soundList[channelId].state != SOUND_STOPPED) {
								ICE3DLogging.LogDebug(null, "Pausing sound " + soundList[channelId].name);
								soundList[channelId].mp.pause();
								soundList[channelId].state = SOUND_PAUSED;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	
	/**
	 * Rewinds with pause and seekTo(0) instead of MediaPlayer.stop(), so the player stays prepared
	 * and Play can call start() again at once.
	 */
	public void Stop(int channelId) {
		
		
		try {
			if(channelId >= 0 && channelId < MAX_SOUND_SLOTS) {
				if(soundList[channelId] != null) {
					if(soundList[channelId].mp != null) {
						if(soundList[channelId].state!= SOUND_STOPPED) {
							ICE3DLogging.LogDebug(null, "Stopping sound " + soundList[channelId].name);
							soundList[channelId].mp.pause();
							soundList[channelId].mp.seekTo(0);
							soundList[channelId].state = SOUND_STOPPED;
						}
					}
				}
			}
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	
	/**
	 * Starts any slot not already playing: from a stopped slot that means the start of the track,
	 * from a paused one it carries on where it was.
	 */
	public void Play(int channelId) {	
		try {
			ICE3DLogging.LogDebug(null, "Requesting to play sound: " + channelId);
			if(channelId >= 0 && channelId < MAX_SOUND_SLOTS) {
				if(soundList[channelId] != null) {
					if(soundList[channelId].mp != null) {
						if(soundList[channelId].state != SOUND_PLAYING) {
							soundList[channelId].mp.start();
							soundList[channelId].state = SOUND_PLAYING;
						}
					}
				}
			}
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	/**
	 * Unlike Play, leaves stopped slots alone, so resuming everything after a pause does not
	 * restart sounds that had been stopped.
	 */
	public void Resume(int channelId) {
		try {
			if(channelId >= 0 && channelId < MAX_SOUND_SLOTS) {
				if(soundList[channelId] != null) {
					if(soundList[channelId].mp != null) {
						if(soundList[channelId].state != SOUND_PLAYING && soundList[channelId].state != SOUND_STOPPED) {
							ICE3DLogging.LogDebug(null, "Resuming sound " + soundList[channelId].name + " state:" + getSoundStateName(soundList[channelId].state));
							soundList[channelId].mp.start();
							soundList[channelId].state = SOUND_PLAYING;
						}
					}
				}
			}
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	

	public void StopAllSounds() {
		int i;
		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] != null) {
				if (soundList[i].mp != null)
					Stop(i);
			}
		}
	}

	
	public void PauseAllSounds() {
		int i;
		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] != null) {
				if (soundList[i].mp != null)
					Pause(i);
			}
		}
	}
	
	
	public void ResumeAllSounds() {
		int i;
		for (i = 0; i < MAX_SOUND_SLOTS; i++) {
			if (soundList[i] != null) {
				if (soundList[i].mp != null)
					Resume(i);
			}
		}
	}
	
	
	public void SetMP4(String fileName) {
		return ;
	}
	
	
	public void     ReleaseAll() {		
		for (int i = 0; i < MAX_SOUND_SLOTS; i++) {
			Release(i);
		}
	}


	/**
	 * Tears down with stop, reset, release and then empties the slot so Load can reuse it;
	 * channelId is not range-checked here.
	 */
	public void Release(int channelId) {
		
		try {
			if(soundList[channelId] != null) {
				if(soundList[channelId].mp != null) {
						soundList[channelId].mp.stop();
						soundList[channelId].mp.reset();
						soundList[channelId].mp.release();
						soundList[channelId].mp = null;
				}
				soundList[channelId] = null;
			}
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	
	/**
	 * This and the getters below index the slot directly, so an empty or out-of-range channel
	 * throws.
	 */
	public int		GetState(int channelId) {
		return soundList[channelId].state;		
	}

	
	public boolean  Seek(int channelId, int Offset) {
		soundList[channelId].mp.seekTo(Offset);
		return true;
	}

	
	/**
	 * The size argument is ignored; this acts like the two-argument Seek.
	 */
	public boolean  Seek(int channelId, int Offset, int size) {
		soundList[channelId].mp.seekTo(Offset);
		return true;
	}

	
	public int      GetCurrentPosition(int channelId) {
		return soundList[channelId].mp.getCurrentPosition();
	}

	
	public int      GetDuration(int channelId) {
		return soundList[channelId].mp.getDuration();
	}

	
	public void     SetLooping(int channelId, boolean loop) {
		soundList[channelId].mp.setLooping(loop);
	}
	
	/**
	 * Returning false tells MediaPlayer the error was not handled, so it goes on to call the
	 * completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ICE3DLogging.LogDebug(null, "Something went wrong: " + what + "   [" + extra +"]");
		
		return false;
	}
}
