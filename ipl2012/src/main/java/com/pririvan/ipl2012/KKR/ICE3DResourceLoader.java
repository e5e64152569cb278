/*
 * Opens named resource files under "unzipped/" in an "assets" cache directory from
 * ExternalStorage.getSDCacheDir, mapping ".dat" names to ".mp3", and streams them in chunks. Reads
 * use the same layout as ICE3DFile, one reused buffer whose first 4 bytes hold the big-endian
 * count. open must come before skip, reset, read and close. Because a file stream cannot rewind,
 * reset reopens the file.
 */
package com.pririvan.ipl2012.KKR;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ICE3DResourceLoader 
{
	private InputStream inputStream;
	private Resources resource;
	private int resourceSize;	
	private String name;
	private ICE3DAndroidFramework ice3DAndroidFramework;
	/**
	 * Caps a single read; buffer has 4 extra bytes for the count prefix.
	 */
	private int MAX_BUFFER_SIZE = 2048;
	
	private byte[] buffer;
	File file;
	File rootDir;
	InputStream is;
	public ICE3DResourceLoader(ICE3DAndroidFramework ice3DAndroidFramework){
		this.ice3DAndroidFramework = ice3DAndroidFramework;
		buffer = new byte[MAX_BUFFER_SIZE+4];
	}
	public void open(String pName, int resourceId) throws Exception
	{
		
		this.name = pName;
		// The storage state is only printed; opening goes ahead whether or not media is mounted.
		String extStorageState = Environment.getExternalStorageState();
		rootDir=ExternalStorage.getSDCacheDir(ICE3DAndroidFramework.getActivity(), "assets");		
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
		    System.out.println("\n%%%%% EXTERNAL MEDIA MOUNTED %%%%%%%%");
		}
		String filename="unzipped/"+pName;
		// Only the ".dat" extension is replaced; extradata.dat is matched exactly so its name maps
		// straight to extradata.mp3.
		if(filename.equals("unzipped/extradata.dat"))
			filename = "unzipped/extradata.mp3";
		else
		{
			// "ball.dat" becomes "unzipped/ball.mp3"; the $ anchor leaves names without a trailing
			// ".dat" unchanged.
			filename = filename.replaceFirst("\\.dat$", ".mp3");
		}
		
		file = new File(rootDir,filename);
		// A missing file throws here and the exception reaches the caller of open.
		inputStream = new FileInputStream(file);
		// Bytes available right after opening serve as the resource size.
		resourceSize = inputStream.available();
		if(file.exists())
			System.out.println(" ---##### FILE #####---"+filename+" EXISTS");
		else
			System.out.println(" ---##### FILE #####---"+filename+"Doesnt EXISTS");
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getResourceSize()
	{
		return resourceSize;
	}
	
	/**
	 * Returns true even when fewer than offset bytes were skipped; false only with no stream or an
	 * exception.
	 */
	public boolean skip(int offset){
		boolean ret = false;
		try{
			if(inputStream!=null){
				inputStream.skip(offset);
				ret = true;
			}
	    }
	    catch(Exception e)
		{	    		
			ICE3DLogging.LogThrowable(e);
		}
		return ret;
	}
	
	/**
	 * The stream has no mark, so reset usually throws and the file is reopened at position 0; a
	 * failed reopen is logged and gives false.
	 */
	public boolean reset(){
		boolean ret = false;
		try{
			if(inputStream!=null){
				try{
					inputStream.reset();
				}catch(Exception ex){
					try{
						inputStream.close();
					}
					catch(Exception ex2){}
					inputStream = new FileInputStream(file);
				}
				ret = true;
			}
	    }
	    catch(Exception e)
		{	    		
			ICE3DLogging.LogThrowable(e);
		}
		return ret;
	}
	
	
	/**
	 * Continues from the current position; an exception sets the prefix to 0, and end of stream
	 * gives -1, stored as four 0xFF bytes.
	 */
	public byte[] read(int maxSize)
	{
		int maxBufferSize = maxSize;		
		int nread = 0;		
		if(maxBufferSize > MAX_BUFFER_SIZE)
			maxBufferSize = MAX_BUFFER_SIZE;
		try {
		 	 	  nread = inputStream.read(buffer, 4, maxBufferSize);
			      buffer[0] =  (byte)((nread&0xff000000)>>24);
				  buffer[1] =  (byte)((nread&0xff0000)>>16);
				  buffer[2] =  (byte)((nread&0xff00)>>8);
				  buffer[3] =  (byte)((nread&0xff));
		      } catch(Exception e) {
		    	  buffer[0] =  (byte)0;
				  buffer[1] =  (byte)0;
				  buffer[2] =  (byte)0;
				  buffer[3] =  (byte)0;		    	  
		    	  ICE3DLogging.LogThrowable(e);
		      }
		return buffer;
	}
	
	
	/**
	 * Reads from an absolute offset by rewinding (reopening the file when the stream cannot
	 * reset) and skipping.
	 */
	public byte[] read(int offset, int maxSize)
	{		
		int maxBufferSize = maxSize;		
		int nread = 0;
		
		if(maxBufferSize > MAX_BUFFER_SIZE)
			maxBufferSize = MAX_BUFFER_SIZE;
	
		try {
			// Rewinding first makes offset count from the file start: offset 4096 with maxSize
			// 5000 reads up to 2048 bytes starting at byte 4096.
			reset();
			inputStream.skip(offset);
		 	nread = inputStream.read(buffer,4,maxBufferSize);
			  buffer[0] =  (byte)((nread&0xff000000)>>24);
			  buffer[1] =  (byte)((nread&0xff0000)>>16);
			  buffer[2] =  (byte)((nread&0xff00)>>8);
			  buffer[3] =  (byte)((nread&0xff));

		      } catch(Exception e) {
		    	  buffer[0] =  (byte)0;
				  buffer[1] =  (byte)0;
				  buffer[2] =  (byte)0;
				  buffer[3] =  (byte)0;		    	  
		    	  ICE3DLogging.LogThrowable(e);		    	  
		      }
		return buffer;
	}
	
	
	/**
	 * Called before open, the null stream's exception is logged rather than thrown.
	 */
	public void close()
	{
		try 
		{
			inputStream.close();
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}		
	}
	
	public int getMaxBufferSize(){
		return MAX_BUFFER_SIZE;
	}
}
