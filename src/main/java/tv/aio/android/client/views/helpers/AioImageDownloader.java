package tv.aio.android.client.views.helpers;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Implementation of ImageDownloader for the Universal Image Loader library. Added functionality: ability to load an image from an FTP server.
 */
public class AioImageDownloader extends BaseImageDownloader {
    private static final String LOG_TAG = AioImageDownloader.class.getSimpleName();
    private static final String FTP = "ftp";
    private static final String ERROR_UNSUPPORTED_SCHEME = "Unsupported protocol. Cannot load image from %s.";

    /**
     * @param context Application context
     */
	public AioImageDownloader(Context context) {
		super(context);
	}

    /**
     * Opens a stream for URIs not handled by the base downloader. Only "ftp" URLs are supported.
     *
     * @param imageUri the URI to connect to.
     * @param extra parameters
     *
     * @return {@link InputStream stream} for decoding an image.
     *
     * @throws IOException
     *             if some I/O error occurs during network request or if no
     *             InputStream could be created for URL.
     */
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        // An unparseable URI, or a protocol with no URL handler, fails here with
        // MalformedURLException, which is an IOException. That happens before the scheme check
        // below.
        URL url = new URL(imageUri);
        // This method is reached only for schemes the base downloader does not handle itself. Here
        // only "ftp" is opened.
        if (url.getProtocol().equals(FTP) == true) {
            URLConnection conn = url.openConnection();
            return new BufferedInputStream(conn.getInputStream());
        } else {
            String error = String.format(ERROR_UNSUPPORTED_SCHEME, imageUri);
            Log.e(LOG_TAG, error);
            // UnsupportedOperationException is unchecked, so callers that catch only IOException
            // do not catch it.
            throw new UnsupportedOperationException(error);
        }
    }
}
