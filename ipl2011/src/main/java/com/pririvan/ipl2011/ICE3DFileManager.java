/*
 * Maps small integer handles to open ICE3DFile objects in a fixed table of 32 slots. open takes
 * the lowest free slot and returns its index; read, write, seek and close look the handle up and
 * return null or -1 for an out-of-range or empty slot, and close frees the slot for reuse.
 */
package com.pririvan.ipl2011;

public class ICE3DFileManager
{
	private ICE3DFile fileList[];
	private int MAX_OPENED_FILES = 32;

	public ICE3DFileManager()
	{
		fileList = new ICE3DFile[MAX_OPENED_FILES];
	}

	public int open(String filename, int mode)
	{
		int freeIndx = _getFirstFreeSlot();
		// A full table returns -1 without opening anything.
		if (freeIndx < 0)
		{
			freeIndx = -1;
		}
		else
		{
			ICE3DFile fp = null;
			try
			{
				fp = new ICE3DFile(filename, mode);
				if (fp == null)
					return -1;
			}
			catch (Exception e)
			{
				ICE3DLogging.LogThrowable(e);
				return -1;
			}
			// The slot is filled only after a successful open, so a failed open does not use up a
			// handle.
			fileList[freeIndx] = fp;
		}
		return freeIndx;
	}

	protected int _getFirstFreeSlot()
	{
		for (int i = 0; i < MAX_OPENED_FILES; i++)
		{
			if (fileList[i] == null)
			{
				return i;
			}
		}
		return -1;
	}

	protected ICE3DFile _getFile(int fpId)
	{
		return (fpId < 0 || fpId >= MAX_OPENED_FILES) ? null : fileList[fpId];
	}

	protected void _releaseFile(int fpId)
	{
		if (fpId < 0 || fpId >= MAX_OPENED_FILES)
			return;

		fileList[fpId] = null;
	}

	public void close(int fd)
	{

		ICE3DFile fp = _getFile(fd);
		if (fp != null)
		{
			fp.close();
			_releaseFile(fd);
		}
	}

	public int write(int fd, byte[] input, int size)
	{
		ICE3DFile fp = _getFile(fd);
		return (fp == null) ? -1 : fp.write(input, size);
	}

	public byte[] read(int fd, int size)
	{
		ICE3DFile fp = _getFile(fd);
		if (fp == null)
		{

			ICE3DLogging.LogDebug(null, "File with id=" + fd + " not found");
			return null;
		}
		return fp.read(size);
	}

	public int seek(int fd, int offset, int origin)
	{
		ICE3DFile fp = _getFile(fd);
		return (fp != null) ? (int) fp.skip(offset, origin) : -1;

	}

}
