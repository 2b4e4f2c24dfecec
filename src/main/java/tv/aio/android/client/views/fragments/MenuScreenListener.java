package tv.aio.android.client.views.fragments;

import android.app.Fragment;

/**
 * Implement this interface in your activity if you want to listen to menu events.
 */
public interface MenuScreenListener {

    /**
     * Called from the menu when it has been resumed.
     */
    public void menuResumed();

    /**
     * Called from the menu whenever a menu button has been clicked.
     *
     * @param itemId the view id of the button that was clicked.
     */
    public void menuItemClicked(int itemId);

    /**
     * Opens a new Fragment in the activity.
     *
     * @param fragment the fragment to open.
     */
    public void loadMenuFragment(final Fragment fragment);
}
