/*
 * Builds a menu from a layout resource id passed in the fragment arguments and reports taps on its
 * buttons to the hosting activity when it implements MenuScreenListener. onCreateView inflates
 * that layout, hides the items listed in a guest or non-guest config array, hooks click and key
 * listeners to the remaining buttons inside list_menu_items, then lets MenuFragmentHandler add
 * custom items. While resumed it listens for server config updates, which toggle buttons by server
 * feature flags; both resume and each update put focus back into the item list. A D-pad right
 * press on an item counts as a click.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.MenuFragmentHandler;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.model.ServerConfig;

public class MenuFragment extends Fragment implements View.OnClickListener,
        View.OnKeyListener, ServerConfig.OnServerConfigUpdatedEventListener {

    /**
     * Argument key for the menu's layout resource id; onCreate reads getArguments() directly, so
     * the fragment must be created with arguments.
     */
    public static final String MENU_LAYOUT_ID_ARGUMENT = "fragmentMenuLayoutId";

    /**
     * Optional; stays null when the activity does not implement the interface, and then clicks and
     * resume notices go nowhere.
     */
    private MenuScreenListener mMenuScreenListener;
    /**
     * Layout resource id to inflate; 0 means no layout.
     */
    private int mMenuLayoutId;
    /**
     * Group holding the menu buttons; null when no layout was inflated or it lacks
     * list_menu_items.
     */
    private ViewGroup itemLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key yields 0, which makes onCreateView return no view.
        mMenuLayoutId = getArguments().getInt(MENU_LAYOUT_ID_ARGUMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = null;

        // 0 is never a valid resource id, so the fragment then has no UI.
        if (0 != mMenuLayoutId) {

            rootView = inflater.inflate(mMenuLayoutId, container, false);

            itemLayout = (ViewGroup) rootView
                    .findViewById(R.id.list_menu_items);

            // Hide the menu buttons listed in the configuration arrays.
            int configArrayId;
            // Guests get their own list of menu items to hide.
            if (UserSession.isUserLoggedInAsGuest()) {
                configArrayId = R.array.menu_items_to_hide_from_guest;
            } else {
                configArrayId = R.array.menu_items_to_hide;
            }
            ViewVisibilityConfigHelper.hideViewsBasedOnConfig(getActivity(),
                    configArrayId, rootView);

            // Only direct children of this group are wired; buttons nested deeper get no
            // listeners.
            if (itemLayout != null) {

                // Add listeners to the visible buttons defined in the layout.
                for (int i = 0; i < itemLayout.getChildCount(); i++) {
                    View v = itemLayout.getChildAt(i);
                    // Buttons already hidden by the config arrays are skipped; non-clickable
                    // buttons still get the key listener.
                    if (v instanceof Button && v.getVisibility() != View.GONE) {
                        if (v.isClickable()) {
                            v.setOnClickListener(this);
                        }
                        v.setOnKeyListener(this);
                    }
                }

                // Add custom views to menu layout.
                HandlerRegister.getInstance()
                        .getHandler(MenuFragmentHandler.class)
                        .addCustomMenuItems(itemLayout, getActivity());
            }
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked with instanceof rather than a failing cast because the listener is optional.
        if (activity instanceof MenuScreenListener) {
            mMenuScreenListener = (MenuScreenListener) activity;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so updates are handled only while resumed.
        AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);

        if (mMenuScreenListener != null) {
            mMenuScreenListener.menuResumed();
        }

        // Focus moves into the menu after the activity has been told the menu resumed.
        focusFirstMenuItem();
    }

    @Override
    public void onPause() {
        // Unregistered before the superclass pause.
        AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (mMenuScreenListener != null) {
            // Only the view id is passed; the activity decides what each item does.
            mMenuScreenListener.menuItemClicked(view.getId());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        boolean handled = false;

        // Only key-down is acted on; the matching key-up returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                // A right key press acts as a click on the menu item.
                v.performClick();
                // Returning true consumes the right press so it does not also move focus; other
                // keys return false and keep their default handling.
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Callback used when config data has been updated.
     */
    @Override
    public void onServerConfigUpdated() {
        // With no view yet or any more, there is nothing to update.
        final View layout = getView();
        if (layout != null) {

            ServerConfig serverConfig = AioConfig.getServerConfig();
            // Each button's visibility follows one server flag: VISIBLE when the flag is true,
            // GONE otherwise.
            ViewHelper.changeVisibility(R.id.btn_list_menu_signout,
                    serverConfig.getShowLogoutButton() ? View.VISIBLE
                            : View.GONE, layout);
            ViewHelper.changeVisibility(R.id.btn_list_guide_menu_store,
                    serverConfig.isVodEnabled() ? View.VISIBLE : View.GONE,
                    layout);
            ViewHelper.changeVisibility(
                    R.id.btn_list_guide_menu_getting_started, serverConfig
                            .isGettingStartedVideoEnabled() ? View.VISIBLE
                            : View.GONE, layout);
            ViewHelper.changeVisibility(R.id.btn_list_guide_menu_live_tv,
                    serverConfig.isLiveTvEnabled() ? View.VISIBLE : View.GONE,
                    layout);
            // The on-TV entry shares the live TV flag with the live TV button above.
            ViewHelper.changeVisibility(R.id.btn_list_vod_menu_on_tv,
                    serverConfig.isLiveTvEnabled() ? View.VISIBLE : View.GONE,
                    layout);
            // Inverted rule: the EPG entry is hidden when live TV uses the grid and shown
            // otherwise.
            ViewHelper
                    .changeVisibility(
                            R.id.btn_list_guide_menu_epg,
                            (serverConfig.isUseGridForLiveTV()) ? View.GONE
                                    : View.VISIBLE, layout);
            ViewHelper.changeVisibility(R.id.btn_list_guide_menu_tv_apps,
                    serverConfig.isTvAppsEnabled() ? View.VISIBLE : View.GONE,
                    layout);

            // Focus is requested again since the item that held it may just have been hidden.
            focusFirstMenuItem();
        }
    }

    private void focusFirstMenuItem() {
        // Null when no layout was inflated, in which case there is nothing to focus.
        if (itemLayout != null) {
            itemLayout.requestFocus();
        }
    }
}
