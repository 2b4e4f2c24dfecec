/*
 * Builds UserSummary records (id, display name, username and the requirePassword flag) from JSON,
 * either singly or from an array, and logs at info level on each call.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.UserSummary;

public class UserSummaryFactory extends BaseAioModelFactory {
	
	private static final String LOG_TAG = "AIO_MODEL_FACTORY_USER_SUMMARY";
	
	public UserSummaryFactory() {
		
	}

	@Override
	public UserSummary fromJSONObject(JSONObject json) {
		Log.i(LOG_TAG,"Create From JSON");
		UserSummary us = new UserSummary();
		
		if (ValidationHelper.JSONPropertySetNotNull(json,"id"))
			us.setId(Integer.valueOf(json.get("id").toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json,"displayName"))
			us.setDisplayName(json.get("displayName").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json,"username"))
			us.setUsername(json.get("username").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json, "requirePassword")) {
			// Only the exact text "0" gives false; any other value, such as "1", a numeric 1 or
			// "00", gives true.
			us.setRequirePassword(
					(json.get("requirePassword").toString().equals("0")) ? false : true);
		}
		return us;
	}

	@Override
	public UserSummary[] listFromJSONArray(JSONArray jsonArr) {
		Log.i(LOG_TAG,"Create List From JSON array");
		List<UserSummary> userSummaryList = new LinkedList<UserSummary>();
		UserSummary u;
		// Elements that are not JSONObjects are skipped, so the returned array can be shorter than
		// jsonArr.
		Iterator<Object> jsItr = jsonArr.iterator();
		while (jsItr.hasNext()) {
			Object o = jsItr.next();
			if (o instanceof JSONObject) {
				u = fromJSONObject((JSONObject)o);
				userSummaryList.add(u);
			}	
		}
		UserSummary[] userSummaryArray = new UserSummary[userSummaryList.size()];
		userSummaryList.toArray(userSummaryArray);
		return userSummaryArray;
	}

}
