/*
 * Sends one HTTP request for a Uri and a RequestParams map and returns the response body and any
 * Set-Cookie headers in a WebReturn, or null on an error status or any exception. The verb
 * defaults to POST unless setRequestMethod picks GET, and the User-Agent comes from a static
 * string shared by every instance. Unreachable hosts, I/O failures and HTTP error codes are also
 * reported to NetworkStatusHelper's connection listener. A separate helper downloads an image Uri
 * into a Drawable.
 */
package tv.aio.android.client.web.request;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import tv.aio.android.client.helpers.NetworkStatusHelper;

/**
 * This is a helper class to make a request to the specific url and with the
 * post params specified through post.
 */
public class WebRequest {
    private static final String LOG_NAME = "AIO_WEB_WEBREQUEST";
    /**
     * Static, so one value applies to every WebRequest; each request reads whatever value is
     * current when it sets the header.
     */
    private static String userAgentString = "";

    /**
     * Stays null until set; getRequestMethod then falls back to POST.
     */
    private RequestMethod mRequestMethod;


    public static String getUserAgentString() {
        return userAgentString;
    }

    public static void setUserAgentString(String userAgentString) {
        WebRequest.userAgentString = userAgentString;
    }

    /**
     * postParams must not be null, because its size is read before any check; a null return covers
     * both error statuses and every caught exception.
     */
    public WebReturn makeWebRequest(Uri url, RequestParams postParams) {
        Log.d(LOG_NAME, String.format("Web request made to %s", url));
        WebReturn rtn = new WebReturn();
        URL myURL = null;
        HttpURLConnection myConnection = null;

        try {
            Log.i(LOG_NAME, "Making Request Object");
            myURL = new URL(url.toString());
            myConnection = (HttpURLConnection) myURL.openConnection();
            // The connect timeout is 20000 ms, 20 seconds; a timeout is an InterruptedIOException
            // and ends in a null return.
            myConnection.setConnectTimeout(20000);
            myConnection.setDoOutput(true);
            myConnection.setDoInput(true);
            // Redirects are not followed, so a 3xx status is below the error range in
            // checkResponseCode and counts as success.
            myConnection.setInstanceFollowRedirects(false);
            myConnection.setRequestMethod(getRequestMethod().toString());
            myConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            myConnection.setRequestProperty("charset", "utf-8");
            myConnection.setRequestProperty("User-Agent", WebRequest.getUserAgentString());

            // The body is written only when there are parameters. Values are URL-encoded, so with
            // ASCII keys the getBytes length equals what writeBytes sends; for example, a=1&b=x+y
            // gives 9.
            if (postParams.size() > 0) {
                String stringParams = postParams.stringEncode();
                myConnection.setRequestProperty("Content-Length", "" + Integer.toString(stringParams.getBytes().length));
                myConnection.setUseCaches(false);
                DataOutputStream wr = new DataOutputStream(myConnection.getOutputStream());
                wr.writeBytes(stringParams);
                wr.flush();
                wr.close();
            }

            // When a body was written, getOutputStream has already connected, and this call has no
            // further effect.
            myConnection.connect();

            // getResponseCode sends the request if it has not gone yet; any code from 400 to 599
            // yields false.
            boolean response = checkResponseCode(myConnection.getResponseCode(), myConnection.getResponseMessage());

            if (response) {

                List<String> returnCookies = myConnection.getHeaderFields().get("Set-Cookie");
                //This will return the cookies from webrequest

                if (returnCookies != null) {
                    rtn.setCookies(returnCookies);
                }

                // The reader uses the platform default charset and rebuilds lines with \n, so \r\n
                // endings become \n and a final newline is always added.
                BufferedReader br = new BufferedReader(new InputStreamReader((myConnection.getInputStream())));

                StringBuilder sb = new StringBuilder();
                String line;

                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                } finally {
                    br.close();
                }
                rtn.setContent(sb.toString());
                Log.d(LOG_NAME, "Web call response : " + sb.toString());
            } else {
                // An error status gives null, the same as an exception.
                rtn = null;
            }

        } catch (MalformedURLException e1) {
            Log.e(LOG_NAME, "MALFORMED URL: " + url, e1);
            rtn = null;
        } catch (InterruptedIOException e) {
            // Caught before IOException, its supertype, so timeouts return null without reporting
            // the connection as down.
            Log.e(LOG_NAME, "InterruptedIOException: " + url, e);
            rtn = null;
        } catch (UnknownHostException e) {
            // Also an IOException subtype, so it must be caught first; this branch and the general
            // IOException branch both report the connection as lost.
            Log.e(LOG_NAME, "UnknownHostException: " + url, e);
            NetworkStatusHelper.getInstance().mConnectionCheckListener.onConnectionChecked(false);
            rtn = null;
        } catch (IOException e) {
            Log.e(LOG_NAME, "IOException: " + url, e);
            NetworkStatusHelper.getInstance().mConnectionCheckListener.onConnectionChecked(false);
            rtn = null;
        } catch (Exception e) {
            Log.e(LOG_NAME, "Exception: " + url, e);
            rtn = null;
        } finally {
            // Runs on every path, including failures after openConnection, so the connection is
            // always released.
            if (myConnection != null) {
                myConnection.disconnect();
            }
        }

        return rtn;
    }

    /**
     * Loads a drawable from the given url.
     * @param urlpath This will contains url link from where the drawable need to be extracted.
     * @return the drawable extracted from the url, or null if it could not be loaded.
     */
    public Drawable getImageFromURL(Uri urlpath) {

        URL myurl = null;
        Drawable urlimage = null;
        Log.d(LOG_NAME, "Retrieving image :" + urlpath);

        try {
            myurl = new URL(urlpath.toString());
            InputStream is = (InputStream) myurl.getContent();
            try {
                // createFromStream gives null when the bytes cannot be decoded, so a null result
                // can come from here as well as from the caught exceptions, which only print their
                // stack traces.
                urlimage = Drawable.createFromStream(is, "src");
            } finally {
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urlimage;
    }

    /**
     * Codes below 400 count as success. For 400 to 599 it returns false, reports 500 and 511 as
     * network errors with the code and message, and reports 404 and every other code as a lost
     * connection.
     */
    private boolean checkResponseCode(int code, String message) {

        boolean result = true;
        Log.i(LOG_NAME, "checkResponseCode - " + code + message);

        if (code >= 400 && code < 600) {

            result = false;
            switch (code) {
                case 500:
                    NetworkStatusHelper.getInstance().mConnectionCheckListener.onNetworkError(Integer.toString(500) + ": " + message);
                    break;
                case 404:
                    NetworkStatusHelper.getInstance().mConnectionCheckListener.onConnectionChecked(false);
                    break;
                case 511:
                    NetworkStatusHelper.getInstance().mConnectionCheckListener.onNetworkError(code + ": " + message);
                    break;
                default:
                    NetworkStatusHelper.getInstance().mConnectionCheckListener.onConnectionChecked(false);
                    break;
            }
        }

        return result;
    }

    public RequestMethod getRequestMethod() {
        return mRequestMethod != null ? mRequestMethod : RequestMethod.POST;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        mRequestMethod = requestMethod;
    }

    public enum RequestMethod {
        POST("POST"),
        GET("GET");

        private String methodName;

        RequestMethod(String methodName) {
            this.methodName = methodName;
        }

        /**
         * Returns the verb text given to setRequestMethod on the connection, so GET gives "GET".
         */
        public String toString() {
            return this.methodName;
        }
    }

}
