/*
 * Hosts the game's OpenGL surface and turns Android lifecycle, touch and key callbacks into
 * ICE3DEvents codes passed to DemoRenderer.handleEvents with two integer arguments. Each
 * constructor creates the renderer, attaches it and sets continuous redraw. Touch handling keeps
 * the last position and whether a press is held, so a move is reported as a drag while pressed and
 * as a hover otherwise.
 */
package com.pririvan.ipl2011;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class IGGLSurfaceView extends GLSurfaceView
{
	/**
	 * Set on ACTION_DOWN and cleared on up, outside or cancel; it decides whether ACTION_MOVE
	 * becomes a drag or a hover.
	 */
	boolean bMouseDown = false;
	int mousePosX = 0;
	int mousePosY = 0;
	
	public IGGLSurfaceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		ICE3DLogging.LogDebug(null, "IGGLSurfaceView(context,attrs) contructor called");
		SurfaceHolder holder = getHolder();
		holder.setKeepScreenOn(true);
		
		mRenderer = new DemoRenderer();
		setRenderer(mRenderer);
		mRenderer.setIGGLSurfaceView(this);
		// Must follow setRenderer, because GLSurfaceView needs the render thread that setRenderer
		// creates; continuous mode redraws every frame rather than on request.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.init();
	}	
	
	public IGGLSurfaceView(Context context) 
	{
		super(context);
		ICE3DLogging.LogDebug(null, "IGGLSurfaceView contructor called");
		SurfaceHolder holder = getHolder();
		holder.setKeepScreenOn(true);
		
		mRenderer = new DemoRenderer();
		setRenderer(mRenderer);
		mRenderer.setIGGLSurfaceView(this);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.init();
	}

	@Override
	public void onPause()
	{	
		ICE3DLogging.LogDebug(null, "onPause called");
		super.onPause();
		// super.onPause pauses the GL thread first, and then the renderer is told the app paused,
		// with zero coordinates.
		if (mRenderer != null) mRenderer.handleEvents(ICE3DEvents.APP_PAUSE_EVENT, 0, 0);
	}
    
	@Override
	public void onResume()
	{
		ICE3DLogging.LogDebug(null, "onResume called");
		super.onResume();
		if (mRenderer != null) mRenderer.handleEvents(ICE3DEvents.APP_RESUME_EVENT, 0, 0);
	}
    
    // MOUSE (TOUCH) EVENTS WILL BE HANDLED BY THIS ON SINGLE TOUCH EVENTS
    public boolean onTouchEvent (MotionEvent event) 
    {    
    	// Coordinates are truncated to whole pixels and stored for every action, including ones no
    	// branch below matches, such as a second finger's pointer actions, whose action value
    	// carries an index.
    	mousePosX = (int)event.getX();
    	mousePosY = (int)event.getY();
    	
    	if(event.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		ICE3DLogging.LogInfo(null, "MouseDown: " + mousePosX + " " + mousePosY);
    		bMouseDown = true;
    		mRenderer.handleEvents(ICE3DEvents.MOUSE_DOWN_EVENT, mousePosX, mousePosY);
    	}
    	else if(event.getAction() == MotionEvent.ACTION_UP)
    	{
    		ICE3DLogging.LogInfo(null, "MouseUp: " + mousePosX + " " + mousePosY);
    		bMouseDown = false;
    		mRenderer.handleEvents(ICE3DEvents.MOUSE_UP_EVENT, mousePosX, mousePosY);
    	}
    	else if(event.getAction() == MotionEvent.ACTION_MOVE)
    	{
    		if(bMouseDown)
    		{
    			ICE3DLogging.LogInfo(null, "MouseDrag: " + mousePosX + " " + mousePosY);
    			mRenderer.handleEvents(ICE3DEvents.MOUSE_DRAG_EVENT, mousePosX, mousePosY);
    		}
    		else
    		{
    			ICE3DLogging.LogInfo(null, "MouseDown: " + mousePosX + " " + mousePosY);
    			mRenderer.handleEvents(ICE3DEvents.MOUSE_HOVER_EVENT, mousePosX, mousePosY);
    		}
    	}
    	else if(event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
    	{
    		ICE3DLogging.LogInfo(null, "MouseOut: " + mousePosX + " " + mousePosY);
    		bMouseDown = false;
    		// A touch leaving the window or cancelled is sent as a release so the press does not stay held.
    		mRenderer.handleEvents(ICE3DEvents.MOUSE_UP_EVENT, mousePosX, mousePosY);
    	}
    	// Returning true claims the gesture, which is what makes Android deliver the move and up
    	// events that follow a down.
    	return true;
    }
    

	// SPECIAL KEYS EVENTS SUCH UP UP, DOWN KEYS ARE HANDLED BY THIS
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {    	
    	// The key code travels in the x slot of the mouse down and up events, with y set to 0.
    	// onKeyUp routes here too, so the event's action, not the callback, picks the event.
    	// Returning false leaves the key unconsumed for other handlers.
    	if (event.getAction() == KeyEvent.ACTION_DOWN)
    	{	
    		mRenderer.handleEvents(ICE3DEvents.MOUSE_DOWN_EVENT, keyCode, 0);
    	}
    	else if (event.getAction() == KeyEvent.ACTION_UP)
    	{	
    		mRenderer.handleEvents(ICE3DEvents.MOUSE_UP_EVENT, keyCode, 0);
    	}    	
    	return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	return onKeyDown(keyCode, event);
    }
    
    public DemoRenderer getDemoRenderer()
    {
    	return mRenderer;
    }
    
    private static native void nativePause();
    
    protected DemoRenderer mRenderer;
}
