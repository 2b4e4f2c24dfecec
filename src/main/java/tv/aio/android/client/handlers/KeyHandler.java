package tv.aio.android.client.handlers;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import tv.aio.android.client.BaseEpgActivity;
import tv.aio.android.client.BaseGridActivity;
import tv.aio.android.client.BaseVodActivity;
import tv.aio.android.client.SettingsActivity;

/**
 * Handles keypresses from a remote that are not handled by the main aio keyHandler code
 * The activity parameter given to each method contains the focusable view and for the item selected,
 * it provides the ability to know which item is focused and which item is selected. The keycode
 * and key event provided are from the remote.  Return true if the remote key press has been
 * handled and should not continue up the call chain
 */
public class KeyHandler
{
    private static final String LOG_TAG = KeyHandler.class.getSimpleName();

    /**
     * Base hooks only log and return false, leaving the key unhandled for the rest of the chain.
     * event must be non-null, since its scan code is logged.
     */
    public boolean handleEPGActivityRemote(BaseEpgActivity activity, int keyCode, KeyEvent event)
    {
        Log.d(LOG_TAG,"EPG key handler- no client specific code. Keycode="+keyCode+" Scancode="+event.getScanCode());
        return false;
    }

    /**
     * Same default as the EPG hook.
     */
    public boolean handleVodActivityRemote(BaseVodActivity activity, int keyCode, KeyEvent event)
    {
        Log.d(LOG_TAG,"VOD key handler- no client specific code. Keycode="+keyCode+" Scancode="+event.getScanCode());
        return false;
    }

    /**
     * Same default as the EPG hook.
     */
    public boolean handleGridActivityRemote(BaseGridActivity activity, int keyCode, KeyEvent event)
    {
        Log.d(LOG_TAG,"Grid key handler- no client specific code. Keycode="+keyCode+" Scancode="+event.getScanCode());
        return false;
    }

    /**
     * Same default as the EPG hook.
     */
    public boolean handleSettingsActivityRemote(SettingsActivity activity, int keyCode, KeyEvent event)
    {
        Log.d(LOG_TAG,"Settings Activity key handler- no client specific code. Keycode="+keyCode+" Scancode="+event.getScanCode());
        return false;
    }

    /**
     * This takes a plain Activity, so an override must check the concrete type before casting.
     */
    public boolean handleCommonActivityRemote(Activity activity, int keyCode, KeyEvent event)
    {
        Log.d(LOG_TAG,"Common activity key handler- no client specific code. Keycode="+keyCode+" Scancode="+event.getScanCode());
        return false;
    }
}
