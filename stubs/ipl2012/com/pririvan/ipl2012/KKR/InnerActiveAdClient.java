package com.pririvan.ipl2012.KKR;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for the InnerActive ad client (an ad service, not in the repo): fetchNewAd tells the
 * observer the steps of a fetch (codes 0, 1, 6, 9) and makes a plain placeholder ad image
 * available until activateAd uses it up.
 */
public class InnerActiveAdClient
{
	private IObserver observer;
	private Bitmap adImage;
	private boolean newAdAvailable;
	private int visibility;

	public InnerActiveAdClient(Activity activity)
	{
	}

	public void init(String appId, String distributionId, int refreshSeconds, IObserver observer)
	{
		this.observer = observer;
	}

	public void fetchNewAd()
	{
		if (observer == null)
			return;
		observer.notify(0, this);
		observer.notify(1, this);
		adImage = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(adImage);
		canvas.drawColor(Color.rgb(0xfb, 0x8c, 0x00));
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		canvas.drawText("InnerActive ad", 10, 34, paint);
		observer.notify(6, this);
		newAdAvailable = true;
		observer.notify(9, this);
	}

	public boolean isNewAdAvailable()
	{
		return newAdAvailable;
	}

	public Bitmap getAdImage()
	{
		return adImage;
	}

	public void activateAd()
	{
		newAdAvailable = false;
	}

	public void setVisibility(int visibility)
	{
		this.visibility = visibility;
	}

	public void stop()
	{
		observer = null;
		newAdAvailable = false;
	}
}
