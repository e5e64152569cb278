/*
 * Shows the unzipping screen while a Decompress task extracts assets.zip from the SD cache
 * directory into its unzipped folder. It then reports the outcome to the activity that started it
 * through setResult and closes.
 */
package com.pririvan.ipl2011;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class UnzipActivity extends Activity implements AsyncTaskCompleteListener<String>
{
	public static String unzipResult;
	public static TextView mTextProgress;
	File rootDir;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unzipping); 
	
		rootDir = ExternalStorage.getSDCacheDir(this, "assets");
		String zipFile = rootDir.getPath() + "/assets.zip";
		String unzipLocation = rootDir.getPath() + "/unzipped/";
	       
		Decompress decompress = new Decompress(zipFile,unzipLocation, this);
		decompress.execute(this);
	}

	/**
	 * Called back by the task; the returned intent only carries the result code that MainActivity
	 * checks under request 121.
	 */
	public void ontaskComplete(String result) 
	{
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    	// Only a finished unzip sends RESULT_OK, which makes the launcher start the game.
    	setResult(result.equals("UNZIPPING FINISHED") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,intent); 
    	finish();
	}
	
}
