package tv.aio.android.client.helpers;

import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import tv.aio.android.client.config.AioConfig;

/**
 * Used as a convenience class for dealing with web data.
 */
public class WebHelper
{

	private final static String LOG_TAG = "WebHelper";
	
	/**
	 * Url-encodes a string using UTF8 format.
	 * @param inputString string to url-encode
	 * @return an url-encoded string
	 */
	public static String urlEncodeString(String inputString)
	{
		try
		{
			// URLEncoder turns spaces into '+'. If the encoding fails, the input is returned
			// unencoded.
			inputString = URLEncoder.encode(inputString, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			Log.e(LOG_TAG, "Could not encode string" + inputString);
		}
		
		return inputString;
	}

	/**
	 * Builds the full URL for an i.e. an img src that comes from the api. The api doesn't return the full URL so this function will append the base URL
	 * 
	 * @param url the url of the resource from the API. Note: this should be
	 *            trimmed of extra whitespace before calling this function
	 * @return the full path of the resource from the base app URL, or null if it could not be built
	 */
	public String formatUrl(String url)
	{
		if(url != null)
		{
			// build the URL and encode it. This ensures that the URL is formatted how it needs to be. Some URLS coming from the API aren't
			// formatted
			// correctly
			String uri = Uri.encode(url.trim(), "/&?:=#%@");

			try
			{
				// The string is parsed only to tell absolute from relative. A parse failure sends
				// the method to the catch block, which returns null.
				URI u = new URI(uri);

				// if the url is absolute (http://www.example.com/), we don't need to do anything
				if(!u.isAbsolute())
				{
					// the api return URLs like "/sites/default/files/styles/homepage/public/photo-2_41.jpg" and "i/movietheaters/..."
					if(uri != null && uri.length() > 0)
					{
						if(uri.charAt(0) != '/')
						{
							// url is formatted like "i/movietheaters/..."
							// in order to append to the url path, we need to prepend a '/'
							uri = AioConfig.getBaseAppUrl() + uri;
						}
						else
						{
							// url is formatted like: /sites/default/files/styles/homepage/public/photo-2_41.jpg
							// we need to append this to the base path
							Uri fullUri = Uri.withAppendedPath(AioConfig.getBaseUrl(), uri);

							if(fullUri != null)
							{
								uri = fullUri.toString();
							}
						}
					}
				}

				// Absolute URLs come back only Uri-encoded, with no base URL added.
				return uri;
			}
			catch(URISyntaxException e)
			{
				// if there's an exception, just log an error and return null
				Log.e(LOG_TAG, "Unable to build uri: " + uri);
			}

			return null;
		}
		else
		{
			return null;
		}
	}
}
