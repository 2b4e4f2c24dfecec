/*
 * Shows an account's users as a row of focusable tiles in a horizontal scroll view, along with
 * buttons to log in with another account, learn more or try as a guest. Control runs from
 * onResume, which registers for server config updates, to onServerConfigUpdated, then
 * getAccountDetails and its asynchronous user-summary lookup, then addUserTiles, which rebuilds
 * the row and may append an "add user" tile. A tile click is mapped from the tile's position in
 * the row back to userList and reported to the hosting activity, which must implement
 * OnUserSelectionListener. When a tile gains focus, the row scrolls so that tile sits near the
 * left edge, offset by mScrollPadding.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SettingsConfigHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.UserSummary;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.AccountHelper;

/**
 * Fragment for the select Active User screen of the application.
 */
public class UserSelectFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, ServerConfig.OnServerConfigUpdatedEventListener {
    private static final String LOG_TAG = UserSelectFragment.class.getSimpleName();

    /**
     * The hosting activity, cast in onAttach; it receives user selections and add-user requests.
     */
    private OnUserSelectionListener mCallback;
    /**
     * Account id read from shared preferences on each resume; at 0 or below no tiles are loaded.
     */
    private int mAccountId;
    /**
     * Users that were added to the row, in row order; onClick relies on index i here matching
     * child i of container_user_list.
     */
    private List<UserSummary> userList;
    /**
     * Gap in pixels kept to the left of a focused tile when scrolling; it is 0 when the dimension
     * resource is missing.
     */
    private float mScrollPadding;
    private LaunchActivityHelper mLaunchActivityHelper;

