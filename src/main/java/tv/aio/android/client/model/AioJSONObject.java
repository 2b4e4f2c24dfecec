package tv.aio.android.client.model;

import android.util.Log;

import net.minidev.json.JSONObject;

import tv.aio.android.client.model.helper.JsonHelper;

/**
 * Creates a thin wrapper around a JSONObject with some extra methods
 * designed to extract values from the object with more validation.
 */
public class AioJSONObject extends BaseAioModel {
	
	private final static String LOG_TAG = "AioJSONObject";
	
	/**
	 * The JSON Object held by this model
	 */
	private JSONObject mJsonObject;
	
	/**
	 * Class constructor.
	 * @param jsonObject
	 */
	public AioJSONObject(JSONObject jsonObject) {
		super();
		mJsonObject = jsonObject;
	}
	
	/**
	 * Gets the value for the associated key. 
	 * @param key Key of the value to return from the object.
	 * @return null if the key does not exist.
	 */
	public String getValue(String key) {
		String value = null;
		// A key that maps to JSON null is treated like a missing key: both return null and log an
		// error.
		if (mJsonObject.containsKey(key)) {
			Object obj = mJsonObject.get(key);
			if (obj != null) {
				value = obj.toString();
			}
		}
		if (value == null) {
			Log.e(LOG_TAG, "Object does not have value at key " + key);
		}
		return value;
	}
	
	/**
	 * Sets the value in the object if it the value current doesn't exist
	 * at the passed key value. If it does, it just leaves the value alone.
	 * @param key  The key to set the value at
	 * @param value The value to set at the key
	 */
	public void setValue(String key, String value) {
		// Only fills absent keys, so an existing value, including an explicit null, is never
		// overwritten.
		if (!mJsonObject.containsKey(key)) {
			mJsonObject.put(key, value);
		}
	}
	
	/* (non-Javadoc)
	 * @see tv.aio.android.client.model.BaseAioModel#getSuccess()
	 */
	@Override
	public boolean getSuccess() {
		return JsonHelper.getBoolean(mJsonObject, "success");
	}

	/* (non-Javadoc)
	 * @see tv.aio.android.client.model.BaseAioModel#getMessage()
	 */
	@Override
	public String getMessage() {
		return getValue("message");
	}
	
	/**
	 * Returns the wrapped JSON object
	 */
	public JSONObject toJSONObject() {
		// Returns the wrapped object itself, so changes made through it are seen by this wrapper.
		return mJsonObject;
	}
	
}
