/*
 * Builds ThirdPartyAppProvider objects from parsed JSON. fromJSONObject creates an empty provider
 * and passes it to setJSONObjectMappings, which copies the id, the name and the two auth-info
 * objects. listFromJSONArray runs fromJSONObject over each array element. Each field is copied
 * only when its key passes ValidationHelper.JSONPropertySetNotNull, so other keys leave the
 * provider's own defaults in place.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.ThirdPartyAppProvider;

public class ThirdPartyAppProviderFactory extends BaseAioModelFactory {

	private static final String LOG_TAG = ThirdPartyAppProviderFactory.class
			.getSimpleName();
	/**
	 * JSON keys read by setJSONObjectMappings; they must match the incoming object's key names
	 * exactly, including case.
	 */
	private final static String COLUMN_ID = "id";
	private final static String COLUMN_NAME = "name";
	private final static String COLUMN_PROVIDER_AUTH_INFO_JSON = "provider_auth_info_json";
	private final static String COLUMN_DEPLOYMENT_AUTH_INFO_JSON = "deployment_auth_info_json";

	@Override
	public ThirdPartyAppProvider fromJSONObject(JSONObject jsonObject) {
		ThirdPartyAppProvider thirdPartyAppProvider =

		new ThirdPartyAppProvider();

		return this.setJSONObjectMappings(thirdPartyAppProvider, jsonObject);
	}

	@Override
	public ThirdPartyAppProvider[] listFromJSONArray(JSONArray jsonArray) {
		// The result has one slot per input element, so an element that is not a JSONObject leaves
		// a null at its index: [obj, 5, obj] yields [provider, null, provider].
		ThirdPartyAppProvider[] thirdPartyAppProviders = new ThirdPartyAppProvider[jsonArray
				.size()];

		for (int i = 0; i < jsonArray.size(); i++) {
			Object o = jsonArray.get(i);
			if (o instanceof JSONObject) {
				JSONObject json = (JSONObject) o;
				thirdPartyAppProviders[i] = fromJSONObject(json);
			}
		}

		return thirdPartyAppProviders;
	}

	protected ThirdPartyAppProvider setJSONObjectMappings(
			ThirdPartyAppProvider thirdPartyAppProvider, JSONObject jsonObject) {

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_ID)) {

			try {
				// The value goes through toString before parsing, so both a numeric 7 and the text
				// "7" give an id of 7.
				int intValue = Integer.parseInt(jsonObject.get(COLUMN_ID)
						.toString());
				thirdPartyAppProvider.setId(intValue);
			} catch (NumberFormatException e) {
				thirdPartyAppProvider.setId(0);
				Log.e(LOG_TAG, e.toString());
			}
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, COLUMN_NAME)) {
			thirdPartyAppProvider.setName(jsonObject.get(COLUMN_NAME)
					.toString());
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject,
				COLUMN_PROVIDER_AUTH_INFO_JSON)) {
			Object o = jsonObject.get(COLUMN_PROVIDER_AUTH_INFO_JSON);
			// Auth info is kept only when it is a nested object; a string or array under the key
			// is logged and the field stays unset.
			if (o instanceof JSONObject) {
				thirdPartyAppProvider
						.setProviderAuthInfoJson((JSONObject) o);
			} else {
				Log.e(LOG_TAG, COLUMN_PROVIDER_AUTH_INFO_JSON
						+ " not of type JSONObject");
			}
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject,
				COLUMN_DEPLOYMENT_AUTH_INFO_JSON)) {
			Object o = jsonObject.get(COLUMN_DEPLOYMENT_AUTH_INFO_JSON);
			if (o instanceof JSONObject) {
				thirdPartyAppProvider
						.setDeploymentAuthInfoJson((JSONObject) o);
			} else {
				Log.e(LOG_TAG, COLUMN_DEPLOYMENT_AUTH_INFO_JSON
						+ " not of type JSONObject");
			}
		}

		return thirdPartyAppProvider;
	}
}
