/*
 * Holds only an IPL2012Activity reference; this class never sets it.
 */
package com.pririvan.ipl2012.KKR;

public class IGPromotion 
{
	
	protected IPL2012Activity cricketActivity;
}
