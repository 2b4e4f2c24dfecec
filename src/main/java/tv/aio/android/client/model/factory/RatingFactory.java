/*
 * Builds Rating models from objects with snake_case keys and maps a JSON array of such objects to
 * a Rating array. A nested "rating_scheme" object is handed to a new RatingSchemeFactory. Every
 * field is optional: keys that are absent or fail the not-null check leave the model's value
 * untouched.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.Rating;
import tv.aio.android.client.model.RatingScheme;
import tv.aio.android.client.model.helper.JsonHelper;

public class RatingFactory extends BaseAioModelFactory {

	@Override
	public Rating fromJSONObject(JSONObject jsonObject) {

		Rating model = new Rating();

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "id")) {

			Integer id = Integer.valueOf(jsonObject.get("id").toString());

			model.setRatingId(id);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "rating_text")) {

			String text = jsonObject.get("rating_text").toString();

			model.setText(text);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "minimum_age")) {

			// Age is parsed from its text form, so 18 or "18" gives 18.
			Integer age = Integer.parseInt(jsonObject.get("minimum_age")
					.toString());

			model.setMinimumAge(age);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "rating_level")) {

			Integer level = Integer.parseInt(jsonObject.get("rating_level")
					.toString());

			model.setRatingLevel(level);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "rating_scheme")) {

			// A rating_scheme that is not an object, such as a bare ID, is ignored and the scheme
			// stays unset.
			if (jsonObject.get("rating_scheme") instanceof JSONObject) {

				RatingSchemeFactory factory = new RatingSchemeFactory();

				RatingScheme scheme = factory
						.fromJSONObject((JSONObject) jsonObject
								.get("rating_scheme"));

				model.setScheme(scheme);
			}
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "is_default")) {

			Boolean isDefault = JsonHelper.getBoolean(jsonObject, "is_default");

			model.setIsDefault(isDefault);
		}

		if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "is_adult")) {

			Boolean val = JsonHelper.getBoolean(jsonObject, "is_adult");

			model.setIsAdult(val);
		}

		return model;
	}

	@Override
	public Rating[] listFromJSONArray(JSONArray jsonArray) {

		// The result keeps the input's length and indices: a non-object element leaves a null
		// slot, so [{…}, 7, {…}] gives [Rating, null, Rating].
		Rating[] ratings = new Rating[jsonArray.size()];

		for (int i = 0; i < jsonArray.size(); i++) {

			if (jsonArray.get(i) instanceof JSONObject) {
				ratings[i] = fromJSONObject((JSONObject) jsonArray.get(i));
			}
		}

		return ratings;
	}

}
