/*
 * Builds ThirdPartyAppGroup models from server JSON: an id, a label and a list of apps, with the
 * apps array handed to ThirdPartyAppFactory.listFromJSONArray. Like that factory, it maps arrays
 * element by element and turns an unparseable id into 0 with a log entry.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.ThirdPartyAppGroup;

public class ThirdPartyAppGroupFactory extends BaseAioModelFactory {
    private static final String LOG_TAG = ThirdPartyAppGroupFactory.class.getSimpleName();

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_APPS = "apps";
    private static final String COLUMN_LABEL = "label";

    @Override
    public ThirdPartyAppGroup fromJSONObject(JSONObject jsonObject) {
        ThirdPartyAppGroup thirdPartyAppGroup = new ThirdPartyAppGroup();
        return this.setJSONObjectMappings(thirdPartyAppGroup, jsonObject);

    }

    @Override
    public ThirdPartyAppGroup[] listFromJSONArray(JSONArray jsonArray) {
        // Same contract as ThirdPartyAppFactory's list method: the output length equals the input
        // length, and elements that are not objects leave null entries.
        ThirdPartyAppGroup[] thirdPartyAppGroups = new ThirdPartyAppGroup[jsonArray.size()];

        for(int i = 0; i < jsonArray.size(); i++) {
            Object obj = jsonArray.get(i);
            if(obj instanceof JSONObject) {
                thirdPartyAppGroups[i] = this.fromJSONObject((JSONObject)obj);
            }
        }

        return thirdPartyAppGroups;
    }

    protected ThirdPartyAppGroup setJSONObjectMappings(ThirdPartyAppGroup thirdPartyAppGroup, JSONObject jsonObject) {

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_ID)) {
            try {
                thirdPartyAppGroup.setId(Integer.parseInt(jsonObject.get(COLUMN_ID).toString()));
            } catch (NumberFormatException numberFormatException) {
                thirdPartyAppGroup.setId(0);
                Log.e(LOG_TAG, numberFormatException.toString());
            }
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_APPS)) {
            Object obj = jsonObject.get(COLUMN_APPS);
            // apps must be a JSON array; anything else is logged with its runtime class name, for
            // example "JSONObject", and setThirdPartyApps is not called. The nested list can
            // itself contain nulls for entries that are not objects.
            if(obj instanceof JSONArray) {
                JSONArray apps = (JSONArray) jsonObject.get(COLUMN_APPS);
                thirdPartyAppGroup.setThirdPartyApps(new ThirdPartyAppFactory().listFromJSONArray(apps));
            }
            else {
                Log.e(LOG_TAG, "Could not extract third party apps from group, not of type JSONArray: " + obj.getClass().getSimpleName());
            }

        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_LABEL)) {
            // The label is taken via toString, so a numeric label 5 becomes "5".
            thirdPartyAppGroup.setLabel(jsonObject.get(COLUMN_LABEL).toString());
        }

        return thirdPartyAppGroup;
    }
}
