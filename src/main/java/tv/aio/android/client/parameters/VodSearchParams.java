/*
 * Builds the JSON body of a search from a genre, a video type, and a search string with its search
 * type, added to the base search JSON. The one-argument setSearchString searches all fields, while
 * the two-argument form picks the field. Results are always requested ordered by creation date,
 * newest first.
 */
package tv.aio.android.client.parameters;

import net.minidev.json.JSONObject;

import tv.aio.android.client.model.Genre;
import tv.aio.android.client.model.VodVideoType;

public class VodSearchParams extends BaseSearchParameters {
    public static final java.lang.String SEARCH_TITLE = "title";
    public static final java.lang.String SEARCH_All_FIELDS = "all";
    protected VodVideoType mType;
    protected Genre mGenre;
    private String mSearchString;
    //"title" search title only, "all" search all fields
    private String mSearchType;

    public String toJSONString() {
        JSONObject json = getJSONObject();
        if (getGenre() != null) {
            json.put("genre", getGenre().getId());
        }
        if (getSearchString() != null && !getSearchString().isEmpty()) {
            // The search type is used as the JSON key, so type "title" with text "news" adds
            // "title":"news"; the string is left out when null or empty.
            json.put(getSearchType(), getSearchString());
        }
        if (getType() != null) {
            // An adult type sends adult true in place of its vodVideoType id, so this method never
            // sets both keys.
            if (getType().isAdult()) {
                json.put("adult", true);
            } else {
                json.put("vodVideoType", getType().getId());
            }
        }
        json.put("orderBy", "DateCreated");
        json.put("sort", "DESC");
        return json.toJSONString();
    }

    public boolean isAdult() {
        return (getType() != null) && getType().isAdult();
    }

    public String getSearchString() {
        return mSearchString;
    }

    //Sets the search string to be searched in all fields
    public void setSearchString(String searchString) {
        mSearchString = searchString;
        // Delegates with SEARCH_All_FIELDS, so the search type becomes "all".
        setSearchString(searchString, SEARCH_All_FIELDS);
    }

    //Method used to set which search option required, Search by Title or by all Fields
    public void setSearchString(String searchString, String searchType) {
        mSearchString = searchString;
        mSearchType = searchType;
    }

    public Genre getGenre() {
        return mGenre;
    }

    public void setGenre(Genre genre) {
        mGenre = genre;
    }

    public VodVideoType getType() {
        return mType;
    }

    public void setType(VodVideoType type) {
        this.mType = type;
    }

    public String getSearchType() {
        return mSearchType;
    }

    public void setSearchType(String type) {
        mSearchType = type;
    }
}
