package com.pririvan.ipl2012.KKR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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

/**
 * Base class to deal with Native Framework interactions
 * 
 */
public class ICE3DAndroidFramework {
	
	private static Activity activity;
	public static String UserID=null;
	
	protected  String url;
	protected  String platForm;
	protected  String total_games;
	protected  String total_wins;
	protected  String FBID;
	public int isFBIDAvailable = 0;
	public int isLoadingOn =0;
	/**
	 * The Activity associated with this framework
	 */
	private IPL2012Activity iceAndroidActivity;
	/**
	 * Flag to suspend the Framework Loop
	 */
	private boolean bLoopPaused = false;
	/**
	 * For usage within the framework
	 *
	 */
	int prevDragX,prevDragY;
	private int counter, fps;
	private long prevTime;
	private boolean bRegisterAppCalled;
	byte[] fErrBuf = new byte[4] ;
	/**
	 * Represents the Peer class to 
	 * native framework (Ice3dAndroidFramework class)
	 */
	private int nativeFrameworkPtr = 0;

	/**
	 * Que to store events for click 
	 */
	private TouchEventQue clickEvents;
	/**
	 * Que to store hover events while a pointer is down 
	 * and it has not been released.
	 */
	private TouchEventQue hoverEvents;
	/**
	 * Member to manage all sounds within the framework
	 */
	private AndroidSoundManager soundManager;

	/**
	 * The resource loader associated with this framework.
	 * 
	 * <br>An application using Ice3D Android framework may need
	 * to use multiple data files; the choice as to which 
	 * data file to use is offered by this Framework via the
	 * ResourceLoaders list.
	 */
	private ICE3DResourceLoader ice3DDefaultResourceLoader;
	private Vector<ICE3DResourceLoader> resourceLoaders;  
	
	/**
	 * Member to manage os files within the framework.
	 * Used by resource loader classes for file management.
	 */
	ICE3DFileManager fileManager;
	private String deviceUniqueNumber;
	
	public enum FlurryEvents
	{
		SKIP, WIN, LOST, TIE
	}

	private class TouchEvent {
		public int type;
		public int x;
		public int y;
	}
	private class TouchEventQue {

		private TouchEvent[] que;
		private int lastIndx;
		private int currentSize;
		private int startIndx;
		private int totalCapacity;
		/**
		 * Constructor for the que
		 * @param maxSize is the max number of elements in the Que
		 * @throws IllegalArgumentException
		 * 			when size specified is invalid
		 */
		public TouchEventQue(int maxSize)
		throws IllegalArgumentException
		{
			if(maxSize <= 0) {
				throw new IllegalArgumentException("size specified "+ maxSize + " is invalid");
			}

			//Allocate the required buffer
			que = new TouchEvent[maxSize];
			//Create objects to be able to reuse it 
			//and avoid allocation on the fly
			for(int i = 0; i < que.length ; i++) {
				que[i] = new TouchEvent();
			}
			startIndx = 0;
			// lastIndx starts at -1 so the first enque increments it to slot 0, the same slot
			// startIndx points at.
			lastIndx = -1;
		}

		/**
		 * Posts the point to the Que
		 */
		public boolean enque(int x, int y, int type)
		{
			boolean bRetVal = true;

			// A full queue drops the new event and returns false. Events already queued are never
			// overwritten, and callers here ignore the return value.
			if(currentSize == que.length) {
				ICE3DLogging.LogDebug(null, "Failed to enque event:"+type);
				bRetVal = false;
			}
			else {
				// Advancing past the last slot wraps lastIndx back to 0, so the array works as a
				// ring. With 50 slots, index 49 is followed by index 0.
				if(lastIndx == (que.length - 1)){
					lastIndx = -1;
				}
				lastIndx++;
				que[lastIndx].x = x;
				que[lastIndx].y = y;
				que[lastIndx].type = type;
				currentSize++;
			}
			return bRetVal;
		}

