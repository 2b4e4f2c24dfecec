/*
 * Base factory that maps the common id, message and success keys of a JSONObject onto a
 * BaseAioModel. Subclasses override fromJSONObject and the list methods, and some reuse
 * setJSONObjectMappings for the shared fields. Both list methods return null unless a subclass
 * overrides them.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.helper.JsonHelper;

/**
 * Abstract Factory Base
 *
 */
public class BaseAioModelFactory {
    private static final String LOG_TAG = "FACTORY_BASE_AIO_MODEL";

    public BaseAioModel fromJSONObject(JSONObject jObj) {
        BaseAioModel baseAioModel = new BaseAioModel();
        setJSONObjectMappings(baseAioModel, jObj);
        return baseAioModel;
    }

    public BaseAioModel[] listFromJSONObject(JSONObject jObj) {
        return null;
    }

    public BaseAioModel[] listFromJSONArray(JSONArray jArray) {
        return null;
    }

    /**
     * Changes the given model and returns that same instance, so subclasses can pass a subtype in
     * and keep using it. Absent or null keys leave the matching field untouched.
     */
    protected BaseAioModel setJSONObjectMappings(BaseAioModel baseAioModel, JSONObject jObj) {
        // fields
        if(ValidationHelper.JSONPropertySetNotNull(jObj, "id")) {
            // An id that does not parse, such as "abc" or "12.5", is logged and stored as -1
            // instead of aborting the mapping.
            Integer id = -1;

            try {
                id = Integer.parseInt(jObj.get("id").toString());
            } catch(NumberFormatException e) {
                Log.i(LOG_TAG, e.toString());
                e.printStackTrace();
            }

            baseAioModel.setId(id);
        }

        if(ValidationHelper.JSONPropertySetNotNull(jObj, "message")) {
            String message = jObj.get("message").toString();
            baseAioModel.setMessage(message);
        }

        if(ValidationHelper.JSONPropertySetNotNull(jObj, "success")) {
            boolean success = JsonHelper.getBoolean(jObj, "success");
            baseAioModel.setSuccess(success);
        }

        return baseAioModel;
    }
}
