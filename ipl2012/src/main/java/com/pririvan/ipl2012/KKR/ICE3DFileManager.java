/*
 * Hands out integer handles for up to 32 open ICE3DFile objects kept in a fixed table. open stores
 * a new file in the lowest free slot and returns that index. read, write, seek and close look the
 * file up by index, and close frees the slot for reuse. Unknown handles give -1, null or no
 * action.
 */
package com.pririvan.ipl2012.KKR;

public class ICE3DFileManager {
	private int MAX_OPENED_FILES = 32;
	private ICE3DFile[] fileList;
	
	public ICE3DFileManager()
	{
		fileList = new ICE3DFile[MAX_OPENED_FILES];
	}
	
	/**
	 * Returns -1 when all 32 slots are taken or the file fails to open; a failed open leaves the
	 * slot free.
	 */
	public int open(String filename, int mode)
	{
		int ret = -1;
		
		int freeIndx = _getFirstFreeSlot();
		
		if(freeIndx < 0)
		{
			ret = -1;
		}
		else 
		{
			ICE3DFile fp = null;
			try {
				fp = new ICE3DFile(filename, mode);
				if(fp==null)
				{
					return -1;
				}
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
				return -1;
			}
			fileList[freeIndx] = fp;
			ret = freeIndx;
		}
		
		return ret;
	}
	
	/**
	 * Scans from 0, so handles are reused lowest first: closing handle 2 while 0-5 are open makes
	 * the next open return 2.
	 */
	protected int _getFirstFreeSlot()
	{
		int indx = -1;

		for(int i=0;i<MAX_OPENED_FILES;i++)
		{
			if(fileList[i] == null)
			{
				indx = i;
				break;
			}
		}		
		
		return indx;
	}
	
	protected ICE3DFile _getFile(int fIndx)
	{
		ICE3DFile file = null;
		
		if(fIndx >= 0 && fIndx < MAX_OPENED_FILES)
			file = fileList[fIndx];
		
		return file;
	}
	
	protected void _releaseFile(int fIndx)
	{
		if(fIndx >= 0 && fIndx < MAX_OPENED_FILES)
			fileList[fIndx] = null;
	}
	
	/**
	 * The file is closed before its slot is freed.
	 */
	public void close(int fd)
	{
		ICE3DFile file = _getFile(fd);
		if(file != null)
		{
			file.close();				
			_releaseFile(fd);
		}
	}
	
	public int write(int fd, byte[] buff, int buffSize)
	{
		int ret = -1;
		
		ICE3DFile file = _getFile(fd);
		if(file == null)
			return -1;
		ret = file.write(buff,buffSize);
		return ret;
	}
	
	public byte[] read(int fd, int buffSize)
	{
		byte[] buffer = null;
		ICE3DFile file = _getFile(fd);
		if(file == null)
		{
			ICE3DLogging.LogDebug(null,"File with id="+fd+" not found");
		}
		else 
		{
			buffer = file.read(buffSize);			
		}
		return buffer;
	}

	/**
	 * Returns the bytes skipped cast to int, or -1 for an unknown handle.
	 */
	public int seek(int currFd, int offset, int whence)
	{
		int ret = -1;
		
		ICE3DFile file = _getFile(currFd);
		if(file != null)
		{
			ret = (int) file.skip(offset, whence);
		}
		return ret;
	}
}
