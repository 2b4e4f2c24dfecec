/*
 * Maps JSON objects with code and name keys into Country models, and turns a JSON array into a
 * Country array of equal length.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.Country;

public class CountryFactory extends BaseAioModelFactory {

	@Override
	public BaseAioModel fromJSONObject(JSONObject jObj) {
		Country country = new Country();
		if (ValidationHelper.JSONPropertySetNotNull(jObj, "code"))
			country.setCode(jObj.get("code").toString());
		if (ValidationHelper.JSONPropertySetNotNull(jObj, "name"))
			country.setName(jObj.get("name").toString());
		return country;
	}

	@Override
	public BaseAioModel[] listFromJSONArray(JSONArray jArray) {
		// The array is sized to the input, so each element that is not a JSONObject leaves null at
		// its index; for example, [{...}, 5] gives [Country, null].
		Country[] countries = new Country[jArray.size()];
		for (int i = 0; i < jArray.size(); i++) {
			if (jArray.get(i) instanceof JSONObject)
				countries[i] = (Country) fromJSONObject((JSONObject) jArray.get(i));
		}
		return countries;
	}
}
