/*
 * Opens a file in the app's private "data" directory as one input or output stream, chosen by
 * mode. The stream is kept in fobj, the file in currFile and its starting length in fsize. Reads
 * fill one reused buffer that starts with a 4-byte big-endian byte count. skip works like a seek
 * by skipping forward from the current position or from a reopened stream. close flushes output
 * before closing.
 */
package com.pririvan.ipl2012.KKR;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class ICE3DFile 
{
	/**
	 * Modes are compared with ==, not as bit flags, so a combined value reaches the default branch
	 * of _open, gets no stream, and the constructor throws.
	 */
	public static final int FILE_MODE_APPEND 	= 4;
	public static final int FILE_MODE_READ 		= 1;
	public static final int FILE_MODE_WRITE 	= 2;
	
	public static final int SEEK_SET = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;
	
	/**
	 * Caps the bytes taken by one read; buffer is 4 bytes longer to hold the count prefix.
	 */
	private int MAX_BUFFER_SIZE = 2048;
	
	/**
	 * Holds a FileInputStream or a FileOutputStream, depending on mode; skip and close test which
	 * at runtime.
	 */
	private Object fobj;
	private File currFile;
	private int mode;
	/**
	 * Length taken right after a read-mode open; backward and end-relative skips use it as the
	 * file size.
	 */
	private int fsize;
	private String filename;
	private byte[] buffer;
			
	public ICE3DFile(String filename, int mode) throws Exception
	{
		this.mode = mode;
		// A null result, from a missing file in read mode or an unknown mode, becomes an exception
		// here, and IOExceptions from _open propagate too.
		this.fobj = _open(filename, mode);
		buffer = new byte[MAX_BUFFER_SIZE+4];
		if(fobj==null)
		{
			throw new Exception("Could not open file");					
		}		
	}
	
	private Object _open(String filename, int mode) throws Exception
	{
		Object fp = null;
		ICE3DLogging.LogDebug(null,"Trying to open "+filename+" in ["+mode+"] mode");
		
		try 
		{
			File dir = ICE3DAndroidFramework.getActivity().getDir("data", Context.MODE_PRIVATE); //Creating an internal dir;
			dir.createNewFile();

			File file = new File(dir, filename); //Getting a file within the dir.
			FileInputStream fIn;
			FileOutputStream fOut;
			
			switch(mode)
			{
			// Append and write both create the file when absent; append passes true so output goes
			// after the existing bytes, while write mode truncates.
			case ICE3DFile.FILE_MODE_APPEND:
				if(file.createNewFile())
					ICE3DLogging.LogDebug(null,"File Created");
				else
					ICE3DLogging.LogDebug(null,"File Already exists");
				
				file = file.canWrite() ? file : null;
				fOut = new FileOutputStream(file, true);
				fp = fOut;
				break;
				
			case ICE3DFile.FILE_MODE_READ:
				// A missing file leaves fp null, so the constructor throws; available() on the
				// fresh stream serves as the file's size.
				if(file.exists())
				{
					currFile = file;
					fIn = new FileInputStream(file);
					fsize = fIn.available();
					fp = fIn;
				}else{
					ICE3DLogging.LogDebug(null,"File does not exist");
				}
				break;
				
			case ICE3DFile.FILE_MODE_WRITE:
				if(file.createNewFile())
					ICE3DLogging.LogDebug(null,"File Created");
				else
					ICE3DLogging.LogDebug(null,"File Already exists");
				
				file = file.canWrite() ? file : null;
				fOut = new FileOutputStream(file);
				fp = fOut; 
				break;
			
			default:	
			}
			// Recorded for every mode so skip can reopen the file later.
			currFile = file;
		} catch (IOException e) {
			ICE3DLogging.LogThrowable(e);
			throw e;
		}
			
		return fp;		
	}

	
	/**
	 * Reads up to min(buffsize, 2048) bytes at offset 4 and stores the count big-endian in bytes
	 * 0-3: 300 bytes gives 0,0,1,44, and end of file (-1) gives four 0xFF bytes. The same array
	 * comes back each call, so the next read overwrites it; null is returned outside read mode or
	 * when the read throws.
	 */
	public byte[] read(int buffsize) {
		byte[] array = null; 
		
		if(mode != ICE3DFile.FILE_MODE_READ)
			ICE3DLogging.LogDebug(null,"File is not opened in read-mode");
		else 
		{
			try {
				FileInputStream fIn = (FileInputStream)fobj;
				int nRead;
				int maxBufferSize = buffsize;
				if(maxBufferSize > MAX_BUFFER_SIZE)
				{
					maxBufferSize = MAX_BUFFER_SIZE;
				}
				
				nRead = fIn.read(buffer, 4, maxBufferSize);
				buffer[0] = (byte)((nRead&0xff000000)>>24);
				buffer[1] = (byte)((nRead&0xff0000)>>16);
				buffer[2] = (byte)((nRead&0xff00)>>8);
				buffer[3] = (byte)((nRead&0xff));
				array = buffer;								 
			} catch (Exception e) {
				ICE3DLogging.LogThrowable(e);
			}			
		}
		
		return array;		
	}

	
	/**
	 * Returns buffSize on success, and -1 in read mode or when the write throws.
	 */
	public int write(byte[] buff, int buffSize) {
		int ret = -1;
		
		if(mode == ICE3DFile.FILE_MODE_READ)
		{
		}
		else
		{
			try {
				((FileOutputStream)fobj).write(buff,0,buffSize);
				ret = buffSize;
			} catch (Exception e) {
				ICE3DLogging.LogThrowable(e);
			}				
		}
		return ret;
	}
	
	/**
	 * FileInputStream has no mark, so reset normally throws and the stream is closed and reopened
	 * at position 0; if reopening fails the passed stream is returned.
	 */
	protected FileInputStream _reset(FileInputStream fIn)
	{
		try
		{
			try
			{
				fIn.reset();
			}
			catch(Exception ex)
			{
				try {
					fIn.close();
				} catch (Exception ex2) {
				}
				
				fIn = new FileInputStream(currFile);
			}
		}
		catch(Throwable t)
		{
		}
		return fIn;
	}
	

	/**
	 * Only read streams move; the result is the count of bytes skipped, not the new position, and
	 * 0 for output streams.
	 */
	public long skip(int n, int whence) {
		long ret = 0;
		
		try {
			if(fobj instanceof FileInputStream)
			{
				FileInputStream fIn = (FileInputStream)fobj;
				
				if(whence == ICE3DFile.SEEK_CUR)
				{
					if(n<0)
					{
						// Current position is fsize minus what remains, plus the negative n: fsize
						// 1000, 600 left, n = -100 gives 400 - 100 = 300, skipped from the start.
						int actSkipBytes = fsize - fIn.available() + n; 
						fIn = _reset(fIn);
						fobj = fIn;
						ret = fIn.skip(actSkipBytes);
					}
					else
						ret = fIn.skip(n);
				}
				else if(whence == ICE3DFile.SEEK_SET)
				{
					// Reopening sets the position to 0, so n is an absolute offset.
					close();
					fobj = null;
					fobj = new FileInputStream(currFile);
					ret = ((FileInputStream)fobj).skip(n);
				}
				else if(whence == ICE3DFile.SEEK_END)
				{
					close();
					fobj = null;
					fobj = new FileInputStream(currFile);
					// n counts back from the end: fsize 1000, n 200 skips 800.
					int actSkipBytes = fsize - n;
					ret = ((FileInputStream)fobj).skip(actSkipBytes);
				}
				
			}			
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
		
		return ret;
	}

	
	/**
	 * Exceptions are logged rather than thrown.
	 */
	public void close() {
		try {
			if(fobj instanceof FileInputStream)
			{
				FileInputStream fIn = (FileInputStream)fobj;
				fIn.close();
			}
			else if(fobj instanceof FileOutputStream)
			{
				FileOutputStream fOut = (FileOutputStream)fobj;
				fOut.flush();
				fOut.close();				
			}
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}		
	}

}
