package com.google.ads;

/**
 * Stand-in for the AdMob SDK's ad request (not in the repo): carries nothing.
 */
public class AdRequest
{
}
