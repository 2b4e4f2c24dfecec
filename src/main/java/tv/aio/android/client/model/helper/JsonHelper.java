package tv.aio.android.client.model.helper;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.AioJSONObject;

public class JsonHelper {
	/**
	 * helper to make sure the string parses to a bool properly
	 * @param json		the json object to look in for the value
	 * @param key		the json key to look for
	 * @return			true if the value is "1" or "true"
	 */
	public static Boolean getBoolean(JSONObject json, String key) {
		// A missing key or a null value returns false.
		Boolean propertySet=ValidationHelper.JSONPropertySetNotNull(json, key);
		if (propertySet) {
			// The test is an exact, case-sensitive match on toString(). Boolean true and Integer 1
			// give true, while "TRUE", "yes" and 1.0 (which prints as "1.0") give false.
			if ("1".equals(json.get(key).toString()) || "true".equals(json.get(key).toString())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * helper to make sure the string parses to a bool properly
	 * @param json		the json object to look in for the value
	 * @param key		the json key to look for
	 * @return			true if the value is "1" or "true"
	 */
	public static Boolean getBoolean(AioJSONObject json, String key) {
		// Same rules as the JSONObject overload, with the value read through getValue.
		Boolean propertySet=ValidationHelper.JSONPropertySetNotNull(json, key);
	
		if (propertySet) {
			if ("1".equals(json.getValue(key).toString()) || "true".equals(json.getValue(key).toString())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
