/*
 * Unpacks the archive named by R.string.filename from the assets cache directory into its unzipped
 * folder by starting a Decompress task with this activity as listener. When ontaskComplete
 * receives the outcome string, it answers MainActivity's request 121: RESULT_OK only for the exact
 * text UNZIPPING FINISHED, otherwise RESULT_CANCELED.
 */
package com.pririvan.ipl2012.KKR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class UnzipActivity extends Activity implements AsyncTaskCompleteListener<String> {
	
	public static TextView mTextProgress;
	public static String unzipResult  = null;
	File rootDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unzipping);
		
		rootDir = ExternalStorage.getSDCacheDir(this, "assets");
        String zipFile = rootDir.getPath()+"/"+getString(R.string.filename);
        String unzipLocation =rootDir.getPath()+"/unzipped/";
		final Decompress d = new Decompress(zipFile, unzipLocation,this);
		d.execute(this);
	}
	
	@Override
	public void ontaskComplete(String result) {
		Intent iplintent = new Intent(
	     getApplicationContext(),com.pririvan.ipl2012.KKR.MainActivity.class);
	   // The intent passed here serves only as result data, since MainActivity reads just the
	   // result code for this request.
	   setResult(result.equals("UNZIPPING FINISHED") ? RESULT_OK : RESULT_CANCELED, iplintent);
	   finish(); 

	}
	

}
