/*
 * Builds a score request from the extras of the Intent that started this activity and runs it. The
 * JSON response comes back through ontaskComplete and is returned to the caller as the
 * JSONRESPONSE extra with RESULT_OK.
 */
package com.pririvan.ipl2012.KKR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GetScoreActivity extends Activity implements AsyncTaskCompleteListener<String> {

	private TopTenScore topten; 
	public void onCreate(Bundle savedInstanceState) 
    {           
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.datareceive); 
        Bundle extras = getIntent().getExtras();
        
        if (extras != null)
		{
			topten = new TopTenScore(extras.getString("URL"), 
					extras.getString("FBID"),
					extras.getString("PLATFORM"),
					extras.getString("GAMES"),  
					extras.getString("WINS"),
					extras.getInt("FRAMEWORKPTR"),
					this);
		}  
       
        // With no extras, topten stays null and this call throws NullPointerException.
        topten.execute(this);
    }
	
	public void ontaskComplete(String jsonResponse) {
		// The response reaches the caller only through this result Intent, which finish below
		// delivers.
		Intent i = new Intent(getApplicationContext(), IPL2012Activity.class);
    	i.putExtra("JSONRESPONSE", jsonResponse);
		setResult(Activity.RESULT_OK, i);
		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		finish();
	}
	
}
