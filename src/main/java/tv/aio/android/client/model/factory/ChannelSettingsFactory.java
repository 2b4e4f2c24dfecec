/*
 * Maps channel settings JSON into ChannelSettings. The favorites, disableds and locked keys are
 * each read as arrays of numeric strings and turned into Integer lists. listFromJSONObject applies
 * this to every object in a "settings" array. success becomes true whenever any of the three keys
 * is present and non-null, even if its value is empty or not an array.
 */
package tv.aio.android.client.model.factory;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.ChannelSettings;

public class ChannelSettingsFactory extends BaseAioModelFactory{

	@Override
    public ChannelSettings fromJSONObject(JSONObject jObj) {
        ChannelSettings channelSettings = new ChannelSettings();
        
       
        
        if (ValidationHelper.JSONPropertySetNotNull(jObj, "favorites")) {
        	Object obj = jObj.get("favorites");
        	// Only a non-empty JSONArray sets the list. An empty array or a value of another type
        	// leaves favorites at the model's default, while success is still set to true below.
        	if(obj instanceof JSONArray){
        		JSONArray array = (JSONArray)obj;
        		if(!array.isEmpty())
        		{
        			List<Integer> list = new ArrayList<Integer>();
        			for(Object nextObj : array)
        			{
        				// Only String elements are converted: ["12","7",5] gives [12, 7] because
        				// the number 5 is skipped, and a string such as "x" throws
        				// NumberFormatException.
        				if(nextObj instanceof String){
        					list.add(Integer.valueOf((String)nextObj));
        				}
        			}
        			channelSettings.setFavorites(list);
        		}
        	}
        	channelSettings.setSuccess(true);
        }
        
        if (ValidationHelper.JSONPropertySetNotNull(jObj, "disableds")) {
        	
        	Object obj = jObj.get("disableds");
        	if(obj instanceof JSONArray){
        		JSONArray array = (JSONArray)obj;
        		if(!array.isEmpty())
        		{
        			List<Integer> list = new ArrayList<Integer>();
        			for(Object nextObj : array)
        			{
        				if(nextObj instanceof String){
        					list.add(Integer.valueOf((String)nextObj));
        				}
        			}
        			channelSettings.setDisableds(list);
        		}
        	}
        	channelSettings.setSuccess(true);
        }
        
        if (ValidationHelper.JSONPropertySetNotNull(jObj, "locked")) {
        	
        	Object obj = jObj.get("locked");
        	if(obj instanceof JSONArray){
        		JSONArray array = (JSONArray)obj;
        		if(!array.isEmpty()){
        			List<Integer> list = new ArrayList<Integer>();
        			for(Object nextObj : array){
        				if(nextObj instanceof String){
        					list.add(Integer.valueOf((String)nextObj));
        				}
        			}
        			channelSettings.setLocked(list);
        		}
        	}
        	channelSettings.setSuccess(true);
        }
        
        return channelSettings;
	}
	
	 @Override
	 public ChannelSettings[] listFromJSONObject(JSONObject jObj) {
		 
		 ArrayList<ChannelSettings> allSettings = new ArrayList<ChannelSettings>();
		 
		 JSONArray settingsNode = (JSONArray)jObj.get("settings");
		 // A missing "settings" key is tolerated here and yields an empty array rather than an
		 // exception.
		 if(settingsNode != null){				
				for(Object nextObject : settingsNode){					
					if(nextObject instanceof JSONObject){
						ChannelSettings settings = this.fromJSONObject((JSONObject)nextObject);	
						allSettings.add(settings);	
					}
				}
		 }
		 
		 ChannelSettings[] settingsArr = new ChannelSettings[allSettings.size()];
		 allSettings.toArray(settingsArr);
		 return settingsArr;
	    }
}
