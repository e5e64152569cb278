/*
 * Drives an OpenGL surface: a separate thread running run() asks the view to render once at least
 * minDelay milliseconds have passed and applies queued ad-visibility flags to the activity. Each
 * onDrawFrame either runs a pending one-shot command, builds the native framework on the first
 * frame that finds none, or advances it one loop step. Surface and lifecycle callbacks go through
 * handleEvents, which keeps pause and resume as activity flags and forwards the rest to the
 * framework. init() must run before the queues are used; it creates the thread but does not start
 * it.
 */
package com.pririvan.ipl2011;

import android.opengl.GLSurfaceView;
import android.os.AsyncTask;

import java.util.Stack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer,Runnable{
	long minDelay = 50;	
	
	GL10 currentGLContext;
	
	private int width;
	private int height;
	private int resumeTexture;
	private int resumeTextureWidth;
	private int resumeTextureHeight;
	private IGGLSurfaceView igGLSurfaceView = null;
	
	Thread rendererThread;
	private volatile boolean bRun;
	/**
	 * Both are Stacks, so each deque call returns the most recently pushed item first; access is
	 * synchronized on the stack itself.
	 */
	Stack<AsyncTask> asyncTaskStack;
	Stack<Boolean> iaAdVisibilityCommStack;
	
	long prevTime = 0;
	
	String glVendorName;
	String glVersion;
	String glRenderer;
	
	public String getGLVendorName() {
		return glVendorName;
	}

	public String getGLVersion() {
		return glVersion;
	}

	public String getGLRenderer() {
		return glRenderer;
	}

	

	/**
	 * Consumed by the next onDrawFrame, which runs it on the GL thread instead of a normal frame.
	 */
	Runnable command2Run;
	
	
		
	public void enqueAsyncTask(AsyncTask a) {
		try {
			synchronized (asyncTaskStack) {
				asyncTaskStack.push(a);
			} 
		} catch(Exception e)
		{
			ICE3DLogging.LogThrowable(e);	
		}	
	}
	
	/**
	 * Returns null when the stack is empty or an exception was logged; the return inside finally
	 * keeps any exception from escaping.
	 */
	public AsyncTask dequeAsyncTask() {
		AsyncTask a = null;
		try {
			synchronized (asyncTaskStack) {
				if (!asyncTaskStack.empty())
					a = asyncTaskStack.pop();
			}
		}
		catch(Exception e)
		{
			ICE3DLogging.LogThrowable(e);	
		}
		finally {
			return a;
		}
	}
	
	
	public void enqueiaAdUIComm(Boolean b) {
		try {
			synchronized (iaAdVisibilityCommStack) {
				ICE3DLogging.LogDebug(null, "enqueing ui command: "+b);
				iaAdVisibilityCommStack.push(b);
			} 
		} catch(Exception e)
		{
			ICE3DLogging.LogThrowable(e);	
		}	
	}
	
	
	public Boolean dequeiaAdUIComm() {
		Boolean a = null;
		try {
			synchronized (iaAdVisibilityCommStack) {
				if (!iaAdVisibilityCommStack.empty()) {
					a = iaAdVisibilityCommStack.pop();
				}
			}
		}
		catch(Exception e)
		{
			ICE3DLogging.LogThrowable(e);	
		}
		finally {
			return a;  
		}
	}
	
	
	/**
	 * Turns a frame cap into a delay with integer division, e.g. 30 gives 33 ms and anything below
	 * 1 becomes 1, giving 1000 ms; run() sets the delay to 16 when it starts.
	 */
	public void setMaxFPS(int f) {
		if (f < 1) {
			f = 1;
		}
		minDelay = 1000/(f);
	}
	
	public void run() {
	    long prevTime = System.currentTimeMillis();

		this.minDelay = 16;
	    try{
	    	while(bRun)
	    	{
	    		long currTime = System.currentTimeMillis();
	    		// Sleeps 1 ms at a time until minDelay has passed since the last render request.
	    		if ((currTime - prevTime) < minDelay)
	    		{
	    			try {
	    				Thread.sleep(1);
	    			} catch(Exception e) {}
	    		}
	    		else if(igGLSurfaceView != null)
	    		{
	    			prevTime = currTime;
	    			try {
	    				igGLSurfaceView.requestRender();
	    			} catch(Exception glEx) {
	    				ICE3DLogging.LogThrowable(glEx);
	    			}
	    		}

	    		// Pops one queued ad-visibility value each pass and applies it.
	    		Boolean adVisible = dequeiaAdUIComm();
	    		if (adVisible != null)
	    			((ipl2011activity)ICE3DAndroidFramework.getActivity()).setIngameAd(adVisible);
	    	}
	    }
	    catch(Exception e)
	    {
			ICE3DLogging.LogThrowable(e);	    
		}
	}
	
	public void killRenderThread() {
		bRun = false;
	}
	
	public Thread getRenderThread() {
		return rendererThread;
	}
	
	/**
	 * The queues are created only once, so calling init again keeps pending items but makes a new,
	 * unstarted Thread.
	 */
	public boolean init() {
		try {
			if (asyncTaskStack == null) {
				asyncTaskStack = new Stack<AsyncTask>();
			}		
			if (iaAdVisibilityCommStack == null) {
				iaAdVisibilityCommStack = new Stack<Boolean>();
			}
			rendererThread = new Thread(this);
			bRun = true;
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public void setIGGLSurfaceView(IGGLSurfaceView view) {
		this.igGLSurfaceView = view;
	}
	
	public int getRandomNumber() {
        return 0x10000;
  }
	
	
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		glVendorName = gl.glGetString(GL10.GL_VENDOR);
		glVersion = gl.glGetString(GL10.GL_VERSION);
		glRenderer = gl.glGetString(GL10.GL_RENDERER);
		
		ICE3DLogging.LogInfo(null, "onSurfaceCreated called");	
		
		
		// Passes the stored size, which is 0 by 0 until onSurfaceChanged first sets it.
		handleEvents(ICE3DEvents.APP_GLSURFACECREATED_EVENT, width, height);
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
			ICE3DLogging.LogInfo(null, "Size: " + width + " " + height);			
			this.width = width;
			this.height = height;
						
			handleEvents(ICE3DEvents.APP_SIZE_EVENT, this.width, this.height);

			
		
	}
	
	public int handleEvents(int type, int p1, int p2) {
	
		
		int res = 0;
		// Pause and resume only change activity flags and are not sent to the framework; res stays
		// 0 for them and when no framework exists.
		if(type == ICE3DEvents.APP_PAUSE_EVENT){
			ipl2011activity.bResumed = false;
			ipl2011activity.bTextureReloaded = false;
		}else if(type == ICE3DEvents.APP_RESUME_EVENT){
			ipl2011activity.bResumed = true;
		} else{
			ICE3DAndroidFramework aFWk = ipl2011activity.getAndroidFramework();
			if(aFWk != null) {
				try {		
					res = aFWk.handleNativeFrameworkEvent(type, p1, p2);
				} 
				catch(Exception e)
				{
					ICE3DLogging.LogThrowable(e);
				}		
			}
		}
		return res;		
	}
	
		
	public void onDrawFrame(GL10 gl)
	{
		
			currentGLContext = gl;
			
		    try {    	
		    	
		    	long currTime = System.currentTimeMillis();
		        if (currTime - prevTime  >= minDelay)
		        {
		        	prevTime = currTime;
		        }

		    } catch(Exception e) {}
		    		    	    
			// a pending one-shot command replaces this frame's work
			if(command2Run != null )
			{		
				try {
					command2Run.run(); 
				} catch(Exception e) {
					ICE3DLogging.LogThrowable(e);
				}
				// Cleared even when the command threw, so it never runs twice.
				command2Run = null;
				ICE3DLogging.LogDebug(null, "@@@@@@@@@@@@@@@@@@@@@@@@@ command2Run - before return ");
				return;
			}
			
					
			ICE3DAndroidFramework aFWk = ipl2011activity.getAndroidFramework();
		
		// The first frame without a framework builds it, sends create and then the current size,
		// and draws nothing; it is stored on the activity only if none of those steps throws,
		// otherwise the next frame tries again.
		if (aFWk == null) {
			
			ICE3DLogging.LogVerbose(null, "GL_VENDOR: " + gl.glGetString(GL10.GL_VENDOR));
			ICE3DLogging.LogVerbose(null, "GL_RENDERER: " + gl.glGetString(GL10.GL_RENDERER));
			ICE3DLogging.LogVerbose(null, "GL_VERSION: " + gl.glGetString(GL10.GL_VERSION));
			ICE3DLogging.LogVerbose(null, "GL_EXTENSIONS: " + gl.glGetString(GL10.GL_EXTENSIONS));

			aFWk = new ICE3DAndroidFramework(ipl2011activity.self);
			try {
				ICE3DLogging.LogInfo(null, "creating object of AndroidFramework");
				aFWk.createNativeFramework();
				aFWk.initNativeFramework();
				aFWk.handleNativeFrameworkEvent(ICE3DEvents.APP_CREATE_EVENT, 0, 0);
				aFWk.handleNativeFrameworkEvent(ICE3DEvents.APP_SIZE_EVENT,this.width,this.height);
			    ipl2011activity.setAndroidFramework(aFWk);
			} catch(Exception e) {
				ICE3DLogging.LogThrowable(e);
			}			
		} else {
			try {
				aFWk.loopNativeFramework(gl,System.currentTimeMillis());
			} catch(Exception e) {
				ICE3DLogging.LogThrowable(e);
			}	
		}					

	}
}
