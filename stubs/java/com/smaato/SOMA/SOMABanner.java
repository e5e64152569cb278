package com.smaato.SOMA;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Smaato SDK's banner view (not in the repo): inflatable from a layout; the
 * setters keep their values and loading a banner shows a plain placeholder.
 */
public class SOMABanner extends TextView
{
	public enum AnimationType
	{
		FADE_IN_ANIMATION
	}

	private long adSpaceId;
	private long publisherId;
	private AnimationType animationType;
	private AdDownloader.MediaType mediaType;
	private boolean autoRefresh;

	public SOMABanner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdSpaceId(long id)
	{
		adSpaceId = id;
	}

	public void setPublisherId(long id)
	{
		publisherId = id;
	}

	public void setAnimationType(AnimationType type)
	{
		animationType = type;
	}

	public void setMediaType(AdDownloader.MediaType type)
	{
		mediaType = type;
	}

	public void setAutoRefresh(boolean refresh)
	{
		autoRefresh = refresh;
	}

	public void asyncLoadNewBanner()
	{
		setBackgroundColor(Color.rgb(0x43, 0xa0, 0x47));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Smaato ad " + publisherId + "/" + adSpaceId + " " + mediaType + " " + animationType
				+ (autoRefresh ? " auto" : ""));
	}
}
