package tv.aio.android.client.handlers;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Allows client fragment menus to include additional menu items
 */
public class MenuFragmentHandler
{
    /**
     * Adds client specific menu items to the drawer layout.  Place code to create and add views as described in the
     * baseline template documentation.
     * @param drawerLayout menu layout from a menu fragment
     * @param fragmentContext context from fragment
     * @return true if menu items were successfully added
     */
    public boolean addCustomMenuItems(ViewGroup drawerLayout, Context fragmentContext)
    {
        // The base adds nothing and returns false. An override adds its views to drawerLayout and
        // returns true.
        return false;
    }
}
