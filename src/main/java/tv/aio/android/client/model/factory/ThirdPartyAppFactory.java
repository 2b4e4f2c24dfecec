/*
 * Builds ThirdPartyApp models from server JSON, copying each known key only when
 * ValidationHelper.JSONPropertySetNotNull accepts it and leaving the other fields at their
 * defaults. Integer keys that fail to parse become 0 and are logged instead of failing the whole
 * object. A nested "provider" object is mapped by ThirdPartyAppProviderFactory. listFromJSONArray
 * applies fromJSONObject to each element of an array.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.ThirdPartyApp;
import tv.aio.android.client.model.helper.JsonHelper;

public class ThirdPartyAppFactory extends BaseAioModelFactory {
    private static final String LOG_TAG = ThirdPartyAppFactory.class.getSimpleName();

    /**
     * These are the JSON key names read by setJSONObjectMappings; CLASS_PROVIDER names the nested
     * provider object rather than a scalar column.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DISPLAY_NAME = "display_name";
    private static final String COLUMN_IDENTIFIER_CODE = "identifier_code";
    private static final String COLUMN_IMAGE_URL = "image_url";
    private static final String COLUMN_IMAGE_NEG_URL = "image_neg_url";
    private static final String COLUMN_LAUNCH_URL = "launch_url";
    private static final String COLUMN_IS_ACTIVE = "is_active";
    private static final String COLUMN_SORT_ORDER = "sort_order";
    private static final String COLUMN_THIRD_PARTY_PROVIDER_ID = "third_party_provider_id";
    private static final String CLASS_PROVIDER = "provider";

    @Override
    public ThirdPartyApp fromJSONObject(JSONObject jsonObject) {
        ThirdPartyApp thirdPartyApp = new ThirdPartyApp();
        return this.setJSONObjectMappings(thirdPartyApp, jsonObject);
    }

    @Override
    public ThirdPartyApp[] listFromJSONArray(JSONArray jsonArray) {
        // The result has exactly the input's length and keeps positions, so an element that is not
        // a JSONObject leaves a null slot. For example, [{...}, "x", {...}] yields three entries
        // with index 1 null, and an empty array gives an empty array.
        ThirdPartyApp[] thirdPartyApps = new ThirdPartyApp[jsonArray.size()];
        for(int i = 0; i < jsonArray.size(); i++) {
            Object obj = jsonArray.get(i);
            if(obj instanceof JSONObject) {
                thirdPartyApps[i] = this.fromJSONObject((JSONObject)obj);
            }
        }
        return thirdPartyApps;
    }

    /**
     * Mutates and returns the passed instance. Each key is handled separately, so one bad value
     * does not stop the rest from being copied.
     */
    protected ThirdPartyApp setJSONObjectMappings(ThirdPartyApp thirdPartyApp, JSONObject jsonObject) {
        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_ID)) {
            try {
                // The value goes through toString before parsing, so JSON 7 and the string "7"
                // both give 7, while 7.5 or "abc" fall into the catch and set the id to 0.
                thirdPartyApp.setId(Integer.parseInt(jsonObject.get(COLUMN_ID).toString()));
            } catch (NumberFormatException numberFormatException) {
                thirdPartyApp.setId(0);
                Log.e(LOG_TAG, numberFormatException.toString());
            }
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_DISPLAY_NAME)) {
            thirdPartyApp.setDisplayName(jsonObject.get(COLUMN_DISPLAY_NAME).toString());
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_IDENTIFIER_CODE)) {
            thirdPartyApp.setIdentifierCode(jsonObject.get(COLUMN_IDENTIFIER_CODE).toString());
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_IMAGE_URL)) {
            thirdPartyApp.setImageUrl(jsonObject.get(COLUMN_IMAGE_URL).toString());
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_IMAGE_NEG_URL)) {
            thirdPartyApp.setImageNegUrl(jsonObject.get(COLUMN_IMAGE_NEG_URL).toString());
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_LAUNCH_URL)) {
            thirdPartyApp.setLaunchUrl(jsonObject.get(COLUMN_LAUNCH_URL).toString());
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_IS_ACTIVE)) {
            // The conversion of is_active is delegated to JsonHelper.getBoolean rather than parsed
            // here.
            thirdPartyApp.setIsActive(JsonHelper.getBoolean(jsonObject, COLUMN_IS_ACTIVE));
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_SORT_ORDER)) {
            try {
                // Same handling as id: an unparseable sort order is logged and stored as 0.
                thirdPartyApp.setSortOrder(Integer.parseInt(jsonObject.get(COLUMN_SORT_ORDER).toString()));
            } catch (NumberFormatException numberFormatException) {
                thirdPartyApp.setSortOrder(0);
                Log.e(LOG_TAG, numberFormatException.toString());
            }
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_THIRD_PARTY_PROVIDER_ID)) {
            try {
                thirdPartyApp.setThirdPartyAppProviderId(Integer.parseInt(jsonObject.get(COLUMN_THIRD_PARTY_PROVIDER_ID).toString()));
            } catch (NumberFormatException numberFormatException) {
                thirdPartyApp.setThirdPartyAppProviderId(0);
                Log.e(LOG_TAG, numberFormatException.toString());
            }
        }

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, CLASS_PROVIDER)) {
            // Test to see if object is of instance JsonObject
            Object providerObj = jsonObject.get(CLASS_PROVIDER);
            // A provider that is present but is not an object, such as a bare number, is only
            // logged, and the app's provider is left unset.
            if(providerObj instanceof JSONObject) {
                ThirdPartyAppProviderFactory thirdPartyAppProviderFactory = new ThirdPartyAppProviderFactory();
                thirdPartyApp.setThirdPartyAppProvider(thirdPartyAppProviderFactory.fromJSONObject((JSONObject)providerObj));
            }
            else {
                Log.e(LOG_TAG, CLASS_PROVIDER + " not of type JSONObject");
            }
        }

        return thirdPartyApp;
    }


}
