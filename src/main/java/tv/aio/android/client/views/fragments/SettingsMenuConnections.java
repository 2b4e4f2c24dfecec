/*
 * Builds the social connections settings page, which shows the Facebook and Twitter accounts
 * linked to the user and launches the linking screens when an item is selected. onCreateView binds
 * the two SettingsItem fields. onResume registers for server config updates, fills in the linked
 * names and focuses the first focusable item, and onPause unregisters. Values are filled only once
 * the server config is loaded, so onServerConfigUpdated both hides disallowed services and repeats
 * the population.
 */
package tv.aio.android.client.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.Facebook;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.Twitter;
import tv.aio.android.client.model.events.BaseAioEvent;

public class SettingsMenuConnections extends SettingsMenuPageFragment
        implements ServerConfig.OnServerConfigUpdatedEventListener {

    /**
     * Request codes passed to the association screens started for a result: Facebook uses 1 and
     * Twitter uses 2.
     */
    public static final int FACEBOOK_ASSOCIATION_ACTIVITY_RESULT = 1;
    public static final int TWITTER_ASSOCIATION_ACTIVITY_RESULT = 2;

    private SettingsItem mFacebookLink;
    private SettingsItem mTwitterLink;

    private String LOG_TAG = "AIO_SETTINGS_CONNECTIONS_FRAGMENT";

    public SettingsMenuConnections() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_connections, container, false);

        initializeSettingsItemsEvents(v);
        // Binds mFacebookLink and mTwitterLink, which the association callbacks later write into.
        initializeItemValues(v);
        handleSettingsConfig(v);

        return v;
    }

    @Override public void saveView(View v) {}    // N/A

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so config updates reach this page only while it
        // is resumed.
        AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);

        // Populate the values for the various connections
        populateSocialAssociations();

        // Give focus to the first focusable connection item
        ArrayList<View> selectList = getView().findViewById(R.id.settings_item_connections).getFocusables(View.FOCUS_FORWARD);
        if(selectList.size() > 0) {
            selectList.get(0).requestFocus();
        }
    }

    @Override
    public void onPause() {
        AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);
        super.onPause();
    }

    public interface onFacebookConnectionClickListener {
        void facebookConnectionClick();
    }

    @Override
    public void viewSelect(View v) {
        // Only the Facebook and Twitter items launch a screen; any other view ID is only logged.
        switch (v.getId()) {
            case R.id.settings_item_connections_facebook:   // Launch the Facebook association page
                new LaunchActivityHelper(getActivity()).launchFacebookAssociationForResult(FACEBOOK_ASSOCIATION_ACTIVITY_RESULT);
                break;
            case R.id.settings_item_connections_twitter:    // Launch the Twitter association page
                new LaunchActivityHelper(getActivity()).launchTwitterAssociationForResult(TWITTER_ASSOCIATION_ACTIVITY_RESULT);
                break;
            default:
                Log.w(LOG_TAG, "viewSelect called with unhandled view: " + String.valueOf(v.getId()));
                break;
        }
    }

    /**
     * This hides items and populates association values. An option enabled later is not shown
     * again.
     */
    @Override
    public void onServerConfigUpdated() {

        Log.i(LOG_TAG, "onServerConfigUpdated");

        // Hide Facebook Connection option if server config setting is disabled
        if (!AioConfig.getServerConfig().getAllowFacebook())
            getView().findViewById(R.id.settings_item_connections_facebook).setVisibility(View.GONE);

        // Hide Twitter Connection option if server config setting is disabled
        if (!AioConfig.getServerConfig().getAllowTwitter())
            getView().findViewById(R.id.settings_item_connections_twitter).setVisibility(View.GONE);

        // Hide Youtube Connection option if server config setting is disabled
        if (!AioConfig.getServerConfig().getAllowYoutube())
            getView().findViewById(R.id.settings_item_connections_youtube).setVisibility(View.GONE);

        // Populate the values now that the server config is available
        populateSocialAssociations();
    }

    /**
     * Populate all the social connection item values
     */
    private void populateSocialAssociations() {
        // Before the config is loaded nothing is requested; onServerConfigUpdated calls this
        // method again.
        if (AioConfig.getServerConfig().isLoaded()) {
            // Facebook Association Information settings item
            if (AioConfig.getServerConfig().getAllowFacebook()) {
                populateFacebookAssociation();
            }

            // Twitter Association Information settings item
            if (AioConfig.getServerConfig().getAllowTwitter()) {
                populateTwitterAssociation();
            }
        }
    }

    /**
     * Asks Facebook for the current association and shows its name field on the Facebook item. A
     * missing response or name leaves the item value unchanged.
     */
    public void populateFacebookAssociation() {

        Facebook facebook = Facebook.getInstance();

        facebook.getAssociation(new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {

                if (params != null && params.length > 0 && params[0] instanceof AioJSONObject) {

                    AioJSONObject response = (AioJSONObject)params[0];

                    if (ValidationHelper.JSONPropertySetNotNull(response, "name")) {
                        mFacebookLink.setItemValue(response.getValue("name"));
                    }
                }
            }
        });
    }

    /**
     * Same flow as for Facebook, except that the screenName field is shown on the Twitter item.
     */
    public void populateTwitterAssociation() {
        Twitter twitter = Twitter.getInstance();

        twitter.getAssociation(new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                if (params != null && params.length > 0 && params[0] instanceof AioJSONObject) {

                    AioJSONObject response = (AioJSONObject)params[0];

                    if (ValidationHelper.JSONPropertySetNotNull(response, "screenName")) {
                        mTwitterLink.setItemValue(
                                response.getValue("screenName"));
                    }
                }
            }
        });
    }

    /**
     * Must run before populateSocialAssociations, because its callbacks write into these fields.
     */
    private void initializeItemValues(View view) {
        mFacebookLink = getSettingsItemById(view, R.id.settings_item_connections_facebook);
        mTwitterLink = getSettingsItemById(view, R.id.settings_item_connections_twitter);
    }
}
