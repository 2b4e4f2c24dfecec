/*
 * Builds WatchList objects from JSON by applying the base mappings, then the title, a list type
 * taken from the "genre" key, and the id. listFromJSONArray logs once per call and converts each
 * object element.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.WatchList;

public class WatchListFactory extends BaseAioModelFactory {
    private static final String LOG_TAG = "WatchListFactory";
    @Override
    public WatchList fromJSONObject(JSONObject object) {
        WatchList watchList = new WatchList();
        super.setJSONObjectMappings(watchList, object);

        if (ValidationHelper.JSONPropertySetNotNull(object, "title")) {
            watchList.setTitle(object.get("title").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "genre")) {
            WatchList.WatchListTypes listType = WatchList.WatchListTypes.fromString(object.get("genre").toString());
            watchList.setType(listType);
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "id")) {
            // Integer.parseInt has no catch here, so a non-numeric id throws NumberFormatException
            // out of fromJSONObject.
            watchList.setId(Integer.parseInt(object.get("id").toString()));
        }
        return watchList;
    }

    @Override
    public WatchList[] listFromJSONArray(JSONArray array) {
        Log.i(LOG_TAG, "Create List From JSON array");
        LinkedList<WatchList> watchList = new LinkedList<WatchList>();

        // Elements that are not objects are dropped, so the result can be shorter than the input
        // array.
        for (Object o : array) {
            if (o instanceof JSONObject) {
                WatchList w = fromJSONObject((JSONObject) o);
                watchList.add(w);
            }
        }

        WatchList[] watchListArray = new WatchList[watchList.size()];
        watchList.toArray(watchListArray);
        return watchListArray;
    }
}
