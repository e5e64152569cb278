package android.support.v4.view;

/**
 * Stand-in for the old support library's action-bar menu item (not served by any registry): the
 * members the wrapper calls, over the platform menu item.
 */
public interface MenuItem
{
	int SHOW_AS_ACTION_IF_ROOM = android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM;
	int SHOW_AS_ACTION_WITH_TEXT = android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT;

	MenuItem setIcon(int iconRes);

	MenuItem setVisible(boolean visible);

	void setShowAsAction(int actionEnum);

	int getGroupId();
}
