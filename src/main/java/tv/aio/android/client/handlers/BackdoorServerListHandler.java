package tv.aio.android.client.handlers;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import tv.aio.android.client.R;

/**
 * Builds the server list from the built-in default, any client servers and the bundled JSON
 * resource, in that order.
 */
public class BackdoorServerListHandler
{
    private static String LOG_TAG = BackdoorServerListHandler.class.getSimpleName();

    /**
     * Will always return at least the default server from aio
     * @param context any valid context
     * @return a map of names to server URL's
     */
    public final TreeMap<String, String> getServers(Context context)
    {
        // TreeMap keeps entries sorted by display name, so "Default" is not necessarily listed
        // first.
        TreeMap<String, String> servers = new TreeMap<String, String>();

        servers.put("Default", context.getString(R.string.base_site_url));

        TreeMap<String, String> tempServers = getClientServers(context);

        if (tempServers != null)
        {
            // Later puts win on a duplicate name. Client entries can replace "Default", and the
            // resource entries applied next can replace both.
            servers.putAll(tempServers);
        }

        tempServers = getAioServers(context);

        if (tempServers != null)
        {
            servers.putAll(tempServers);
        }

        return servers;
    }

    /**
     * Gets client specific servers (defined in handler class)
     * @param context app Context
     * @return TreeMap of backdoor servers
     */
    protected TreeMap<String, String> getClientServers(Context context)
    {
        // Null means no client servers, and getServers skips it.
        return null;
    }


    /**
     * Parses the json file to provide a list of backdoor servers
     * @param context - Application context
     * @return treeMap mapping a backdoor server display name to URL. Null if no backdoor servers
     */
    private TreeMap<String, String> getAioServers(Context context)
    {
        InputStream inputStream = context.getResources().openRawResource(R.raw.backdoor_servers);

        InputStreamReader streamReader;

        try
        {
            streamReader = new InputStreamReader(inputStream, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(LOG_TAG, "Invalid encoding error encountered while opening JSON stream");
            return null;
        }

        TreeMap<String, String> servers = new TreeMap<String, String>();
        JsonReader jsonReader = new JsonReader(streamReader);

        try
        {
            // The resource must be a single JSON object mapping each display name to a URL string.
            // A repeated name keeps the last value.
            jsonReader.beginObject();

            while (jsonReader.hasNext())
            {
                servers.put(jsonReader.nextName(), jsonReader.nextString());
            }
        }
        catch (IOException e)
        {
            Log.e(LOG_TAG, "Error encountered while parsing backdoor server JSON");
            // Any read error discards every entry parsed so far. The finally block still closes
            // the reader before null is returned.
            return null;
        }
        finally
        {
            try
            {
                // Closing the JsonReader also closes the wrapped stream reader and the raw
                // resource stream.
                jsonReader.close();
            }
            catch (IOException e)
            {
                //Nothing we can do here, but not throwing because application shouldn't just crash
                Log.e(LOG_TAG, "Error encountered while closing backdoor server JSON stream");
            }
        }

        return servers;

    }

}
