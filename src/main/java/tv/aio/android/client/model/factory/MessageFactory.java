/*
 * Builds a Message from a response that holds a success flag and a nested "message" object. The
 * flag defaults to false, so a response without "success", or with it false, yields null instead
 * of a model. On success each present text field of the nested object is copied as its string
 * form, and the ID is parsed to an Integer.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.Message;
import tv.aio.android.client.model.helper.JsonHelper;

public class MessageFactory extends BaseAioModelFactory {

	private static final String LOG_TAG = "FACTORY_MESSAGE";

	@Override
	public Message fromJSONObject(JSONObject jsonObject) {

		Message model = new Message();
		
		Boolean success = false;
		
		if( ValidationHelper.JSONPropertySetNotNull(jsonObject, "success") ) {
		    success = JsonHelper.getBoolean(jsonObject, "success" );
		}
		
        Log.i( LOG_TAG, "success: " + success.toString() );

		if( success ) {
		    
		    // The success branch assumes "message" is a JSON object; another type throws
		    // ClassCastException.
		    JSONObject obj = (JSONObject) jsonObject.get("message");
		    
		    if (ValidationHelper.JSONPropertySetNotNull(obj,"ID") ) {
	            // Integer.valueOf on the text form accepts 12 or "12" but throws
	            // NumberFormatException for 12.0.
	            Integer id = Integer.valueOf(obj.get("ID").toString());
	            model.setId(id);
	        }

	        if ( ValidationHelper.JSONPropertySetNotNull(obj,"Title") ) {
	            String title = obj.get("Title").toString();
	            model.setTitle(title);
	        }

	        if ( ValidationHelper.JSONPropertySetNotNull(obj,"Subject") ) {
	            String subject = obj.get("Subject").toString();
	            model.setSubject(subject);
	        }
	        
	        if ( ValidationHelper.JSONPropertySetNotNull(obj,"Body") ) {
	            String body = obj.get("Body").toString();
	            model.setBody(body);
	        }
	        
	        if ( ValidationHelper.JSONPropertySetNotNull(obj,"LinkText") ) {
	            String linkText = obj.get("LinkText").toString();
	            model.setLinkText(linkText);
	        }
	        
	        if ( ValidationHelper.JSONPropertySetNotNull(obj,"LinkURL") ) {
	            String linkUrl = obj.get("LinkURL").toString();
	            model.setLinkUrl(linkUrl);
	        }
	        
	        if ( ValidationHelper.JSONPropertySetNotNull(obj,"TemplatePath") ) {
	            String templatePath = obj.get("TemplatePath").toString();
	            model.setTemplatePath(templatePath);
	        }
	        
	        if ( ValidationHelper.JSONPropertySetNotNull(obj,"ImagePath") ) {
	            String imagePath = obj.get("ImagePath").toString();
	            model.setImagePath(imagePath);
	        }
		}
		else {
		    // Callers get null, not an empty Message, on a failed response and must check for it.
		    model = null;
		}

		return model;
	}

}
