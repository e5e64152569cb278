/*
 * Handles the dialog's retry button. It sets waitingScreenPending on the controller and then calls
 * fetchConfig again.
 */
package mobi.cyleren.android.appwrapper;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
	
	private AdStateRunnable stateRunnable;
	
	RetryDialogListener (AdStateRunnable stateRunnable) {
		this.stateRunnable = stateRunnable;
	}

	@Override
	public final void onClick (DialogInterface dialog, int which) {
		this.stateRunnable.controller.waitingScreenPending = true;
		this.stateRunnable.controller.fetchConfig();
	}
}
