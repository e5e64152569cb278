/*
 * Handles the dialog's exit button. It removes this app's entry, keyed by the config bundle's
 * "appId" as a string, from the shared static cache, then finishes adManager. Removal is skipped
 * when either key is absent.
 */
package mobi.cyleren.android.appwrapper;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	
	private AdStateRunnable stateRunnable;
	
	ExitDialogListener (AdStateRunnable stateRunnable) {
		this.stateRunnable = stateRunnable;
	}

	@Override
	public final void onClick (DialogInterface dialog, int which) {
		if (this.stateRunnable.controller.cylerenConfigBundle.containsKey ("appId") && CylerenAdController.cache.containsKey (this.stateRunnable.controller.cylerenConfigBundle.get ("appId").toString())) {
			CylerenAdController.cache.remove (this.stateRunnable.controller.cylerenConfigBundle.get ("appId").toString());
		}
		this.stateRunnable.controller.adManager.finish();
	}
}
