package tv.aio.android.client.model.interfaces;

/**
 * Each implementation decides the exact text shown; this interface fixes no format or null
 * handling.
 */
public interface ShowHistoryItem {
    /*Creates the string that is to be displayed in the Show History video bar.*/
    String createShowHistoryString();
}
