/*
 * Hosts a game whose engine is a native library loaded once per process and reached through a
 * static framework object. onCreate first builds the main layout, which starts the ad client and a
 * banner polling thread, then swaps in a promotion screen while a worker thread fetches a promoted
 * game from a server. The promotion's buttons, or a failed fetch, lead back to the main layout
 * with the GL view. Pause and resume add up active play time, run a deferred layout command, and
 * forward resume and Back key events to the engine. onDestroy frees the engine, saves the play
 * time to a file and kills the process.
 */
package com.pririvan.ipl2011;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.smaato.SOMA.AdDownloader;
import com.smaato.SOMA.SOMABanner;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

public class ipl2011activity extends Activity implements IObserver,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static {
		// Runs once when the class is first initialized, before any instance exists, so the native
		// library is in place before the engine is used. A failure here is only logged.
		try {
			String gamelib = "icewcc";
			ICE3DLogging.LogDebug(null, "Loading " + gamelib);

			System.loadLibrary(gamelib);

			ICE3DLogging.LogDebug(null, "Loaded " + gamelib);
		} catch (Exception ex) {
			Log.v("InitException", ex.toString());
		}
	}
	/**
	 * Shared by every instance and null until the setter is called. onDestroy clears it, so each
	 * use in this class checks for null first.
	 */
	private static ICE3DAndroidFramework androidFramework;

	public static ICE3DAndroidFramework getAndroidFramework() {
		return androidFramework;
	}

	public static void setAndroidFramework(
			ICE3DAndroidFramework _androidFramework) {
		androidFramework = _androidFramework;
	}

	/**
	 * Runs fetchAd on its own thread and then hands the results to the UI thread. If anything
	 * fails, it falls back to the main layout, so the promotion screen is never left without a way
	 * out.
	 */
	private class _IGPromoClient implements Runnable {
		Thread thd;
		ipl2011activity parent;

		public _IGPromoClient(ipl2011activity crickFever) {
			parent = crickFever;
		}

		/**
		 * If the worker thread cannot be created, the promotion is skipped and the main layout
		 * loads directly on the calling thread.
		 */
		public void init() {
			try {
				ICE3DLogging.LogDebug(null,
						"Starting promo client thread...........");
				thd = new Thread(this);
				thd.start();
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
				parent.loadMainLayout();
			}
		}

		String gameName;
		String gameDesc;
		Bitmap gameIcon;

		@Override
		public void run() {
			try {
				fetchAd();
				// Views may only be touched on the UI thread, so the fields written by fetchAd are
				// applied in a posted runnable. The post happens after fetchAd returns, so the
				// fields are already set when it runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						igPromoOkButton.setVisibility(View.VISIBLE);
						igPromoSkipButton.setVisibility(View.VISIBLE);
						gameNameView.setText(gameName.toCharArray(), 0,
								gameName.length());
						gameDescView.setText(gameDesc.toCharArray(), 0,
								gameDesc.length());
						gameIconView.setImageBitmap(gameIcon);
					}
				});
			} catch (Exception ex) {
				// Any failure, whether network, parsing or the icon download, ends up here and
				// moves the user on to the main layout.
				ICE3DLogging.LogThrowable(ex);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						parent.loadIntroVideo();
					}
				});
			}
		}

		/**
		 * Reads one byte at a time until end of stream and decodes with the platform default
		 * charset. If a read throws, s is still empty, so the caller gets "" rather than a partial
		 * body. The stream is closed only on success.
		 */
		String getString(InputStream is) {
			String s = "";
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while (true) {
					int c = is.read();
					if (c == -1)
						break;
					bos.write(c);
				}

				s = bos.toString();
				is.close();
			} catch (Exception ignored) {
				/* ignore */
			}

			return s;
		}

		/**
		 * Sends device and app details as query parameters, parses five '~'-terminated fields from
		 * the reply, downloads the icon, and then saves the returned ad id for the next request.
		 */
		void fetchAd() throws Exception {
			FileInputStream fis = null;
			String lastAd = "0";
			String filename = "lastadid.txt";
			try {
				// The id saved by the previous successful fetch. If the file cannot be opened, the
				// error is logged and "0" is sent instead.
				fis = openFileInput(filename);

				DataInputStream dis = new DataInputStream(fis);
				lastAd = dis.readLine(); // read the id of the last promoted ad
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
			}

			if (fis != null)
				fis.close();
			Properties params = new Properties();
			params.setProperty("lastad", lastAd);

			// Cuts the class name at its last dot. For example,
			// com.pririvan.ipl2011.ipl2011activity gives com.pririvan.ipl2011, which is then used
			// to look up the version code.
			String appClass = parent.getClass().getName();
			String packageName = appClass.substring(0,
					appClass.lastIndexOf('.'));
			// Stays "1" if the package lookup throws.
			String appVer = "1"; // default version code

			try {
				PackageManager manager = parent.getPackageManager();
				PackageInfo info = manager.getPackageInfo(packageName, 0);
				appVer = "" + info.versionCode;
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
			}

			String appPlatform = "android";
			String platformVersion = "" + android.os.Build.VERSION.SDK;
			params.setProperty("p", appPlatform);
			params.setProperty("pv", platformVersion);
			DisplayMetrics dm = new DisplayMetrics();
			parent.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			params.setProperty("w", "" + width);
			params.setProperty("h", "" + height);

			String eid = "";

			try {
				TelephonyManager telMan = (TelephonyManager) parent
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The device id may be null or unavailable; either way the parameter below is sent
				// as an empty string.
				eid = telMan.getDeviceId();
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
			}

			params.setProperty("eid", eid == null ? "" : eid);

			String deviceModel = android.os.Build.MODEL;
			params.setProperty("model", deviceModel);
			params.setProperty("appname", "com.pririvan.ipl2012");
			params.setProperty("appversion", appVer);

			// The query is made of the parameters below, each key and value encoded.
			String adURL = "http://games.studio.example/igpromo/getpromo/getPromotion.php";

			ICE3DLogging.LogDebug(null, "AD URL: " + adURL);

			// c counts the pairs already written, so only the first pair gets no '&' before it.
			// The order follows the Properties enumeration, which is hash order, not the order of
			// setProperty. The single-argument URLEncoder.encode uses the platform default
			// charset.
			String encodedParams = "";
			int c = 0;
			for (Enumeration<?> e = params.propertyNames(); e
					.hasMoreElements();) {
				String key = (String) e.nextElement();
				String value = params.getProperty(key);

				if (c > 0) {
					encodedParams += "&";
				}

				encodedParams += URLEncoder.encode(key) + "="
						+ URLEncoder.encode(value);
				c++;
			}

			adURL += "?" + encodedParams;

			ICE3DLogging.LogDebug(null, "Complete AD URL: " + adURL);
			URL url = new URL(adURL);
			URLConnection urlConnection = url.openConnection();
			// A connect or read that takes longer than 10000 ms throws. getString swallows a read
			// exception and returns "", which the parser below then rejects.
			urlConnection.setConnectTimeout(10000); // 10 sec
			urlConnection.setReadTimeout(10000);

			String responseString = null;

			try {
				responseString = getString(urlConnection.getInputStream());
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
			}

			ICE3DLogging.LogDebug(null, responseString);
			/* parse the response */
			int index = 0;
			// The reply must be id~name~icon~desc~link~, with a '~' after every field, the last
			// one included. For example, "7~A~I~D~L~" gives lastAd "7", gameName "A", icon URL
			// "I", desc "D" and link "L". A missing '~' makes indexOf return -1 and substring
			// throw, and a null reply throws too; run() catches both.
			lastAd = responseString.substring(index,
					responseString.indexOf('~', index));
			// Moves index to the first '~'. Each later field starts just after index and ends at
			// the next '~'.
			index = responseString.indexOf('~');
			gameName = responseString.substring(index + 1,
					responseString.indexOf('~', index + 1));
			index = responseString.indexOf('~', index + 1);
			String iconURL = responseString.substring(index + 1,
					responseString.indexOf('~', index + 1));
			index = responseString.indexOf('~', index + 1);
			gameDesc = responseString.substring(index + 1,
					responseString.indexOf('~', index + 1));
			index = responseString.indexOf('~', index + 1);
			promotedGameLink = responseString.substring(index + 1,
					responseString.indexOf('~', index + 1));
			// get the icon
			urlConnection = (new URL(iconURL)).openConnection();
			// The 8192-byte buffer wraps the icon stream for decoding.
			gameIcon = BitmapFactory.decodeStream(new BufferedInputStream(
					urlConnection.getInputStream(), 8192));
			FileOutputStream fos = null;
			try {
				// Reached only after the icon downloaded. If fetchAd throws earlier, the old id
				// stays saved. The newline lets the next readLine return exactly this id.
				fos = openFileOutput(filename, MODE_WORLD_READABLE);

				OutputStreamWriter osw = new OutputStreamWriter(fos);
				ICE3DLogging.LogDebug(null, fos.toString());
				osw.write(lastAd);
				osw.write("\n");
				osw.flush();
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
			}

			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Set in onCreate to the most recently created instance, for code that has no reference to the
	 * activity.
	 */
	public static ipl2011activity self;

	public static ipl2011activity getCurrentActivity() {
		return self;
	}

	/**
	 * Holds the saved play time as three lines: the start tag, the milliseconds, then the end tag.
	 */
	private static String TIMESTAMP_SAV_FILE = "appactivetime.dat";
	private static String TIMESTAMP_LOG_START_TAG = "0xdeadbeef";
	private static String TIMESTAMP_LOG_END_TAG = "0xbeefdead";

	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there.
	 */
	private Handler activityHandler = new Handler();
	public Handler getActivityHandler() {
		return activityHandler;
	}
	private IGGLSurfaceView mGLView;
	protected VideoView videoView;
	public static boolean bResumed = true;
	public static boolean bTextureReloaded = true;
	protected TextView gameNameView;
	protected TextView gameDescView;

	protected ImageView gameIconView;

	protected Bitmap igGameAdImage;

	protected Button igPromoOkButton;

	protected Button igPromoSkipButton;
	
	/**
	 * Play time saved by the previous session, read once in onCreate.
	 */
	protected long prevActiveTime;

	/**
	 * Time of the last onResume in milliseconds, or 0 while paused, so a span is counted only
	 * once.
	 */
	protected long startTime;

	/**
	 * Sum of all resume-to-pause spans in this process. It is written to the timestamp file in
	 * onDestroy.
	 */
	protected long totalActiveTime;

	protected boolean bTimeStampStarted;
	/**
	 * Written by the promotion worker and opened by the promotion's OK button.
	 */
	protected String promotedGameLink;
	
	public long getPrevActiveTime() {
		return this.prevActiveTime;
	}

	_IGPromoClient promoClient;
	ImageView ingameadimage;
	Button goButton;
	Button skipButton;
	ImageView iadImage;

	public InnerActiveAdClient getAdClient() {
		return adClient;
	}

	InnerActiveAdClient adClient;
	/**
	 * A layout action saved for the next onResume. It runs once and is then cleared, and it takes
	 * the place of mGLView.onResume for that resume.
	 */
	protected Runnable commandToExecute;
	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Paired with onEndSession in onStop. A failure is only logged, so the activity still
			// starts.
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		} catch (Exception ex) {
			Log.d("IPLACTIVITY onStart", ex.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception ex) {
			Log.d("IPLACTIVITY on STOP ", ex.toString());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reached when the video ends; also reached after an error, since onError returns false.
		loadMainLayout();

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		ICE3DLogging.LogDebug(null, "MediaPlayer Error: " + " [what]" + what + "     [extra]" + extra);
		
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion.
		return false;
	}
	
	public static int ADMOB_ADD_ID = 2;
	public static int SMAATO_ADD_ID = 6;
	/**
	 * Compared with the number returned by GetActiveAddId. It defaults to AdMob until the server
	 * answers.
	 */
	int activeAddId = ADMOB_ADD_ID;
	public AdView adMobAdView;    
	AdView adMobView;    
	/**
	 * Set by showADMobAd and hideADMobAd, and turned into handler messages by the polling thread.
	 */
	boolean showAdMobAd = false;
	boolean hideAdMobAd = false;
	
	
	private static final int SHOW = 1;
	
	private static final int HIDE = -1;
	
	/**
	 * Polling period of the trigger thread, in milliseconds.
	 */
	private static final int INTERVALS = 5000;
	private static final int INIT_ADD = 2;
	
	SOMABanner smaatoBanner = null;
	/**
	 * Created on the UI thread, so handleMessage runs there and may change banner views sent from
	 * the polling thread.
	 */
	private Handler handlerADMOb = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case INIT_ADD:
				{
					// Only the banner of the selected network is loaded and shown, and the other
					// is hidden. An id that is neither constant hides both.
					if (activeAddId == ADMOB_ADD_ID)
					{	
						adMobView.loadAd(new AdRequest());
						adMobView.setVisibility(View.VISIBLE);
					}
					else
						adMobView.setVisibility(View.INVISIBLE);
					
					if (activeAddId == SMAATO_ADD_ID)
					{
						// Sets the ids before the asynchronous load so the request is made with
						// them.
						LoadSmaatoAd();
						
						smaatoBanner.setAnimationType(SOMABanner.AnimationType.FADE_IN_ANIMATION);
						smaatoBanner.setMediaType(AdDownloader.MediaType.IMG);
						smaatoBanner.asyncLoadNewBanner();
						smaatoBanner.setAutoRefresh(true);
						smaatoBanner.setVisibility(View.VISIBLE);
					}
					else
						smaatoBanner.setVisibility(View.INVISIBLE);
					break;
				}
				case SHOW:
				{
					Log.e(null, " adMobView.setVisibility(View.VISIBLE);");
					if (activeAddId == ADMOB_ADD_ID)
						adMobView.setVisibility(View.VISIBLE);
					
					if (activeAddId == SMAATO_ADD_ID)
						smaatoBanner.setVisibility(View.VISIBLE);
					
					
						 break;
				}
				// GONE also frees the banner's layout space, unlike the INVISIBLE used in
				// INIT_ADD.
				case HIDE:
				{
					
					Log.e(null, " adMobView.setVisibility(View.GONE);");
					if (activeAddId == ADMOB_ADD_ID)
						adMobView.setVisibility(View.GONE);
					if (activeAddId == SMAATO_ADD_ID)
						smaatoBanner.setVisibility(View.GONE);
					 break;
				}
			}
		}
	};
	
	/**
	 * Only raises a flag, so the banner appears up to INTERVALS (5000 ms) later, when the polling
	 * thread next wakes. It always returns true.
	 */
	public boolean showADMobAd()
	{
		showAdMobAd = true;
		return true;
	}
	
	public boolean hideADMobAd()
	{
		hideAdMobAd = true;
		return true;
	}
	
	/**
	 * Set again by each loadMainLayout because that layout brings new banner views, which need
	 * their own INIT_ADD.
	 */
	boolean doOnceInitOfActiveAdd = true;
	
	/**
	 * Plays no video and goes straight to the main layout.
	 */
	protected void loadIntroVideo() {
		/* load the main layout with game in background */
		loadMainLayout();
	}

	/**
	 * Clears every ad overlay, lets the engine loop run again, asks for the next ad and shows the
	 * game view again.
	 */
	private void onAdClicked() {
		ingameadimage.setVisibility(View.INVISIBLE);

		iadImage.setVisibility(View.INVISIBLE);

		goButton.setVisibility(View.INVISIBLE);
		skipButton.setVisibility(View.INVISIBLE);

		if (androidFramework != null) {
			androidFramework.pauseLoop(false);
		}
		
		if(adClient!=null)
			adClient.fetchNewAd();
		
		mGLView.setVisibility(View.VISIBLE);
		adClient.activateAd();
	}
	
	/**
	 * The server lookup runs on this thread, not the UI thread. After that, the loop turns each
	 * raised flag into one handler message and clears it, every 5000 ms. The thread ends only when
	 * it is interrupted during its sleep.
	 */
	private void startTriggerThread()
	{
		new Thread()
		{
			boolean show = false;
			@Override
			public void run()
			{
				GetActiveAddId();
				while (true)
				{
					// The flag is cleared right after sending, so each new layout gets exactly one
					// INIT_ADD.
					if (doOnceInitOfActiveAdd )
					{
						handlerADMOb.sendEmptyMessage(INIT_ADD);
						doOnceInitOfActiveAdd = false;
					}
					
					if (showAdMobAd )
					{
						handlerADMOb.sendEmptyMessage(SHOW);
						showAdMobAd = false;
					}
					
					if (hideAdMobAd)
					{
						handlerADMOb.sendEmptyMessage(HIDE);
						hideAdMobAd = false;
					}
					try {
						Thread.sleep(INTERVALS);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		}.start();
	}
	
	/**
	 * Replaces the content view, so every view field below is looked up again and a new ad client
	 * replaces the old one. It is called from onCreate, from the promotion buttons and from
	 * deferred resume commands.
	 */
	protected void loadMainLayout() {
		setContentView(R.layout.main);
		mGLView = (IGGLSurfaceView) findViewById(R.id.cricketfeverglview);
		// Tested before adMobView is assigned below, so only the first call finds it null.
		if (adMobView == null)
			startTriggerThread(); // once per activity
		adMobView = (AdView) findViewById(R.id.adView);
		smaatoBanner = (SOMABanner) findViewById(R.id.bannerView);
		doOnceInitOfActiveAdd = true; // the banners of this layout are new
		
		/* load the ad*/
		/** Create an InnerActive ad client */
		adClient = new InnerActiveAdClient(this);
		// The last argument is this activity, which implements IObserver through notify().
		adClient.init("YOUR_INNERACTIVE_APP_ID", "YOUR_INNERACTIVE_DISTRIBUTION_ID", 10, this);
		adClient.fetchNewAd(); // fetch an ad

		ingameadimage = (ImageView) findViewById(R.id.ingameadimage);
		ingameadimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClicked();
			}
		});

		iadImage = (ImageView) findViewById(R.id.iadImage);
		iadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClicked();
			}
		});

		goButton = (Button) findViewById(R.id.go_button);
		// Unlike onAdClicked, this does not unpause the engine loop.
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ingameadimage.setVisibility(View.INVISIBLE);
				iadImage.setVisibility(View.INVISIBLE);

				goButton.setVisibility(View.INVISIBLE);
				skipButton.setVisibility(View.INVISIBLE);
				
				if(adClient!=null)
					adClient.fetchNewAd();
				
				mGLView.setVisibility(View.VISIBLE);
				adClient.activateAd();
			}
		});

		skipButton = (Button) findViewById(R.id.skip_button);
		// Resumes the engine and sends it a resume event, but does not call activateAd. It also
		// leaves ingameadimage as it is.
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iadImage.setVisibility(View.INVISIBLE);

				goButton.setVisibility(View.INVISIBLE);
				skipButton.setVisibility(View.INVISIBLE);

				if (androidFramework != null) {
					androidFramework.pauseLoop(false);
					try {
						androidFramework
								.handleNativeFrameworkEvent(
										ICE3DEvents.APP_RESUME_EVENT,
										0, 0);
					} catch (Exception ex) {
						ICE3DLogging.LogThrowable(ex);
					}
				}
				if (adClient != null) {
					adClient.fetchNewAd();
				}
				mGLView.setVisibility(View.VISIBLE);
			}
		});

		// Starting state: ad overlays and buttons hidden, game view visible.
		adClient.setVisibility(View.INVISIBLE);
		goButton.setVisibility(View.INVISIBLE);
		skipButton.setVisibility(View.INVISIBLE);
		mGLView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Same read as the promotion client's getString, returning "" if a read throws, but it leaves
	 * the stream open.
	 */
	String getString(InputStream is) {
		String s = "";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (true) {
				int c = is.read();
				if (c == -1)
					break;
				bos.write(c);
			}

			s = bos.toString();
		} catch (Exception ignored) {
			/* ignore */
		}

		return s;
	}

	/**
	 * Called from INIT_ADD before the banner loads. Both catch branches set the same value again.
	 */
	private void LoadSmaatoAd() {
		try {
			smaatoBanner.setAdSpaceId(0);
		} catch (NumberFormatException e) {
			Log.e(null, e.toString());
			smaatoBanner.setAdSpaceId(0);
		}

		try {
			smaatoBanner.setPublisherId(0);
		} catch (NumberFormatException e) {
			Log.e(null, e.toString());
			smaatoBanner.setPublisherId(0);
		}
	}
	
	/**
	 * Runs on the polling thread. The body must parse as a plain integer: for example, "6" selects
	 * the Smaato banner, but "6\n" makes parseInt throw, and any exception falls back to AdMob. A
	 * number that matches neither constant is kept, and INIT_ADD then hides both banners.
	 */
	private void GetActiveAddId() {
		String bootURL = "http://systems.studio.example/apple/adv/get_ad.php"; 
		try
		{
			URL url = new URL(bootURL);
			URLConnection urlConnection = url.openConnection();
			
			InputStream is = urlConnection.getInputStream();
			String adURL = getString(is);
			activeAddId = Integer.parseInt(adURL); 
			Log.e(null, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + adURL);
		}
		catch (Exception e)
		{
			Log.e(null, e.toString());
			activeAddId = ADMOB_ADD_ID;
		}
		
		if (activeAddId == ADMOB_ADD_ID)
			Log.e(null, "ADDDDDDDDDDDDMMMMMMMOOOOOOOOOOOOOOBBBBBBBBBBB");
		if (activeAddId == SMAATO_ADD_ID)
			Log.e(null, "SSSSSSSSSSMMMMMMMMMMMAAAAAAAAAATTTTTTTTTTTOOOOOOO");
		
		ICE3DLogging.LogDebug(null, "AD URL: " + bootURL);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so code reached from the steps below can already use the static
		// accessor.
		self = this;

		super.onCreate(savedInstanceState);

		// getPrevPlayTime deletes the file, so the saved value can be read only once. The zero
		// check skips the read when a value is already held.
		if (prevActiveTime == 0)
			prevActiveTime = getPrevPlayTime(TIMESTAMP_SAV_FILE);
		if (!bTimeStampStarted) {
			startTimeStampLog(TIMESTAMP_SAV_FILE);
			bTimeStampStarted = true;
		}
		ICE3DLogging.LogInfo(null, "CricketFever::onCreate called");

		// Builds the main layout first, which starts the ad client and the polling thread. The
		// promotion layout set next replaces it on screen.
		loadIntroVideo();

		setContentView(R.layout.igpromo);
		gameNameView = (TextView) findViewById(R.id.gamename);
		gameDescView = (TextView) findViewById(R.id.gamedesc);
		gameIconView = (ImageView) findViewById(R.id.gameicon);
		igPromoOkButton = (Button) findViewById(R.id.promo_ok_button);
		igPromoSkipButton = (Button) findViewById(R.id.promo_skip_button);
		// Hidden until the worker thread has filled in the promotion.
		igPromoOkButton.setVisibility(View.INVISIBLE);
		igPromoSkipButton.setVisibility(View.INVISIBLE);
		igPromoOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Opens the promoted link in a browser. The saved command loads the main layout
				// when the user comes back and onResume runs.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(promotedGameLink));
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.setComponent(null);
				startActivity(browserIntent);
				commandToExecute = new Runnable() {
					public void run() {
						loadIntroVideo();
					}

				};
			}
		});

		igPromoSkipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadIntroVideo();
			}
		});

		// Must come after the view lookups above, because the worker's UI runnable writes into
		// those views.
		promoClient = new _IGPromoClient(this);
		promoClient.init();/* fetch the promotion details in the background */
	}
	
	/**
	 * May be called from any thread; the view changes are posted to the UI thread. It shows the
	 * full-screen ad with its Go and Skip buttons and hides the game view.
	 */
	public void requestAdPage() {

		try {
			activityHandler.post(new Runnable() {
				public void run() {
					try {
						iadImage.setImageBitmap(adClient.getAdImage());
						ingameadimage.setVisibility(View.INVISIBLE);
						iadImage.setVisibility(View.VISIBLE);
						goButton.setVisibility(View.VISIBLE);
						skipButton.setVisibility(View.VISIBLE);
						mGLView.setVisibility(View.INVISIBLE);
						

					} catch (Exception e) {
						ICE3DLogging.LogThrowable(e);
					}
				}
			});
		} catch (Exception ex){
			ICE3DLogging.LogThrowable(ex);
		}
		
	}

	/**
	 * Shows the small in-game ad with the client's current image, or hides it. Either way the
	 * change is posted to the UI thread.
	 */
	public void setIngameAd(boolean bEnable) {
		if (bEnable)
			activityHandler.post(new Runnable() {
				public void run() {
					try {
						ingameadimage.setVisibility(View.VISIBLE);
						ingameadimage.setImageBitmap(adClient.getAdImage());
					} catch (Exception e) {
						ICE3DLogging.LogThrowable(e);
					}
				}
			});
		else
			activityHandler.post(new Runnable() {
				public void run() {
					try {
						ingameadimage.setVisibility(View.INVISIBLE);
					} catch (Exception ex) {
						ICE3DLogging.LogThrowable(ex);
					}
				}
			});
	}

	@Override
	protected void onPause() {
		ICE3DLogging.LogInfo(null, "onPause called");
		super.onPause();
		try {
			if (androidFramework!=null)
				androidFramework.PauseAllSounds();
		}
		catch (Exception ex)
		{
		}
		
		// Adds the span since the last resume. For example, a resume at 1000 and a pause at 4000
		// add 3000. Resetting startTime to 0 keeps a second pause from counting the same span
		// again.
		if (startTime > 0) {			
			long currTime = System.currentTimeMillis();
			totalActiveTime += (currTime - startTime);
			startTime = 0;
		}

		// Without a GL view, the next resume rebuilds the main layout. When a video is showing, it
		// is paused and then dropped by that command.
		if (mGLView != null) {
			mGLView.onPause();
		} else if (videoView != null) {
			try {
				videoView.pause();
			} catch (Exception ex) {

			}
			commandToExecute = new Runnable() {
				@Override
				public void run() {
					videoView = null;
					loadMainLayout();
				}
			};
		} else {
			commandToExecute = new Runnable() {
				public void run() {
					loadMainLayout();
				}
			};
		}
	}

	@Override
	protected void onResume() {
		ICE3DLogging.LogInfo(null, "onResume called");
		super.onResume();
		// A deferred command builds a new layout, so mGLView.onResume is skipped on that resume.
		if (commandToExecute != null) {
			commandToExecute.run();
			commandToExecute = null;
		} else if (mGLView != null) {
			mGLView.onResume();
		}
		if (androidFramework != null) {
			androidFramework.pauseLoop(false);
			try {
				androidFramework.ResumeAllSounds();
			}
			catch (Exception ex)
			{
				
			}
			
			try {
				androidFramework.handleNativeFrameworkEvent(ICE3DEvents.APP_RESUME_EVENT, 0, 0);
			} catch (Exception ex){
				ICE3DLogging.LogThrowable(ex);
			}
		}
		// Set last so the span counted by onPause starts from this resume.
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		// The engine is closed and freed first, then the render thread is stopped and joined. Each
		// step's exception is logged so the steps after it still run.
		super.onDestroy();
		ICE3DLogging.LogInfo(null, "onDestroy called");
		try
		{
			if (androidFramework != null) {
				androidFramework.onClose();
				androidFramework.freeNativeFramework();
				androidFramework = null;
			}
		} catch (Exception ex){
			ICE3DLogging.LogThrowable(ex);
		}

		if (mGLView != null) {
			if (mGLView.getDemoRenderer() != null) {
				try {
					mGLView.getDemoRenderer().killRenderThread();
					mGLView.getDemoRenderer().getRenderThread().join();
				} catch (Exception ex) {
					ICE3DLogging.LogThrowable(ex);
				}
			}
		}

		if (adClient != null) {
			adClient.stop();
			adClient = null;
		}

		// Must run before killProcess below; nothing after that line executes.
		endTimeStampLog(TIMESTAMP_SAV_FILE);
		
		// Ends the whole process, so static fields such as androidFramework and self start fresh
		// on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Maps status codes 0 to 9 to log messages only; it takes no other action.
	 */
	public void notify(int code, Object data) {
		switch (code) {
		case 7:
			ICE3DLogging.LogDebug(null, "NETWORK_CONNECTION_ERROR");

			break;

		case 6:
			ICE3DLogging.LogDebug(null, "BANNER_IMAGE_RECEIVED");
			break;

		case 5:
			ICE3DLogging.LogDebug(null, "BANNER_IMAGE_CORRUPTED");
			break;

		case 4:
			ICE3DLogging.LogDebug(null, "INITIATING_BANNER_IMAGE_REQUEST");
			break;

		case 3:
			ICE3DLogging.LogDebug(null, "XML_RESPONSE_OK");
			break;

		case 0:
			ICE3DLogging.LogDebug(null, "INITIATING_AD_REQUEST");
			break;

		case 1:
			ICE3DLogging.LogDebug(null, "AD_DATA_RECEIVED");
			break;

		case 2:
			ICE3DLogging.LogDebug(null, "BAD_XML_RESPONSE");
			break;

		case 8:
			ICE3DLogging.LogDebug(null, "UNKNOWN_PROBLEM");
			break;

		case 9:
			ICE3DLogging.LogDebug(null, "AD_FETCH_COMPLETE");
			break;
		default:
			ICE3DLogging.LogDebug(null, "Something different");
			break;
		}
	}

	public IGGLSurfaceView getDemoGLSurfaceView() {
		return mGLView;
	}

	/* reads the play time saved by the last session; the file is deleted afterwards */
	public long getPrevPlayTime(String filename){

		// Returns 0 unless the first line is the start tag and the third is the end tag. For
		// example, start tag, "12345", end tag gives 12345. The finally block deletes the file on
		// every path, early returns included.
		FileInputStream fis = null;

		long prevTime = 0;
		DataInputStream dis = null;
		try {
			fis = openFileInput(filename);

			dis = new DataInputStream(fis);
			String startTag = dis.readLine();
			ICE3DLogging.LogDebug(null, "StartTag: " + startTag);
			if (startTag.equals(TIMESTAMP_LOG_START_TAG)) {
				String playTime = dis.readLine();
				ICE3DLogging.LogDebug(null, "playTime: " + playTime);
				String endTag = dis.readLine();
				ICE3DLogging.LogDebug(null, "endTag: " + endTag);
				if(endTag.equals(TIMESTAMP_LOG_END_TAG))
					prevTime = Long.parseLong(playTime);
				else
					return prevTime;
			} else
				return prevTime;

		} catch (Exception ex) {
			ICE3DLogging.LogThrowable(ex);
		} finally {
			if (dis != null)
				try {
					dis.close();
				} catch (Exception ex) {
					ICE3DLogging.LogThrowable(ex);
				}

			try {
				deleteFile(filename);
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
			}
		}
		
		return prevTime;
	}
	
	
	public void startTimeStampLog(String filename)
	{
		
	}
	/**
	 * Writes the three-line format that getPrevPlayTime expects. Opening without append mode
	 * replaces any earlier file.
	 */
	public void endTimeStampLog(String filename) {
		OutputStreamWriter osw = null;

		try {
			FileOutputStream fos = openFileOutput(filename, MODE_WORLD_READABLE);
			osw = new OutputStreamWriter(fos);

			String playTime = Long.toString(totalActiveTime);
			osw.write(TIMESTAMP_LOG_START_TAG + "\n");
			osw.write(playTime + "\n");
			osw.write(TIMESTAMP_LOG_END_TAG + "\n");
		} catch (Exception ex) {
			ICE3DLogging.LogThrowable(ex);
		} finally {
			if (osw != null)
				try {
					osw.flush();
					osw.close();
				} catch (Exception ex) {
					ICE3DLogging.LogThrowable(ex);
				}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forces landscape again after every configuration change.
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)  {
			if(androidFramework!=null) {		
				try {
					ICE3DAndroidFramework fwk = getAndroidFramework();
					if(null != fwk) {
						fwk.handleNativeFrameworkEvent(ICE3DEvents.KEY_DOWN_EVENT, ICE3DEvents.KEY_BACK, 0);		
					}
				} catch (Exception ex) { 
					ICE3DLogging.LogThrowable(ex);
				}
				ret = true;
			}	
		} 

		// Before the engine runs, Back keeps its default handling.
		return ret || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 121 && resultCode == RESULT_OK) {
			try {
				ICE3DAndroidFramework fwk = getAndroidFramework();
				if (null != fwk) {
					fwk.setFbUIDFlag(1);
				}
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
			}
		}
		if (requestCode == 221 && resultCode == RESULT_OK) {
			try {
				getAndroidFramework().setTopTenScore(intent.getStringExtra("JSONRESPONSE"));
			} catch (Exception ex) {
				ICE3DLogging.LogThrowable(ex);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)  {
			if(androidFramework!=null) {
				try {
					ICE3DAndroidFramework fwk = getAndroidFramework();
					if(null != fwk) {
						fwk.handleNativeFrameworkEvent(ICE3DEvents.KEY_UP_EVENT, ICE3DEvents.KEY_BACK, 0);		
					}
				} catch (Exception ex) { 
					ICE3DLogging.LogThrowable(ex);
				}
				ret = true;
			}	
		}

		// Before the engine runs, Back keeps its default handling.
		return ret || super.onKeyUp(keyCode, event);
	}

}
