/*
 * Wraps raw JSONObjects in AioJSONObject models instead of mapping individual fields.
 * listFromJSONArray converts each JSONObject element of an array this way, while
 * listFromJSONObject throws UnsupportedOperationException.
 */
package tv.aio.android.client.model.factory;

import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.BaseAioModel;

public class AioJSONObjectFactory extends BaseAioModelFactory {

    @Override
    public BaseAioModel fromJSONObject(JSONObject jObj) {
        return new AioJSONObject(jObj);
    }

    @Override
    public BaseAioModel[] listFromJSONObject(JSONObject jObj) {
        throw new UnsupportedOperationException("AioJSONObjectFactory listFromJSONObject needs to be implemented");
    }

    @Override
    public AioJSONObject[] listFromJSONArray(JSONArray jArray) {
        LinkedList<AioJSONObject> objectList = new LinkedList<>();
        for (Object obj : jArray) {
            if(obj instanceof JSONObject) {
                // The cast holds because fromJSONObject here returns a new AioJSONObject.
                // Non-object elements such as numbers or strings are dropped, so the result can be
                // shorter than the input array.
                AioJSONObject aioJSONObject = (AioJSONObject) this.fromJSONObject((JSONObject)obj);
                objectList.add(aioJSONObject);
            }
        }

        AioJSONObject[] objectArray = new AioJSONObject[objectList.size()];
        objectList.toArray(objectArray);
        return objectArray;
    }
}
