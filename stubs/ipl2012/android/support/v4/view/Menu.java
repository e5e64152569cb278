package android.support.v4.view;

/**
 * Stand-in for the old support library's action-bar options menu (not served by any registry):
 * the members the wrapper calls, over the platform menu.
 */
public interface Menu
{
	MenuItem add(int groupId, int itemId, int order, CharSequence title);

	MenuItem getItem(int index);
}
