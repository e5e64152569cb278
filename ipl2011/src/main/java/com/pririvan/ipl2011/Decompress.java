/*
 * Unpacks a zip archive into a target folder on an AsyncTask background thread, creating folders
 * as entries need them. On success it writes a SaveData marker file into the folder and deletes
 * the archive, and the status string reaches the listener on the UI thread through onPostExecute.
 * Any exception ends the run with the failure string and leaves the archive and any partial output
 * in place.
 */
package com.pririvan.ipl2011;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress extends AsyncTask<Context, Integer, String> {
    private final String _location;
	private final File _zipFile;
	public static String unzipResult;
	private long startTime;
	private long endTime;
	private long currTime;
	private int totalTime;
	private final int flag = 0;
	private int count = 0;
	
    private final AsyncTaskCompleteListener<String> callback;

    /**
     * The target folder is created here, on the caller's thread, before the task runs.
     */
    public Decompress(String zipFile, String location, AsyncTaskCompleteListener<String> cb) {
        _zipFile = new File(zipFile);
        _location = location;
		callback = cb;
        _dirChecker("");
    }

    private void _dirChecker(String dir) {
		File f = new File(_location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
    /**
     * Writes a fixed marker into SaveData; a write error is printed and otherwise ignored.
     */
    private void _writeUnzipFlag(String path) {
    	String FILENAME = path + "/SaveData";
    	String content = "12";
    	FileOutputStream fos;
		try {
			fos = new FileOutputStream(FILENAME);
	        fos.write(content.getBytes());
	        fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}      
	}
    @Override
    protected String doInBackground(Context... params) {
		System.out.println("doInBackground");

        try {
            FileInputStream fin = new FileInputStream(_zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			byte[] buffer = new byte[1024];
			
			startTime = System.currentTimeMillis();
			currTime = startTime;
			
			while ((ze = zin.getNextEntry()) != null) {
				// Waits half a second before each entry, so an archive of 40 entries takes at
				// least 20 seconds.
				Thread.sleep(500);
				// skip entries whose path would leave the target folder
				File target = new File(_location + ze.getName());
				// Appending File.separator stops a sibling folder whose name merely begins with
				// the target's name from passing the prefix test.
				if (!target.getCanonicalPath().startsWith(new File(_location).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (ze.isDirectory()) {
					_dirChecker(ze.getName());
				} else {
					// Entry names are joined to _location by plain concatenation, with no
					// separator inserted.
					FileOutputStream fout = new FileOutputStream(_location + ze.getName());
					int length;
					while ((length = zin.read(buffer)) > 0)
					{
						fout.write(buffer, 0, length);
					}
					zin.closeEntry();
					fout.close();
				}
			}
			zin.close();
			
			endTime = System.currentTimeMillis();
			// Whole seconds, truncated.
			totalTime = (int) ((endTime - startTime)/1000);
			
			System.out.println("\n ****************DECOMPRESS TOTAL TIME "+ totalTime);
			//write unzipping done flag
			_writeUnzipFlag(_location);
			
			if(_zipFile.exists()) 
            {
                    _zipFile.delete();
            }
            System.out.println("deleted zip file");
            
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            return "UNZIPPING FAILED";
        }
        return "UNZIPPING FINISHED";
    }

    protected void onProgressUpdate(String... progress) 
    {
    }

    @Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);
		callback.ontaskComplete(result);
    }

}
