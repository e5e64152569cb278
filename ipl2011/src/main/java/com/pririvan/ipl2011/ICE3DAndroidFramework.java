package com.pririvan.ipl2011;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ICE3DAndroidFramework{

	private ipl2011activity iceAndroidActivity = null;
	private static Activity activity = null;
	private boolean bLoopPaused = false;
	private TouchEventQue clickEvents;
	private TouchEventQue hoverEvents;
	private AndroidSoundManager soundManager;
	private ICE3DResourceLoader ice3DDefaultResourceLoader;
	private Vector<ICE3DResourceLoader> resourceLoaders;
	ICE3DFileManager fileManager ;
	private String deviceUniqueNumber;
	private long prevTime ;
	private int counter ;
	private int fps ;
	private String uniqueNumberInfo;
	int prevDragX;
	int prevDragY;
	
	private boolean bRegisterAppCalled;
	
	public static String UserID = null;
	
	public static Activity getActivity(){
		return activity;
	}
	
	
	public void pauseLoop(boolean p){
		bLoopPaused = p;
	}
	
	public boolean isLoopPaused(){
		return bLoopPaused;
	}

	public native int nativeCreateInstance();
	
	public native int nativeInit(int nativeFrameworkPtr);
	
	public native int nativeOnDraw(int frameworkPtr);
	
	public native int nativeHandleEvent(int nativeFrameworkPtr, int eventType, int wparam, int lparam);
	
	public native int nativeLoop(int nativeFrameworkPtr,long currentTime);
	
	public native void nativeFree(int nativeFrameworkPtr);
	
	public native void nativeSetFBIDFlag(int nativeFrameworkPtr,int flag);
	
       /**
	 * This method is used to find out the device id reported by the telephony service.
	 * @param ctx : An UI context
	 * @return the device id, or "0" if it cannot be read.
	 */
	private String findDeviceUniqueNumber(Context ctx)
	{
		try{
			TelephonyManager telMan = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			deviceUniqueNumber = telMan.getDeviceId();
			return deviceUniqueNumber != null ? deviceUniqueNumber : "0";
		}catch(Exception e){
			ICE3DLogging.LogThrowable(e);
			return "0";
		}
	}
	
	/**
	 * This method provide access to the application caller to find out the device id associated with the platform.
	 * @return the unique number associated with the device.
	 */
	public String getDeviceUniqueNumber(){
		return deviceUniqueNumber;
	}
	
	/**
	 * This method collects the device and application details that are posted by registerApp.
	 * @return the collected details, or null if they could not be collected.
	 */
	public Properties generateRegisterAppContent()
	{
		try{
			Properties postParamsRequired = new Properties() ;
			postParamsRequired.setProperty("platform", "android");
			postParamsRequired.setProperty("osversion",android.os.Build.VERSION.SDK);

			/*
			 * find the device model
			 */
			String model = android.os.Build.MODEL;
			postParamsRequired.setProperty("model", model);

			/*
			 * find the device manufacturer
			 */

			String manufacturer = android.os.Build.MANUFACTURER;
			postParamsRequired.setProperty("manufacturer", manufacturer);

			/*
			 * find the name of the product that is mentioned by the mnaufacturer
			 */

			/**
			 * the product string might not be found on all the configurations.
			 * Adding the brand attribute to it.
			 */
			String product = android.os.Build.PRODUCT;
			postParamsRequired.setProperty("product", product);
			String brand = android.os.Build.BRAND;

			/*
			 * find the name of the application
			 */
			String packageName = getActivity().getClass().getName();
			

			// Strips the class simple name to get the package, e.g. "a.b.Main" becomes "a.b"; this
			// value is used both for the package lookup and as appname.
			int lastDotIndex = packageName.lastIndexOf('.');

			packageName = packageName.substring(0,lastDotIndex);

			ICE3DLogging.LogDebug(null, "Package Name: "+packageName);

			//adding the brand to the users.
			if( brand != null )
				postParamsRequired.setProperty("brand", brand);

			/*
			 * Find the revision number of the application.
			 */
			int versionCode = -1 ;
			
			// A failed package lookup only drops appvercode; the other parameters are still
			// returned.
			try{
				PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
				versionCode = pinfo.versionCode;

				postParamsRequired.setProperty("appvercode", versionCode+"");
				ICE3DLogging.LogDebug(null, "App Ver Code: "+versionCode);
			}catch(Exception e){
				ICE3DLogging.LogThrowable(e);
			}
			/*
			 * Find the unique number of the device if it is available.
			 */
			
			String deviceUniqueNumber = getDeviceUniqueNumber();
			postParamsRequired.setProperty("deviceid", deviceUniqueNumber);
			postParamsRequired.setProperty("appname", packageName);
			
			//find the screen resolution
			int width = ((ipl2011activity)(ICE3DAndroidFramework.getActivity())).getDemoGLSurfaceView().getMeasuredWidth();
			int height = ((ipl2011activity)(ICE3DAndroidFramework.getActivity())).getDemoGLSurfaceView().getMeasuredHeight();
			postParamsRequired.setProperty("screenwidth", width+"");
			postParamsRequired.setProperty("screenheight", height+"");
			
			//find the OPENGL related information
			postParamsRequired.setProperty("glvendor", ((ipl2011activity)(ICE3DAndroidFramework.getActivity())).getDemoGLSurfaceView().getDemoRenderer().getGLVendorName());
			postParamsRequired.setProperty("glversion", ((ipl2011activity)(ICE3DAndroidFramework.getActivity())).getDemoGLSurfaceView().getDemoRenderer().getGLVersion());
			postParamsRequired.setProperty("glrenderer", ((ipl2011activity)(ICE3DAndroidFramework.getActivity())).getDemoGLSurfaceView().getDemoRenderer().getGLRenderer());
			long time=((ipl2011activity)(ICE3DAndroidFramework.getActivity())).getPrevActiveTime();
			String timeString=Long.toString(time);
			postParamsRequired.setProperty("playtime",timeString );
			
			return postParamsRequired;
		}catch(Exception e){
			ICE3DLogging.LogThrowable(e);
			return null ;
		}
	}
	
	/**
	 * Posts the given parameters (or the generated app content if null) to the url.
	 */
	public void registerApp(String url, Properties postParams)
	{
		try {
			ICE3DLogging.LogDebug(null, "Entered registerApp: "+url);
			// If generation fails postParams stays null, the toString call below throws, and the
			// outer catch logs it, so nothing is posted.
			if(postParams == null)
				postParams = generateRegisterAppContent();
			
			ICE3DLogging.LogDebug(null, postParams.toString());

			HttpPost httppost = new HttpPost(url);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(postParams.size());
			
			// Each property becomes one form field, posted as application/x-www-form-urlencoded.
			Enumeration<?> keys = postParams.propertyNames();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				String value = postParams.getProperty(key);
				ICE3DLogging.LogDebug(null, "Post Param: "+key+" : "+value);
				nvps.add(new BasicNameValuePair(key, value));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nvps));

            ICE3DLogging.LogDebug(null, "Creating httpclient");
			HttpClient client = new DefaultHttpClient();
            ICE3DLogging.LogDebug(null, "Executing httpClient");
			HttpResponse response = client.execute(httppost);
			if(response != null && response.getStatusLine() != null)
				ICE3DLogging.LogDebug(null, "Status Code: "+response.getStatusLine().getStatusCode());
			client.getConnectionManager().shutdown();
            ICE3DLogging.LogDebug(null, "registerApp complete");
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	public void setIceAndroidActivity(ipl2011activity iceAndroidActivity) {
		this.iceAndroidActivity = iceAndroidActivity;
		activity = iceAndroidActivity ;
	}

	public ipl2011activity getIceAndroidActivity() {
		return iceAndroidActivity;
	}

	/**
	 * The activity is stored first because getActivity and the resource loaders rely on it. Sound
	 * manager failure is only logged, leaving soundManager null, so later sound calls would throw.
	 */
	public ICE3DAndroidFramework(ipl2011activity activity){
		this.setIceAndroidActivity(activity);
		clickEvents=new TouchEventQue(50);
		hoverEvents=new TouchEventQue(50);
		try {
			soundManager = new AndroidSoundManager();
		} catch(Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
		ice3DDefaultResourceLoader = new ICE3DResourceLoader(this);
		try {

			//populate the List of resources
			{
				resourceLoaders = new Vector<ICE3DResourceLoader>();

				ICE3DResourceLoader resLoader = new ICE3DResourceLoader(this);
				resLoader.open("cricket.dat", R.raw.cricket);
				resourceLoaders.add(resLoader);
				// The first opened archive is the default; selectResourceLoader can later switch
				// to any of the others by name.
				ice3DDefaultResourceLoader = resLoader;

				resLoader = new ICE3DResourceLoader(this);
				resLoader.open("effects_vfx.dat", R.raw.effects_vfx);
				resourceLoaders.add(resLoader);

				resLoader = new ICE3DResourceLoader(this);
				resLoader.open("multitexture.dat", R.raw.multitexture);
				resourceLoaders.add(resLoader);

				resLoader = new ICE3DResourceLoader(this);
				resLoader.open("stadium.dat", R.raw.stadium);
				resourceLoaders.add(resLoader);

				resLoader = new ICE3DResourceLoader(this);
				resLoader.open("extradata.dat", R.raw.extradata);
				resourceLoaders.add(resLoader);
			}
			fileManager = new ICE3DFileManager();
			// Any exception while opening an archive skips the rest of this block, including the
			// file manager and device id setup.
			deviceUniqueNumber = this.findDeviceUniqueNumber(activity);
		} catch(Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	/*
	 * This gives the currently selected resource loader.
	 */
	public ICE3DResourceLoader getIce3DDefaultResourceLoader() {
		return ice3DDefaultResourceLoader;
	}

	public int getDefaultResourceSize()
	{
		return ice3DDefaultResourceLoader.getResourceSize();
	}

	public byte[] readDefaultResource(int offset, int size)
	{
		return ice3DDefaultResourceLoader.read(offset, size);
	}
	
	public int getDefaultResourceLoaderMaxBufferSize() {
		return ice3DDefaultResourceLoader.getMaxBufferSize();
	}

	public byte[] readResource(int size)
	{
		return ice3DDefaultResourceLoader.read(size);
	}

	public boolean skipResourceBytes(int size) {
		return ice3DDefaultResourceLoader.skip(size);
	}
	
	public boolean resetResource() {
		return ice3DDefaultResourceLoader.reset();
	}
	
	/**
	 * Matching ignores case; on no match the current loader stays selected and false is returned.
	 */
	public boolean selectResourceLoader(String resourceName) {
		if(resourceName == null)
			return false;
		
		for(ICE3DResourceLoader resLoader : resourceLoaders)
		{
			if(resLoader.getName().equalsIgnoreCase(resourceName))
			{
				ICE3DLogging.LogDebug(null, resLoader.getName() + " SET !!!  size:"+resLoader.getResourceSize());
				ice3DDefaultResourceLoader = resLoader;
				return true;
			}
		}
		ICE3DLogging.LogDebug(null, resourceName+" not found");
		return false;
	}

	/**
	 * This method is used to create the native framework instance.
	 * @return			:The pointer to the framework. 
	 *  					0 if the framework creation operation 
	 * 				   fails.
	 *
	 *@throws Exception : If some error occurs during the framework creation process. 
	 */
	public int createNativeFramework() throws Exception{
		try{
			// The native handle is kept as an int and passed back on every native call; 0 means
			// creation failed and initNativeFramework then skips nativeInit and returns -1.
			nativeFrameworkPtr = nativeCreateInstance();
			if(nativeFrameworkPtr == 0)
			{
				ICE3DLogging.LogError(null, "Failed to create native framework");
			}
			return nativeFrameworkPtr;
		}catch(Exception e){
			ICE3DLogging.LogThrowable(e);
			throw e;
		}
	}

	/**
	 * This method calls the init method on the native framework.
	 * @return :The status of the init, -1 if the native framework 
	 * 			has not been created.
	 *@throws Exception : If some error occurs during the framework initialization process. 
	 */
	public int initNativeFramework() throws Exception{
		int initRetVal = -1;
		try{
			ICE3DLogging.LogDebug(null, "********************************App Content*****************************");
			// Logging the app content here needs generateRegisterAppContent to return non-null; a
			// null result throws before nativeInit is reached.
			Properties props  = generateRegisterAppContent();
			ICE3DLogging.LogDebug(null, props.toString());
			if(nativeFrameworkPtr != 0)
			{
				try {
					initRetVal = nativeInit(nativeFrameworkPtr);
				} catch(Exception e) {
					ICE3DLogging.LogThrowable(e);
					throw e;
				}
			}
		}catch(Exception e){
			ICE3DLogging.LogThrowable(e);
			throw e;
		}
		finally{
			ICE3DLogging.LogDebug(null, "Native Init complete");
		}
		return initRetVal;
	}

	public void onClose() {
		//stop and release all the sound players
		soundManager.ReleaseAll();
	}

	/**
	 * This function is used to dispatch the event that was 
	 * received to the native framework.
	 * @param event	: The event type
	 * @param wparam : The wparam field on the event. This would be the x coordinate in case of mouse events.
	 * @param lparam : The lparam filed on the event. This would be the y coordinate in case of mouse events.
	 * 
	 * @throws Exception 
	 */
	public int handleNativeFrameworkEvent(int event, int wparam, int lparam) throws Exception{
		int retVal = 0 ;
		// Both queues are locked in the same order here and in loopNativeFramework (clickEvents,
		// then hoverEvents); any new code that takes both locks must keep this order so the two
		// paths cannot deadlock.
		synchronized(clickEvents)
		{
			synchronized(hoverEvents)
			{
				// Down and up events are only queued here and return 0 at once; they reach the
				// native side later, at most one per frame, from loopNativeFramework.
				if(event== ICE3DEvents.MOUSE_DOWN_EVENT )
				{
					ICE3DLogging.LogDebug(null, "Mouse Down event generated "+wparam+" "+lparam);
					hoverEvents.clear();
					clickEvents.enque(wparam, lparam, event);
					return retVal;
				}
				else
				if(event==ICE3DEvents.MOUSE_UP_EVENT )
				{
					hoverEvents.clear();
					clickEvents.enque(wparam, lparam, event);
					// Resetting to -1 means the first drag after a release is never taken for a
					// repeat of the last drag position, since touch coordinates are not negative.
					prevDragX = -1;
					prevDragY = -1;
					return retVal;
				}
				else
				if(event == ICE3DEvents.MOUSE_DRAG_EVENT)
				{
					/*
					 * Ignore drag events that repeat the previous drag position.
					 */
					if(wparam == prevDragX && lparam == prevDragY)
					{
						return retVal;
					}
					
					ICE3DLogging.LogDebug(null, "Mouse Drag event generated "+wparam+" "+lparam);
					prevDragX = wparam;
					prevDragY = lparam;
				}
			}
		}

		// Drag and all other event types reach this point and are sent straight to native, outside
		// the queue locks.
		try {
			retVal = nativeHandleEvent(nativeFrameworkPtr, event, wparam, lparam);
		} catch(Exception e) {
			ICE3DLogging.LogThrowable(e);
			throw e;
		}

		return retVal;



	}

	private int nativeFrameworkPtr = 0;
	protected String FBID;
	protected String url;
	protected String platForm;
	protected String total_games;
	protected String total_wins;

	/**
	 * This method runs one frame of the native loop. It also registers the application
	 * on the first call and dispatches one queued touch event to the native side.
	 * @return :The return value of the native loop function.
	 *
	 *@throws Exception : If some error occurs in the native loop. 
	 */
	public int loopNativeFramework(GL10 gl, long currentTime) throws Exception
	{
		isLoopPaused();
		try{
			//find the no.of times the onDraw() is invoked in a second.
			long currTime = System.currentTimeMillis() ;
			// Counts frames per one-second window: if 1000 ms or more have passed, the frames
			// counted so far become fps and counting restarts; otherwise the frame is counted.
			if(currTime - prevTime >= 1000)
			{

				fps = counter;
				counter = 0;
				ICE3DLogging.LogDebug(null, "FPS: "+fps);
				prevTime=currTime;
			}else{
				counter++;
			}

			// The flag is set before posting so the registration is queued only once per framework
			// instance, even if it later fails.
			if(bRegisterAppCalled==false)
			{
				bRegisterAppCalled = true;
				final ipl2011activity crickFever = (ipl2011activity)getActivity();

                // Posted to the activity's handler so the HTTP post runs off the GL thread.
                crickFever.getActivityHandler().post(new Runnable(){
					@Override
					public void run() {
						try {
							registerApp("http://registry.example/android/registerapp.php", null);
						} catch(Exception e) {
							ICE3DLogging.LogThrowable(e);
						}
					}
				});
			}
			
			// The surface size is sent to native every frame before any touch, so native always
			// has current dimensions when it maps coordinates.
			int width = ((ipl2011activity)(ICE3DAndroidFramework.getActivity())).getDemoGLSurfaceView().getMeasuredWidth();
			int height = ((ipl2011activity)(ICE3DAndroidFramework.getActivity())).getDemoGLSurfaceView().getMeasuredHeight();
			nativeHandleEvent(nativeFrameworkPtr, ICE3DEvents.APP_SIZE_EVENT, width,height);
			
			int iaViewHeight = 0;
			synchronized(clickEvents)
			{
				synchronized(hoverEvents)
				{
					// Only one queued touch is sent per frame, so a burst of touches is spread
					// across several frames; a down and its up always arrive on different frames.
					TouchEvent fbTouch=null;
					if(clickEvents.size()>0)
					{
						fbTouch=clickEvents.deque();
					}
					if(fbTouch!=null)
					{
						if(fbTouch.type== ICE3DEvents.MOUSE_DOWN_EVENT)
						{
							ICE3DLogging.LogDebug(null, "dispatching down event");	
						}
						// The offset is 0 here, so coordinates reach native unchanged.
						fbTouch.y-=iaViewHeight;

						nativeHandleEvent(nativeFrameworkPtr,fbTouch.type,fbTouch.x,fbTouch.y);
					}
					
				}
			}

			// currentTime comes from the caller and is passed through unchanged; the fps counter
			// above uses the wall clock instead.
			return nativeLoop(nativeFrameworkPtr,currentTime);

		}catch(Exception e){
			ICE3DLogging.LogThrowable(e);
			throw e;
		}
	}
	
     public void freeNativeFramework() throws Exception{
		try{
			nativeFree(nativeFrameworkPtr);
		}catch(Exception e){
			ICE3DLogging.LogThrowable(e);
			throw e;
		}
	}
/*
 * Sound Interface
 */
     
	public int LoadSound(String _path , boolean loop) {
		return soundManager.Load(_path,loop);
	}
	public void PlaySound(int _id) {
		soundManager.Play(_id);
	}
	public void StopSound(int _id) {
		soundManager.Stop(_id);
	}
	public void PauseSound(int _id) {
		soundManager.Pause(_id);
	}
	public void ReleaseSound(int _id) {
		soundManager.Release(_id);
	}
	public void StopAllSounds() {
		soundManager.StopAllSounds();
	}
	public void PauseAllSounds() {
		soundManager.PauseAllSounds();
	}
	public void ResumeAllSounds() {
		soundManager.ResumeAllSounds();
	}
        
	public int fopen( String filename, int mode )
	{
		return fileManager.open(filename, mode);
	}
	
	/**
	 * Shared buffer returned on any failed read: four bytes of -1. Callers receive the same array
	 * each time, so its contents must not be kept or changed.
	 */
	byte[] fErrBuf = new byte[4];
	public byte[] fread( int size, int count )
	{
		byte[] outBuf = fileManager.read(size, count);
		if(outBuf != null)
		{
			return outBuf;
		}
		
		 
		//if the read operation fails return the error code of 
		//whatever has happened.
		fErrBuf[0] = -1;
		fErrBuf[1] = -1;
		fErrBuf[2] = -1;
		fErrBuf[3] = -1;
		return fErrBuf;
	}
	
	public int fwrite(int size, byte[] dst, int index)
	{
		return fileManager.write(size, dst, index);
	}
  	
	public int fseek(int offset,int fd, int origin)
	{
		return fileManager.seek(offset, fd, origin);
	}
	
	public void fclose(int fd)
	{
		fileManager.close(fd);
	}
	
	
	/**
	 * This method is used to read a file stored in the raw resources.
	 * In the resources the folder structure needs to be flattended and the 
	 * resources need to be given other naming conventions.
	 * @param resname : The name of the resources that needs to be read.
	 * @return : The byte[] of the extracted resource.
	 */
	public byte[] readFile(String resname)
	{
		byte[] output = null;
		int resId = RawResources.getId(resname);
		
		ICE3DLogging.LogDebug(null, "ResId: "+resId);
		InputStream inst = null;
        // A negative id means the name is unknown and null is returned without opening anything.
        if(resId >= 0)
        {
        	try{
        		inst = getActivity().getResources().openRawResource(resId);
        		// available() is taken as the whole resource length, and the buffer is read in full.
        		int istreamLen = inst.available();
        		output = new byte[istreamLen];
        		new DataInputStream(inst).readFully(output);
        	}catch(Exception e){
        		ICE3DLogging.LogThrowable(e);
        		output = null;
        	}finally{
        		if(inst != null){
        			try{
        				inst.close();
        			}catch(Exception e){
        				ICE3DLogging.LogThrowable(e);
        			};
        		}
        	}
        }
		return output;
	}

	public void notifyCompletion() {
		
		ICE3DAndroidFramework.getActivity().finish();
		pauseLoop(true);
	}

    /**
	 * This method is used to show the ad page.
	 */
	public void showADMobScreen()
	{
		ICE3DLogging.LogDebug(null, "showADMobScreen ICE3dAndroidFramework.java");
		final ipl2011activity cricketfever = (ipl2011activity)getActivity();
		cricketfever.showADMobAd();
	}
	/**
	 * This method is used to hide the ad page.
	 */
	public void hideADMobScreen(){
		ICE3DLogging.LogDebug(null, "hideADMobScreen ICE3dAndroidFramework.java");
		final ipl2011activity cricketfever = (ipl2011activity)getActivity();
		cricketfever.hideADMobAd();
	}

	/**
	 * This method requests a new ad page from the AdClient class
	 */
	public void enableADScreen()
	{
		ICE3DLogging.LogDebug(null, "enableADScreen called");
		final ipl2011activity cricketfever = (ipl2011activity)getActivity();
		// With no ad client, or a ready ad, the page is requested and the loop paused; only when a
		// client exists without a ready ad is a fetch started instead.
		if(cricketfever.getAdClient() != null && cricketfever.getAdClient().isNewAdAvailable() == false)
		{
			ICE3DLogging.LogDebug(null, "Ad not ready yet");
			cricketfever.getAdClient().fetchNewAd();
		}
		else
		{	cricketfever.requestAdPage();
			pauseLoop(true);
			ICE3DLogging.LogDebug(null, "AdPage requested");
		}			
	}
	
	public void showIngameAD(){
		((ipl2011activity)getActivity()).setIngameAd(true);
	}
	
	public void hideIngameAD(){
		((ipl2011activity)getActivity()).setIngameAd(false);
	}
    
	/**
	 * This method is invoked from the native side when the user wants to open a link in a web browser to show the 
	 * necessary item of the activity.
	 * @param url : The url of the link.
	 */
	
	public void openLinkInBrowser(String url)
	{
		try {
			// The loop is paused before leaving for the browser and resumed only if the launch
			// throws.
			this.pauseLoop(true);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(url)); 
			activity.startActivity(browserIntent);
		}catch(Exception e) {
			this.pauseLoop(false);
		}
	}
	
	
	
	public void sendRequestoServer(String Created_URL_and_values ){
		try{
			String temp[]=null;
			String splitWith="_";
			 // Input is expected as "wins_games", e.g. "3_10" gives total_wins 3 and total_games
			 // 10; fewer than two parts throws and the loop is resumed.
			 temp=Created_URL_and_values.split(splitWith);
			url="http://leaderboard.example/game/api/getleaderboard.php";
			FBID=UserID;
			platForm="4";
			total_games=temp[1];
			total_wins=temp[0];
			
			//creating an intent to send the data to GetScoreActivity
			Intent _GetScoreIntent=new Intent(activity.getApplicationContext(),GetScoreActivity.class);
			_GetScoreIntent.putExtra("URL",url );
			_GetScoreIntent.putExtra("FBID",FBID);
			_GetScoreIntent.putExtra("PLATFORM",platForm );
			_GetScoreIntent.putExtra("GAMES",total_games );
			_GetScoreIntent.putExtra("WINS",total_wins);
			_GetScoreIntent.putExtra("FRAMEWORKPTR",nativeFrameworkPtr);
			// Result code 221 identifies the leaderboard result when it returns to the activity.
			activity.startActivityForResult(_GetScoreIntent,221);
			
		}catch(Exception e){
			Log.e(" EXCEPTION", e.toString());
			this.pauseLoop(false);
		}
	}

	       public void setTopTenScore(String rDataFromServer){
		   JSONArray jArray=null;
			try {
							jArray = new JSONArray(rDataFromServer);
			} catch (JSONException e1) {
							Log.e("log_tag", "Error parsing data JSONArray "+e1.toString());
			}
			if(jArray == null)
				return;
			
			try{
			 for(int i=0;i<jArray.length();i++){
	                 jArray.getJSONObject(i);
			 } 
			}catch(JSONException e){
				 Log.e("log_tag", "Error parsing data "+e.toString());
			}
   }

	public	int isFBIDAvailable=0;
	
	public void setFbUIDFlag(int flag){
		isFBIDAvailable=flag;
		nativeSetFBIDFlag(nativeFrameworkPtr,isFBIDAvailable);
	}
	public void postOnFacebook(){
		Log.d("POSTONFB"," STARTING FB PAGE" );
		try{
			this.pauseLoop(true);
		Intent _PostOnFBIntent= new Intent(activity.getApplicationContext(),FriendsActivity.class);
		
		// Result code 121 identifies the Facebook page result when it returns to the activity.
		activity.startActivityForResult(_PostOnFBIntent,121);
		}catch(Exception e){
			this.pauseLoop(false);
		}
	}
	
		/**
		 * Returns 1 if any WIFI or MOBILE network is both connected and available, else 0.
		 */
		public int isNetworkConnected(){
		int connected = 0;
		ConnectivityManager _ConnectivityManager;
		_ConnectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (_ConnectivityManager != null){
			NetworkInfo[] netInfo = _ConnectivityManager.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo){				
				if ((ni.getTypeName().equalsIgnoreCase("WIFI")|| ni.getTypeName().equalsIgnoreCase("MOBILE"))){				
					if (ni.isConnected()&& ni.isAvailable())
					connected = 1;
				}			
			}
		}
		return connected;
	}

            /**
             * Ids 0 to 5 map to fixed event names; any other id logs nothing.
             */
            public void logFlurryEvent(int eventID){
            	switch (eventID) {
				case 0:  
					FlurryAgent.onEvent("SKIP IN LEADERBOARD MAIN MENU ");
					break;
				
				case 1:  
					FlurryAgent.onEvent("SKIP AFTER MATCH FINISH");
					break;
				
				case 2:  
					FlurryAgent.onEvent("T&C IN LEADERBOARD MAIN MENU");
					break;
				
				case 3:  
					FlurryAgent.onEvent("T&C AFTER MATCH");
					break;
						
				case 4:  
					FlurryAgent.onEvent("REQUEST FOR LEADERBOARD FROM MAIN MENU");
					break;
				
				case 5:  
					FlurryAgent.onEvent("REQUEST FOR LEADERBOARD AFTER MATCH WIN");
					break;		
					
				default:
					break;
			}
}

	public enum FlurryEvents{
		SKIP,
		WIN,
		LOST,
		TIE
	}

	private class TouchEvent{
		public int x,y,type;
	}

	/**
	 * Fixed-size ring buffer of preallocated TouchEvent slots; enque fills a slot in place so no
	 * objects are allocated per touch. startIndx is the next slot to read, lastIndx the last slot
	 * written, currentSize the count in between.
	 */
	private class TouchEventQue{
		private TouchEvent[] que;
		private int startIndx;
		private int lastIndx;

		private int currentSize;
		private int totalCapacity;

		public TouchEventQue(int size) throws IllegalArgumentException{
			if(size<=0)
				throw new IllegalArgumentException("size specified "+size+" is invalid");
			
				que=new TouchEvent[size];
				for(int i=0;i<que.length;i++){
					que[i]=new TouchEvent();
				}
				startIndx=0;

				lastIndx=-1;
		}

		public boolean enque(int x,int y,int type){

			// When full the new event is dropped and false is returned; older queued events are
			// kept. With capacity 50, the 51st touch before any deque is lost.
			if(currentSize ==que.length){
				ICE3DLogging.LogDebug(null, "Failed to enque event:"+type);
				return false;
			}

			// Wraps the write index: with 50 slots, after writing slot 49 the next write goes to
			// slot 0.
			if(lastIndx==que.length-1){
				lastIndx=-1;			
			}
			lastIndx++;
			que[lastIndx].x=x;
			que[lastIndx].y=y;
			que[lastIndx].type=type;
			currentSize++;
			return true;
		}

		/**
		 * Returns the slot object itself, not a copy; a later enque may overwrite its fields once
		 * the ring wraps back to this slot, so callers must read x, y and type before more events
		 * are queued.
		 */
		public TouchEvent deque(){
			TouchEvent tEvt=null;
			if(currentSize==0){
				return null;
			}

			tEvt=que[startIndx];
			if(startIndx==que.length-1){
				startIndx=0;
				
			}else startIndx++;

			currentSize--;
			return tEvt;
		}

		public int size(){
			return currentSize;
		}
		
		public int capacity(){
			return totalCapacity;
		}
		
		/**
		 * Resets both indices together with the count so the next enque writes slot 0 and the next
		 * deque reads slot 0; the slot objects themselves are kept for reuse.
		 */
		public void clear(){
			ICE3DLogging.LogDebug(null, "TouchEvent::clear() called");
			startIndx=0;
			lastIndx=-1;
			currentSize=0;
		}

	}

	
}
