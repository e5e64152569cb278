package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.Window;

/**
 * Stand-in for the old support library's FragmentActivity with its action bar (not served by any
 * registry). The platform action bar does the work: the platform options menu is handed to
 * onCreateOptionsMenu(Menu) and a selected item to onOptionsItemSelected(MenuItem) in the support
 * types, so the items a subclass adds show in the activity's menu.
 */
public class FragmentActivity extends Activity
{
	public static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/** Platform window features pass on; the support library's own ones need nothing here. */
	public boolean requestWindowFeature(long featureId)
	{
		if (featureId >= Window.FEATURE_OPTIONS_PANEL && featureId <= Window.FEATURE_ACTION_BAR_OVERLAY)
			return requestWindowFeature((int) featureId);
		return false;
	}

	public ActionBar getSupportActionBar()
	{
		return getActionBar();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return onCreateOptionsMenu(new PlatformMenu(menu));
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		return onOptionsItemSelected(new PlatformMenuItem(item));
	}

	private static final class PlatformMenu implements Menu
	{
		private final android.view.Menu menu;

		PlatformMenu(android.view.Menu menu)
		{
			this.menu = menu;
		}

		public MenuItem add(int groupId, int itemId, int order, CharSequence title)
		{
			return new PlatformMenuItem(menu.add(groupId, itemId, order, title));
		}

		public MenuItem getItem(int index)
		{
			return new PlatformMenuItem(menu.getItem(index));
		}
	}

	private static final class PlatformMenuItem implements MenuItem
	{
		private final android.view.MenuItem item;

		PlatformMenuItem(android.view.MenuItem item)
		{
			this.item = item;
		}

		public MenuItem setIcon(int iconRes)
		{
			item.setIcon(iconRes);
			return this;
		}

		public MenuItem setVisible(boolean visible)
		{
			item.setVisible(visible);
			return this;
		}

		public void setShowAsAction(int actionEnum)
		{
			item.setShowAsAction(actionEnum);
		}

		public int getGroupId()
		{
			return item.getGroupId();
		}
	}
}
