package tv.aio.android.client.handlers;

import android.view.LayoutInflater;
import android.view.View;

import tv.aio.android.client.BaseEpgActivity;
import tv.aio.android.client.BaseGridActivity;
import tv.aio.android.client.BaseVodActivity;
import tv.aio.android.client.views.fragments.SettingsMenuAccount;

/**
 * This is for customizing or overriding specific UI behaviors
 */
public class UIHandler
{
    /**
     * Every hook here is a no-op by default. Overrides receive the live activity or fragment views
     * and change them in place.
     */
    private static final String LOG_TAG = UIHandler.class.getSimpleName();

    /**
     * Allows client to customize the grid guide
     * @param activity a grid activity
     */
    public void setGridUICustomizations(BaseGridActivity activity)
    {
        //nothing here by default
    }

    /**
     * Allows client to transform the EPG by overriding EpgActivity logic
     * @param activity the epg activity
     */
    public void setEpgUICustomizations(BaseEpgActivity activity)
    {
        //nothing here by default
    }

    /**
     * Allows client to transform the VOD by overriding VodActivity logic
     * @param activity a base vod activity
     */
    public void setVodUICustomizations(BaseVodActivity activity)
    {
        //nothing here by default
    }

    /**
     * Allows client to transform the SettingsAccount by overriding SettingsAccount logic
     * @param settingsAccount a settings account fragment
     * @param rootView root view
     * @param inflater layout inflater
     */
    public void setSettingsAccountCustomizations(SettingsMenuAccount settingsAccount, View rootView, LayoutInflater inflater)
    {
    //nothing here by default
    }

}
