/*
 * Builds LegacyBox models from JSON. fromJSONObject fills one model from a flat object with ID,
 * ModelName, PackageID and IsActive. listFromJSONObject applies it to each object in a response's
 * "models" array.
 */
package tv.aio.android.client.model.factory;

import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.LegacyBox;
import tv.aio.android.client.model.helper.JsonHelper;

public class LegacyBoxModelFactory extends BaseAioModelFactory {

	private static String ID_JSON_KEY = "ID";
	private static String MODEL_NAME_JSON_KEY = "ModelName";
	private static String PACKAGE_KEY_JSON_KEY = "PackageID";
	private static String IS_ACTIVE_JSON_KEY = "IsActive";
	private static String MODELS_JSON_KEY = "models";

	@Override
	public LegacyBox fromJSONObject(JSONObject jsonObject) {

		LegacyBox model = new LegacyBox();

		return setJSONObjectMappings(model, jsonObject);
	}

	@Override
	public LegacyBox[] listFromJSONObject(JSONObject jsonObject) {

		LinkedList<LegacyBox> list = new LinkedList<LegacyBox>();

		// The response must carry "models" as a JSON array, because both the cast and the loop
		// depend on it.
		JSONArray modelsArray = (JSONArray) jsonObject.get(MODELS_JSON_KEY);

		for (Object o : modelsArray) {

			// Elements that are not objects are dropped, so the result can be shorter than the
			// array: [{…}, 3, {…}] gives two boxes.
			if (o instanceof JSONObject) {
				LegacyBox b = fromJSONObject((JSONObject) o);
				list.add(b);
			}
		}

		// Sizing the array to the list lets toArray fill it in place, keeping the list order.
		LegacyBox[] arr = new LegacyBox[list.size()];

		list.toArray(arr);

		return arr;
	}

	protected LegacyBox setJSONObjectMappings(LegacyBox model,
			JSONObject jsonObject) {

		super.setJSONObjectMappings(model, jsonObject);

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, ID_JSON_KEY)) {

			// IDs are parsed from their text form, so 5 and "5" both give 5, while non-integer
			// text throws NumberFormatException.
			int val = Integer.parseInt(jsonObject.get(ID_JSON_KEY).toString());

			model.setId(val);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject,
				MODEL_NAME_JSON_KEY)) {

			String val = jsonObject.get(MODEL_NAME_JSON_KEY).toString();

			model.setModelName(val);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject,
				PACKAGE_KEY_JSON_KEY)) {

			int val = Integer.parseInt(jsonObject.get(PACKAGE_KEY_JSON_KEY)
					.toString());

			model.setPackageId(val);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject,
				IS_ACTIVE_JSON_KEY)) {

			Boolean val = JsonHelper.getBoolean(jsonObject, IS_ACTIVE_JSON_KEY);

			model.setActive(val);
		}

		return model;
	}

}
