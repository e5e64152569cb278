package mobi.cyleren.android.appwrapper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pririvan.ipl2012.KKR.MainActivity;

public class CylerenAdManager extends FragmentActivity implements
		CylerenConstants {

	public static int width= 0;

	public static int height= 0;

	/** For customized property to use Google Analytics */
	public GoogleAnalyticsTracker tracker;

	private String appLabel;

	/** Minimum session time in seconds.*/
	public int minimumSessionTimeInSeconds=1;

	/** Message to be shown on toast when the activity is finished during viewMandatory set to true.*/
	public String mustSeeAdMsg = "You must see ad to use this app";

	/** To store name of preferences */
	private String preferencesName = "showAds";

	/** To store key for preAd value */
	private String stopPreAdKey = "stopPreAd";

	/** To store key for postAd value */
	private String stopPostAdKey = "stopPostAd";

	/** To store data type of configuration values */
	private String configValueType = "boolean";

	/** To store expected configuration values which makes ad (preAd or postAd) enabled*/
	private String expectedConfigValue = "true";

	/** To store default value of key not found in preferences*/
	private String missingKeyValue = "true";

	/** To store whether preAd is enabled */
	private Boolean preAdEnabled = false;

	/** To store whether postAd is enabled */
	private Boolean postAdEnabled = false;

	/** For specifying that the ad is shown only at exit of application*/
	public boolean showAdOnlyAtExit;

	/** For specifying that FirstLaunchNotifer should be activated on application start.*/
	public boolean wrapFirstLaunchNotifer;

	/** For customized property to use Google Analytics */
	public boolean wrapGoogleAnalytics;

	/** For specifying if application is started or not.*/
	public boolean appActivityStarted=false;

	/** For specifying that show ad only at ad launch but allow application to show*/
	public boolean showAdOnlyAtStart;

	/** For specifying that analytics is wrapped*/
	public boolean wrapAnalytics;

	/** Count to decide the time to showAd at launch, if not specified will not start ad at beginning*/
	public int startAfterCountForStart;

	/** Count to decide the time to showAd at close, if not specified will not start ad at close*/
	public int startAfterCountForEnd;

	/** For checking if system.exit is to be called at the end of flow*/
	public boolean callSystemExit=false;

	/** For checking android.os.Process.killProcess is to be called at the end of flow*/
	public boolean callKillProcess=false;

	/** Menu object of options menu class*/
	public Menu cylerenMenu;

	/** Controller that loads and shows the ads*/
	public CylerenAdController cylerenAdView;

	/** For checking if ad is wrapped or not.*/
	public boolean wrapAd;

	/** Flag for checking if ads are to be blocked.*/
	public boolean blockAds;

	/** Flag for checking if exit ad instance is processed once or not.*/
	public boolean runExitInstance;

	/** For checking if ad activity has been finished*/
	public boolean isAdActivityFinished=false;

	/** For checking if ad activity has been started*/
	public boolean isAdActivityStarted=false;

	/** For checking if action label has been launched from waiting screen*/
	public boolean actionListSelected=false;

	/** For checking if close flow has been initiated in previous instance*/
	private boolean endPhaseDone=false;

	/** For checking if the application has been launched from the start flow*/
	private boolean startPhaseDone=false;

	/** Page name sent to google analytics*/
	private String analyticsPageName="<analyticsName>";

	/** Flag for wrapping a static ad at start of application.*/
	public boolean wrapStaticAdForStart;

	/** Flag for wrapping a static ad at end of application.*/
	public boolean wrapStaticAdForEnd;

	/** Applies the stored preferences that enable or disable the pre and post ads.*/
	private void applyPreferenceRules(String phase)
	{
		try
		{
			// Both flags start true and are switched off only by what is stored, so an absent
			// preferences object leaves both ads enabled.
			SharedPreferences pref = this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);						
			preAdEnabled=true;
			postAdEnabled=true;
			if(pref!=null)
			{
				if(pref.contains(stopPreAdKey))
				{
					// Each supported type is compared against expectedConfigValue; a type other
					// than boolean, int, string or float leaves the flag true.
					if(configValueType.equals("boolean"))
					{
						boolean val=pref.getBoolean(stopPreAdKey, false);
						if(expectedConfigValue.equals("true") && val)
							preAdEnabled=true;
						else if(expectedConfigValue.equals("false") && !val)
							preAdEnabled=true;
						else
							preAdEnabled=false;
					}
					else if(configValueType.equals("int"))
					{
						int val=pref.getInt(stopPreAdKey, 0);
						// expectedConfigValue must hold a whole number here, or parseInt throws
						// and the outer catch drops the rest of the rule handling.
						if(Integer.parseInt(expectedConfigValue)==val)
							preAdEnabled=true;
						else
							preAdEnabled=false;
					}
					else if(configValueType.equals("string"))
					{
						String val=pref.getString(stopPreAdKey, "");
						if(expectedConfigValue.equals(val))
							preAdEnabled=true;
						else
							preAdEnabled=false;
					}
					else if(configValueType.equals("float"))
					{
						// The float is turned into text before comparing, so expectedConfigValue
						// must match Java's float formatting, e.g. 1 is stored and read back as
						// "1.0", not "1".
						String val=""+pref.getFloat(stopPreAdKey, 0);
						if(expectedConfigValue.equals(val))
							preAdEnabled=true;
						else
							preAdEnabled=false;
					}
				}
				else
				{
					// When the key was never stored and missingKeyValue is "true", the ad is
					// switched off; any other missingKeyValue leaves it on.
					if(missingKeyValue.equals("true"))
						preAdEnabled=false;
				}

				if(pref.contains(stopPostAdKey))
				{
					if(configValueType.equals("boolean"))
					{
						boolean val=pref.getBoolean(stopPostAdKey, false);
						if(expectedConfigValue.equals("true") && val)
							postAdEnabled=true;
						else if(expectedConfigValue.equals("false") && !val)
							postAdEnabled=true;
						else
							postAdEnabled=false;
					}
					else if(configValueType.equals("int"))
					{
						int val=pref.getInt(stopPostAdKey, 0);
						if(Integer.parseInt(expectedConfigValue)==val)
							postAdEnabled=true;
						else
							postAdEnabled=false;
					}
					else if(configValueType.equals("string"))
					{
						String val=pref.getString(stopPostAdKey, "");
						if(expectedConfigValue.equals(val))
							postAdEnabled=true;
						else
							postAdEnabled=false;
					}
					else if(configValueType.equals("float"))
					{
						String val=""+pref.getFloat(stopPostAdKey, 0);
						if(expectedConfigValue.equals(val))
							postAdEnabled=true;
						else
							postAdEnabled=false;
					}
				}
				else
				{
					if(missingKeyValue.equals("true"))
						postAdEnabled=false;
				}
			}

			// Only pre on means the ad is shown just at exit; only post on stops wrapping, but
			// only in the end phase.
			if(preAdEnabled && !postAdEnabled)
			{
				showAdOnlyAtExit=true;
			}
			else if(!preAdEnabled && postAdEnabled)
			{
				// if phase is end then stop wrapping ads
				if(phase.equals("end"))
				{
					wrapAd=false;
					wrapStaticAdForStart=false;
					wrapStaticAdForEnd=false;
				}
			}
			else if(preAdEnabled && postAdEnabled)
			{
				// With both ads on, the controller is created if needed, wrapping is turned off
				// and, in the start phase, the main app is loaded straight away with showAt set to
				// start.
				if(cylerenAdView==null)
				{
					cylerenAdView = new CylerenAdController(getApplicationContext(), this);
				}
				if(phase.equals("end"))
				{
					wrapAd=false;
					wrapStaticAdForStart=false;
					wrapStaticAdForEnd=false;
				}
				else if(phase.equals("start"))
				{
					wrapAd=false;
					wrapStaticAdForStart=false;
					wrapStaticAdForEnd=false;
					CylerenAdController.showAt="start";
					if(cylerenAdView.cylerenConfigBundle==null)
					{
						// loadMainApp may read showAt from the bundle, so the bundle is created
						// and filled before the call.
						cylerenAdView.cylerenConfigBundle= new Bundle();
					}
					cylerenAdView.cylerenConfigBundle.putString("showAt", "start");
					cylerenAdView.loadMainApp(9999, false);
				}
			}
		}
		catch(Exception ignored)
		{
		}
	}

	/** Method to start logic to wrap ad */
	private void startAdFlow()
	{
		try
		{
			String showAt=""; 
			// startPhaseDone and endPhaseDone are set by the counter branch below and by onResume;
			// together they tell a return from the launched app apart from a first launch.
			if(startPhaseDone && !endPhaseDone)
			{
				showAt="start";
			}
			else if(startPhaseDone && endPhaseDone)
			{
				showAt="end";
			}
			else
			{
				if(cylerenAdView!=null)
				{
					showAt=CylerenAdController.showAt;
				}
				else if(appActivityStarted || CylerenAdController.cylerenAdManagerActivityForced)
				{
					showAt="end";
				}
			}
			
			// The start counter lets the first launches skip the ad; it is read from preferences
			// keyed by the app label, seeded with startAfterCountForStart the first time.
			if(!showAt.equals("end") && startAfterCountForStart>0)
			{

				SharedPreferences pref = this.getSharedPreferences(appLabel+"_startAfterCount_start", Context.MODE_PRIVATE);						
				// Example: with startAfterCountForStart 3 and nothing stored, the stored count
				// goes 3, 2, 1, and the ad flow runs from the fourth launch on.
				int count=pref.getInt("startAfterCount", startAfterCountForStart);
				startAfterCountForStart=count;
				if(count>0)
				{
					if(CylerenAdController.cylerenContext!=null)
					{
						CylerenAdController.cylerenContext=null;
					}
					SharedPreferences.Editor editor = pref.edit();
					count=count-1;
					editor.putInt("startAfterCount", count);
					editor.commit();
					CylerenAdController.staticAdShown=false;
					// The app is started directly, without an ad, while the counter is still above
					// zero.
					startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
					appActivityStarted=true;
					startPhaseDone=true;
					if(!showAdOnlyAtStart)
					{
						if(cylerenAdView!=null)
						{
							CylerenAdController.showAt="end";
						}
						if(wrapAd || wrapStaticAdForEnd)
						{
							if(cylerenAdView!=null)
							if(cylerenAdView.cylerenConfigBundle!=null)
							if(cylerenAdView.cylerenConfigBundle.containsKey("showAt"))
							if(cylerenAdView.cylerenConfigBundle.getString("showAt").equals("both") || cylerenAdView.cylerenConfigBundle.getString("showAt").equals("end"))
							{
								
								// Position "1" shows the static ad at exit; otherwise an exit ad
								// is cached only when a cache value is present and holds no "<".
								if(cylerenAdView.cylerenConfigBundle.get("staticAdPosition_end").equals("1"))
								{
									cylerenAdView.showStaticAd();
									return;
								}
								else
								if(!cylerenAdView.cylerenConfigBundle.containsKey("cache") || cylerenAdView.cylerenConfigBundle.getString("cache").indexOf("<")!=-1)
								{
									return;
								}
								cylerenAdView.cacheExitAd();
								return;
							}
						}
						return;
					}
					else
					{
						finish();
						return;
					}
				}
				else
				startAfterCountForStart=0;
			}
		}
		catch(Exception ignored)
		{
		}

		// The screen size is kept in static fields so that other classes can read it.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		width= displaymetrics.widthPixels;

		height= displaymetrics.heightPixels;

		if(cylerenAdView!=null)
		{
			// An exit ad already cached or a static exit ad already shown means the existing
			// controller is kept and nothing new is invoked.
			if(cylerenAdView.cylerenConfigBundle!=null)
			if((cylerenAdView.cylerenConfigBundle.containsKey("cache") && !cylerenAdView.cylerenConfigBundle.getString("cache").equals("<cache>"))
			|| (cylerenAdView.cylerenConfigBundle.getString("staticAdPosition_end").equals("1") && CylerenAdController.staticAdShown))
			if(cylerenAdView.cylerenConfigBundle.containsKey("showAt"))
			if(cylerenAdView.cylerenConfigBundle.getString("showAt").equals("both") || cylerenAdView.cylerenConfigBundle.getString("showAt").equals("end"))
			{
				return;
			}
		}
		// Any other case replaces the controller with a new one and starts the ad flow from
		// scratch.
		cylerenAdView = new CylerenAdController(getApplicationContext(), this);
		cylerenAdView.invokeApplication();
	}

	/** Method to handle start ad at options menu. */
	private void handleStartAd()
	{
		// A static start ad at position "1" that has been shown leads on to fetching the live ad
		// behind a waiting screen; position "2" shows the static ad first when it is not
		// restricted to failures.
		if(CylerenAdController.staticAdShown && CylerenAdController.showAt.equals("start") &&
				cylerenAdView.cylerenConfigBundle.containsKey("staticAdPosition_start") && cylerenAdView.cylerenConfigBundle.get("staticAdPosition_start").equals("1")
				&& cylerenAdView.cylerenConfigBundle.get("showAds_start").equals("true"))
		{
			cylerenAdView.showWaitingScreen();
			cylerenAdView.fetchConfig();
		}
		else
			if(cylerenAdView.cylerenConfigBundle.containsKey("staticAdPosition_start") && cylerenAdView.cylerenConfigBundle.get("staticAdPosition_start").equals("2")
					&& !CylerenAdController.staticAdShown
					&& (cylerenAdView.cylerenConfigBundle.containsKey("staticAdOnlyOnFailure_start") && cylerenAdView.cylerenConfigBundle.get("staticAdOnlyOnFailure_start").equals("false")))
			{
				cylerenAdView.showStaticAd();
			}
		else
		{
			cylerenAdView.loadMainApp(102, false);
		}
		// Items are read by position, so this relies on the order cancel, skip, exit used in
		// onCreateOptionsMenu.
		cylerenMenu.getItem(1).setVisible(false);
		cylerenMenu.getItem(0).setVisible(false);
	}

	/** Method to handle exit ad at options menu. */
	private void handleEndAd()
	{
		// User has selected on skip button on end ad.
		if(CylerenAdController.staticAdShown && CylerenAdController.showAt.equals("end")
				&& cylerenAdView.cylerenConfigBundle.containsKey("staticAdPosition_end") 
				&& cylerenAdView.cylerenConfigBundle.get("staticAdPosition_end").equals("1")
				&& cylerenAdView.cylerenConfigBundle.get("showAds_end").equals("true"))
		{
			// A cache value holding no "<" means an exit ad was cached, and it is shown instead of
			// fetching again.
			if(cylerenAdView.cylerenConfigBundle!=null && cylerenAdView.cylerenConfigBundle.containsKey("cache") && cylerenAdView.cylerenConfigBundle.getString("cache").indexOf("<")==-1)
			{
				cylerenAdView.cacheExitAd();
			}
			else
			{
				cylerenAdView.showWaitingScreen();
				cylerenAdView.fetchConfig();
			}
		}
		else
			if(CylerenAdController.showAt.equals("end") &&
					cylerenAdView.cylerenConfigBundle.containsKey("staticAdPosition_end") && cylerenAdView.cylerenConfigBundle.get("staticAdPosition_end").equals("2")
					&& !CylerenAdController.staticAdShown 
					&& (cylerenAdView.cylerenConfigBundle.containsKey("staticAdOnlyOnFailure_end") && cylerenAdView.cylerenConfigBundle.get("staticAdOnlyOnFailure_end").equals("false")))
			{
				cylerenAdView.showStaticAd();
			}
		else
		{
			cylerenAdView.loadMainApp(103, false);
		}
		// Hiding items is wrapped because the menu may not have been built yet.
		try
		{
			cylerenMenu.getItem(2).setVisible(false);
			cylerenMenu.getItem(0).setVisible(false);
		}
		catch(Exception ignored)
		{
		}
	}

	/** If back button is pressed then finish activity.*/
	@Override
	public void finish()
	{
		super.finish();
		// The flag is set after super.finish() so that later code sees the ad activity as ended.
		isAdActivityFinished=true;
		if(wrapGoogleAnalytics)
		{
			if(appActivityStarted)
			{
				try
				{
					tracker.trackPageView("/Close");
					tracker.dispatch();
					tracker.stopSession();
				}
				catch(Exception ignored)
				{

				}
				// Analytics is closed only once; clearing the flag keeps a later finish or
				// onResume from stopping the session again.
				wrapGoogleAnalytics=false;
			}
		}

		if(cylerenAdView!=null)
		{
			cylerenAdView.startThread=false;
		}

		// When viewing is mandatory and the start ad never loaded, the user only gets a toast and
		// the main app is not loaded.
		if(!preAdEnabled && cylerenAdView!=null && CylerenAdController.showAt.equals("start")
				&& !cylerenAdView.adLoaded
				&& cylerenAdView.cylerenConfigBundle!=null
				&& cylerenAdView.cylerenConfigBundle.getString("viewMandatory").equals("true")
				&& wrapAd
				&& cylerenAdView.cylerenConfigBundle.containsKey("showAt")
				&& !cylerenAdView.cylerenConfigBundle.getString("showAt").equalsIgnoreCase("end"))
		{
			Toast.makeText(this.getApplicationContext(), mustSeeAdMsg, Toast.LENGTH_SHORT).show();
		}
		else if(!appActivityStarted && cylerenAdView!=null && CylerenAdController.showAt.equals("start"))
		{
			cylerenAdView.loadMainApp(1010, true);
		}
		else
		if(cylerenAdView!=null && CylerenAdController.showAt.equals("end"))
		{
			cylerenAdView.loadMainApp(1011, false);
		}
		CylerenAdController.staticAdShown=false;
	}

	/** Method to get imageid of supplied drawables */
	public int getResourceIdentifier(String resourceName)
	{
		// Returns -1 when the lookup throws; getIdentifier itself returns 0 when no drawable has
		// that name.
		int imageId=-1;
		try
		{
			imageId=this.getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
		}
		catch(Exception ignored)
		{

		}
		return imageId;
	}

	/** on activity result of postAd when the application action is to be handled */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(cylerenAdView!=null)
		if(resultCode==100 && cylerenAdView!=null)
		{
			cylerenAdView.loadMainApp(111, false);
			CylerenAdController.closeCylerenActivity=false;
		}
		else
		if(cylerenAdView!=null && resultCode==101)
		{
			if(CylerenAdController.showAt.equalsIgnoreCase("start"))
			{
				handleStartAd();
			}
			else if(CylerenAdController.showAt.equalsIgnoreCase("end"))
			{
				handleEndAd();
			}
		}
	}

	
	/** Load google analytics to track user launch of application.*/
	@Override
	protected void onCreate(Bundle curBundle)
	{
		super.onCreate(curBundle);				
		// 31L is passed unchanged to requestWindowFeature before any content is set.
		requestWindowFeature(31L);
		try
		{
			// All options are reset on every creation, so the defaults here decide behaviour
			// unless changed below.
			showAdOnlyAtExit=false;
			wrapAnalytics=false;
			runExitInstance=false;
			startAfterCountForStart=0;
			startAfterCountForEnd=0;
			callSystemExit=false;
			wrapAd=true;
			wrapFirstLaunchNotifer=false;
			callKillProcess=false;
			blockAds=false;
			wrapGoogleAnalytics=false;
			wrapStaticAdForStart=false;
			wrapStaticAdForEnd=false;
			showAdOnlyAtStart=false;
			PackageManager pm = this.getApplicationContext().getPackageManager();
			ApplicationInfo ai =pm.getApplicationInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			appLabel=(String)ai.loadLabel(pm);
			String showAt="";
			// With no controller, a forced activity means the exit phase and any other launch
			// means the start phase.
			if(cylerenAdView!=null)
			showAt=CylerenAdController.showAt;
			else
				if(!CylerenAdController.cylerenAdManagerActivityForced)
					showAt="start";
				else
					if(CylerenAdController.cylerenAdManagerActivityForced)
						showAt="end";
						
			// blockAds is false just above, so the preference rules run only if this default is
			// changed.
			if(blockAds)
			{
				applyPreferenceRules("start");
			}

			if(wrapGoogleAnalytics)
			{
				if(!showAt.equals("end"))
				{
					try
					{
						// A page name still holding "<" is replaced by the application label.
						if(analyticsPageName.indexOf("<")!=-1)
						{
							PackageManager packageManagerForAnalyticsName = getPackageManager();
							ApplicationInfo applicationInfoForAnalyticsName = packageManagerForAnalyticsName.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
							String packageNameForAnalytics=(String)applicationInfoForAnalyticsName.loadLabel(packageManagerForAnalyticsName);
							if(packageNameForAnalytics!=null)
								analyticsPageName=packageNameForAnalytics;
						}
					}
					catch(Exception ignored)
					{

					}

					try
					{
						tracker=GoogleAnalyticsTracker.getInstance();
						tracker.startNewSession("<analyticsKey>", this);
						tracker.trackPageView(analyticsPageName);
						tracker.dispatch();
					}
					catch(Exception ignored)
					{
						
					}
				}
			}
			if(wrapFirstLaunchNotifer)
			{
				if(!showAt.equals("end"))
				{
					try
					{
						startActivity(new Intent(this.getApplicationContext(), CylerenLaunchNotifier.class));
					}
					catch(Exception ignored)
					{
					}
				}
			}

			if(!showAt.equals("end"))
			{
				// The ad flow at launch runs only when ads are wrapped and not limited to exit, or
				// when a static start ad is wrapped.
				if((showAdOnlyAtExit==false && wrapAd) ||  wrapStaticAdForStart)
				{
					startAdFlow();
				}
			}

		}
		catch(Exception ignored)
		{
		}
	}

	/**
	 * Builds the action bar with the Cyleren label and the hidden cancel, skip and exit items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean return_value= true;
		try
		{
			// On Honeycomb with an exit-only ad, the menu is kept bare and the custom bar is not
			// built.
			if(IS_HONEYCOMB && CylerenAdController.insideProgressBar==false && showAdOnlyAtExit && !wrapStaticAdForStart)
			{
				cylerenMenu=menu;
			}
			else if(wrapAd == true || wrapStaticAdForStart || wrapStaticAdForEnd)
			{
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
				TextView rv = new TextView(this);
				rv.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("corner","drawable", getPackageName())));
				rv.setText("Ads by Cyleren");
				rv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				rv.setPadding(7, 0, 0, 0);
				rv.setTextColor(Color.BLACK);

				rv.setTextAppearance(this, android.R.style.TextAppearance_Small);
				rv.setGravity(Gravity.CENTER_VERTICAL);
				layout.addView(rv);
				getSupportActionBar().setCustomView(layout);
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				// The group ids 0, 1 and 2 are what onOptionsItemSelected dispatches on; the items
				// start hidden and are shown by the controller.
				menu.add(0,1,0,cylerenAdView.cylerenConfigBundle.getString("cancelLabel")).setIcon(getResourceIdentifier("ic_menu_cancel")).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				menu.add(1,1,0,cylerenAdView.cylerenConfigBundle.getString("skipLabel")).setIcon(getResourceIdentifier("ic_menu_skip")).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				menu.add(2,1,0,cylerenAdView.cylerenConfigBundle.getString("exitLabel")).setIcon(getResourceIdentifier("ic_menu_exit")).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				cylerenMenu=menu;
				
				if(IS_HONEYCOMB && CylerenAdController.insideProgressBar && showAdOnlyAtExit && !wrapStaticAdForStart)
				{
					CylerenAdController.insideProgressBar=false;
				}
			}
			else
			{
				return_value=false;
			}
		}
		catch(Exception ignored)
		{
		}
		return return_value;
	}

	/** Method to handle menu activity on menu item click. */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		if(wrapAd || wrapStaticAdForStart || wrapStaticAdForEnd)
		{
			if(cylerenMenu!=null)
			{
				if(cylerenAdView!=null)
				if(menuItem.getGroupId()==0)
				{
					if(cylerenAdView!=null)
					if(cylerenAdView.connectionTimedOut)
					{
						// After a timeout with a mandatory view, the start phase shows the
						// mandatory screen again; the exit phase loads the app instead.
						if(cylerenAdView.cylerenConfigBundle.getString("viewMandatory").equals("true"))
						{
							if(!CylerenAdController.showAt.equalsIgnoreCase("end") && !runExitInstance)
							{
								cylerenAdView.showViewMandatory();
							}
							else
							{
								cylerenAdView.loadMainApp(122, false);
							}
						}
						else
						{
							cylerenAdView.loadMainApp(101, false);
							cylerenMenu.getItem(1).setVisible(false);
							cylerenMenu.getItem(0).setVisible(false);
						}
					}
					else
					{
						cylerenAdView.loadMainApp(101, false);
						cylerenMenu.getItem(1).setVisible(false);
						cylerenMenu.getItem(0).setVisible(false);
					}
				}
				// User has selected onstart ad skip.
				else
				if(menuItem.getGroupId()==1)
				{
					handleStartAd();
				}
				else
				// User has selected on skip button on end ad.
				if(menuItem.getGroupId()==2)
				{
					handleEndAd();
				}
			}
		}
		return true;
	}
	/** Steps to be taken for bootup life cycle.*/
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	/** Steps to be taken for bootup life cycle.*/
	@Override
	protected void onResume()
	{
		super.onResume();
		
		String showAt="";
		// The first resume after the counter launched the app marks the end phase as done, so the
		// next resume is treated as the exit.
		if(startPhaseDone && !endPhaseDone)
		{
			showAt="start";
			endPhaseDone=true;
		}
		else if(startPhaseDone && endPhaseDone)
		{
			showAt="end";
		}
		else
		{
			if(cylerenAdView!=null)
			{
				showAt=CylerenAdController.showAt;
			}
			else if(appActivityStarted || CylerenAdController.cylerenAdManagerActivityForced)
			{
				showAt="end";
			}
		}
		
		
		// If phase is at closing then check if any ad is available, if ad is available then show ad otherwise close the application
		if(showAt.equals("end"))
		{
			if(!runExitInstance)
			{
				if(wrapGoogleAnalytics)
				{
					try
					{
						tracker.trackPageView("/Close");
						tracker.dispatch();
						tracker.stopSession();
					}
					catch(Exception ignored)
					{
						
					}
					wrapGoogleAnalytics=false;
				}

				// The end counter works like the start counter, skipping the exit ad while the
				// stored count is above zero.
				if(startAfterCountForEnd>0)
				{
					CylerenAdController.cylerenAdManagerActivityForced=false;
					
					SharedPreferences pref = this.getSharedPreferences(appLabel+"_startAfterCount_end", Context.MODE_PRIVATE);						
					int count=pref.getInt("startAfterCount", startAfterCountForEnd);
					startAfterCountForEnd=count;
					if(count>0)
					{
						if(CylerenAdController.cylerenContext!=null)
						{
							CylerenAdController.cylerenContext=null;
						}
						SharedPreferences.Editor editor = pref.edit();
						count=count-1;
						editor.putInt("startAfterCount", count);
						editor.commit();
						finish();
						return;
					}
					else
					{
						startAfterCountForEnd=0;
					}
				}
				// runExitInstance is set before the ad flow so that a later resume does not run
				// the exit flow twice.
				runExitInstance=true;
				if(blockAds)
				{
					applyPreferenceRules("end");
				}

				if(wrapAd || wrapStaticAdForEnd)
				{
					startAdFlow();
				}
				else
				{
					finish();
					// System.exit and killProcess run only after finish() and only when these
					// flags are set; both are false by default.
					if(callSystemExit)
					{
						System.exit(0);
					}
					if(callKillProcess)
					{
						int id = android.os.Process.myPid();
						android.os.Process.killProcess(id);
					}
					return;
				}
			}
		}

		if(!wrapFirstLaunchNotifer)
		{
			// With no launch notifier, the start phase opens the app directly when the ad is
			// exit-only or no ad is wrapped.
			if((showAdOnlyAtExit==true && !showAt.equals("end") && !wrapStaticAdForStart) || (wrapAd==false && !wrapStaticAdForStart && !showAt.equals("end")))
			{
				// if phase is start and ads are not wrapped then launch application.
				CylerenAdController.staticAdShown=false;
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				appActivityStarted=true;
			}
		}
	}
}
