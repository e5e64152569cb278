/*
 * Runs a TopTenScore task built from the launching intent's extras and returns its result string
 * to ipl2011activity as the "JSONRESPONSE" extra with RESULT_OK before finishing.
 */
package com.pririvan.ipl2011;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GetScoreActivity extends Activity implements AsyncTaskCompleteListener<String>
{
	private TopTenScore topten;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datareceive);
		Bundle getbundle = this.getIntent().getExtras();
		if (getbundle != null)
		{
				topten = new TopTenScore(getbundle.getString("URL"),
				getbundle.getString("FBID"), getbundle.getString("PLATFORM"),
				getbundle.getString("GAMES"), getbundle.getString("WINS"),
				getbundle.getInt("FRAMEWORKPTR"), this);
		}
		topten.execute(this);
	}

	@Override
	public void ontaskComplete(String result)
	{
		// The result is forwarded unchanged, so the caller parses it.
		Intent i = new Intent(getApplicationContext(), ipl2011activity.class);
		i.putExtra("JSONRESPONSE", result);
		setResult(RESULT_OK, i);
		try
		{
			Thread.sleep(0);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		GetScoreActivity.this.finish();
	}
}
