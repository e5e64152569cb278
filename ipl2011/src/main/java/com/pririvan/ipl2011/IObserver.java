package com.pririvan.ipl2011;

/**
 * The Observer part of the Observer pattern.
 */

public interface IObserver {    
	/**
	 * Called with a message code and the object being watched.
	 */
	public void notify(int msg, Object watchObject);
}
