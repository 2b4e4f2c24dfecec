/*
 * Builds a RatingScheme from a JSON object, copying an integer id, a description string and an
 * is_default boolean, each only when its key passes the not-null check. RatingFactory calls it for
 * a nested rating_scheme.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.RatingScheme;
import tv.aio.android.client.model.helper.JsonHelper;

public class RatingSchemeFactory extends BaseAioModelFactory {

	@Override
	public RatingScheme fromJSONObject(JSONObject jsonObject) {

		RatingScheme model = new RatingScheme();

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "id")) {

			// A non-integer id such as 3.5 throws NumberFormatException.
			Integer id = Integer.valueOf(jsonObject.get("id").toString());

			model.setSchemeId(id);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "description")) {

			String desc = jsonObject.get("description").toString();

			model.setDescription(desc);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "is_default")) {

			Boolean def = JsonHelper.getBoolean(jsonObject, "is_default");

			model.setIsDefault(def);
		}

		return model;
	}

}
