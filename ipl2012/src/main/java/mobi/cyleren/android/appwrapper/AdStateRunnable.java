/*
 * Applies the shared controller's current viewState to the screen, with one branch per value: a
 * centred spinner screen, hiding the spinner, clearing the ad area, a scrolling OrmmaView built
 * from the cached ad HTML, menu item toggles, or a retry-or-exit dialog. All state lives on the
 * controller: run reads viewState and the flags, then writes back the new views and the pending
 * flags. Values with no branch, including the -1 that state 7 leaves behind, make run do nothing.
 */
package mobi.cyleren.android.appwrapper;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import org.ormma.view.OrmmaView;

final class AdStateRunnable implements Runnable {
	/**
	 * Held by both dialog listeners, which reach the controller through this field.
	 */
	CylerenAdController controller;
	
	AdStateRunnable (CylerenAdController controller) {
		this.controller = controller;
	}

	@Override
	public final void run () {
		try {
			// State 0 swaps the content for a spinner-only layout and turns each finished step
			// into a pending one: staticAdShown sets staticAdPending, exitCachePending sets
			// exitAdPending, and configRequested sets adRequestPending.
			if(controller.viewState == 0) {
				// The same three-part test is repeated after setContentView, so on Honeycomb with
				// exit-only ads and no wrapped start ad, the menu is rebuilt on cylerenMenu once
				// the spinner screen is in place.
				if (FragmentActivity.IS_HONEYCOMB && controller.adManager.showAdOnlyAtExit && !controller.adManager.wrapStaticAdForStart) {
					CylerenAdController.insideProgressBar = true;
				}

				LinearLayout startLayout = new LinearLayout (controller.context);
				startLayout.setOrientation (LinearLayout.VERTICAL);
				startLayout.setGravity (Gravity.CENTER);
				controller.progressBar = new ProgressBar (controller.context, null, android.R.attr.progressBarStyle);
				controller.progressBar.setVisibility (View.VISIBLE);
				LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				controller.progressBar.setLayoutParams(progressBarParams);
				startLayout.addView (controller.progressBar);
				// Replaces whatever was shown, and controller.progressBar now points to this
				// spinner, which later states hide.
				controller.adManager.setContentView (startLayout);
				if (FragmentActivity.IS_HONEYCOMB && controller.adManager.showAdOnlyAtExit && !controller.adManager.wrapStaticAdForStart) {
					controller.adManager.onCreateOptionsMenu (controller.adManager.cylerenMenu);
				}
				if (CylerenAdController.staticAdShown) {
					controller.staticAdPending = true;
				}
				if (controller.exitCachePending){
					controller.exitAdPending = true;
				}
				if (controller.configRequested) {
					controller.adRequestPending = true;
				}
			}
			else if (controller.viewState == 1) {
				// Relies on state 0 having created progressBar first.
				controller.progressBar.setVisibility (View.INVISIBLE);
			}
			else if (controller.viewState == 6) { // Clear the ad view and hide the menu items
				// Null checks let this state run before any menu or ad view exists.
				if (controller.adManager != null && controller.adManager.cylerenMenu != null) {
					controller.adManager.cylerenMenu.getItem (1).setVisible (false);
					controller.adManager.cylerenMenu.getItem (0).setVisible (false);
				}
				if (controller.adComponentView != null) {
					controller.adComponentView.clearView();
				}
				if(controller.progressBar != null && controller.progressBar.getVisibility() == View.VISIBLE) {
					controller.progressBar.setVisibility (View.INVISIBLE);
				}
				if (controller.adLayout != null) {
					controller.adLayout.removeAllViews();
				}
			}
			
			else if (controller.viewState == 4) {
				// Every state 4 run builds a new ad panel from scratch, starting with a fresh
				// adLayout.
				controller.clearAdPanel();
				controller.adLayout = new LinearLayout (controller.context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				controller.adLayout.setLayoutParams (layoutParams);
				controller.adLayout.setOrientation (LinearLayout.VERTICAL);
				// The response is written to a file only if staticAdShown is false. Otherwise
				// staticAdFile keeps its earlier value. "start" picks startAd.html, and any other
				// showAt value picks endAd.html.
				if (CylerenAdController.showAt.equals ("start")){
					if(!CylerenAdController.staticAdShown) {
						controller.staticAdFile = controller.writeCacheFile (controller.adResponse, "startAd.html");
					}
				}
				else {
					if(!CylerenAdController.staticAdShown) {
						controller.staticAdFile = controller.writeCacheFile (controller.adResponse, "endAd.html");
					}
				}
				
				ScrollView scrollView = new ScrollView (controller.context);
				controller.adComponentView = new  OrmmaView (controller.context, controller, controller.adManager);
				LinearLayout.LayoutParams adComponentViewParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Gives the scroll view a top margin of 10 pixels, which sits below the top of
				// adLayout.
				adComponentViewParams.setMargins (0, 10, 0, 0);
				scrollView.setLayoutParams (adComponentViewParams);
				controller.adComponentView.requestFocus();
				controller.adComponentView.getSettings().setPluginsEnabled(true);
				controller.adComponentView.getSettings().setJavaScriptEnabled (true);
				// JavaScript is enabled on the line above, so page scripts can reach
				// controllerInterface under this name.
				controller.adComponentView.addJavascriptInterface (controller.controllerInterface, "CylerenAdControllerInterface");
				// Passes the text of the cyleren_ormmaReady.txt asset along with the cached ad
				// file.
				controller.adComponentView.loadFile(controller.staticAdFile, controller.readAssetText ("cyleren_ormmaReady.txt"));
				scrollView.addView (controller.adComponentView);
				
				// The spinner is hidden only once the ad view has been set up.
				if(controller.progressBar != null && controller.progressBar.getVisibility() == View.VISIBLE) {
					controller.progressBar.setVisibility (View.INVISIBLE);
				}
				controller.adLayout.addView (scrollView);
				controller.adManager.setContentView (controller.adLayout);
			}
			else if (controller.viewState == 5) {
				// Item 0 is hidden, then item 1 is shown for "start" or item 2 for "end". Any
				// other showAt value leaves the menu unchanged.
				if (controller.adManager.cylerenMenu != null) {
					if(CylerenAdController.showAt.equals("start")) {
						controller.adManager.cylerenMenu.getItem (0).setVisible (false);
						controller.adManager.cylerenMenu.getItem (1).setVisible (true);
					}
					else if(CylerenAdController.showAt.equals("end")) {
						controller.adManager.cylerenMenu.getItem (0).setVisible (false);
						controller.adManager.cylerenMenu.getItem (2).setVisible (true);
					}
				}
			}
			else if (controller.viewState == 2) {
				// States 2 and 3 show and hide menu item 0.
				if (controller.adManager.cylerenMenu != null) {
					controller.adManager.cylerenMenu.getItem (0).setVisible (true);
				}
			}
			else if (controller.viewState == 3) {
				if(controller.adManager.cylerenMenu != null) {
					controller.adManager.cylerenMenu.getItem (0).setVisible (false);
				}
			}
			else if (controller.viewState == 7) { // Ask the user to retry or exit
				// adManager serves as the dialog's context. Because the dialog can't be cancelled,
				// the user has to pick retry or exit.
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder (controller.adManager);
				alertBuilder.setMessage (controller.mandatoryMessage);
				alertBuilder.setCancelable (false);
				alertBuilder.setPositiveButton (controller.retryLabel, new RetryDialogListener (this));
				alertBuilder.setNegativeButton (controller.exitLabel, new ExitDialogListener (this));
				alertBuilder.show();
				// Setting -1, which matches no branch, keeps a later run from opening a second
				// dialog.
				controller.viewState = -1;
			}
		}
		catch (Exception exception) {
		}
	}
}
