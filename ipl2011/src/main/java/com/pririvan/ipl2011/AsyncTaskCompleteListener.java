/*
 * Callback that receives a background task's result when it finishes.
 */
package com.pririvan.ipl2011;

interface AsyncTaskCompleteListener<T> {
    public void ontaskComplete(T result);
}
