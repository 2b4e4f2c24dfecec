/*
 * Turns a server response into an IrCodes model holding an ID, a legacy box model name and a map
 * from remote keys to code strings. fromJSONObject creates an empty model and hands it to
 * setJSONObjectMappings, which first runs the base mappings and then reads the success flag from
 * the model. Only a successful response is read further, down the nesting response, then "codes",
 * then "IRCodes". An unsuccessful one yields null, so callers must check for it.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.IrCodes;
import tv.aio.android.client.model.helper.enums.KeyMappings;

public class IrCodesFactory extends BaseAioModelFactory {

	private static String LOG_TAG = IrCodesFactory.class.getSimpleName();
	
	@Override
	public IrCodes fromJSONObject(JSONObject jsonObject) {

		// The fresh model is filled here, but on an unsuccessful response setJSONObjectMappings
		// replaces it with null, so this method can return null.
		IrCodes model = new IrCodes();

		return setJSONObjectMappings(model, jsonObject);
	}

	protected IrCodes setJSONObjectMappings(IrCodes model, JSONObject jsonObject) {

	    // The base mappings run before the success check below, which reads the flag from the
	    // model rather than from the JSON.
	    super.setJSONObjectMappings(model, jsonObject);
		
	    Log.i( LOG_TAG, "Success: " + model.getSuccess() );
	    
	    if( model.getSuccess() ) {

	        if ( ValidationHelper.JSONPropertySetNotNull(jsonObject,"codes") ) {
	            
	            // The cast assumes "codes" holds a JSON object; any other type throws
	            // ClassCastException.
	            JSONObject objCodes = (JSONObject) jsonObject.get("codes");
	            
	            if (ValidationHelper.JSONPropertySetNotNull(objCodes,"ID") ) {
	                
	                // ID goes through toString and Integer.valueOf, so 42 or "42" both give 42,
	                // while 42.5 becomes "42.5" and throws NumberFormatException.
	                model.setId( Integer.valueOf( objCodes.get("ID").toString() ) );
	                
	                Log.i( LOG_TAG, "ID: " + model.getId() );
	            }
	            
	            if (ValidationHelper.JSONPropertySetNotNull(objCodes,"LegacyBoxModel") ) {
	                
	                model.setLegacyBoxModel( objCodes.get("LegacyBoxModel").toString() );
	                
	                Log.i( LOG_TAG, "LegacyBoxModel: " + model.getLegacyBoxModel() );
	            }
	           
	            // A missing "IRCodes" still leaves ID and LegacyBoxModel set, and the key map then
	            // stays as the model created it.
	            if ( ValidationHelper.JSONPropertySetNotNull(objCodes,"IRCodes") ) {
	                
	                // Each of the seventeen keys below (NUM_0 to NUM_9, UP, DOWN, LEFT, RIGHT,
	                // CHAN_UP, CHAN_DOWN, OK) is copied only when it is present and passes the
	                // not-null check, so the map can end up with fewer than seventeen entries.
	                // Values are stored through toString, so a numeric code 1234 is kept as the
	                // string "1234".
	                JSONObject objIRCodes = (JSONObject) objCodes.get("IRCodes");
	                
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_0") && objIRCodes.containsKey("NUM_0") ) {
	                    model.getKeyMappings().put( KeyMappings.NUM_0, objIRCodes.get("NUM_0").toString() );
	                }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_1") && objIRCodes.containsKey("NUM_1") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_1, objIRCodes.get("NUM_1").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_2") && objIRCodes.containsKey("NUM_2") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_2, objIRCodes.get("NUM_2").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_3") && objIRCodes.containsKey("NUM_3") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_3, objIRCodes.get("NUM_3").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_4") && objIRCodes.containsKey("NUM_4") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_4, objIRCodes.get("NUM_4").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_5") && objIRCodes.containsKey("NUM_5") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_5, objIRCodes.get("NUM_5").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_6") && objIRCodes.containsKey("NUM_6") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_6, objIRCodes.get("NUM_6").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_7") && objIRCodes.containsKey("NUM_7") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_7, objIRCodes.get("NUM_7").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_8") && objIRCodes.containsKey("NUM_8") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_8, objIRCodes.get("NUM_8").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"NUM_9") && objIRCodes.containsKey("NUM_9") ) {
                        model.getKeyMappings().put( KeyMappings.NUM_9, objIRCodes.get("NUM_9").toString() );
                    }
	                // The navigation, channel and OK keys follow the same pattern as the digits,
	                // with each JSON key spelled like its KeyMappings constant.
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"UP") && objIRCodes.containsKey("UP") ) {
                        model.getKeyMappings().put( KeyMappings.UP, objIRCodes.get("UP").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"DOWN") && objIRCodes.containsKey("DOWN") ) {
                        model.getKeyMappings().put( KeyMappings.DOWN, objIRCodes.get("DOWN").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"LEFT") && objIRCodes.containsKey("LEFT") ) {
                        model.getKeyMappings().put( KeyMappings.LEFT, objIRCodes.get("LEFT").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"RIGHT") && objIRCodes.containsKey("RIGHT") ) {
                        model.getKeyMappings().put( KeyMappings.RIGHT, objIRCodes.get("RIGHT").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"CHAN_UP") && objIRCodes.containsKey("CHAN_UP") ) {
                        model.getKeyMappings().put( KeyMappings.CHAN_UP, objIRCodes.get("CHAN_UP").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"CHAN_DOWN") && objIRCodes.containsKey("CHAN_DOWN") ) {
                        model.getKeyMappings().put( KeyMappings.CHAN_DOWN, objIRCodes.get("CHAN_DOWN").toString() );
                    }
	                if ( ValidationHelper.JSONPropertySetNotNull(objIRCodes,"OK") && objIRCodes.containsKey("OK") ) {
                        model.getKeyMappings().put( KeyMappings.OK, objIRCodes.get("OK").toString() );
                    }
	            }
	        }
	    }
	    else {
	        // An unsuccessful response discards the model, including whatever the base mappings
	        // set, and the method returns null.
	        model = null;
        }

		return model;
	}
}
