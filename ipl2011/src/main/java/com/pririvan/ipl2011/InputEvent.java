/*
 * Integer codes naming input sources (key, trackball, touch, orientation and accelerometer),
 * numbered consecutively from 0 to 4.
 */
package com.pririvan.ipl2011;

/********************************************************/
/*InputEvents constants */
/********************************************************/
class InputEvent
{
     public static final int KEY_INPUT = 0x00000000;
     public static final int TRACKBALL_INPUT = 0x00000001;
     public static final int TOUCH_INPUT = 0x00000002;
     public static final int ORIENTATION_INPUT = 0x00000003;
     public static final int ACCELEROMETER_INPUT = 0x00000004;
     
 }
