/*
 * Maps VOD video type JSON into VodVideoType objects, singly or from an array, reading only the ID
 * and Label keys.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.VodVideoType;

public class VodVideoTypeFactory extends BaseAioModelFactory {
    @Override
    public VodVideoType fromJSONObject(JSONObject object) {
        VodVideoType type = new VodVideoType();
        return setJSONObjectMappings(type, object);
    }

    @Override
    public VodVideoType[] listFromJSONArray(JSONArray array) {
        // The result is filled by index into an array the size of the input. Non-object elements
        // therefore become null slots, and positions match the input.
        VodVideoType[] types = new VodVideoType[array.size()];
        for (int i = 0; i < array.size(); i++) {
            Object object = array.get(i);
            if (object instanceof JSONObject) {
                types[i] = fromJSONObject((JSONObject) object);
            }
        }
        return types;
    }

    protected VodVideoType setJSONObjectMappings(VodVideoType type,
            JSONObject object) {

        if (ValidationHelper.JSONPropertySetNotNull(object, "ID")) {
            try {
                // A non-numeric ID becomes 0, while an absent or null ID leaves the id unset.
                type.setId(Integer.parseInt(object.get("ID").toString()));
            } catch (NumberFormatException e) {
                type.setId(0);
            }
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "Label")) {
            type.setLabel(object.get("Label").toString());
        }
        return type;
    }
}
