/*
 * Downloads one file, whose URL and name come from string resources, into a cache directory on
 * external storage while showing progress. onCreate wires the views and starts DownloadFileAsync.
 * The task streams the body to disk and publishes whole percentages, then onPostExecute hides the
 * progress views and calls ontaskComplete. That maps "Finished" to RESULT_OK and "Error" to
 * RESULT_CANCELED with an "Error" extra, then finishes the activity.
 */
package com.pririvan.ipl2012.KKR;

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

public class DownloadFileActivity extends Activity implements AsyncTaskCompleteListener<String> {

	public static final String LOG_TAG = "Downloading File..";

	private ProgressBar mProgressBar;
	private TextView mTextProgress;
	private TextView mTextPercentage;
	public String fileName;
	public String fileURL;
	/**
	 * Fixed size used only for the MB text; the real length comes from the response.
	 */
	float filesizeinMB = 20.3f;
	File rootDir;
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		int lenghtOfFile;
		private AsyncTaskCompleteListener<String> callback;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		

		/**
		 * name and location are not stored; doInBackground reads the outer fileURL, fileName and
		 * rootDir.
		 */
		public DownloadFileAsync(String name, String location,AsyncTaskCompleteListener<String> cb) {
			callback = cb;
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				URL url = new URL(fileURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestMethod("GET");
				connection.setDoOutput(false);
				connection.connect();

				// Returns -1 when the server sends no length, in which case no progress is
				// published.
				lenghtOfFile = connection.getContentLength();
				FileOutputStream output = new FileOutputStream(
						new File(rootDir, fileName));
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[1024];
				long total = 0;
				int bytesRead = 0;

				while ((bytesRead = in.read(buffer)) > 0) {
					total = total + bytesRead;

					// Progress is a whole percent of the reported length; with a 2,000,000 byte
					// file and 500,000 read it is 25. It is shown only when the length is known.
					if (lenghtOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(buffer, 0, bytesRead);
					// After cancel(true), AsyncTask calls onCancelled rather than onPostExecute,
					// so ontaskComplete is not reached for a cancelled download.
					if (this.isCancelled()) {
						break;
					}
				}
				output.close();
				in.close();
				connection.disconnect();
				return "Finished";
			} catch (Exception e) {
				// Any failure, such as a bad URL, connection error or unwritable file, yields
				// "Error".
				Log.d(LOG_TAG, "download failed", e);
				return "Error";
			}
			

		}

		protected void onProgressUpdate(String... progress) {
			mProgressBar.setProgress(Integer.parseInt(progress[0]));
			// Scales the fixed size by the percentage, for example 20.3 * 50 / 100 = 10.15 MB.
			float downloadedfilesizeinMB = (filesizeinMB * Integer.parseInt(progress[0])/100);
			mTextProgress.setText(Round(downloadedfilesizeinMB,2) + "MB/" + filesizeinMB + "MB"+"  "+ getString(R.string.resources));
			mTextPercentage.setText(Integer.parseInt(progress[0]) + "%");
		}
		
		/**
		 * Rounds to Rpl decimal places; with 10.149 and 2 it becomes 1014.9, rounds to 1015 and
		 * returns 10.15.
		 */
		public float Round(float Rval, int Rpl) {
			  float p = (float)Math.pow(10,Rpl);
			  Rval = Rval * p;
			  float tmp = Math.round(Rval);
			  return tmp/p;
			}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			mTextProgress.setVisibility(View.GONE);
			Log.i(LOG_TAG, "Download Complete ");
			callback.ontaskComplete(result);
		}
	}
	public DownloadFileAsync df;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.downloadlayout);
		fileName = getString(R.string.filename);
		fileURL =  getString(R.string.fileurl);
		setProgressBarVisibility(true);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		mTextProgress = (TextView) findViewById(R.id.textProgress);
		mTextPercentage = (TextView) findViewById(R.id.txtPercentage);

		// Keeps the screen on so the display stays awake during a long download.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rootDir = ExternalStorage.getSDCacheDir(this, "assets");
		
		df = new DownloadFileAsync(fileName,fileURL,this);
		df.execute(fileURL);
	}

	public ContextWrapper getContext() {
		return null;
	}
	
	/**
	 * Takes a View, so a layout can bind it as a click handler. It returns to the caller at once
	 * with "Download_Cancel" and does not wait for the task to stop.
	 */
	public void cancelDownload(View V)
	{
		if(df!=null)
		{
			df.cancel(true);
		}
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		i.putExtra("Error", "Download_Cancel");
		setResult(Activity.RESULT_CANCELED,i);
		finish();
	}

	@Override
	public void ontaskComplete(String result) {
		// Any other result string leaves the activity open.
		if(result.equalsIgnoreCase("Finished"))
		{
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			setResult(RESULT_OK,i);
			finish();
		}else if(result.equalsIgnoreCase("Error"))
		{
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra("Error", "Network_Failed");
			setResult(Activity.RESULT_CANCELED,i);
			finish();
		}
		
	}
}
