/*
 * Shows the signed-in user's display name and a clock text in the guide's user menu, and hides the
 * menu items listed in a resource array chosen by whether the session is a guest login.
 * onCreateView must run before setTime or setUsername, since both write into views it looks up.
 */
package tv.aio.android.client.views.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.customfonts.view.FontableDigitalClock;
import tv.aio.android.client.customfonts.view.FontableTextView;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.model.UserData;

public class UserMenuFragment extends Fragment {
    private static final String LOG_TAG = "UserMenuFragment";

    private FontableDigitalClock mClockFontableDigitalClock;
    private FontableTextView mUsernameTextView;

    public UserMenuFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, "Inflating fragment");
        View view = inflater.inflate(R.layout.fragment_guide_user_menu, container, false);

        mUsernameTextView = (FontableTextView) view.findViewById(R.id.txt_user_menu_username);
        mClockFontableDigitalClock = (FontableDigitalClock) view.findViewById(R.id.dc_user_menu_clock);

        // When the session has no user details, the name field keeps whatever text the layout
        // defines.
        UserData user = UserSession.getInstance(getActivity()).getUserDetails();
        if (user != null) {
            String username = user.getDisplayName();
            setUsername(username);
        }

        hideItemsBasedOnConfig(view);
        return view;
    }

    public void setTime(String time)
    {
        // Sets the clock view's text from a string the caller has already formatted.
        mClockFontableDigitalClock.setText(time);
    }

    public void setUsername(String username) {
        mUsernameTextView.setText(username);
    }

    private void hideItemsBasedOnConfig(View view)
    {
        int itemsArrayId;
        // Guests use their own array of items to hide, separate from the one used for regular
        // accounts.
        if (UserSession.isUserLoggedInAsGuest()) {
            itemsArrayId = R.array.user_menu_items_to_hide_from_guest;
        } else {
            itemsArrayId = R.array.user_menu_items_to_hide;
        }

        ViewVisibilityConfigHelper.hideViewsBasedOnConfig(getActivity(), itemsArrayId, view);
    }
}
