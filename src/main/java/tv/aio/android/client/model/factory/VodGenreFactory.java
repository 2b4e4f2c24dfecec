/*
 * Maps genre JSON into Genre objects, singly or from an array, reading only the ID and Label keys.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.Genre;

public class VodGenreFactory extends BaseAioModelFactory {
    @Override
    public Genre fromJSONObject(JSONObject object) {
        Genre genre = new Genre();
        return setJSONObjectMappings(genre, object);
    }

    @Override
    public Genre[] listFromJSONArray(JSONArray array) {
        // The result is sized to the input and filled by index, so any element that is not an
        // object leaves a null slot at the same position.
        Genre[] genres = new Genre[array.size()];
        for (int i = 0; i < array.size(); i++) {
            Object object = array.get(i);
            if (object instanceof JSONObject) {
                genres[i] = fromJSONObject((JSONObject) object);
            }
        }
        return genres;
    }

    protected Genre setJSONObjectMappings(Genre genre, JSONObject object) {
        if (ValidationHelper.JSONPropertySetNotNull(object, "ID")) {
            try {
                // A non-numeric ID stores 0, while an absent or null ID leaves the id unset.
                genre.setId(Integer.parseInt(object.get("ID").toString()));
            } catch (NumberFormatException e) {
                genre.setId(0);
            }
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "Label")) {
            genre.setLabel(object.get("Label").toString());
        }
        return genre;
    }
}
