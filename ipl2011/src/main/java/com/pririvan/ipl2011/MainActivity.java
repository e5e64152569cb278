/*
 * Decides at launch whether the game's downloaded assets are ready. A marker file in the unzipped
 * folder under the SD cache directory sends the user straight to ipl2011activity; otherwise a
 * prompt offers the download. Accepting checks for a network, then runs DownloadFileActivity under
 * request code 21. Its success starts UnzipActivity under 121, and that success starts the game.
 * Each step that starts the game also finishes this activity, and the error dialog finishes it
 * when dismissed with OK.
 */
package com.pririvan.ipl2011;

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

public class MainActivity extends Activity 
{
	File rootDir;
	String unzipLocation;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {	   
        super.onCreate(savedInstanceState);
		        
        rootDir = ExternalStorage.getSDCacheDir(this, "assets");
        unzipLocation = rootDir.getPath() + "/unzipped/";
        if (_readUnzipFlag(unzipLocation)) 
        {
            // Resources already unzipped: start the game activity
        	Intent i = new Intent(getApplicationContext(), ipl2011activity.class);
        	startActivity(i);
        	finish();
        }	
        else
        {
        	// Ask user if he wants to download extra resources
        	setContentView(R.layout.askdownload);
        	
        	// Add Click Listener to Button "No"
            Button exit = (Button) findViewById(R.id.No);
            exit.setOnClickListener(new View.OnClickListener() 
            {
    			public void onClick(View v) 
    			{
    				finish();
    			}
    		});
            
            // Add Click Listener to Button "Yes" 
            Button yes = (Button) findViewById(R.id.Yes);
            yes.setOnClickListener(new View.OnClickListener() 
    		{
    			public void onClick(View v) 
    			{
    				if(!isNetworkConnected(MainActivity.this))
        			{
        				alertbox("IPL CRICKET FEVER", "Network Connection Failed. Check your network settings and relaunch the game.");
        			}
    				else
    				{
    					// Invoke download activity
    					Intent i = new Intent(getApplicationContext(), DownloadFileActivity.class);
    					// 21 must match the case in onActivityResult that reacts to the download's
    					// outcome.
    					startActivityForResult(i, 21); 
    				}         	
    			}
    		});
        }
    }

	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) 
		{ 
			case (21):
			{
			   if (resultCode == Activity.RESULT_OK) 
			   { 
				   	// Launch Unzip Activity
				   	Intent i = new Intent(getApplicationContext(), UnzipActivity.class);
				   	startActivityForResult(i, 121);
				   	
				   	System.out.println("Downloading of resources completed");
			   }
			   else if(resultCode == Activity.RESULT_CANCELED) 
			   {  
				   // A cancelled download shows an alert only when its Error extra equals
				   // Network_Failed, ignoring case. Any other cancel, or one without data, leaves
				   // the prompt on screen.
				   if(data != null)
				   {
					    Bundle b = null;
					    if(data.hasExtra("Error"))
					    {
					    	b = data.getExtras();
					    }
					    
					    String error = null;
					    if(b != null && b.containsKey("Error"))
					    {
					    	error = b.getString("Error");
					    }
					    
					    // Display Error message if network Connection fails
					    if(error != null && error.equalsIgnoreCase("Network_Failed"))
					    {
							alertbox("IPL CRICKET FEVER", "Network Connection Failed. Kindly check your network settings and relaunch the game to download game resources.");
						}
				   }
			   }
			}
			break; 
			case(121):
			{
			   // Any result other than RESULT_OK from unzipping leaves the prompt up, so the user
			   // can start the download again.
			   if (resultCode == Activity.RESULT_OK) 
			   { 
            	   // Start Main Activity
				   Intent i = new Intent(getApplicationContext(), ipl2011activity.class);
				   startActivity(i);
				   finish();
			   }
			}
			break;   
	    }    
    }
	 
	/**
	 * Reads at most two characters of the SaveData file, and the flag holds only if they are 1
	 * then 2. A missing or unreadable file lands in the catch and yields false. A shorter file
	 * leaves NUL characters in the buffer, so it fails the match too.
	 */
	private boolean _readUnzipFlag(String unzipLocation)
	{
		String FILENAME = unzipLocation + "/SaveData";
		boolean bUnzipped = false;
		try
		{
			FileInputStream fin = new FileInputStream(FILENAME);
			InputStreamReader isr = new  InputStreamReader(fin);
			char[] inputBuffer = new char[2];
			isr.read(inputBuffer);
			String readString = new String(inputBuffer);
			fin.close();
			isr.close();
			bUnzipped = readString.equalsIgnoreCase("12");
		}
		catch (Exception e) 
		{
			bUnzipped = false;
		}
		
		return bUnzipped;
	}
	
    /**
     * True when any WIFI or MOBILE entry reports both connected and available; a missing
     * connectivity service or no such entry gives false.
     */
    private boolean isNetworkConnected(Activity activity) 
    {
		boolean connected = false;
		Context context = activity.getApplicationContext();
		ConnectivityManager cm = 
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm!=null){
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				// To check wifi network connection
				if ((ni.getTypeName().equalsIgnoreCase("WIFI"))) {
					if (ni.isConnected() && ni.isAvailable()){
						connected = true;
					}
				}
				// To check Mobile network connection
				if ((ni.getTypeName().equalsIgnoreCase("MOBILE"))) {
					if (ni.isConnected() && ni.isAvailable()){
						connected = true;
					}
				}
			}
		}
		return connected;
	}
    
	/**
	 * The OK button finishes this activity, so after an error the app closes. Because the dialog
	 * is cancelable, Back only dismisses it and leaves the prompt.
	 */
	protected void alertbox(String title, String mymessage) 
    {
       new AlertDialog.Builder(this)
          .setMessage(mymessage)
          .setTitle(title)
          .setCancelable(true)
          .setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() 
          {
                 public void onClick(DialogInterface dialog, int whichButton)
                 { 
                	MainActivity.this.finish();
                 }
           })
          .show();
    }
    
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}
}
