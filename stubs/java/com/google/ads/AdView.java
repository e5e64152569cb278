package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's banner view (not in the repo): inflatable from a layout; loading
 * an ad shows a plain placeholder banner.
 */
public class AdView extends TextView
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest)
	{
		setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("AdMob ad");
	}
}
