/*
 * A GL surface view that keeps the screen on and drives a DemoRenderer continuously. It passes
 * lifecycle, touch and key input to the renderer's handleEvents as ICE3DEvents codes with two int
 * arguments. A touch move becomes a drag while pressed and a hover otherwise. Cancel and outside
 * touches count as a release. Keys reuse the mouse down and up codes, with the key code in the x
 * slot.
 */
package com.pririvan.ipl2012.KKR;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

class IGGLSurfaceView extends GLSurfaceView
{
	protected DemoRenderer mRenderer;
	boolean bMouseDown = false;
	int mousePosX = 0, mousePosY = 0;
	ICE3DAndroidFramework androidFramework;
	
	public IGGLSurfaceView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
        ICE3DLogging.LogDebug(null,"IGGLSurfaceView(context,attrs) contructor called");
        getHolder().setKeepScreenOn(true);
        mRenderer = new DemoRenderer();
        // GLSurfaceView needs setRenderer before setRenderMode, and setRenderer may be called only
        // once per view.
        setRenderer(mRenderer);
        mRenderer.setIGGLSurfaceView(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.init();
    }
	
    public IGGLSurfaceView (Context context) 
    {
        super(context);
        ICE3DLogging.LogDebug(null,"IGGLSurfaceView contructor called");
        getHolder().setKeepScreenOn(true);
        mRenderer = new DemoRenderer();
        setRenderer(mRenderer);
        mRenderer.setIGGLSurfaceView(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.init();
    }
    
    @Override public void onPause()
    {
    	ICE3DLogging.LogDebug(null,"onPause called");
    	
    	// The GL thread is paused by super before the renderer gets the pause event.
    	super.onPause();
    	if(mRenderer != null)
    		mRenderer.handleEvents(ICE3DEvents.APP_PAUSE_EVENT, 0, 0);
    }
    
    private static native void nativePause();
    
    @Override public void onResume()
    {
    	ICE3DLogging.LogDebug(null,"onResume called");
    	
    	super.onResume();
    	if(mRenderer != null)
    		mRenderer.handleEvents(ICE3DEvents.APP_RESUME_EVENT, 0, 0);
    }
    
    @Override public boolean onTouchEvent(MotionEvent event)
    {
    	// Coordinates are cut to whole pixels relative to this view.
    	mousePosX = (int) event.getX();
        mousePosY = (int) event.getY();
        
        // getAction() is compared unmasked, so pointer-down and pointer-up actions of a second
        // finger match no branch and are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	ICE3DLogging.LogInfo(null,"MouseDown: "+mousePosX+" "+mousePosY);
        	bMouseDown = true;
        	mRenderer.handleEvents(ICE3DEvents.MOUSE_DOWN_EVENT, mousePosX, mousePosY);
        } 
        else if (event.getAction() == MotionEvent.ACTION_UP) 
        {
        	ICE3DLogging.LogInfo(null,"MouseUp: "+mousePosX+" "+mousePosY);        	
        	bMouseDown = false;
        	mRenderer.handleEvents(ICE3DEvents.MOUSE_UP_EVENT, mousePosX, mousePosY);
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) 
        {
        	// bMouseDown, set on down and cleared on up or cancel, separates drag from hover.
        	if(bMouseDown)
        	{
        		ICE3DLogging.LogInfo(null,"MouseDrag: "+mousePosX+" "+mousePosY);
        		mRenderer.handleEvents(ICE3DEvents.MOUSE_DRAG_EVENT, mousePosX, mousePosY);
        	}
        	else
        	{
        		ICE3DLogging.LogInfo(null,"MouseDown: "+mousePosX+" "+mousePosY);
        		mRenderer.handleEvents(ICE3DEvents.MOUSE_HOVER_EVENT, mousePosX, mousePosY);
        	}
        	       	
        }
        else if(event.getAction()==MotionEvent.ACTION_OUTSIDE || event.getAction()==MotionEvent.ACTION_CANCEL)
        {
        	ICE3DLogging.LogInfo(null,"MouseOut: "+mousePosX+" "+mousePosY);
        	// Sent as an up event so the renderer never stays in a pressed state after a cancelled
        	// gesture.
        	bMouseDown = false;
        	mRenderer.handleEvents(ICE3DEvents.MOUSE_UP_EVENT, mousePosX, mousePosY);
        }
    	
    	// Consuming every event keeps the move and up events of the gesture coming to this view.
    	return true;
    }    
    
    /**
     * The key code travels as the x argument; returning false lets the system still handle the
     * key.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent key)
    {
    	if (key.getAction() == KeyEvent.ACTION_DOWN) {
    		mRenderer.handleEvents(ICE3DEvents.MOUSE_DOWN_EVENT, keyCode, 0);
    	} 
    	else if (key.getAction() == KeyEvent.ACTION_UP) 
    	{
    		mRenderer.handleEvents(ICE3DEvents.MOUSE_UP_EVENT, keyCode, 0);
    	}
    	return false;
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent key)
    {
    	// The action check in onKeyDown routes key-up events to MOUSE_UP_EVENT.
    	return onKeyDown(keyCode, key);
    }
    
    public DemoRenderer getDemoRenderer() 
    {
        return mRenderer;
    }
}
