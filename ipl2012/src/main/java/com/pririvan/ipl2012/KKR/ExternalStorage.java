package com.pririvan.ipl2012.KKR;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Gives folders in the application's cache, on external storage when it is mounted.
 */
public class ExternalStorage
{
	/**
	 * Returns the named folder in the app's external cache (the internal cache when no external
	 * storage is mounted), creating it when missing.
	 */
	public static File getSDCacheDir(Context context, String folderName)
	{
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			cacheDir = context.getExternalCacheDir();
		// getExternalCacheDir can also return null while storage reads as mounted. Both cases use
		// the internal cache.
		if (cacheDir == null)
			cacheDir = context.getCacheDir();

		File folder = new File(cacheDir, folderName);
		if (!folder.isDirectory())
			folder.mkdirs();
		return folder;
	}
}
