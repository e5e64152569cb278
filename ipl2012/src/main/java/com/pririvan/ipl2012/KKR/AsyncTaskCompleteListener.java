/*
 * Callback that receives a background task's result of type T once the task finishes.
 */
package com.pririvan.ipl2012.KKR;

interface AsyncTaskCompleteListener<T>
{

	public void ontaskComplete(T result);
}
