/*
 * Lists the account's users and opens an add or edit page for them. onCreateView wires the item
 * events and asks SettingsHelper for the user list. Its callback keeps a copy of the array,
 * rebuilds the user rows inside the list container, and then shows or hides the add-user row. Each
 * row holds its User as its tag, and selecting it opens SettingsAddUserFragment filled with that
 * user. Selecting the add-user row opens the same fragment empty. The stored user count, checked
 * against the server's subuser limit, decides whether adding is offered.
 */
package tv.aio.android.client.views.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.SettingsConfigHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.model.Rating;
import tv.aio.android.client.model.User;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.SettingsHelper;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskItemTags;

public class SettingsMenuUsers extends SettingsMenuPageFragment {
    
    /**
     * Container children below this index are never removed. User rows go in from here as
     * divider-and-row pairs.
     */
    private static final int ADD_USERS_START_INDEX = 2;
    private static final String LOG_TAG = SettingsMenuUsers.class.getSimpleName();
    
    /**
     * Null until the user list arrives; the add-user checks treat null as "not loaded".
     */
    private User[] mUserArray;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings_users, container, false);
        
        initializeSettingsItemsEvents(v);
        // The list arrives asynchronously, so until then the add-user row keeps its layout
        // visibility, and focus goes to it only if the layout shows it.
        populateUserList();
        
        if (v.findViewById(R.id.settings_item_users_adduser).getVisibility() == View.VISIBLE) {
            v.findViewById(R.id.settings_item_users_adduser).requestFocus();
        }
        
        return v;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(LOG_TAG, "onDetach");
        AsyncTaskManager.getInstance().clearTasksByTag(WebTaskItemTags.SETTINGS_MENU_USERS_FRAGMENT);
    }
    
    @Override
    public void saveView(View v) {
        
    }

    @Override
    public void viewSelect(View v) {
        // A tagged row edits that user. The add-user row opens a blank form only when the list has
        // loaded and holds fewer users than the server maximum, so clicks before loading do
        // nothing.
        if (v.getTag() instanceof User) {
            addUserFragment(false, (User)v.getTag());
        } else if (v.getId() == R.id.settings_item_users_adduser &&
                        getUserArray() != null && 
                            getUserArray().length < AioConfig.getServerConfig().getMaxNumberOfSubusers()) {
            addUserFragment(true, null);
        }
    }
    
    /**
     * ISNEW is always set. The user's fields are added only when editing, and the rating text only
     * when that user has a rating.
     */
    private void addUserFragment(boolean isNew, User user) {
        
        Fragment fragment = new SettingsAddUserFragment();
        
        Bundle bundle = new Bundle();
        
        bundle.putBoolean("FRAGMENT_ADDUSER_ARGS_ISNEW", isNew);
        if (!isNew && user != null) {
            bundle.putInt("FRAGMENT_ADDUSER_ARGS_USERID", user.getId());
            bundle.putString("FRAGMENT_ADDUSER_ARGS_USERNAME", user.getUsername());
            bundle.putString("FRAGMENT_ADDUSER_ARGS_DISPLAYNAME", user.getDisplayName());
            bundle.putString("FRAGMENT_ADDUSER_ARGS_EMAIL", user.getEmail());
            if (user.getRatingLevel() != null)
                bundle.putString("FRAGMENT_ADDUSER_ARGS_RATINGLEVEL", user.getRatingLevel().getText());
        }
        
        fragment.setArguments(bundle);
        
       getItemAction().populateSettingsMain(fragment, true);
    }
    
    private void populateUserList() {
        SettingsHelper helper = new SettingsHelper();
        helper.getUserList(new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // params is the varargs array itself, so this matches only when the helper passes
                // a User[] as that array. Any other form is silently ignored.
                if (params instanceof User[]) {
                    User[] userList = (User[]) params;

                    addUserLayouts(userList);
                }
            }
            
        });
    }
    
    private void addUserLayouts(User[] userList) {
        
        // Stored even when the view is gone, so viewSelect and the add-row check still see the
        // latest list.
        setUserArray(userList);
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // getView is null after the view is destroyed. Then no rows are built, and
        // toggleAddUserItem also skips its work.
        if (getView() instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup)getView().findViewById(R.id.container_settings_user_list);
            
            // clear list
            clearList(layout);
            
            for (int i = 0; i < userList.length; i++) {
                
                SettingsItem user = (SettingsItem) inflater.inflate(R.layout.layout_settings_users_user, layout, false);
                         
               ViewHelper.setTextViewText(R.id.settings_users_user_username, userList[i].getUsername(), user);
               
               Rating userRating = userList[i].getRatingLevel();
               String ratingText;
               if (userRating != null) {
                   ratingText = userRating.getText();
               } else {
                   ratingText = getString(R.string.settings_ratinglevel_unrated);
               }
               
               ViewHelper.setTextViewText(R.id.settings_users_user_ratinglevel, ratingText, user);
       
               user.setOnClickListener(this);
               user.setOnFocusChangeListener(this);
               user.setOnKeyListener(this);

               user.setTag(userList[i]);
               
               // add element
               int index = ADD_USERS_START_INDEX + (2 * i);
               
               View divider = inflater.inflate(R.layout.layout_settings_option_divider, layout, false);
               layout.addView(divider, index);
               layout.addView(user, index + 1);
               
               // The first user row takes focus, so focus lands on the list once it is filled.
               if (i == 0) {
                   user.requestFocus();
               }
           }
        }
        
        toggleAddUserItem();
    }
        
    /**
     * Shows the add-user row only while the user count is under the server maximum, account
     * changes are enabled and subusers are set VISIBLE. Otherwise it hides the row, first moving
     * focus to child 2 of the fragment's root view if the row had focus.
     */
    private void toggleAddUserItem() {
        // Ensure getUserArray is not null
        if (getUserArray() != null && getView() != null) {
            // Get the add user view
            View addButton = getView().findViewById(R.id.settings_item_users_adduser);
            // verify if we need to show or hide this view
            if (getUserArray().length < AioConfig.getServerConfig().getMaxNumberOfSubusers() &&
                    AioConfig.getServerConfig().getAccountModificationEnabled() && 
                    AioConfig.getServerConfig().getAllowSubusers() == SettingsConfigHelper.SettingsState.VISIBLE) {
                // Only set the visibility if we don't already have that value.
                if (addButton.getVisibility() != View.VISIBLE) {
                    addButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (addButton.hasFocus()) {
                    ViewGroup vg = ((ViewGroup) getView());
                    if (vg.getChildCount() > 2) {
                        vg.getChildAt(2).requestFocus();
                    }
                }
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes every child from index 2 up except the add-user row. For example, with six children
     * it removes 5, 4, 3 and 2 while keeping the add row wherever it sits.
     */
    private void clearList(ViewGroup layout) {
        // Walk backwards so removals don't shift unvisited children
        for (int i = layout.getChildCount() - 1; i >= ADD_USERS_START_INDEX; i--) {
            if (layout.getChildAt(i).getId() != R.id.settings_item_users_adduser) {
                layout.removeViewAt(i);
            }
        }
    }
    
    /**
     * Returns a copy of the array. The clone is shallow, so callers share the User objects but
     * cannot reorder the stored array.
     */
    public User[] getUserArray() {
        return mUserArray != null ? mUserArray.clone() : null;
    }
    
    public void setUserArray(User[] userArray) {
        mUserArray = userArray != null ? userArray.clone() : null;
    }
}
