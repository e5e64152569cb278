/*
 * Runs a game's startup and lifecycle. On creation it reads and deletes the saved play-time file,
 * then shows a promotion screen that a background thread fills from a server reply and a
 * downloaded icon. Go or Skip on that screen swaps in the main layout, which holds the GL view,
 * two banner views and a full-screen ad page. A polling thread, started once per activity, fetches
 * which banner network to use and every five seconds turns the init, show and hide flags into
 * messages for a UI-thread handler. The lifecycle callbacks pause and resume the static native
 * framework and add up active time; on destroy they write that total back to the file and kill the
 * process.
 */
package com.pririvan.ipl2012.KKR;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

public class IPL2012Activity extends Activity implements IObserver, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * Private file shared by two methods: getPrevPlayTime reads this file and then deletes it, and
     * endTimeStampLog writes it again.
     */
    private static String TIMESTAMP_SAV_FILE = "appactivetime.dat";
    /**
     * These two tags bracket the stored number. getPrevPlayTime accepts the middle line only when
     * the first line equals the start tag and the third line equals the end tag.
     */
    private static String TIMESTAMP_LOG_START_TAG = "0xdeadbeef";
    private static String TIMESTAMP_LOG_END_TAG = "0xbeefdead";

    /**
     * Network ids that activeAddId is compared against. The server reply is parsed into an int and
     * matched against these two values. Any other value matches neither, so INIT_ADD makes both
     * banners invisible.
     */
    public static int ADMOB_ADD_ID = 2;
    public static int SMAATO_ADD_ID = 6;

    static {
            // Runs once, when the class is initialised. That happens before any activity instance
            // exists, so the native library is loaded before onCreate.
            try {
                    String name = "icewcc";
                    ICE3DLogging.LogDebug(null, "Loading " + name);
                    System.loadLibrary(name);
                    ICE3DLogging.LogDebug(null, "Loaded " + name);
            } catch (Exception e) {
                    Log.v("InitException", e.toString());
            }
    }
    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper.
     * Callers of getActivityHandler can use it to post work onto the UI thread.
     */
    private Handler activityHandler = new Handler();
    /**
     * startTime is set on every resume and reset to zero on every pause. prevActiveTime is loaded
     * from the file only while it is still zero.
     */
    protected long prevActiveTime, startTime;
    /**
     * Static, so it is shared across activity instances. It is assigned through
     * setAndroidFramework, and onDestroy frees it and sets it to null. Many callbacks check it for
     * null before using it.
     */
    private static ICE3DAndroidFramework androidFramework;
    /**
     * Assigned at the start of onCreate, so getCurrentActivity returns the most recently created
     * instance.
     */
    public static IPL2012Activity self;

    public static ICE3DAndroidFramework getAndroidFramework() {
            return IPL2012Activity.androidFramework;
    }

    public static void setAndroidFramework(ICE3DAndroidFramework _androidFramework) {
             IPL2012Activity.androidFramework = _androidFramework;
    }

    public Handler getActivityHandler()
    {
            return activityHandler;
    }

    public long getPrevActiveTime(){
            return prevActiveTime;
    }

        /**
         * Replaced by a new client on every loadMainLayout call. onDestroy stops it and sets it to
         * null.
         */
        InnerActiveAdClient adClient;

        public InnerActiveAdClient getAdClient() {
                return adClient;
        }

        public static IPL2012Activity getCurrentActivity() {
        	return self;
        }

        /**
         * Starts the analytics session. Any exception is only logged, so an analytics failure
         * cannot stop the activity from starting.
         */
        @Override
        protected void onStart() {
            super.onStart();
            try {
            	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            } catch (Exception e) {
            	Log.d("IPLACTIVITY onStart", e.toString());
            }
    }

        /**
         * Ends the analytics session opened in onStart. Failures are logged in the same way.
         */
        @Override
        protected void onStop() {
           super.onStop();
           try {
           	FlurryAgent.onEndSession(this);
           } catch (Exception e) {
        		Log.d("IPLACTIVITY on STOP ", e.toString());
           	}          	
        }

        /**
         * When playback finishes, the game's main layout replaces the current screen.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
                loadMainLayout();
        }

        /**
         * Returning false tells MediaPlayer the error was not handled, and MediaPlayer then calls
         * onCompletion. So a playback error also ends in loadMainLayout.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
                ICE3DLogging.LogDebug(null, "MediaPlayer Error:  [what]" + what + "     [extra]" + extra );
                return false;
        }
        /**
         * Starts as the AdMob id. GetActiveAddId overwrites it on the polling thread before the
         * first INIT_ADD is sent.
         */
        int activeAddId = ADMOB_ADD_ID;

        /**
         * Request flags. Callers only set them. The polling thread checks them once per pass,
         * sends the matching message and clears them, so several requests within one pass collapse
         * into a single message.
         */
        boolean showAdMobAd = false;
        boolean hideAdMobAd = false;

        /**
         * Only raises the request flag, so the banner appears on the polling thread's next pass,
         * up to INTERVALS milliseconds later. Always returns true.
         */
        public boolean showADMobAd(){

            showAdMobAd = true;
            return true;
        }

        /**
         * Works like showADMobAd. The HIDE message uses GONE, so the hidden banner also gives up
         * its layout space.
         */
        public boolean hideADMobAd(){
            hideAdMobAd = true;
            return true;
        }


        public  AdView adMobAdView;
        /**
         * Message codes that the polling thread sends and handlerADMOb switches on.
         */
        private static final int SHOW = 1;
        private static final int HIDE = -1;
        private static final int INIT_ADD = 2;

        /**
         * Pause between polling passes, in milliseconds.
         */
        private static final int INTERVALS = 5000; // 5 secs Interval

        /**
         * Only loads the main layout. It is reached from the promotion Skip button, from the Go
         * button's queued command and from a failed promotion fetch.
         */
        protected void loadIntroVideo() {
            loadMainLayout();
        }

        /**
         * Set by loadMainLayout. It is null until the main layout is loaded for the first time.
         */
        SOMABanner smaatoBanner = null;

        ImageView ingameadimage, iadImage;

        Button goButton, skipButton;

        /**
         * handler to control the visibility of the ad mob add
         * The add can be configured here to be admob or smaato and used accordingly
         */
        private Handler handlerADMOb = new Handler()
        {
            // Runs on the main thread, where the handler was created, so it may change views. SHOW
            // and HIDE touch only the banner of the active network; the other banner is left as it
            // is.
            public void handleMessage(Message m){
                switch(m.what){
                    case SHOW:
                        Log.e(null, " adMobView.setVisibility(View.VISIBLE);");
                        if(activeAddId == ADMOB_ADD_ID )
                            adMobView.setVisibility(View.VISIBLE);
                        if(activeAddId == SMAATO_ADD_ID)
                            smaatoBanner.setVisibility(View.VISIBLE);
                        break;
                    case HIDE:
                        Log.e(null, " adMobView.setVisibility(View.GONE);");
                        if(activeAddId == ADMOB_ADD_ID)
                            adMobView.setVisibility(View.GONE);
                        if(activeAddId == SMAATO_ADD_ID)
                            smaatoBanner.setVisibility(View.GONE);
                        break;
                    case INIT_ADD:
                        // INIT_ADD requests a banner from the active network and sets the other
                        // network's banner to INVISIBLE. INVISIBLE keeps its space in the layout,
                        // unlike the GONE used by HIDE.
                        if(activeAddId == ADMOB_ADD_ID){
                                adMobView.loadAd(new AdRequest());
                                adMobView.setVisibility(View.VISIBLE);
                        }else
                        {
                        	adMobView.setVisibility(View.INVISIBLE);
                        }
                        if(activeAddId == SMAATO_ADD_ID){
                        	// The banner's space and publisher ids are set before the first
                        	// asynchronous load and before auto-refresh is turned on.
                        	LoadSmaatoAd();
                        	smaatoBanner.setAnimationType(SOMABanner.AnimationType.FADE_IN_ANIMATION);
                        	smaatoBanner.setMediaType(AdDownloader.MediaType.IMG);                    	
                        	smaatoBanner.asyncLoadNewBanner();                        	
                        	smaatoBanner.setAutoRefresh(true);
                            smaatoBanner.setVisibility(View.VISIBLE);
                       
                        }else
                        	{
                        	smaatoBanner.setVisibility(View.INVISIBLE);
                        	}
                       break;
                }
            }

        };

        /**
         * Stays null until the first loadMainLayout call. That method uses this null as its test
         * for whether the polling thread has already been started.
         */
        AdView adMobView;
        /**
         * While true, the next polling pass sends one INIT_ADD and clears the flag.
         */
        boolean doOnceInitOfActiveAdd = true;

        /**
         * Starts the polling thread. It first makes the blocking network call in GetActiveAddId,
         * so the first INIT_ADD is sent only after the active network is known. Example: if
         * showADMobAd is called one second after a pass, SHOW is sent about four seconds later.
         */
        private void startTriggerThread(){
            Thread thread = new Thread(){
                boolean show = false;
                public void run(){
                    GetActiveAddId();
                    while(true)
                    {
                        if(doOnceInitOfActiveAdd){
                            handlerADMOb.sendEmptyMessage(INIT_ADD);
                            doOnceInitOfActiveAdd = false;
                        }
                        if(showAdMobAd){
                            handlerADMOb.sendEmptyMessage(SHOW);
                            showAdMobAd = false;
                        }
                        if(hideAdMobAd){
                            handlerADMOb.sendEmptyMessage(HIDE);
                            hideAdMobAd = false;
                        }
                        try {
                            Thread.sleep(INTERVALS);
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread. Otherwise the loop runs until the
                            // process is killed in onDestroy.
                            return;
                        }
                    }
                }
            };
            thread.start();
        }

        /**
         * setContentView replaces every view, so all view fields and listeners are bound again
         * here. Callers are onCompletion, loadIntroVideo and the commands that onPause queues.
         */
        protected void loadMainLayout() {
        	
                setContentView(R.layout.main);

                mGLView = (IGGLSurfaceView) findViewById(R.id.cricketfeverglview);
                // This must run before adMobView is assigned below. After that the field is no
                // longer null, so later calls do not start a second polling thread.
                if (adMobView == null)
                        startTriggerThread(); // once per activity
                adMobView = (AdView) findViewById(R.id.adView);
                smaatoBanner = (SOMABanner) findViewById(R.id.bannerView);
                doOnceInitOfActiveAdd = true; // the banners of this layout are new
                adClient = new InnerActiveAdClient(this);
                // The activity is passed as the observer, so the client's progress codes arrive in
                // notify.
                adClient.init("YOUR_INNERACTIVE_APP_ID", "YOUR_DISTRIBUTION_ID", 10, this);
                adClient.fetchNewAd();

                ingameadimage = (ImageView) findViewById(R.id.ingameadimage);
                // A tap on either ad image goes through onAdClicked.
                ingameadimage.setOnClickListener(new View.OnClickListener() 
                {
                        @Override
                        public void onClick(View v) {
                                onAdClicked();
                        }
                });

                iadImage = (ImageView) findViewById(R.id.iadImage);
                iadImage.setOnClickListener(new View.OnClickListener() 
                {
                        @Override
                        public void onClick(View v) {
                                onAdClicked();
                        }
                });

                goButton = (Button) findViewById(R.id.go_button);
                // Go closes the ad page, fetches the next ad, brings the GL view back and
                // activates the current ad. Unlike Skip, it does not unpause the framework.
                goButton.setOnClickListener(new View.OnClickListener() 
                {
                        @Override
                        public void onClick(View v) {
                                ingameadimage.setVisibility(View.INVISIBLE);
                                iadImage.setVisibility(View.INVISIBLE);
                                goButton.setVisibility(View.INVISIBLE);
                                skipButton.setVisibility(View.INVISIBLE);
                                if (adClient != null) adClient.fetchNewAd();
                                mGLView.setVisibility(View.VISIBLE);
                                adClient.activateAd();
                        }
                });

                skipButton = (Button) findViewById(R.id.skip_button);
                // Skip closes the ad page without activating the ad. If a framework exists, Skip
                // also unpauses its loop and sends APP_RESUME_EVENT. The in-game ad image is left
                // as it is.
                skipButton.setOnClickListener(new View.OnClickListener() 
                {
                        @Override
                        public void onClick(View v) {
                                iadImage.setVisibility(View.INVISIBLE);
                                goButton.setVisibility(View.INVISIBLE);
                                skipButton.setVisibility(View.INVISIBLE);

                                if (androidFramework != null)
                                 {
                                        androidFramework.pauseLoop(false);
                                        try 
                                        {
                                                androidFramework.handleNativeFrameworkEvent(ICE3DEvents.APP_RESUME_EVENT, 0, 0);
                                        } 
                                        catch (Exception e) 
                                        {
                                                ICE3DLogging.LogThrowable(e);
                                        }
                                 }
                                if (adClient != null) adClient.fetchNewAd();
                                 mGLView.setVisibility(View.VISIBLE);
                        }
                });

                // Start state of the main layout: the ad page and its buttons are hidden and only
                // the GL view is shown.
                adClient.setVisibility(View.INVISIBLE);
                goButton.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.INVISIBLE);

                mGLView.setVisibility(View.VISIBLE);
        }

        /**
         * Same steps as the Go button, except that it also unpauses the framework loop when one
         * exists. It sends no resume event.
         */
        private void onAdClicked() {
                ingameadimage.setVisibility(View.INVISIBLE);
                iadImage.setVisibility(View.INVISIBLE);
                goButton.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.INVISIBLE);


                if (androidFramework != null) {androidFramework.pauseLoop(false);}
                if (adClient != null) adClient.fetchNewAd();
                 mGLView.setVisibility(View.VISIBLE);
                adClient.activateAd();
               
        }
                
        /**
         * Reads one byte at a time until end of stream, then decodes the bytes with the platform's
         * default charset. The string is assigned only after the whole read, so any exception
         * returns an empty string.
         */
        String getString(InputStream is){
                String str = "";
                try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int ch;
                        while( (ch = is.read() ) != -1 ){
                                bos.write(ch);
                        }
                        str = bos.toString();
                }catch(Exception e){}
                return str;

        }


        /**
         * Sets the banner's ad space and publisher ids. INIT_ADD calls this before it requests a
         * banner.
         */
        private void LoadSmaatoAd()
        {
                        try 
                        {
                                        // Smaato ad space id
        	                        smaatoBanner.setAdSpaceId(0);
                                } catch (NumberFormatException e1) 
                                {
                                        Log.e(null, e1.toString());
                                        smaatoBanner.setAdSpaceId(0);
                                }
                                try {
                                        // Smaato publisher id
                                        smaatoBanner.setPublisherId(0);
                                } catch (NumberFormatException e1) {
                                        Log.e(null, e1.toString());
                                        smaatoBanner.setPublisherId(0);
                                }

        }

        /**
         * Runs on the polling thread, so the blocking HTTP read stays off the UI thread.
         */
        private void GetActiveAddId()
        {
                            String bootURL = "http://systems.studio.example/apple/adv/get_ad.php";
                            try {
                                    URL url = new URL(bootURL);
                                    URLConnection cnxn = url.openConnection();
                                    String adURL = getString(cnxn.getInputStream());
                                    // Integer.parseInt does not trim, so the reply must be the
                                    // bare digits. A reply of "6" selects the Smaato banner. A
                                    // reply of "6\n" or "" throws, and the catch falls back to
                                    // AdMob.
                                    activeAddId = Integer.parseInt(adURL);
                                    Log.e(null, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + adURL );
                            } catch (Exception e) {
                                    Log.e(null, e.toString());
                                    activeAddId = ADMOB_ADD_ID;
                            }


                            if(activeAddId == ADMOB_ADD_ID)
                                    Log.e(null, "ADDDDDDDDDDDDMMMMMMMOOOOOOOOOOOOOOBBBBBBBBBBB");

                            if(activeAddId == SMAATO_ADD_ID)
                                    Log.e(null, "SSSSSSSSSSMMMMMMMMMMMAAAAAAAAAATTTTTTTTTTTOOOOOOO");

                            ICE3DLogging.LogDebug(null, "AD URL: " + bootURL);
        }

        /**
         * self is set before anything else. After that, the saved play time is read (which deletes
         * the file), then the promotion layout is shown, then the promotion fetch thread is
         * started.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	
        	
        	self = this;
            super.onCreate(savedInstanceState);
            // A fresh instance has zero here, so the file is read once. Because the read deletes
            // it, a second instance created before onDestroy writes the file gets zero.
            if (prevActiveTime == 0) {
                    prevActiveTime = getPrevPlayTime(TIMESTAMP_SAV_FILE);
            }

            // The flag is false on a new instance, so startTimeStampLog is called once per
            // instance.
            if (!bTimeStampStarted) {
                    startTimeStampLog(TIMESTAMP_SAV_FILE);
                    bTimeStampStarted = true;
            }

            ICE3DLogging.LogInfo(null, "CricketFever::onCreate called");
                       
            setContentView(R.layout.newigpromo);    //Layout For Ad image                    
            gameNameView = (TextView) findViewById(R.id.gamename);
            gameDescView = (TextView) findViewById(R.id.gamedesc);
            gameIconView = (ImageView) findViewById(R.id.gameicon);
            igPromoOkButton = (ImageButton) findViewById(R.id.promo_newgo_button); //Go Button ..if user click on go button
            igPromoSkipButton = (ImageButton) findViewById(R.id.promo_newskip_button);//Skip Button ..if user click on skip button
            // The buttons stay hidden until the promotion thread has filled in the name,
            // description and icon.
            igPromoOkButton.setVisibility(View.INVISIBLE);
            igPromoSkipButton.setVisibility(View.INVISIBLE);
            
            // Go opens the promoted link in a browser and queues loadIntroVideo. Leaving for the
            // browser triggers onPause, which on this screen also queues loadMainLayout. Either
            // way, the main layout is loaded when the user returns and onResume runs the queued
            // command.
            igPromoOkButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(promotedGameLink));
                            startActivity(browserIntent);
                            commandToExecute = new Runnable() { 
                                    public void run() {                                     	
                                            loadIntroVideo();
                                    }
                            };
                    }
            });
            
            // Skip goes straight to the main layout on the UI thread.
            igPromoSkipButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                            loadIntroVideo();
                    }
            });
            // Starts the background fetch. If the thread cannot start, init loads the main layout
            // instead.
            promoClient = new _IGPromoClient(this);
            promoClient.init();

            
    }
        
        /**
         * Safe to call from any thread, because the view changes are posted with runOnUiThread. It
         * shows the full ad page (ad bitmap, Go, Skip) and hides the GL view; Go, Skip or a tap on
         * the image reverse this.
         */
        public void requestAdPage(){
        	try
                {
        		this .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    try
                                    {	                                    
                                    	iadImage.setImageBitmap(adClient.getAdImage());
                                        ingameadimage.setVisibility(View.INVISIBLE);
                                        iadImage.setVisibility(View.VISIBLE);
                                        goButton.setVisibility(View.VISIBLE);
                                        skipButton.setVisibility(View.VISIBLE);
                                        mGLView.setVisibility(View.INVISIBLE);
                                    }catch(Exception e)
                                    {
                                            ICE3DLogging.LogThrowable(e);
                                    }
                            }
                    });
                }catch(Exception e)
                {
                        ICE3DLogging.LogThrowable(e);
                }
        }
        
        /**
         * Shows or hides the small in-game ad image on the UI thread. The bitmap is taken from
         * adClient only when showing.
         */
        public void setIngameAd(boolean contains_ad){
                if(contains_ad){
                        this .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        try
                                        {

                                                ingameadimage.setVisibility(View.VISIBLE);
                                                ingameadimage.setImageBitmap(adClient.getAdImage());
                                        }catch(Exception e)
                                        {
                                                ICE3DLogging.LogThrowable(e);
                                        }
                                }
                        });	
                }else
                {
                        this .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        try
                                        {

                                                ingameadimage.setVisibility(View.INVISIBLE);
                                        }catch(Exception e)
                                        {
                                                ICE3DLogging.LogThrowable(e);
                                        }
                                }
                        });	
                }
        }
        
        protected ImageButton igPromoSkipButton;
        protected ImageButton igPromoOkButton;

        protected TextView gameNameView;
        protected TextView gameDescView;

        protected ImageView gameIconView;
        /**
         * onPause pauses it when there is no GL view, and the command queued there sets it to null
         * before loading the main layout.
         */
        protected VideoView videoView;
        protected Bitmap igGameAdImage;

        private IGGLSurfaceView mGLView; // OpenGL View
        /**
         * A deferred UI step. The next onResume runs it once and clears it. It is set by the
         * promotion Go click and by onPause whenever no GL view exists.
         */
        protected Runnable commandToExecute;
        protected boolean bTimeStampStarted;

        /**
         * Sum of resume-to-pause intervals in milliseconds. Example: resumed at 1000 and paused at
         * 61000 adds 60000. endTimeStampLog writes this sum to the file.
         */
        protected long totalActiveTime;
        _IGPromoClient promoClient;

        /**
         * Written by the promotion thread in fetchAd and read when the promotion Go button is
         * clicked.
         */
        protected String promotedGameLink;

        public static boolean bResumed = true;
        public static boolean bTextureReloaded = true;

        /**
         * Sound is paused first, then the active interval is added up, then the view-specific
         * pause step runs.
         */
        @Override
        protected void onPause() {
                ICE3DLogging.LogInfo(null, "onPause called");
                super.onPause();


                try {
                        if (androidFramework != null) {
                                androidFramework.PauseAllSounds();
                        }
                } catch (Exception e) { }

                // A zero startTime means there was no resume since the last pause, so nothing is
                // added. Resetting it to zero stops the same interval from being counted twice.
                if (startTime > 0) {
                        long currTime = System.currentTimeMillis();
                        totalActiveTime += (currTime - startTime);
                        startTime = 0;
                }

                // Three cases. With a GL view, the GL view is paused. With a video view, playback
                // pauses and the main layout is queued. With neither, which is the promotion
                // screen, the main layout is queued, so returning to the app skips the promotion.
                if (mGLView != null) {
                        mGLView.onPause();
                } else if (videoView != null) {
                        try {
                                videoView.pause();
                        } catch (Exception e) {

                        }


                        // The video reference is cleared inside the command, so after
                        // loadMainLayout runs, onPause takes the GL branch.
                        commandToExecute = new Runnable() {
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

        /**
         * A queued command takes the place of mGLView.onResume, because loadMainLayout creates a
         * new GL view. After that the framework loop is unpaused, sounds resume, a resume event is
         * sent and the activity timer restarts.
         */
        @Override
        protected void onResume() {
                ICE3DLogging.LogInfo(null, "onResume called");
                super.onResume();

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
                        } catch (Exception e) { }

                        try {
                                androidFramework.handleNativeFrameworkEvent(ICE3DEvents.APP_RESUME_EVENT, 0, 0);
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }
                }

                // Timing restarts here, and the next onPause uses this value to add the visible
                // interval to totalActiveTime.
                startTime = System.currentTimeMillis();
        }

        /**
         * Teardown order: the framework is closed and freed, the render thread is stopped and
         * joined, the ad client is stopped, the total time is saved, and finally the process is
         * killed. Killing the process also ends the polling and promotion threads.
         */
        @Override
        protected void onDestroy() {
                super.onDestroy();
                ICE3DLogging.LogInfo(null, "onDestroy called");

                try {
                        if (androidFramework != null) {
                                androidFramework.onClose();
                                androidFramework.freeNativeFramework();
                                androidFramework = null;
                        }
                } catch (Exception e) {
                        ICE3DLogging.LogThrowable(e);
                }

                // join waits until the render thread has actually finished after the kill request.
                if (mGLView != null && mGLView.getDemoRenderer() != null) {
                        try {
                                mGLView.getDemoRenderer().killRenderThread();
                                mGLView.getDemoRenderer().getRenderThread().join();
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }
                }

                if (adClient != null) {
                        adClient.stop();
                        adClient = null;
                }

                // The file receives only this instance's accumulated total. The startup value held
                // in prevActiveTime is not added to it.
                endTimeStampLog(TIMESTAMP_SAV_FILE);
                // Killing the process ends every thread in it. This must come after the file write
                // above, or the time would be lost.
                android.os.Process.killProcess(android.os.Process.myPid());

        }

        /**
         * Observer callback from the ad client. Codes 0 to 9 are logged by name and any other code
         * is logged as unknown; nothing else changes.
         */
        @Override
        public void notify(int responseCode, Object obj) {
                switch (responseCode) {
                case 0:
                        ICE3DLogging.LogDebug(null, "INITIATING_AD_REQUEST");
                        break;

                case 1:
                        ICE3DLogging.LogDebug(null, "AD_DATA_RECEIVED");
                        break;

                case 2:
                        ICE3DLogging.LogDebug(null, "BAD_XML_RESPONSE");
                        break;

                case 3:
                        ICE3DLogging.LogDebug(null, "XML_RESPONSE_OK");
                        break;

                case 4:
                        ICE3DLogging.LogDebug(null, "INITIATING_BANNER_IMAGE_REQUEST");
                        break;

                case 5:
                        ICE3DLogging.LogDebug(null, "BANNER_IMAGE_CORRUPTED");
                        break;

                case 6:
                        ICE3DLogging.LogDebug(null, "BANNER_IMAGE_RECEIVED");
                        break;

                case 7:
                        ICE3DLogging.LogDebug(null, "NETWORK_CONNECTION_ERROR");
                        break;

                case 8:
                        ICE3DLogging.LogDebug(null, "UNKNOWN_PROBLEM");
                        break;

                case 9:
                        ICE3DLogging.LogDebug(null, "AD_FETCH_COMPLETE");
                        break;

                default:
                        ICE3DLogging.LogDebug(null, "Something different");
                }
        }

        public IGGLSurfaceView getDemoGLSurfaceView() {
                return mGLView;
        }

        /**
         * Expects exactly three lines: start tag, number, end tag. Example: a file holding the two
         * tags around "12345" returns 12345. A missing file, an empty file, wrong tags or a bad
         * number all end in the catch and return 0.
         */
        public long getPrevPlayTime (String filename) {
                long result = 0;
                DataInputStream reader = null;
                try {
                        FileInputStream fis = openFileInput(filename);
                        reader = new DataInputStream(fis);
                        String str = reader.readLine();
                        ICE3DLogging.LogDebug(null, "StartTag: " + str);
                        // readLine returns null on an empty file. The call on null then throws
                        // inside the try, so the result stays 0.
                        if (str.equals(TIMESTAMP_LOG_START_TAG)) {
                                str = reader.readLine();
                                ICE3DLogging.LogDebug(null, "playTime: " + str);
                                String endTag = reader.readLine();
                                ICE3DLogging.LogDebug(null, "endTag: " + endTag);
                                if (endTag.equals(TIMESTAMP_LOG_END_TAG)) {
                                        result = Long.parseLong(str);
                                }
                        }


                } catch (Exception e) {
                        ICE3DLogging.LogThrowable(e);
                } finally {
                        if (reader != null) {
                                try {
                                        reader.close();
                                } catch (Exception e) {
                                        ICE3DLogging.LogThrowable(e);
                                }
                        }

                        try {
                                // The file is deleted in finally, whatever the read produced, so
                                // each stored value is consumed once. If the process dies before
                                // endTimeStampLog runs, the next start reads 0.
                                deleteFile(filename);
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }
                }

                return result;
        }

        public void startTimeStampLog(String filename) {

        }

        /**
         * Writes the same three-line format that getPrevPlayTime reads, replacing any earlier
         * file. Example: a total of 60000 produces start tag, "60000", end tag.
         */
        public void endTimeStampLog(String filename) {
            OutputStreamWriter writer = null;
            try {

                    FileOutputStream fos = openFileOutput(filename, Context.MODE_WORLD_READABLE);
                    writer = new OutputStreamWriter(fos);

                    String sTime = Long.toString(totalActiveTime);
                    writer.write(TIMESTAMP_LOG_START_TAG + "\n");
                    writer.write(sTime + "\n");
                    writer.write(TIMESTAMP_LOG_END_TAG + "\n");
            } catch (Exception e) {
                    ICE3DLogging.LogThrowable(e);
            } finally {
                    if (writer != null) {
                            try {
                                    // The writer is flushed and closed in finally, so buffered
                                    // characters reach the file and the handle is released even
                                    // when a write throws.
                                    writer.flush();
                                    writer.close();
                            } catch (Exception e) {
                                    ICE3DLogging.LogThrowable(e);
                            }
                    }
            }
        }

        /**
         * Whenever the activity handles a configuration change itself, it requests landscape
         * again.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
                boolean result = false;

                // Back is consumed only once a framework exists. It is sent to the engine as a
                // key-down event for the back key.
                if (keyCode == KeyEvent.KEYCODE_BACK && androidFramework != null) {
                        try {
                                ICE3DAndroidFramework fwk = IPL2012Activity.getAndroidFramework();
                                if (fwk != null) {
                                        fwk.handleNativeFrameworkEvent(ICE3DEvents.KEY_DOWN_EVENT, ICE3DEvents.KEY_BACK, 0);
                                }
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }

                        result = true;
                }

                // Before the engine runs, Back keeps its default handling.
                return result || super.onKeyDown(keyCode, event);
        }

        /**
         * Results are matched on request codes 121 and 221. Only RESULT_OK results are used, and
         * every other code is ignored.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data){
                super.onActivityResult(requestCode, resultCode, data);
                // A successful result for code 121 sets the framework flag to 1, if a framework
                // exists.
                if(requestCode==121){
                        if (resultCode == RESULT_OK) {
                                try{
                                        ICE3DAndroidFramework fwk = IPL2012Activity.getAndroidFramework();
                                        if (fwk != null) {
                                                fwk.setFbUIDFlag(1);
                                        }

                                }catch(Exception e){
                                        ICE3DLogging.LogThrowable(e);
                                }
                        }
                }
                // A successful result for code 221 passes the JSONRESPONSE string extra to the
                // framework. Any exception on this path is logged.
                if(requestCode==221){
                        if (resultCode == RESULT_OK) {
                                try{
                                        IPL2012Activity.getAndroidFramework().setTopTenScore(data.getStringExtra("JSONRESPONSE"));

                                }catch(Exception e){
                                        ICE3DLogging.LogThrowable(e);
                                }
                        }
                }

        }

        /**
         * Mirrors onKeyDown for the key release, so the engine receives a matched down and up pair
         * for Back.
         */
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event)
        {
                boolean result = false;

                if (keyCode == KeyEvent.KEYCODE_BACK && androidFramework != null) {
                        try {
                                ICE3DAndroidFramework fwk = IPL2012Activity.getAndroidFramework();
                                if (fwk != null) {
                                        fwk.handleNativeFrameworkEvent(ICE3DEvents.KEY_UP_EVENT, ICE3DEvents.KEY_BACK, 0);
                                }
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }

                        result = true;
                }

                // Before the engine runs, Back keeps its default handling.
                return result || super.onKeyUp(keyCode, event);
        }


        /**
         * Runnable that runs on its own thread. It fetches one promotion, stores the name,
         * description, icon and link, then posts a UI step that shows them. Failure at any point
         * skips the promotion.
         */
        private class _IGPromoClient implements Runnable {
                public _IGPromoClient(IPL2012Activity activity) {
                        parent = activity;
                }

                /**
                 * init must be called once after construction. If the thread fails to start, the
                 * main layout is shown at once.
                 */
                public void init() {
                        try {
                                ICE3DLogging.LogDebug(null, "Starting promo client thread...........");
                                thd = new Thread(this);
                                thd.start();
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                                parent.loadMainLayout();
                        }
                }

                /**
                 * Any exception thrown by fetchAd, whether from the network, the reply format or
                 * the icon download, switches to the main layout on the UI thread. Success reveals
                 * the buttons and fills in the promotion views.
                 */
                public void run() {
                        try {
                                fetchAd();
                                parent.runOnUiThread(new Runnable() {
                                        public void run() {
                                        	
                                                igPromoOkButton.setVisibility(View.VISIBLE);
                                                igPromoSkipButton.setVisibility(View.VISIBLE);
                                                gameNameView.setText(gameName.toCharArray(), 0, gameName.length());
                                                gameDescView.setText(gameDesc.toCharArray(), 0, gameDesc.length());
                                                gameIconView.setImageBitmap(gameIcon);
                                        }
                                });
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                                parent.runOnUiThread(new Runnable() {
                                        public void run() {
                                                parent.loadIntroVideo();
                                        }
                                });
                        }
                }

                /**
                 * Same byte-by-byte read as the activity's method. This copy also closes the
                 * stream once the read succeeds.
                 */
                String getString(InputStream is){
                        String str = "";
                        try {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                int ch;
                                while( (ch = is.read() ) != -1 ){
                                        bos.write(ch);
                                }
                                str = bos.toString();
                                is.close();
                        }catch(Exception e){}
                        return str;

                }

                /**
                 * The steps are: read the last shown promotion id (default "0"), build the query,
                 * request it, split the reply, download the icon, and save the new id. An
                 * exception from the request or parse steps propagates to run.
                 */
                void fetchAd() throws Exception {
                        FileInputStream is = null;
                        // Defaults to "0" when the id file is missing or unreadable, so the server
                        // still gets a lastad value.
                        String lastAd = "0";
                        String filename = "lastadid.txt";
                        try
                        {
                                is = openFileInput(filename);
                                DataInputStream reader = new DataInputStream(is);
                                lastAd = reader.readLine();
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }

                        if (is != null) is.close();

                        Properties params = new Properties();
                        params.setProperty("lastad", lastAd);

                        // The package name is taken from the class name by cutting off the last
                        // segment. Example: com.pririvan.ipl2012.KKR.IPL2012Activity gives
                        // com.pririvan.ipl2012.KKR.
                        String appClass = parent.getClass().getName();
                        String appName = appClass.substring(0, appClass.lastIndexOf('.'));

                        String appVer = "1";
                        try {
                            PackageManager manager = parent.getPackageManager();
                            // If no package with that name is installed, the lookup throws, and
                            // appVer stays "1".
                            PackageInfo info = manager.getPackageInfo(appName, 0);
                            appVer = "" + info.versionCode;
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }

                        // The SDK level as a string, sent as the platform version parameter.
                        String platformVersion = android.os.Build.VERSION.SDK+"";
                        String appPlatform = "newandroid";
                        params.setProperty("p", appPlatform);
                        params.setProperty("pv", platformVersion);



                        DisplayMetrics dm = new DisplayMetrics();
                        parent.getWindowManager().getDefaultDisplay().getMetrics(dm);

                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        params.setProperty("w", width + "");
                        params.setProperty("h", height + "");


                        // If the device id lookup fails or returns null, eid becomes an empty
                        // string. Properties.setProperty throws on a null value.
                        String eid = "";
                        try {
                                TelephonyManager telMan = (TelephonyManager) parent
                                                .getSystemService(Context.TELEPHONY_SERVICE);
                                eid = telMan.getDeviceId();
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }
                        params.setProperty("eid", eid == null ? "" : eid);

                        String deviceModel = android.os.Build.MODEL;
                        params.setProperty("model", deviceModel);

                        params.setProperty("appname", "com.pririvan.ipl2012KKR");
                        params.setProperty("appversion", appVer);

                        // The query is made of the parameters below, each key and value encoded.
                        String adURL = "http://games.studio.example/igpromo/getpromo/getPromotion.php";
                        ICE3DLogging.LogDebug(null, "AD URL: " + adURL);
                        String encodedParams = "";

                        // Properties enumerates its keys in hash order, not insertion order, so
                        // the parameter order in the URL is not fixed. The counter puts '&' only
                        // between pairs. Example: two pairs give "w=480&h=800" in either order.
                        int c = 0;
                        for (Enumeration e = params.propertyNames(); e.hasMoreElements();) {
                                String k = (String) e.nextElement();
                                String v = params.getProperty(k);
                                if (c > 0) {
                                        encodedParams = encodedParams + "&";
                                }
                                c++;
                                encodedParams = encodedParams + URLEncoder.encode(k) + "="
                                                + URLEncoder.encode(v);
                        }

                        adURL += "?" + encodedParams;

                        ICE3DLogging.LogDebug(null, "Complete AD URL: " + adURL);

                        URL url = new URL(adURL);
                        URLConnection cnxn = url.openConnection();
                        // Connect and read each time out after 30 seconds, so a stalled server
                        // ends the fetch instead of blocking the thread forever.
                        cnxn.setConnectTimeout(30000);
                        cnxn.setReadTimeout(30000);

                        String response = null;
                        // A failed read leaves the response null. The parsing below then throws,
                        // and run falls back to the main layout.
                        try {
                                response = getString(cnxn.getInputStream());
                        } catch (Exception ee) {
                                ICE3DLogging.LogThrowable(ee);
                        }

                        if (response != null) {
                                ICE3DLogging.LogDebug(null, response);
                        }

                        // Response fields are separated by '~': ad id, name, icon URL, description, link
                        int index = 0;
                        // Needs five '~' characters, one after each field. Example:
                        // "12~Name~ICON~Desc~LINK~" gives id "12", name "Name", icon URL ICON,
                        // description "Desc" and link LINK. If the fifth '~' is missing, indexOf
                        // returns -1 and substring throws.
                        lastAd = response.substring(index, response.indexOf('~', index));
                        index = response.indexOf('~');
                        gameName = response.substring(index + 1, response.indexOf('~', index+1));
                        index = response.indexOf('~', index + 1);
                        String gameIconUrl = response.substring(index + 1, response.indexOf('~', index + 1));
                        index = response.indexOf('~', index + 1);
                        gameDesc = response.substring(index + 1, response.indexOf('~', index + 1));
                        index = response.indexOf('~', index + 1);
                        // The link must also be followed by '~', because its end is found with the
                        // same indexOf search.
                        promotedGameLink = response.substring(index + 1, response.indexOf('~', index + 1));

                        // The icon is read over a new connection with no timeouts set.
                        // BitmapFactory returns null for data it cannot decode, and the UI step
                        // then shows no icon.
                        cnxn = new URL(gameIconUrl).openConnection();

                        gameIcon = BitmapFactory.decodeStream(new BufferedInputStream(cnxn.getInputStream(),
                                        8192));

                        // The new id is saved only after every earlier step has succeeded. If any
                        // step throws, the file keeps the previous id, and the next request sends
                        // that old id again.
                        FileOutputStream os = null;
                        try {
                            os = openFileOutput(filename, Context.MODE_WORLD_READABLE);
                            OutputStreamWriter writer = new OutputStreamWriter(os);
                            ICE3DLogging.LogDebug(null, os.toString());
                            writer.write(lastAd);
                            writer.write("\n");
                            writer.flush();
                        } catch (Exception e) {
                                ICE3DLogging.LogThrowable(e);
                        }

                        if (os != null) {
                                os.close();
                        }
                }

                /**
                 * Written on the fetch thread and read by the UI runnable that run posts after
                 * fetchAd returns.
                 */
                Bitmap gameIcon;
                String gameName;
                String gameDesc;

                /**
                 * Holds the thread started by init.
                 */
                Thread thd;
                IPL2012Activity parent;
        }

}
