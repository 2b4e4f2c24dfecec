/*
 * Builds a single ChannelFilterList from a JSON object holding two arrays. Each JSONObject in
 * "packageFilters" becomes a PACKAGE filter and each one in "channelTags" a TAG filter, both
 * through the same private id and name mapper. The two lists are stored on the result in input
 * order. listFromJSONObject is inherited and returns null.
 */
package tv.aio.android.client.model.factory;

import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.ChannelFilter;
import tv.aio.android.client.model.ChannelFilterList;

public class ChannelFilterListFactory extends BaseAioModelFactory {
	
	@Override
	public ChannelFilterList fromJSONObject(JSONObject jObj) {
		ChannelFilterList list = new ChannelFilterList();
		// fields
        LinkedList<ChannelFilter> packageFilters = new LinkedList<ChannelFilter>();
        
        // array
        JSONArray packages = (JSONArray)jObj.get("packageFilters");
        
       
        // Both arrays are required: a missing key gives null, and the for-each then throws
        // NullPointerException. Elements that are not JSONObjects are ignored.
        for (Object obj : packages)
        {
           if(obj instanceof JSONObject){
        	   
        	   ChannelFilter filter =  this.ChannelFilterFromJSON((JSONObject)obj, ChannelFilter.ChannelFilterType.PACKAGE);
        	   packageFilters.add(filter);
        	  
           }
        }
        
        LinkedList<ChannelFilter> tags = new LinkedList<ChannelFilter>();
        
        // array
        JSONArray tagList = (JSONArray)jObj.get("channelTags");
        
       
        for (Object obj : tagList)
        {
           if(obj instanceof JSONObject){
        	   
        	   ChannelFilter filter =  this.ChannelFilterFromJSON((JSONObject)obj, ChannelFilter.ChannelFilterType.TAG);
        	   tags.add(filter);

           }
        }
        
        list.setChannelTagFilters(tags);
		list.setPackageFilters(packageFilters);		
		return list;
	}
	
	/**
	 * Copies id and name when present and non-null. The type comes from the caller rather than the
	 * JSON, so the same element shape serves both filter kinds.
	 */
	private ChannelFilter ChannelFilterFromJSON(JSONObject jObj, ChannelFilter.ChannelFilterType fType){
		ChannelFilter chFilter = new ChannelFilter();
		
		if (ValidationHelper.JSONPropertySetNotNull(jObj, "id")) {
        	int filterId = Integer.valueOf(jObj.get("id").toString());
        	chFilter.setId(filterId);
        }
		
		if (ValidationHelper.JSONPropertySetNotNull(jObj, "name")) {
        	String filterName = jObj.get("name").toString();
        	chFilter.setName(filterName);
        }
		
		chFilter.setType(fType);
		return chFilter;
	}

}
