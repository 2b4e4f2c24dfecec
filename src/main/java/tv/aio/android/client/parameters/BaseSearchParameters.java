package tv.aio.android.client.parameters;

import net.minidev.json.JSONObject;

/**
 * Paging shared by the searches: subclasses build their request on the JSON object that
 * getJSONObject returns, which already carries the page and the page size.
 */
public abstract class BaseSearchParameters extends PagingHorizontalScrollViewParameters {

    /**
     * Gets a new JSON object holding the paging keys, "page" and "pageSize", as the other paged
     * requests name them.
     *
     * @return a new JSON object for the subclass to add its own keys to
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        json.put("page", getCurrentPage());
        json.put("pageSize", getPageSize());
        return json;
    }
}
