/*
 * Static checks on JSON properties, email strings and PIN strings, each answering true or false.
 */
package tv.aio.android.client.helpers;

import android.util.Patterns;

import net.minidev.json.JSONObject;

import tv.aio.android.client.model.AioJSONObject;

public class ValidationHelper {

    private static final int MIN_PIN_LENGTH = 4;
    private static final int MAX_PIN_LENGTH = 6;

    public static Boolean JSONPropertySetNotNull(JSONObject jObject, String property){
        return jObject.containsKey(property) && jObject.get(property) != null;
    }

    /**
     * Unlike the JSONObject overload, there is no separate key check: presence is judged only by
     * getValue returning non-null.
     */
    public static Boolean JSONPropertySetNotNull(AioJSONObject jObject, String property){
        return jObject.getValue(property) != null;
    }

    public static boolean validEmail(String email){
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validPIN(String pin) {
        // A PIN needs 4 to 6 characters that Integer.parseInt accepts; for example "0123" passes,
        // while "123" and "12a4" fail.
        if (pin.length() > MAX_PIN_LENGTH || pin.length() < MIN_PIN_LENGTH) return false;

        try {
            Integer.parseInt(pin);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
