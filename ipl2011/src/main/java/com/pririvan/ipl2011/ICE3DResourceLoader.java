/*
 * Reads a named resource from the "unzipped" folder of the external "assets" cache directory,
 * mapping a ".dat" name to an ".mp3" file, in chunks prefixed by a four-byte big-endian length
 * like ICE3DFile. open must come first, since it sets the stream, file and size the other methods
 * use. read(offset, length) restarts the stream through reset and then skips, while read(length)
 * continues from the current position.
 */
package com.pririvan.ipl2011;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ICE3DResourceLoader
{
	File file;
	private InputStream inputStream;
    private int MAX_BUFFER_SIZE = 2048;
    private ICE3DAndroidFramework ice3DAndroidFramework;
    private byte[] buffer;
    private String name;
    private Resources resource;

	private int resourceSize;

	public ICE3DResourceLoader(ICE3DAndroidFramework ice3DAndroidFramework)
	{
		this.ice3DAndroidFramework = ice3DAndroidFramework;
		// Four extra bytes hold the length header in front of the data.
		buffer = new byte[MAX_BUFFER_SIZE + 4];
	}
	InputStream is;
	File rootDir;

	public void open(String name, int rawId) throws Exception
	{

		this.name = name;

		 String state = Environment.getExternalStorageState();  
		 rootDir = ExternalStorage.getSDCacheDir(ICE3DAndroidFramework.getActivity(), "assets");

		 if ( Environment.MEDIA_MOUNTED.equals(state))
		 {  
			 System.out.println("\n%%%%% EXTERNAL MEDIA MOUNTED %%%%%%%%");     
		 }  
		 String fullPath = null;
		 if(name.equals("extradata.dat") )
		 {
			 fullPath = "unzipped/extradata"+".mp3";
		 }
		 else
		 {
			 // Only the ".dat" extension is replaced.
			 fullPath =("unzipped/"+name).replaceFirst("\\.dat$", ".mp3"); 
		 }
		 // For "team.dat" the file is unzipped/team.mp3; a name without a trailing ".dat", such as
		 // "logo.png", is used unchanged.
		 file = new File(rootDir,  fullPath);   
		 // A missing file makes this constructor throw, and open passes the exception to its
		 // caller.
		 inputStream = new FileInputStream(file);


		 // Taken on the fresh stream, so it serves as the file size.
		 resourceSize = inputStream.available();
		 if(file.exists())
		 {

			 System.out.println(" ---##### FILE #####---"+fullPath+" EXISTS");   
		 }
		 
		 else
		 {
			 System.out.println(" ---##### FILE #####---"+fullPath+"Doesnt EXISTS");   
		 }


	}

	public String getName()
	{
		return name;
	}

	public int getResourceSize()
	{
		return resourceSize; 
	}

	public boolean skip(int count) 
	{
		boolean ret = false;
		try
		{
			if (inputStream != null)
			{
				// The count actually skipped is not checked; true only means no exception
				// occurred.
				inputStream.skip(count);
				ret = true;
			}
		}
		catch (Exception e)
		{
			ICE3DLogging.LogThrowable(e);
		}

		return ret;
	}

	public boolean reset()
	{
		boolean ret = false;
		try
		{
			if (inputStream != null)
			{
				try
				{
					// FileInputStream has no mark support, so this throws and the catch reopens
					// the file at offset 0.
					inputStream.reset();
				}
				catch (Exception e)
				{
					try
					{
						inputStream.close();
					}
					catch (Exception e1)
					{

					}
					inputStream = new FileInputStream(file);
				}
				ret = true;
			}
		}
		catch (Exception e)
		{
			ICE3DLogging.LogThrowable(e);
		}

		return ret;
	}

	public byte[] read(int length)
	{
		// Requests above the cap are shortened, e.g. 4096 becomes 2048.
		if (length > MAX_BUFFER_SIZE)
			length = MAX_BUFFER_SIZE;

		try
		{
			// At end of stream read returns -1, so the header bytes become all 0xFF.
			length = inputStream.read(buffer, 4, length);

			buffer[0] = (byte) ((length & 0xFF000000) >> 24);
			buffer[1] = (byte) ((length & 0x00FF0000) >> 16);
			buffer[2] = (byte) ((length & 0x0000FF00) >> 8);
			buffer[3] = (byte) (length & 0x000000FF);
		}
		catch (Exception e)
		{
			// A zero header tells the caller nothing was read; data bytes left over from an
			// earlier call stay in the buffer.
			buffer[0] = 0;
			buffer[1] = 0;
			buffer[2] = 0;
			buffer[3] = 0;
			ICE3DLogging.LogThrowable(e);
		}

		return buffer;
	}

	public byte[] read(int offset, int length)
	{

		if (length > MAX_BUFFER_SIZE)
			length = MAX_BUFFER_SIZE;

		try
		{

			// Restarting at 0 makes offset absolute: read(100, 50) reads up to 50 bytes starting
			// at byte 100.
			reset();
			inputStream.skip(offset);

			length = inputStream.read(buffer, 4, length);

			buffer[0] = (byte) ((length & 0xFF000000) >> 24);
			buffer[1] = (byte) ((length & 0x00FF0000) >> 16);
			buffer[2] = (byte) ((length & 0x0000FF00) >> 8);
			buffer[3] = (byte) (length & 0x000000FF);
		}
		catch (Exception e)
		{
			buffer[0] = 0;
			buffer[1] = 0;
			buffer[2] = 0;
			buffer[3] = 0;
			ICE3DLogging.LogThrowable(e);
		}

		// Shared buffer, overwritten by the next read.
		return buffer;
	}

	public void close()
	{
		try
		{
			inputStream.close();
		}
		catch (Exception e)
		{
			ICE3DLogging.LogThrowable(e);
		}

	}

	public int getMaxBufferSize()
	{
		return MAX_BUFFER_SIZE;
	}
}
