/*
 * Wraps one file in the app's private "data" directory as an input or output stream chosen by
 * mode, and offers read, write, seek and close. The constructor opens through _open; read fills a
 * shared buffer whose first four bytes hold the byte count big-endian, followed by the data. skip
 * emulates seeking by resetting or reopening the input stream and skipping forward from the start,
 * using the size recorded at open. fobj holds the current stream and is replaced whenever skip
 * reopens the file.
 */
package com.pririvan.ipl2011;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class ICE3DFile
{
	/**
	 * Only exact values are matched by the switch in _open; a combined value opens nothing, leaves
	 * the stream null and makes the constructor throw.
	 */
	public static final int FILE_MODE_READ = 1;
	public static final int FILE_MODE_WRITE = 2;
	public static final int FILE_MODE_APPEND = 4;

	/**
	 * Origins accepted by skip; any other value skips nothing and returns 0.
	 */
	public static final int SEEK_SET = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;
	private int MAX_BUFFER_SIZE = 2048;
	private byte[] buffer;
	private int mode;
	private File currFile;
	/**
	 * File size in read mode, used to turn relative and end-based seeks into offsets from the
	 * start.
	 */
	private int fsize;
	private Object fobj;
	private String filename;

	public ICE3DFile(String filename, int mode) throws Exception
	{
		this.mode = mode;
		this.fobj = _open(filename, mode);
		// Four extra bytes hold the length header in front of up to MAX_BUFFER_SIZE data bytes.
		this.buffer = new byte[MAX_BUFFER_SIZE + 4];
		if (this.fobj == null)
			throw new Exception("Could not open file");
		

	}

	private Object _open(String fileName, int mode) throws Exception
	{
		ICE3DLogging.LogDebug(null, "Trying to open "
				+ fileName + " in [" + mode + "] mode");
		try
		{

			File dir = ICE3DAndroidFramework.getActivity().getDir("data",
					Activity.MODE_PRIVATE);
			dir.createNewFile();

			File f = new File(dir, fileName);

			Object o = null;

			switch (mode)
			{
			case FILE_MODE_READ:

				if (f.exists())
				{
					currFile = f;
					o = new FileInputStream(f);

					// On a freshly opened stream available() is taken as the file size.
					fsize = ((FileInputStream) o).available();

				}
				else 
				{
					ICE3DLogging.LogDebug(null, "File does not exist");
				}
				break;

			case FILE_MODE_WRITE:
				if (f.createNewFile())
				{
					ICE3DLogging.LogDebug(null, "File Created");
				}
				else
				{
					ICE3DLogging.LogDebug(null, "File Already exists");
				}
				if (!f.canWrite())
				{
					f = null;
				}
				o = new FileOutputStream(f);
				break;

			case FILE_MODE_APPEND:
				if (f.createNewFile())
				{
					ICE3DLogging.LogDebug(null, "File Created");
				}
				else
				{
					ICE3DLogging.LogDebug(null, "File Already exists");
				}
				if (!f.canWrite())
				{
					f = null;
				}
				// The true flag appends instead of truncating.
				o = new FileOutputStream(f, true);
				break;

			}
			currFile = f;
			return o;
		}
		catch (IOException e)
		{
			ICE3DLogging.LogThrowable(e);
			throw e;
		}

	}

	/* package */public byte[] read(int size)
	{
		if (this.mode != FILE_MODE_READ)
		{
			ICE3DLogging.LogDebug(null, "File is not opened in read-mode");
			return null;
		}

		try
		{
			FileInputStream fis = (FileInputStream) fobj;

			int bytesToRead = size;
			if (bytesToRead > MAX_BUFFER_SIZE)
				bytesToRead = MAX_BUFFER_SIZE;
			// Example: read(5000) is capped to 2048; if 300 bytes remain the header is 0,0,1,44
			// (0x012C) with data in bytes 4 to 303, and at end of file -1 makes all four header
			// bytes 0xFF.
			int bytesRead = fis.read(buffer, 4, bytesToRead);
			buffer[0] = (byte) ((bytesRead & 0xFF000000) >> 24);
			buffer[1] = (byte) ((bytesRead & 0x00FF0000) >> 16);
			buffer[2] = (byte) ((bytesRead & 0x0000FF00) >> 8);
			buffer[3] = (byte) (bytesRead & 0x000000FF);
			// The same array is returned by every call, so the next read overwrites it.
			return buffer;
		}
		catch (Exception e)
		{
			ICE3DLogging.LogThrowable(e);

			return null;
		}
	}

	/* package */public int write(byte[] input, int size)
	{
		// Returns -1 in read mode or on failure, otherwise the size that was asked for.
		int ret = -1;
		if (this.mode == FILE_MODE_READ)
		{
			return ret;
		}
		try
		{
			FileOutputStream fwr = (FileOutputStream) fobj;
			fwr.write(input, 0, size);
			ret = size;
		}
		catch (Exception e)
		{
			ICE3DLogging.LogThrowable(e);
		}
		return ret;
	}

	/**
	 * FileInputStream does not support mark, so reset throws and the catch reopens currFile,
	 * giving a stream positioned at offset 0.
	 */
	protected FileInputStream _reset(FileInputStream fis)
	{

		try
		{
			fis.reset();
		}
		catch (Exception e)
		{
			try
			{
				fis.close();
			}
			catch (Exception e2)
			{
			}
			try
			{
				fis = new FileInputStream(currFile);
			}
			catch (Exception e1)
			{
			}

		}

		return fis;
	}

	public long skip(int count, int origin)
	{
		int actSkipBytes = 0;
		long realSkipped = 0;

		try
		{
			// Only input streams can seek; in write or append mode this returns 0.
			if (fobj instanceof FileInputStream)
			{
				FileInputStream fis = (FileInputStream) fobj;

				switch (origin)
				{
				case SEEK_CUR:
					if (count < 0)
					{
						// Example: fsize 1000 with 600 available means position 400; count -100
						// gives 300, so the stream restarts and skips 300.
						actSkipBytes = fsize - fis.available() + count;
						fis = _reset(fis);
						fobj = fis;
						realSkipped = fis.skip(actSkipBytes);
					}
					else
					{
						realSkipped = fis.skip(count);
					}
					break;

				case SEEK_SET:
					// Reopening puts the stream at offset 0, so count is an absolute position.
					close();
					fobj = null;

					fobj = new FileInputStream(currFile);
					realSkipped = ((FileInputStream) fobj).skip(count);
					break;

				case SEEK_END:
					close();
					fobj = null;

					fobj = new FileInputStream(currFile);
					// count is a distance back from the end: fsize 1000 and count 100 skip to 900.
					actSkipBytes = fsize - count;
					realSkipped = ((FileInputStream) fobj).skip(actSkipBytes);
					break;
				}

			}
		}
		catch (Exception e)
		{
			ICE3DLogging.LogThrowable(e);
		}
		return realSkipped;
	}

	/* package */public void close()
	{
		try
		{
			if (fobj instanceof FileInputStream)
			{
				FileInputStream fis = (FileInputStream) fobj;
				fis.close();
			}
			else if (fobj instanceof FileOutputStream)
			{
				FileOutputStream fos = (FileOutputStream) fobj;
				fos.flush();
				fos.close();
			}
		}
		catch (Exception e)
		{
			ICE3DLogging.LogThrowable(e);
		}

	}
}
