/*
 * Extracts a zip archive into a target folder on a background thread and reports a status string
 * to a listener. The constructor creates the folder. doInBackground copies every file entry into
 * it, then writes a SaveData marker and deletes the archive. onPostExecute hands either UNZIPPING
 * FINISHED or UNZIPPING FAILED to the callback.
 */
package com.pririvan.ipl2012.KKR;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress  extends AsyncTask<Context, Integer, String>{
	private final int flag=0;
	public static String unzipResult;
	private final File _zipFile;
	private final String _location;
	private final AsyncTaskCompleteListener<String> callback;
	private int count = 0;
	private long startTime;
	private long endTime;
	private long currTime;
	private int totalTime;
	public Decompress(String zipFile, String location,
			AsyncTaskCompleteListener<String> cb ) {
	       _zipFile = new File(zipFile);
		_location = location;
		callback = cb;

		_dirChecker("");
	}

	/**
	 * Appends dir to _location without adding a separator, so location should end with a slash.
	 */
	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Writes a small SaveData marker file; it is called only after every entry has been extracted.
	 */
	private void _writeUnzipFlag(String path) {
		String FILENAME = path + "/SaveData";
		String string = "18";

		try {
			FileOutputStream fos = new FileOutputStream(FILENAME);
			fos.write(string.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each file entry is written under its base name only, so folder paths are flattened and files
	 * with the same name overwrite earlier ones. Each entry also waits 500 ms, so 20 entries take
	 * at least 10 seconds. Any exception skips the marker and the delete and returns the failure
	 * text, possibly after some files were already written.
	 */
	@Override
	protected  String doInBackground(Context... params) {
		try {
			FileInputStream fin = new FileInputStream(_zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			byte[] buffer = new byte[1024];
			startTime = System.currentTimeMillis();
			currTime = startTime;
			while ((ze = zin.getNextEntry()) != null) {
				Thread.sleep(500);
				if (ze.isDirectory()) {
					_dirChecker(ze.getName());
				} else {
					FileOutputStream fout = new FileOutputStream(_location
							+ ze.getName().substring(
									ze.getName().lastIndexOf("/") + 1));

					int length;

					while ((length = zin.read(buffer)) > 0) {

						fout.write(buffer, 0, length);
					}
					zin.closeEntry();
					fout.close();
				}
			}
			zin.close();
			endTime = System.currentTimeMillis();
			// Whole seconds, truncated: 10,750 ms gives 10.
			totalTime = (int)((endTime -startTime)/1000);
			System.out.println("\n ****************DECOMPRESS TOTAL TIME "+totalTime);
			_writeUnzipFlag(_location);
			if (_zipFile.exists())
				_zipFile.delete();
			System.out.println("deleted zip file");

		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
			return "UNZIPPING FAILED";
		}
		
		return "UNZIPPING FINISHED";
	}

	protected void onProgressUpdate(String... progress) {
	}
	
	/**
	 * Runs on the main thread with the string returned by doInBackground; callback must not be
	 * null.
	 */
	@Override
	protected void onPostExecute(String unzipResult) {
		super.onPostExecute(unzipResult);
		callback.ontaskComplete(unzipResult);

	}
}
