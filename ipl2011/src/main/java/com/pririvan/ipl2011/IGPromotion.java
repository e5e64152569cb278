/*
 * Holds only a reference to the game activity, with no behaviour.
 */
package com.pririvan.ipl2011;

public class IGPromotion
{
	protected ipl2011activity cricketActivity;
}
