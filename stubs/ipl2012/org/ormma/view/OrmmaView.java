package org.ormma.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import mobi.cyleren.android.appwrapper.CylerenAdController;
import mobi.cyleren.android.appwrapper.CylerenAdManager;

/**
 * Stand-in for the ORMMA rich-media ad view (not in the repo): a plain WebView that loads an ad
 * file and, once the page has loaded, runs the given ready script in it.
 */
public class OrmmaView extends WebView
{
	private String readyScript;

	public OrmmaView(Context context, CylerenAdController controller, CylerenAdManager adManager)
	{
		super(context);
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (readyScript != null && readyScript.length() > 0)
					view.loadUrl("javascript:" + readyScript);
			}
		});
	}

	public void loadFile(File file, String script)
	{
		readyScript = script;
		loadUrl(Uri.fromFile(file).toString());
	}
}