		/**
		 * Removes the oldest event from the Que
		 * @return the oldest event, or null
		 * 			when the Que is empty
		 */
		public TouchEvent deque()
		{
			TouchEvent retVal;

			if(currentSize == 0){
				retVal = null;
			}
			else  {

				// The returned object stays in the ring and is overwritten by a later enque.
				// Callers must read its fields before more events are queued.
				retVal = que[startIndx];

				if(startIndx == (que.length - 1)){
					startIndx  = 0;
				}
				else {
					startIndx++;
				}

				currentSize--;
			}

			return retVal;
		}		

		public int size()
		{
			return currentSize;
		}

		public int capacity()
		{
			return totalCapacity;
		}
		
		/**
		 * Resets both indices and the count without touching the slots. Queued events are
		 * discarded, not returned.
		 */
		public void clear()
		{
			ICE3DLogging.LogDebug(null, "TouchEvent::clear() called");
			startIndx = 0;
			lastIndx  = -1;
			currentSize = 0;
		}
	}

	/**
	 * Constructor constructs the event queue for 
	 * several points
	 * 
	 * @param activity to initialize
	 */
	public ICE3DAndroidFramework(IPL2012Activity activity) {

		setIceAndroidActivity(activity);
		clickEvents = new TouchEventQue(50);
		hoverEvents  = new TouchEventQue(50);
		try {
			soundManager = new AndroidSoundManager();
		}
		catch(Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
		// This loader stays the default only if opening cricket.dat fails before the assignment
		// below.
		ice3DDefaultResourceLoader = new ICE3DResourceLoader(this);
		try{			
			resourceLoaders = new Vector<ICE3DResourceLoader>();
			//create the resource loader
			ICE3DResourceLoader loader = new ICE3DResourceLoader(this);
			// The first loader opened, cricket.dat, becomes the default. Later loaders are
			// reachable only through selectResourceLoader.
			loader.open("cricket.dat",R.raw.cricket);
			resourceLoaders.add(loader);
			ice3DDefaultResourceLoader = loader;

			//create the resource loader
			loader = new ICE3DResourceLoader(this);
			loader.open("effects_vfx.dat", R.raw.effects_vfx);
			resourceLoaders.add(loader);

			//create the resource loader
			loader = new ICE3DResourceLoader(this);
			loader.open("multitexture.dat", R.raw.multitexture);
			resourceLoaders.add(loader);
			
			//create the resource loader
			loader = new ICE3DResourceLoader(this);
			loader.open("stadium.dat",R.raw.stadium);
			resourceLoaders.add(loader);
			
			//create the resource loader
			loader = new ICE3DResourceLoader(this);
			loader.open("extradata.dat",R.raw.extradata);
			resourceLoaders.add(loader);
			
			// init file manager
			fileManager = new ICE3DFileManager();
			deviceUniqueNumber = findDeviceUniqueNumber(activity);
		}
		catch(Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	/**
	 * Sets the flag that marks the loop as paused
	 *  
	 * @param bPaused flag to pause the loop
	 * 				  if true pass false to resume
	 */
	public void pauseLoop(boolean bPaused)
	{
		bLoopPaused = bPaused;
	}
	
	/**
	 * Checks if the loop has to be paused
	 * 
	 * @return true if the loop has been paused
	 * 		  false otherwise		
	 */
	public boolean isLoopPaused()
	{
		return bLoopPaused;
	}
	/**
	 * @return the activity
	 */
	public static Activity getActivity() {
		return activity;
	}
	
	private String findDeviceUniqueNumber(Context context)
	{
		try{
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The field is assigned here as well as in the constructor, which stores the returned
		// value: "0" when there is no id or it cannot be read.
		deviceUniqueNumber = mTelephonyMgr.getDeviceId();
		return deviceUniqueNumber != null ? deviceUniqueNumber : "0";
		} catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
		return "0";
	}
	
	public String getDeviceUniqueNumber()
	{
		return deviceUniqueNumber;
	}
	
	/**
	 * Generates register app content
	 * @return properties list to be used for registering the app
	 */
	public Properties generateRegisterAppContent()
	{
		try
		{
			//create properties
			Properties props = new Properties();
			String value;
			String packageNameStr = null;
			//Set platform as android
			props.setProperty("platform", "android");
			//Set OS Ver
			value = Build.VERSION.SDK;
			props.setProperty("osversion", value);
			//set model
			value = Build.MODEL;
			props.setProperty("model", value);
			//set mf
			value = Build.MANUFACTURER;
			props.setProperty("manufacturer", value);
			//set product
			value = Build.PRODUCT;
			props.setProperty("product", value);
			//set brand
			value = Build.BRAND;
			String pckgNameTmp=getActivity().getClass().getName();
			// The package name is the activity's class name with the last segment removed. For
			// example, a.b.C becomes a.b.
			packageNameStr=pckgNameTmp.substring(0,pckgNameTmp.lastIndexOf('.'));
			ICE3DLogging.LogDebug(null, "Package Name: " + packageNameStr);
			// Properties.setProperty rejects null values, so brand is added only when Build.BRAND
			// is present. The other Build fields are set without this check.
			if(value != null)
			props.setProperty("brand", value);
			String appVerCode = null;
			// A failed version lookup omits appvercode but keeps the rest of the properties.
			try
			{
				PackageInfo pkgInfo = getActivity().getPackageManager().getPackageInfo(packageNameStr, 0);
				int versionCode =  pkgInfo.versionCode;
				appVerCode = versionCode+"";
				props.setProperty("appvercode", appVerCode);
				ICE3DLogging.LogDebug(null, "App Ver Code: "+appVerCode);
			}
			catch(Exception e)
			{
				ICE3DLogging.LogThrowable(e);
			}
			//Get device Id
			value = getDeviceUniqueNumber();
			props.setProperty("deviceid", value);
			//Set app name
			props.setProperty("appname",packageNameStr);
			
			//Get the screen width
			int screenWidth = ((IPL2012Activity)getActivity()).getDemoGLSurfaceView().getMeasuredWidth();
			//Get the screen height
			int screenHeight = ((IPL2012Activity)getActivity()).getDemoGLSurfaceView().getMeasuredHeight();
			//Set screen Width
			props.setProperty("screenwidth",""+screenWidth);
			//Set screen Height
			props.setProperty("screenheight", ""+screenHeight);
			//GL vendor
			value = ((IPL2012Activity)getActivity()).getDemoGLSurfaceView().getDemoRenderer().getGLVendorName();
			props.setProperty("glvendor", value);
			//GL Version
			value = ((IPL2012Activity)getActivity()).getDemoGLSurfaceView().getDemoRenderer().getGLVersion();
			props.setProperty("glversion", value);
			//GL Renderer
			value = ((IPL2012Activity)getActivity()).getDemoGLSurfaceView().getDemoRenderer().getGLRenderer();
			props.setProperty("glrenderer", value);
			//Play time
			value = Long.toString(((IPL2012Activity)getActivity()).getPrevActiveTime());
			props.setProperty("playtime", value);			
			
			return props;
		}
		catch(Exception e) {
			ICE3DLogging.LogThrowable(e);
			return null;
		}
		
	}
	
	/**
	 * Posts the app content properties to the server
	 * 
	 * @param url to which the properties are to be sent
	 * @param props to send. If props is NULL then will construct app content properties
	 */
	public void registerApp(String url,Properties props)
	{
		try
		{
			ICE3DLogging.LogDebug(null, "Entered registerApp: "+url);
			//If app content props not supplied, find it
			if(props == null)
			{
				props = generateRegisterAppContent();
			}
			// If generateRegisterAppContent returned null, this throws and is caught below, so
			// nothing is posted.
			ICE3DLogging.LogDebug(null,props.toString());
			
			//Create new post
			HttpPost httppost = new HttpPost(url);
			//Iterate through propert list and create nameValuePair list
			List<NameValuePair> nvPairs = new ArrayList<NameValuePair>(props.size());
			Enumeration<?> e = props.propertyNames();
			while(e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String value = props.getProperty(key);
				ICE3DLogging.LogDebug(null,"Post Param: " + key + " : " + value);
				nvPairs.add(new BasicNameValuePair(key,value));
			}
			// The properties are sent as an application/x-www-form-urlencoded POST body. The
			// response body is never read, and only the status code is logged.
			httppost.setEntity(new UrlEncodedFormEntity(nvPairs));
			ICE3DLogging.LogDebug(null,"Creating httpclient");
			HttpClient client = new DefaultHttpClient();
			ICE3DLogging.LogDebug(null,"Executing httpClient");
			HttpResponse response = client.execute(httppost);
			if(response != null && response.getStatusLine() != null)
			{
				ICE3DLogging.LogDebug(null,"Status Code: " + response.getStatusLine().getStatusCode());
			}
			client.getConnectionManager().shutdown();
			ICE3DLogging.LogDebug(null,"registerApp complete");
		}
		catch(Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}
	
	/**
	 * Sets the activity
	 * @param activity
	 */
	public void setIceAndroidActivity(IPL2012Activity activity) {
		this.iceAndroidActivity  = activity;
		ICE3DAndroidFramework.activity = activity;
	}

	/**
	 * @return the activity
	 */
	public IPL2012Activity getIceAndroidActivity() {
		return iceAndroidActivity;
	}

	/**
	 * Create a native instance of the 
	 * native framework and return the peer to it.
	 * @return
	 * 		if return value is 0 then this indicates that
	 *      the function failed to create the native framework.
	 *      Any other value indicates a valid peer to the class.
	 */
	public int createNativeFramework()
	throws Exception
	{
		try {
			nativeFrameworkPtr = nativeCreateInstance();
			if(nativeFrameworkPtr == 0) {
				ICE3DLogging.LogError(null, "Failed to create native framework");
			}
		}
		catch(Exception e) {
			//log on to the system
			ICE3DLogging.LogThrowable(e);
			//rethrow the stuff
			throw e;
		}
		return nativeFrameworkPtr;
	}
	
	
	/**
	 * Initializes the native framework; this method 
	 * must only be called after the native framework 
	 * has been created.
	 * @return 
	 * 		-1 if the native framework has not been created,
	 * 		otherwise the result of the native initialization
	 */
	public int initNativeFramework()
	throws Exception
	{
		try {
			//Generate app content for debug
			ICE3DLogging.LogDebug(null, "********************************App Content*****************************");
			// This builds the same app content as registerApp, only for logging. If that build
			// returned null, the resulting exception is logged and rethrown before native init
			// runs.
			ICE3DLogging.LogDebug(null, generateRegisterAppContent().toString());
			// The native instance must exist before nativeInit; -1 signals that
			// createNativeFramework did not succeed.
			if(nativeFrameworkPtr == 0) {
				return -1;
			}
			else {
				try {
					//Initialize the framework
					return nativeInit(nativeFrameworkPtr);
				}
				catch(Exception e) {
					//log on to the system
					ICE3DLogging.LogThrowable(e);
					//rethrow the stuff
					throw e;
				}	
			}
		}
		catch(Exception e) {
			//log on to the system
			ICE3DLogging.LogThrowable(e);
			//rethrow the stuff
			throw e;
		}
		finally {
			ICE3DLogging.LogDebug(null,"Native Init complete");
		}
	}
	
	public void onClose() {
		
		soundManager.ReleaseAll();
	}
	
	public int handleNativeFrameworkEvent(int type, int x, int y)
	throws Exception
	{
		// Locks are always taken in the order clickEvents then hoverEvents, here and in
		// loopNativeFramework. Keeping that order keeps the two threads from deadlocking each
		// other.
		synchronized(clickEvents)
		{
			synchronized(hoverEvents)
			{
				if(type==ICE3DEvents.MOUSE_DOWN_EVENT)
				{
					ICE3DLogging.LogDebug(null,"Mouse Down event generated " + x + " " + y);
					//clear the hover queue
					hoverEvents.clear();
					//add the point to the event que
					clickEvents.enque(x,y,type);
					return 0;					
				}
				else if(type==ICE3DEvents.MOUSE_UP_EVENT)
				{
					//clear the hover queue
					hoverEvents.clear();
					//add the point to the event que
					clickEvents.enque(x,y,type);
					// Resetting to -1 makes the first drag of the next touch always pass the
					// duplicate check, since touch coordinates are not negative.
					prevDragX=-1;
					prevDragY=-1;
					return 0;					
				}
				else if(type==ICE3DEvents.MOUSE_DRAG_EVENT)
				{
					//ignore a drag to the same point
					if(x==prevDragX && y==prevDragY)
					return 0;
					ICE3DLogging.LogDebug(null,"Mouse Drag event generated " + x + " " + y);
					prevDragX=x;
					prevDragY=y;
				}
					
			}
		}
		// Reached by drag events and by any other type that is not down or up. These go to native
		// immediately on the caller's thread and outside the queue locks.
		try {
		//delegate to native 
		int retVal = nativeHandleEvent(nativeFrameworkPtr,
									   type,
									   x,
									   y);
		return retVal;
				
		}
		catch(Exception e)
		{
		//log the error
		ICE3DLogging.LogThrowable(e);
		//rethrow the stuff
		throw e;
		}
	}
	public int loopNativeFramework(GL10 gl, long currentTime) 
	throws Exception
	{
		// The result is discarded, so a paused flag does not stop this loop here.
		isLoopPaused();
		try {
			//implement fps checker
			long currTime = System.currentTimeMillis();
			// The frame count is sampled once at least 1000 ms have passed. The frame that closes
			// the window is not counted, so 31 calls in one second log 30.
			if (currTime - prevTime >= 1000) {
				fps = counter;
				counter = 0;
				ICE3DLogging.LogDebug(null,"FPS: "+fps);
				prevTime = currTime;
			} else {
				counter++;
			}
			
			// The registration runs only on the first loop pass, when the surface view has been
			// measured and GL strings are available for generateRegisterAppContent.
			if(!bRegisterAppCalled)
			{
				bRegisterAppCalled = true;
				IPL2012Activity cf = (IPL2012Activity)getActivity();
				// The Runnable is posted to the activity handler and runs on that handler's thread.
				cf.getActivityHandler().post(new Runnable() {
					public void run() {
						try {
							registerApp("http://games.studio.example/android/registerapp.php", null);
						} catch(Exception e) {
							ICE3DLogging.LogThrowable(e);
						}
					}
				});
			}
			int x = ((IPL2012Activity)getActivity()).getDemoGLSurfaceView().getMeasuredWidth();
			int y = ((IPL2012Activity)getActivity()).getDemoGLSurfaceView().getMeasuredHeight();
			int iaViewHeight=0;
			// The current view size is sent to native on every frame before input is dispatched,
			// so touch coordinates are read against up-to-date dimensions.
			nativeHandleEvent(nativeFrameworkPtr,ICE3DEvents.APP_SIZE_EVENT, x, y);
			synchronized(clickEvents)
			{
				synchronized(hoverEvents)
				{
					TouchEvent downPoint = null;
					//
					//send all the events first then do rendering
					if(clickEvents.size() > 0)
						downPoint = clickEvents.deque();
					
					//if downpoint is handle then send it to the native framework
					if(downPoint!=null)
					{
						if(downPoint.type==ICE3DEvents.MOUSE_DOWN_EVENT)
							ICE3DLogging.LogDebug(null,"dispatching down event");							
						// iaViewHeight is 0, so the y value passes through unchanged.
						downPoint.y-=iaViewHeight;
						nativeHandleEvent(nativeFrameworkPtr,downPoint.type, downPoint.x, downPoint.y);
					}
				}
			}		
			//instantiate loop
			return nativeLoop(nativeFrameworkPtr,currentTime);
		}
		
		catch(Exception e) {
			//log the error
			ICE3DLogging.LogThrowable(e);
			//rethrow the stuff
			throw e;
		}
	}

	public void freeNativeFramework()
	throws Exception
	{
		//Delegate to native class
		try {
			nativeFree(nativeFrameworkPtr);
		}
		catch(Exception e)	{
			//Log the error
			ICE3DLogging.LogThrowable(e);
			//Rethrow the stuff
			throw e;
		}
	}
	
	/**
	 * This method returns the default resource loader
	 * associated with the ice3d framework. This resource loader
	 * is determined at runtime by the application level requests.
	 * By default it is set to a resource loader that represents
	 * the resource bundled with the application package file.
	 *  
	 * @return the default ice3d resource loader.
	 */
	public ICE3DResourceLoader getIce3DDefaultResourceLoader() {
		return ice3DDefaultResourceLoader;
	}

	/**
	 * This method returns the default resource size 
	 * for the resource loader associated with this 
	 * framework.
	 * 
	 * @return the size of the default resource loader.
	 */
	public int getDefaultResourceSize()	{
		
		return ice3DDefaultResourceLoader.getResourceSize();
	}	
	
	/**
	 * All read, skip and reset calls act on the loader currently chosen by selectResourceLoader.
	 */
	public  byte[] readDefaultResource(int offset,int size) {

		return ice3DDefaultResourceLoader.read(offset,size);
	}
	
	public  int getDefaultResourceLoaderMaxBufferSize()
	{
		return ice3DDefaultResourceLoader.getMaxBufferSize();
	}
	
	public  byte[] readResource(int size) {

		return ice3DDefaultResourceLoader.read(size);
	}
	
	public boolean skipResourceBytes(int size) {
		return ice3DDefaultResourceLoader.skip(size);
	}
	
	public boolean resetResource() {
		return ice3DDefaultResourceLoader.reset();
	}
	
	/**
	 * Selects the resource loader with the given
	 * data file name as the default resource loader
	 * @param fileName
	 * 			name of the data file to load resources from
	 * @return true on success i.e. a resource loader having
	 * 			the same name as fileName was found and false otherwise
	 */
	public boolean selectResourceLoader(String fileName)
	{
		if(fileName==null)
			return false;
		boolean bRetVal = false;
		for(ICE3DResourceLoader resLoader : resourceLoaders)
		{
			// Names are matched without regard to case. The first match wins, and no match leaves
			// the current default unchanged.
			if(resLoader.getName().equalsIgnoreCase(fileName)) {
				ICE3DLogging.LogDebug(null,resLoader.getName() + " SET !!!  size:" + resLoader.getResourceSize());
				ice3DDefaultResourceLoader = resLoader;
				bRetVal = true;
				break;
			}	
		}
		if(bRetVal==false)
			ICE3DLogging.LogDebug(null,fileName + " not found");		
				
		return bRetVal;
	}
	
	/**
	 * A utility method that reads a raw resource
	 * from the resource bundle associated with the 
	 * Application Package file
	 *  
	 * @param fileName
	 * 			name of the file to read
	 * @return byte buffer representing the contents of the
	 * 			file, or null on failure
	 */
	public byte[] readFile(String fileName)
	{
		//Set output
		byte[] output = null;
		//
		//Get the resource id from the RawResources class
		int resId = RawResources.getId(fileName); 
		ICE3DLogging.LogDebug(null,"ResId: " + resId);
		//
		//If resource id is valid read it
		if(resId >= 0)
		{
			//
			//Create an input stream to read from
			InputStream ins = null;
			try
			{
				//
				//Open the stream and read all the bytes
				ins = getActivity().getResources().openRawResource(resId);
				//
				//Get the max bufsize from the input stream
				int maxBufSize = ins.available();
				//
				//Allocate output buffer
				output = new byte[maxBufSize];
				//
				//Read the whole contents of the file
				new DataInputStream(ins).readFully(output);
			}
			catch(Exception e)
			{
				ICE3DLogging.LogThrowable(e);
				output = null;
			}
			finally
			{
				if(ins != null)
				{
					try
					{
						ins.close();
					}
					catch(Exception e)
					{
						ICE3DLogging.LogThrowable(e);
					}
				}
			}
		}
		return output;
	}
	
	/**
	 * To load the sound resource into Sound Manager
	 * @param sndName the name of the file
	 * @param bLoop the flag to play in loop
	 * @return the sound id returned by the Sound Manager
	 */
	public int LoadSound(String sndName,boolean bLoop)	
	{
		
		return soundManager.Load(sndName,bLoop);		
		
	}
	
	/**
	 * Invoked from Native Framework
	 * to play the Selected Sound
	 * @param sndID Identification of Sound to Play
	 */
	public void PlaySound(int sndID)
	{
		
		soundManager.Play(sndID);		
	}
	
	/**
	 * Invoked from Native Framework
	 * to stop the Selected Sound
	 * @param sndID Identification of Sound to be Stop
	 */
	public void StopSound(int sndID)
	{
		
		soundManager.Stop(sndID);		
		
	}
	
	/**
	 * Invoked from Native Framework
	 * to pause the selected sound
	 * @param sndID
	 */
	public void PauseSound(int sndID)
	{
		
		soundManager.Pause(sndID);		
		
	}
	

	/**
	 * Invoked from Native Framework
	 * to Release the memory for the Selected Sound
	 * @param sndID Identification of Sound to be Released
	 */
	public void ReleaseSound(int sndID)
	{
		
		soundManager.Release(sndID);		
		
	}
	
	/**
	 * Stops All Sounds Playing
	 */
	public void StopAllSounds()
	{
		soundManager.StopAllSounds();
	}

	/**
	 * Pauses All Sounds Playing
	 */
	public void PauseAllSounds()
	{
		soundManager.PauseAllSounds();
	}
	
	//resume all the Sounds when required
	public void ResumeAllSounds()
	{
		soundManager.ResumeAllSounds();
	}
	
	
	/******** ICE3DFileManager Wrapper  ********/	
	public  int fopen(String strFileName, int openImageBundle)
	{		
		return fileManager.open(strFileName,openImageBundle);
	}
	
	public  byte[] fread(int fd, int size)
	{
		
		byte[] output =  fileManager.read(fd,size);
		//
		//If the output is invalid then indicate error
		if(output == null) {
			fErrBuf[0] = -1; 
			fErrBuf[1] = -1; 
			fErrBuf[2] = -1;
			fErrBuf[3] = -1;   
			output = fErrBuf;
		}	
		return output;
	}
	
	
	public  int fwrite(int fd, byte buffer[], int size)
	{
		return fileManager.write(fd,buffer,size);
	}
	
	
	public  int fseek(int fd, int offset, int seekFrom)
	{
		return fileManager.seek(fd,offset,seekFrom);
	}
	
	public  void fclose(int fd)
	{
		fileManager.close(fd);
	}
	
	
	
	/**
	 * <p><font size="+2" color="#00FF00"> <strong><em>Native methods must not be removed or altered
	 * </em></strong></font>
	 * </p>
	 */
	public native int nativeCreateInstance();
	
	public native void nativeFree(int framework);
	
	public native int nativeInit(int framework);

	public native int nativeOnDraw(int framework);

	public native void nativeSetFBIDFlag(int framework, int logInFlag);

	
	public native int nativeHandleEvent(int framework,
	  									int event,
	  									int x,
	  									int y);

	public native int nativeLoop(int framework, long currTime);
	
	
	/**
	 * The activity finish is requested first, and the loop is then paused so that no further
	 * native frames run.
	 */
	public void notifyCompletion(){
		getActivity().finish();
		pauseLoop(true);
	}
	
	public void showADMobScreen(){

		ICE3DLogging.LogDebug(null,"showADMobScreen ICE3dAndroidFramework.java");
		IPL2012Activity cricketfever = (IPL2012Activity)getActivity();
		cricketfever.showADMobAd();
	}
	
	public void hideADMobScreen()
	{
		ICE3DLogging.LogDebug(null,"hideADMobScreen ICE3dAndroidFramework.java");
		IPL2012Activity cricketfever = (IPL2012Activity)getActivity();
		cricketfever.hideADMobAd();
		
	}
	
	public void enableADScreen()
	{
		ICE3DLogging.LogDebug(null,"enableADScreen called");
		IPL2012Activity cricketfever = (IPL2012Activity)getActivity();
		if(cricketfever.getAdClient() != null && !cricketfever.getAdClient().isNewAdAvailable()){
			ICE3DLogging.LogDebug(null,"Ad not ready yet");
			cricketfever.getAdClient().fetchNewAd();
		}
		else{
			// When no ad client exists or a new ad is ready, the ad page is shown and the loop
			// paused. Otherwise a fetch is started and the loop keeps running.
			cricketfever.requestAdPage();
			pauseLoop(true);
			ICE3DLogging.LogDebug(null,"AdPage requested");
		}
	}
	
	public void showIngameAD()
	{
		((IPL2012Activity)getActivity()).setIngameAd(true);
	}

	
	public void hideIngameAD()
	{
		((IPL2012Activity)getActivity()).setIngameAd(false);
	}
	
	public void openLinkInBrowser(String url) {

		try {
			// The loop is paused before leaving for the browser and resumed only when the intent
			// cannot be started.
			pauseLoop(true);
			final Intent  browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			activity.startActivity(browserIntent);
		} catch (Exception e) {
			pauseLoop(false);
		}
	}
	
	public void sendRequestoServer(String value) {


		try {
			
			String token = "_";
			// The value is expected as wins_games. For example, "12_30" gives 12 wins and 30
			// games. Fewer than two parts throws and resumes the loop.
			String[] s1 = value.split(token);
			

			url = "http://scores.example/api/getleaderboard.php";
			FBID = UserID;
			platForm = "4";
			total_games = s1[1];
			total_wins = s1[0];

			final Intent getScoreIntent = new Intent(
					activity.getApplicationContext(),
					GetScoreActivity.class);

			getScoreIntent.putExtra("URL", url);
			getScoreIntent.putExtra("FBID", FBID);
			getScoreIntent.putExtra("PLATFORM", platForm);
			getScoreIntent.putExtra("GAMES", total_games);
			getScoreIntent.putExtra("WINS", total_wins);
			getScoreIntent.putExtra("FRAMEWORKPTR", nativeFrameworkPtr);
			// The request code 221 identifies this result in the activity's onActivityResult. 121
			// is used below for the Facebook result.
			activity.startActivityForResult(getScoreIntent, 221);
		} catch (Exception e) {
			Log.e(" EXCEPTION", e.toString());
			pauseLoop(false);
		}
	}
	
	public void setLoadingFlag(int flag) {
		isLoadingOn = flag;
		
	}
	
	public int isLoadingFinished()
	{
		return isLoadingOn;
	}
	
	public void setTopTenScore(String response)
	{
		
		JSONArray Jarray = null;
		
		try {
			Jarray = new JSONArray(response);
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data JSONArray " + e.toString());
			return;
		}
		try {
			// Each entry is only checked to be an object, and nothing is stored. A non-object
			// entry stops the loop and is logged.
			for (int i = 0; i < Jarray.length(); i++) {
				Jarray.getJSONObject(i);
			}
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
		
	}
	
	public void setFbUIDFlag(int flag) {
		isFBIDAvailable = flag;
		// The flag is stored and also pushed to native, so both sides see the same value.
		nativeSetFBIDFlag(nativeFrameworkPtr,isFBIDAvailable);
	}

	public void postOnFacebook(String desc,int reqID, int achID) {

		try {
			pauseLoop(true);
			final Intent fbIntent = new Intent(
					activity.getApplicationContext(),
					FacebookActivity.class);
			fbIntent.putExtra("REQID", reqID);
			fbIntent.putExtra("ACHIEVEMENTID", achID);
			fbIntent.putExtra("DESC", desc);
			
			activity.startActivityForResult(fbIntent, 121);
		} catch (Exception e) {
			pauseLoop(false);
		}

	}
	
	public int isNetworkConnected()
	{
		Context context = activity.getApplicationContext();
		int returnValue = 0;
		ConnectivityManager mCM = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(mCM !=null)
		{
		NetworkInfo[] netInfo = mCM.getAllNetworkInfo();
		for(NetworkInfo ni: netInfo) {
		    // Only WIFI and MOBILE networks count. The result is 1 if any of them is both
		    // connected and available, otherwise 0.
		    if((ni.getTypeName().equalsIgnoreCase("WIFI")||ni.getTypeName().equalsIgnoreCase("MOBILE")))
		        if(ni.isConnected() && ni.isAvailable())
		            returnValue = 1;
		}
		}
		
		return returnValue;

	}
	/**
	 * Logs Out Flurry Events
	 */
	public void logFlurryEvent(int eventID){
		// Ids 0 to 5 map to fixed event names, and any other id is ignored. These ids do not
		// follow the FlurryEvents ordinals.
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
}
