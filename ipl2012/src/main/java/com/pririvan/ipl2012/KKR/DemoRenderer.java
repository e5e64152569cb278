/*
 * Runs a GLSurfaceView renderer that also acts as a pacing thread. run() loops while bRun, asks
 * the attached surface view for a render at most once per minDelay milliseconds, and passes queued
 * ad-visibility flags to the activity. init() must be called first: it creates both stacks and the
 * thread, which it does not start, and sets bRun. On the GL thread, onDrawFrame runs a pending
 * command2Run instead of a frame, creates and initialises the native framework on the first frame,
 * and drives its loop on later frames.
 */
package com.pririvan.ipl2012.KKR;

import android.opengl.GLSurfaceView;
import android.os.AsyncTask;

import java.util.Stack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer , Runnable{

	private int width, height;

	/**
	 * Milliseconds between render requests; run() sets it to 16 when it starts, replacing any
	 * earlier value.
	 */
	long minDelay = 50;
	/**
	 * Used only by onDrawFrame; run() keeps its own local timestamp.
	 */
	long prevTime = 0;
	Thread rendererThread;
	/**
	 * Volatile so the run() loop sees the false written by killRenderThread from another thread.
	 */
	private volatile boolean bRun;
	Stack<AsyncTask> asyncTaskStack;
	Stack<Boolean> iaAdVisibilityCommStack;
	GL10 currentGLContext;
	String glVendorName;
	String glVersion;
	String glRenderer;
	private int resumeTexture;
	private int resumeTextureWidth;
	private int resumeTextureHeight;

	public String getGLVendorName()
	{
		return glVendorName;
	}

	public String getGLVersion()
	{
		return glVersion;
	}

	public String getGLRenderer()
	{
		return glRenderer;
	}

	public void enqueAsyncTask(AsyncTask task)
	{
		try{
			// If init() has not run, the stack is null, synchronizing on it throws
			// NullPointerException, and the catch below only logs it, so the task is dropped.
			synchronized (asyncTaskStack) {
				asyncTaskStack.push(task);
			}
		}catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}

	}

	/**
	 * Returns the most recently pushed task, since this is a stack; returns null when empty,
	 * before init(), or on error.
	 */
	public AsyncTask dequeAsyncTask()
	{
		AsyncTask task = null;
		try{
			synchronized (asyncTaskStack) {
				if(!asyncTaskStack.empty())
				{
					task = asyncTaskStack.pop();
				}
			}
		}catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}finally {
			return task;
		}
	}

	//ADPanel Start
	public void enqueiaAdUIComm(Boolean bEnable)
	{
		try{
			synchronized(iaAdVisibilityCommStack) {
				ICE3DLogging.LogDebug(null, "enqueing ui command: " + bEnable);
				iaAdVisibilityCommStack.push(bEnable);
			}
		}catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	/**
	 * Returns the newest queued flag, or null when none is waiting, so older flags pushed in the
	 * same interval are delivered afterwards in reverse order.
	 */
	public Boolean dequeiaAdUIComm()
	{
		Boolean adVisible = null;
		try{
			synchronized (iaAdVisibilityCommStack) {
				if(!iaAdVisibilityCommStack.empty())
				{
					adVisible = iaAdVisibilityCommStack.pop();
				}
			}
		}catch (Exception e) {
			ICE3DLogging.LogThrowable(e);
		}finally {
			return adVisible;
		}
	}
	//ADPanel Stop

	public void setMaxFPS(int fps){

		// Clamps to at least 1 fps; 30 gives 1000/30 = 33 ms, 0 gives 1000 ms, and above 1000 the
		// integer division gives 0, so there is no wait.
		if(fps<1)
			fps = 1;
		minDelay = 1000/fps;

	}

	public void run() {
		long prevTime = System.currentTimeMillis();
		minDelay = 16;
		try{
			while(bRun)
			{
				long currTime = System.currentTimeMillis();
				// Sleeps in 1 ms steps until minDelay has passed since the last request.
				if(currTime - prevTime < minDelay)
				{
					try{
						Thread.sleep(1);
					}catch(Exception ee){
					}
				}else
				{
					// prevTime is updated only when a view is set, so without one the loop checks
					// again on every pass.
					if(igGLSurfaceView != null)
					{
						prevTime = currTime;
						try{
							igGLSurfaceView.requestRender();
						}catch(Exception glEx)
						{
							ICE3DLogging.LogThrowable(glEx);
						}
					}

				}

				//ADPanel Start
				Boolean adVisible = dequeiaAdUIComm();
				// Checked on every pass, roughly each millisecond, whether or not a render was
				// requested.
				if(adVisible != null)
					((IPL2012Activity)ICE3DAndroidFramework.getActivity()).setIngameAd(adVisible);
				//ADPanel Stop
			}
		}catch(Exception e) {
			ICE3DLogging.LogThrowable(e);
		}
	}

	public void killRenderThread()
	{
		// The loop ends after its current pass; the thread is not joined here.
		bRun = false;
	}

	public Thread getRenderThread()
	{
		return rendererThread;
	}

	public boolean init()
	{
		boolean success = true;
		if(asyncTaskStack == null)
		{
			asyncTaskStack = new Stack<AsyncTask>();
		}

		if(iaAdVisibilityCommStack == null)
		{
			iaAdVisibilityCommStack = new Stack<Boolean>();
		}

		try{
			// the thread is created here but not started
			rendererThread = new Thread(this);
			bRun = true;
		}catch(Exception e)
		{
			success = false;
		}
		return success;
	}

	private IGGLSurfaceView igGLSurfaceView;

	/**
	 * @uml.property  name="igGLSurfaceView"
	 */
	public void setIGGLSurfaceView(IGGLSurfaceView view)
	{
		this.igGLSurfaceView = view;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		glVendorName = gl.glGetString(GL10.GL_VENDOR);
		glVersion = gl.glGetString(GL10.GL_VERSION);
		glRenderer = gl.glGetString(GL10.GL_RENDERER);

		ICE3DLogging.LogInfo(null, "onSurfaceCreated called");
		// width and height still hold the last onSurfaceChanged values, which are 0 on the first
		// creation.
		handleEvents(ICE3DEvents.APP_GLSURFACECREATED_EVENT, width, height);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		ICE3DLogging.LogInfo(null, "Size: " + w + " " + h);
		this.width = w;
		this.height = h;
		handleEvents(ICE3DEvents.APP_SIZE_EVENT, width, height);
	}

	public int handleEvents(int evt, int wparam, int lparam)
	{
		int value=0;
		// Pause and resume only set activity flags and are not forwarded to the native framework;
		// both return 0.
		if(evt == ICE3DEvents.APP_PAUSE_EVENT)
		{
			IPL2012Activity.bResumed = false;
			IPL2012Activity.bTextureReloaded = false;
		} else if(evt == ICE3DEvents.APP_RESUME_EVENT)
		{
			IPL2012Activity.bResumed = true;
		}else
		{
			ICE3DAndroidFramework androidFramework = IPL2012Activity.getAndroidFramework();
			if(androidFramework!=null)
			{
				try
				{
					if(androidFramework.isLoadingFinished()==1)
					{
						// Once loading has finished, events from MOUSE_DOWN to MOUSE_HOVER are
						// dropped and 0 is returned; while loading, every event is forwarded.
						if(!(evt>=ICE3DEvents.MOUSE_DOWN_EVENT && evt<=ICE3DEvents.MOUSE_HOVER_EVENT))
						{	
							value = androidFramework.handleNativeFrameworkEvent(evt, wparam, lparam);
						}
					}else
					{
						value = androidFramework.handleNativeFrameworkEvent(evt, wparam, lparam);
					}
				}catch(Exception e)
				{
					ICE3DLogging.LogThrowable(e);
				}
			}
		}
		return value;
	}

	Runnable command2Run;

	public void onDrawFrame(GL10 gl) {
		currentGLContext = gl;

		try
		{
		long currTime = System.currentTimeMillis();
		// Only records the time; a frame is drawn either way.
		if((currTime - prevTime) >= minDelay)
		{
			prevTime = currTime;
		}
		}
		catch(Exception ex)
		{
		 
		}

		// A pending command takes the place of one whole frame and is cleared even if it throws.
		if(command2Run!=null)
		{
			try{
				command2Run.run();
			}catch(Exception ee)
			{
				ICE3DLogging.LogThrowable(ee);
			}
			command2Run = null;
			ICE3DLogging.LogDebug(null, "@@@@@@@@@@@@@@@@@@@@@@@@@ command2Run - before return ");
			return;
		}

		ICE3DAndroidFramework androidFramework = IPL2012Activity.getAndroidFramework();
		// On the first frame the framework is created and given create and size events. It is
		// stored on the activity only if no step throws, so a failure is retried on the next
		// frame.
		if(androidFramework == null)
		{
			ICE3DLogging.LogVerbose(null, "GL_VENDOR: "+gl.glGetString(GL10.GL_VENDOR));
			ICE3DLogging.LogVerbose(null, "GL_RENDERER: "+gl.glGetString(GL10.GL_RENDERER));
			ICE3DLogging.LogVerbose(null, "GL_VERSION: "+gl.glGetString(GL10.GL_VERSION));
			ICE3DLogging.LogVerbose(null, "GL_EXTENSIONS: "+gl.glGetString(GL10.GL_EXTENSIONS));
			androidFramework = new ICE3DAndroidFramework(IPL2012Activity.self);
			try{
				ICE3DLogging.LogInfo(null, "creating object of AndroidFramework");
				androidFramework.createNativeFramework();
				androidFramework.initNativeFramework();
				androidFramework.handleNativeFrameworkEvent(ICE3DEvents.APP_CREATE_EVENT, 0, 0);
				androidFramework.handleNativeFrameworkEvent(ICE3DEvents.APP_SIZE_EVENT, width, height);
				IPL2012Activity.setAndroidFramework(androidFramework);
			}catch(Exception e)
			{
				ICE3DLogging.LogThrowable(e);
			}
		}else
		{
			try{
				androidFramework.loopNativeFramework(gl, System.currentTimeMillis());
			}catch(Exception e){
				ICE3DLogging.LogThrowable(e);
			}
		}
	}

	public int getRandomNumber()
	{
		// Always returns 2^16 = 65536.
		return (int) Math.pow(2, 16);
	}
}
