/*
 * Builds Account models from parsed JSON. fromJSONObject copies each of id, isActive, primaryUser,
 * country and provider that is present and non-null, and listFromJSONObject runs every JSONObject
 * element of the "accountList" array through it, returning the accounts in input order.
 */
package tv.aio.android.client.model.factory;

import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.Account;
import tv.aio.android.client.model.helper.JsonHelper;

public class AccountFactory extends BaseAioModelFactory{

	@Override
	public Account fromJSONObject(JSONObject jObj) {
		Account account = new Account();
    	if(ValidationHelper.JSONPropertySetNotNull(jObj, "id")){
    		// Integer.valueOf parses the value's string form, so a non-integer such as 3.5 throws
    		// NumberFormatException; an absent or null key leaves the field unset.
    		account.setId(Integer.valueOf(jObj.get("id").toString()));
		}
    	
    	if(ValidationHelper.JSONPropertySetNotNull(jObj, "isActive")){
			
    		account.setIsActive(JsonHelper.getBoolean(jObj, "isActive"));
		}
		
    	if(ValidationHelper.JSONPropertySetNotNull(jObj, "primaryUser")){
			account.setPrimaryUser(Integer.valueOf(jObj.get("primaryUser").toString()));
		}
    	
    	if(ValidationHelper.JSONPropertySetNotNull(jObj, "country")){
			account.setCountry(jObj.get("country").toString());
		}
    	
    	if(ValidationHelper.JSONPropertySetNotNull(jObj, "provider")){
			account.setProvider(Integer.valueOf(jObj.get("provider").toString()));
		}
		
    return account;
	}

	@Override
	public Account[] listFromJSONObject(JSONObject jObj) {
		 // fields
        LinkedList<Account> accountList = new LinkedList<Account>();
        
        // data
        JSONArray accounts = (JSONArray)jObj.get("accountList");
        
        
        // Non-object elements are skipped. A missing "accountList" key makes accounts null, and
        // the loop then throws NullPointerException.
        for(Object o : accounts){
        	if(o instanceof JSONObject){

        		Account account = this.fromJSONObject((JSONObject)o);
        		accountList.add(account);
        	}
        }
        
        Account[] accountArray = new Account[accountList.size()];
        accountList.toArray(accountArray);
        return accountArray;
	}
}