    public UserSelectFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_select, container, false);

        mLaunchActivityHelper = new LaunchActivityHelper(getActivity());

        Button loginWithDifferentAccount = (Button) view.findViewById(R.id.btn_login_with_another_account);
        loginWithDifferentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes along the launching intent's extras so the next screen receives them.
                mLaunchActivityHelper.launchWelcome(getActivity().getIntent().getExtras(), true);
            }
        });

        Button learnMore = (Button) view.findViewById(R.id.btn_learn_more);
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLaunchActivityHelper.launchLearnMore(getActivity().getIntent().getExtras());
            }
        });

        Button tryNow = (Button) view.findViewById(R.id.btn_try_now);
        tryNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLaunchActivityHelper.launchEpgAsGuest();
            }
        });

        View scrollingView = view.findViewById(R.id.scrollview_user);
        if (scrollingView != null && scrollingView instanceof HorizontalScrollView) {
            HorizontalScrollView scrollView = (HorizontalScrollView) scrollingView;
            try {
                // getDimension returns a pixel value already scaled for the screen density.
                mScrollPadding = getResources().getDimension(R.dimen.userselect_scroll_padding);
            } catch (Resources.NotFoundException ex) {
                Log.e(LOG_TAG, "Could not find dimensions for userselect_scroll_padding", ex);
                mScrollPadding = 0;
            }
            scrollView.setSmoothScrollingEnabled(true);
        }

        return view;
    }

    public void onResume() {
        super.onResume();
        // Re-read on each resume so that the next config update loads tiles for the current
        // associated account.
        mAccountId = new SharedPreferencesHelper(getActivity()).getPrefInt("tv.aio.android.client.ASSOCIATED_ACCOUNT");
        // Registered only between onResume and onPause, so tiles are reloaded only by config
        // updates that arrive while the fragment is resumed.
        AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);
    }

    @Override
    public void onPause() {
        AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);
        super.onPause();
    }

    private void getAccountDetails() {
        if (mAccountId > 0) {
            AccountHelper accountHelper = new AccountHelper();

            accountHelper.getUserSummaryList(mAccountId, new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {
                    // Acts only when the varargs array itself is a UserSummary[], which holds when
                    // the caller passes such an array as the whole argument list; any other
                    // payload is ignored and the row stays as it was.
                    if (params instanceof UserSummary[]) {
                        final UserSummary[] userList = (UserSummary[]) params;
                        addUserTiles(userList);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.container_user_list);

        // Listeners sit on the inner button, so its parent, the tile layout, is the direct child
        // of the row whose index is looked up.
        View v1 = (View) v.getParent();
        int index = linearLayout.indexOfChild(v1);
        // Example: with two users the tiles are at indexes 0 and 1 and the add-user tile is at 2,
        // which equals userList.size() and takes the add-user branch; -1 means the parent is not
        // in the row.
        if (index > -1 && index < userList.size()) {
            UserSummary user = userList.get(index);
            mCallback.onUserSelection(user);
        } else if (index == userList.size()) {
            // in the case of "add user" tile, that tile is right after the last user tile
            mCallback.onAddUserClick(mAccountId, userList.get(0).getUsername());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a ClassCastException when the activity does not implement the callback
        // interface, so later calls on mCallback can assume it is set.
        try {
            mCallback = (OnUserSelectionListener) activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.toString() + " must implement OnUserSelectionListener");
            throw new ClassCastException(activity.toString() + " must implement OnUserSelectionListener");
        }
    }

    private void addUserTiles(UserSummary[] userArray) {
        // Get the container.
        View container = getView();
        // getView is null once the view is destroyed, so a result that arrives after that is
        // dropped.
        if (container != null) {
            LinearLayout linearLayout = (LinearLayout) container.findViewById(R.id.container_user_list);
            // The row is rebuilt from scratch each time, so repeated config updates do not
            // duplicate tiles.
            linearLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);

            // The first user in the array is treated as the primary account owner.
            boolean isPrimary = true;
            userList = new ArrayList<UserSummary>();
            for (UserSummary user : userArray) {
                // When sub-users are HIDDEN, only the first user is kept, because the second pass
                // stops here before adding anything. Example: three users with HIDDEN give one
                // tile and a userList of size 1.
                if (!isPrimary && AioConfig.getServerConfig().getAllowSubusers() == SettingsConfigHelper.SettingsState.HIDDEN)
                    break;
                userList.add(user);

                ViewGroup userTileLayout = (ViewGroup) inflater.inflate(R.layout.button_user_tile, linearLayout, false);
                if (userTileLayout == null) {
                    Log.e(LOG_TAG, "Failed to inflate User tile layout.");
                } else {

                    setUpUserTileButton(userTileLayout, user.getDisplayName());
                    // Add the button to the layout.
                    linearLayout.addView(userTileLayout);

                    if (isPrimary) {
                        isPrimary = false;
                        // The primary tile takes initial focus and is marked with a tag under the
                        // key_primary_login_tile key.
                        View v = userTileLayout.findViewById(R.id.btn_user_tile);
                        if (v instanceof Button) {
                            v.requestFocus();
                            // set primary flag
                            v.setTag(R.string.key_primary_login_tile, true);
                        } else {
                            Log.e(LOG_TAG, "No User Tile button found ...");
                        }
                    } else {
                        // only the primary user tile is shown when sub-users are hidden
                        if (AioConfig.getServerConfig().getAllowSubusers() == SettingsConfigHelper.SettingsState.HIDDEN)
                            break;
                    }
                }
            }

            // The add-user tile needs sub-users VISIBLE and account modification enabled, and
            // addAddUserTile also checks the sub-user limit.
            if (AioConfig.getServerConfig().getAllowSubusers() == SettingsConfigHelper.SettingsState.VISIBLE)
            {
                if (AioConfig.getServerConfig().getAccountModificationEnabled())
                {
                    // need to add an "Add User" tile
                    addAddUserTile();
                }
            }
        }
    }

    private void setUpUserTileButton(View userTileLayout, String displayName)
    {
        // User tiles and the add-user tile both send clicks to onClick and focus changes to
        // onFocusChange through this one setup.
        View v = userTileLayout.findViewById(R.id.btn_user_tile);
        if (v instanceof Button) {
            Button button = (Button)v;

            // A null name, as passed for the add-user tile, leaves the layout's own label in
            // place.
            if (displayName != null) {
                button.setText(displayName);
            }
            button.setOnClickListener(UserSelectFragment.this);
            button.setOnFocusChangeListener(this);
        } else {
            Log.e(LOG_TAG, "No User Tile button found ...");
        }

    }

    @Override
    public void onServerConfigUpdated() {
        View view = getView();
        if (view != null) {

            // whether or not to show guest options should depend on server config
            if (AioConfig.getServerConfig().getAllowGuestLogin() == true) {
                view.findViewById(R.id.btn_try_now).setVisibility(Button.VISIBLE);
            } else {
                view.findViewById(R.id.btn_try_now).setVisibility(Button.GONE);
            }
        }

        // Tiles are loaded only once the server config reports itself loaded, since addUserTiles
        // reads the sub-user settings from it.
        if (AioConfig.getServerConfig().isLoaded()) {
            // triggers update of user tiles
            getAccountDetails();
        }
    }

    private void addAddUserTile()
    {
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.container_user_list);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        if (AioConfig.getServerConfig().getAllowSubusers() == SettingsConfigHelper.SettingsState.VISIBLE) {
            // Example: a userList of 3 counts 2 sub-users, so no add tile is shown with a maximum
            // of 2, while a maximum of 3 shows it.
            int numberOfSubUsers = userList.size() - 1;     // subtract the main account user
            if (numberOfSubUsers < AioConfig.getServerConfig().getMaxNumberOfSubusers()) {
                View addUserTileLayout = inflater.inflate(R.layout.button_user_tile_add, linearLayout, false);

                setUpUserTileButton(addUserTileLayout, null);

                linearLayout.addView(addUserTileLayout);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
        {
            View view = getView().findViewById(R.id.scrollview_user);
            if (view != null && view instanceof HorizontalScrollView) {
                HorizontalScrollView scrollView = (HorizontalScrollView) view;
                View scrollLayout = getView().findViewById(R.id.container_user_list);
                View parent = v;

                // need to find the top-level layout that contains the tile layout;
                // at that point we want to measure from the left hand side of the scroll view
                while (scrollLayout != parent.getParent()) {
                    parent = (View)parent.getParent();
                }
                scrollView.smoothScrollTo(Math.round(parent.getX() - mScrollPadding), 0);
            }
        }

    }

    /**
     * onAddUserClick receives the account id and the username of the first entry in userList, the
     * primary user.
     */
    public interface OnUserSelectionListener {
        void onUserSelection(UserSummary user);
        void onAddUserClick(int accountId, String accountOwnerInitialUsername);
    }
}
