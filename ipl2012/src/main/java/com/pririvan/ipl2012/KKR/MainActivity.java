/*
 * Decides whether the game can start by checking a marker file under the unzipped folder; if it
 * holds the expected value, onCreate goes straight to IPL2012Activity and closes itself. Otherwise
 * it shows a yes/no prompt, and Yes checks connectivity before starting DownloadFileActivity for a
 * result. A successful download (request 21) chains to UnzipActivity (request 121), and a
 * successful unzip then launches the game. Failures surface through alertbox, whose OK button also
 * finishes this activity.
 */
package com.pririvan.ipl2012.KKR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MainActivity extends Activity {

	String unzipLocation;
	File rootDir;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootDir = ExternalStorage.getSDCacheDir(this, "assets");
        // UnzipActivity derives the same unzipped path from the same cache directory, so the
        // marker check and the unpacking must stay in step.
        unzipLocation =rootDir.getPath()+"/unzipped/";
		
		if(_readUnzipFlag(unzipLocation))
		{
			Intent iplintent = new Intent(
				     getApplicationContext(),IPL2012Activity.class);
				   startActivity(iplintent);
				   // Finishing here keeps Back from the game from returning to this launcher
				   // screen.
				   finish(); 
		}
		
		else
		{
			setContentView(R.layout.askdownload);
		
	    Button cancel = (Button) findViewById(R.id.No);
	    cancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();	
			}
	    });
	 
	    Button yes_download = (Button) findViewById(R.id.Yes);
	    yes_download.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Without a WIFI or MOBILE connection the download is never started, and
	        	// acknowledging the alert closes this screen.
	        	if(!isNetworkConnected(MainActivity.this))
	        	{
	        		alertbox("IPL CRICKET FEVER", "Network Connection Failed. Check your network settings and relaunch the game.");
		        	
	        	}
	        	else
	        	{
	        		Intent downloadintent = new Intent(
			     		     getApplicationContext(),DownloadFileActivity.class);
	        			// Request code 21 must match the case label in onActivityResult.
	        			startActivityForResult(downloadintent, 21);
	        	
	        	}
	      }
	    });

		} 
    }
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 21:
			if (resultCode == RESULT_OK) {
				Intent unzipintent = new Intent(
			     		     getApplicationContext(),UnzipActivity.class);
	        			startActivityForResult(unzipintent, 121);
				System.out.println("Downloading of resources completed");
				return;
			} else if (resultCode == RESULT_CANCELED && data != null) {
				Bundle bundle = null;
				if (data.hasExtra("Error")) {
					bundle = data.getExtras();
				}
				String error = null;
				if (bundle != null && bundle.containsKey("Error")) {
					error = bundle.getString("Error");
				}
				if (error != null) {
					
					if (error.equalsIgnoreCase("Network_Failed"))
					{
						
						alertbox("IPL CRICKET FEVER", "Network Connection Failed. Kindly check your network settings and relaunch the game to download game resources.");
			        	
					}
					
					

				}
			}
			break;
			
		case 121:
			// Any unzip result other than RESULT_OK is ignored, leaving the download prompt on
			// screen.
			if (resultCode == RESULT_OK) {
				Intent iplintent = new Intent(
				     getApplicationContext(),IPL2012Activity.class);
				   startActivity(iplintent);
				   finish(); 
			}
		}
	}
	
	/**
	 * Returns true only when the first two characters of SaveData in the given folder equal "18",
	 * ignoring case. A missing or unreadable file lands in the catch and yields false. A file
	 * shorter than two characters leaves NUL characters in the buffer, so the comparison fails.
	 */
	private boolean _readUnzipFlag(String externalPath)
	{
		boolean flag = false;
		String FILENAME = externalPath+"/SaveData";
		FileInputStream fin;
		InputStreamReader isr = null;
		try {
			fin = new FileInputStream(FILENAME);
			isr = new InputStreamReader(fin);
			char[] inputBuffer = new char[2];
		    isr.read(inputBuffer);
		    String readString = new String(inputBuffer);
		    fin.close();
		    isr.close();
		    
		   
			
			if(readString.equalsIgnoreCase("18"))
			{
				flag = true;
				
			}
			else
			{
				flag = false;
				
			}
		}
		catch (Exception ex) {
			flag = false;
		}
		
		return flag;
	}
	
	private boolean isNetworkConnected(Activity context) {
		boolean connected = false;
		ConnectivityManager conn = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] net_info = conn
					.getAllNetworkInfo();
			for (NetworkInfo net : net_info) {
				// Only networks reported as WIFI or MOBILE count, and the first connected one ends
				// the loop. If the connectivity service is unavailable, the method returns false.
				if ((net.getTypeName().equalsIgnoreCase("WIFI") || net
						.getTypeName().equalsIgnoreCase("MOBILE"))
						&& net.isConnected()) {
					connected = true;
					break;
				}
			}
		}
		return connected;
	}
	
	protected void alertbox(String title, String mymessage) {
	     new AlertDialog.Builder(this)
	     .setMessage(mymessage)
	     .setTitle(title)
	     .setCancelable(true)
	     .setNeutralButton(android.R.string.ok,
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){
	        	// Every alert closes the activity once acknowledged, so retrying needs a relaunch.
	        	finish();
	          }
	        })
	     .show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	}
