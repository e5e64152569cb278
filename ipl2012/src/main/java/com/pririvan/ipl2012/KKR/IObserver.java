/*
 * Callback that receives an integer event id and an optional argument object.
 */
package com.pririvan.ipl2012.KKR;

public interface IObserver 
{
	void notify(int eventId,Object arg);
}
