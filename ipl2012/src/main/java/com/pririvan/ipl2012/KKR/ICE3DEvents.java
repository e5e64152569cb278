/*
 * Numbers events in declaration order from the shared counter inc, so MOUSE_DOWN_EVENT is 0 and
 * KEY_BACK is 13. Inserting a constant shifts every later id.
 */
package com.pririvan.ipl2012.KKR;

public class ICE3DEvents {

	/**
	 * Mouse, key and application event ids.
	 */

	private static int inc = 0;

	/**
	 * inc must stay declared above these ids because static initializers run in textual order.
	 * Each value is set when the class loads, not fixed at compile time.
	 */
	public static final int MOUSE_DOWN_EVENT = inc++;

	public static final int MOUSE_UP_EVENT = inc++;

	public static final int MOUSE_DRAG_EVENT = inc++;

	public static final int MOUSE_HOVER_EVENT = inc++;

	public static final int KEY_DOWN_EVENT = inc++;

	public static final int KEY_UP_EVENT = inc++;

	public static final int APP_CREATE_EVENT = inc++;

	public static final int APP_PAUSE_EVENT = inc++;

	public static final int APP_RESUME_EVENT = inc++;

	public static final int APP_CLOSE_EVENT = inc++;

	public static final int APP_SIZE_EVENT = inc++;

	public static final int APP_GLSURFACECHANGED_EVENT = inc++;

	public static final int APP_GLSURFACECREATED_EVENT = inc++;

	// Key events
	public static final int KEY_BACK = inc++;

}
