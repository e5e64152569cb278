/*
 * Downloads one file over HTTP GET into an "assets" cache directory on external storage and
 * reports the outcome to the activity that started this one. onCreate reads the file name and URL
 * from string resources, binds the progress views, keeps the screen on and starts the inner
 * AsyncTask. The task streams the response to disk, publishes percent progress to the UI thread
 * and hands "Finished" or "Error" to ontaskComplete, which sets the result and finishes.
 * cancelDownload cancels the task and finishes with a "Download_Cancel" extra.
 */
package com.pririvan.ipl2011;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileActivity extends Activity implements AsyncTaskCompleteListener<String>
{

	public static final String LOG_TAG="Downloading File..";
	File rootDir;
	public DownloadFileAsync df;
	private ProgressBar mProgressBar; 
	private TextView mTextProgress;
	private TextView mTextPercentage;

	/**
	 * Fixed size shown in the progress text; it is not read from the server's Content-Length.
	 */
	float filesizeinMB=20.3f;
	
	public String fileName;
	public String fileURL;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.downloadlayout);
		
		fileName=getString(R.string.filename);
		fileURL=getString(R.string.fileurl);
		setProgressBarVisibility(true);

		mProgressBar = (ProgressBar)findViewById(R.id.progress_horizontal);
		mTextProgress= (TextView)findViewById(R.id.textProgress);
		mTextPercentage= (TextView)findViewById(R.id.txtPercentage);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must be set before execute, because doInBackground writes into this directory.
		rootDir= ExternalStorage.getSDCacheDir(DownloadFileActivity.this,"assets");
		df = new DownloadFileAsync(fileName,fileURL,this);
		df.execute(fileURL);
	}

	public ContextWrapper getContext()
	{
		return null;
	}

	public void cancelDownload(View v)
	{
		if(df!=null)
		{
			df.cancel(true);
		}
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra("Error", "Download_Cancel");
			setResult(RESULT_CANCELED, i);
			finish();
	}

	class DownloadFileAsync extends AsyncTask<String, String, String>
	{    	
		int lenghtOfFile;
		private AsyncTaskCompleteListener<String> callback;

		protected void onCancelled()
		{
			super.onCancelled();
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		public DownloadFileAsync(String name, String location, AsyncTaskCompleteListener<String> cb)
		{
			this.callback = cb;
		}

		protected String doInBackground(String... aurl)
		{
			try
			{
				// The task reads the fileURL field, not the aurl argument passed to execute.
				URL u = new URL(fileURL);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();
				lenghtOfFile = c.getContentLength();
				FileOutputStream f = new FileOutputStream(new File(rootDir, fileName));
				InputStream in = c.getInputStream();
				byte[] buffer = new byte[1024];
				int len1 = 0; 
				long total = 0;
				while ((len1 = in.read(buffer)) > 0)
				{
					// total is a long, so total*100 cannot overflow int; for example 512000 of
					// 2048000 bytes publishes "25".
					total += len1; 
					// Progress is shown only when the server sends a Content-Length.
					if (lenghtOfFile > 0)
						publishProgress(""+(int)((total*100)/lenghtOfFile));
					f.write(buffer, 0, len1);
					// On cancel the loop stops and the file is closed, but AsyncTask then calls
					// onCancelled instead of onPostExecute, so ontaskComplete is not reached.
					if(isCancelled())
						break;
				}
				f.close();
				in.close();
				c.disconnect();

				return "Finished";
			}
			catch (Exception e)
			{
				Log.d(LOG_TAG, "download failed", e);
				return "Error";
			}
		}

		protected void onProgressUpdate(String... progress)
		{
			mProgressBar.setProgress(Integer.parseInt(progress[0]));
			// Example: progress "33" gives 20.3*33/100 = 6.699, which Round turns into 6.7, so the
			// text reads "6.7MB/20.3MB" followed by the resources string.
			float downloadedfilesizeinMB=(filesizeinMB*Integer.parseInt(progress[0]))/100.0f;
			mTextProgress.setText(Round(downloadedfilesizeinMB,2)+"MB/"+filesizeinMB+"MB"+"  "+getString(R.string.resources));
			mTextPercentage.setText(Integer.parseInt(progress[0])+"%");
		}

		public float Round(float Rval, int Rpl) 
		{
			// Scales by 10^Rpl, rounds to the nearest whole number and scales back, e.g. 6.699
			// with 2 places becomes 669.9, then 670, then 6.7.
			float p = (float)Math.pow(10,Rpl);
			Rval = Rval * p;
			float tmp = Math.round(Rval);
			return tmp/p;
		} 

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			mProgressBar.setVisibility(View.GONE);
			mTextProgress.setVisibility(View.GONE);
			Log.i(LOG_TAG, "Download Complete "); 
			  
			callback.ontaskComplete(result);
		}
	}

	@Override
	public void ontaskComplete(String result)
	{
		// Only the two strings doInBackground returns are handled; any other value leaves the
		// activity open.
		if(result.equalsIgnoreCase("Finished"))
		{
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			setResult(RESULT_OK, i);
			finish();
		}
		else if(result.equalsIgnoreCase("Error"))
		{
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra("Error", "Network_Failed");
			setResult(RESULT_CANCELED, i);
			finish();
		}	    
	}
}
