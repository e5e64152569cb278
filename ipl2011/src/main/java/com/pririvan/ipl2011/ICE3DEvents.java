/*
 * Gives each event and key code a distinct int by post-incrementing a static counter, so
 * MOUSE_DOWN_EVENT is 0, APP_GLSURFACECREATED_EVENT is 12 and KEY_BACK is 13. Static initializers
 * run in textual order, so inserting or moving a constant renumbers every later one.
 */
package com.pririvan.ipl2011;

public class ICE3DEvents
{
	private static int inc = 0;

	/* Event Types */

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

	/* Key Codes */

	public static final int KEY_BACK = inc++;

}
