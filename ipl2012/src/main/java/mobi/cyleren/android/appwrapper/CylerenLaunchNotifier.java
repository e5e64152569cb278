package mobi.cyleren.android.appwrapper;

import android.app.Activity;

/**
 * Screen the ad manager starts on the first launch when the launch notifier is wrapped.
 */
public class CylerenLaunchNotifier extends Activity
{
}
