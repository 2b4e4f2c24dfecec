/*
 * Parameter map that renders itself as a form-encoded string: key=value pairs joined by &, with
 * values URL-encoded as UTF-8 and keys appended unchanged.
 */
package tv.aio.android.client.web.request;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class RequestParams extends HashMap<String, Object> {
    private static final String LOG_TAG = RequestParams.class.getSimpleName();

    /**
     * Logs the encoding failure and returns an empty string instead of throwing.
     */
    @Override
    public String toString() {
        String value = "";

        try {
            value = stringEncode();
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "UnsupportedEncodingException: ", e);
        }

        return value;
    }

    public String stringEncode() throws UnsupportedEncodingException {

        // An empty map gives an empty string before any builder is made.
        if (size() < 1) {
            return "";
        }

        StringBuilder ret = new StringBuilder();
        Iterator<Entry<String, Object>> iterator = entrySet().iterator();
        Entry<String, Object> entry;

        while (iterator.hasNext()) {
            entry = iterator.next();

            // The separator goes before every pair except the first, so {a=1, b="x y"} gives
            // a=1&b=x+y, in HashMap iteration order, which is not fixed.
            if (ret.length() > 0) {
                ret.append("&");
            }

            ret.append(entry.getKey());
            ret.append("=");

            // A null value still writes its key and the equals sign, as in a=.
            if (entry.getValue() != null) {
                ret.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        }

        return ret.toString();
    }
}
