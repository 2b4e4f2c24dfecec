/*
 * Loads the images of one BaseTvAppsActivity.ImagePairObject on a background thread; any other
 * argument count does nothing, and the result is always true.
 */
package tv.aio.android.client.web;

import android.os.AsyncTask;

import tv.aio.android.client.BaseTvAppsActivity;

public class DownloadImageTask extends AsyncTask<Object, Void,Boolean> {

    @Override
    protected Boolean doInBackground(Object... params) {
        if (params != null && params.length == 1) {
            BaseTvAppsActivity.ImagePairObject ipo = (BaseTvAppsActivity.ImagePairObject)params[0];
            ipo.loadImages();

        }

        return true;
    }
}
