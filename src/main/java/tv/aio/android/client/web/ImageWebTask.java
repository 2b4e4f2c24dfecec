/*
 * Downloads one image on a background thread and, when a resize style is set, scales it to the
 * requested size. The image is then handed to the WebTaskDetails listeners as a one-element
 * Drawable array. This task runs directly as an AsyncTask, not through AsyncTaskManager.
 */
package tv.aio.android.client.web;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import tv.aio.android.client.web.request.WebRequest;

public class ImageWebTask extends AsyncTask<ImageTaskDetails,Integer,Drawable> {

    private static final String LOG_TAG = "AIO_WEB_IMAGEWEBTASK";

    private ImageTaskDetails mTaskDetails;

    @Override
    protected Drawable doInBackground(ImageTaskDetails... params) {
        Drawable result = null;
        if (params.length > 0) {
            this.mTaskDetails = params[0];
            WebRequest webRequest = new WebRequest();
            result = webRequest.getImageFromURL(this.mTaskDetails.getURL());
            if (result == null) {
                return null;
            }
            Rect bounds = result.getBounds();
            // Scaling is skipped for NONE, and also when the drawable bounds already equal the
            // requested height and width.
            if (this.mTaskDetails.getResizeImageType() != ImageResizeType.NONE) {

                if (bounds.height() != this.mTaskDetails.getHeight() ||
                        bounds.width() != this.mTaskDetails.getWidth()) {
                    Bitmap bitmapOrig = ((BitmapDrawable)result).getBitmap();
                    // Aspect ratio of the downloaded bitmap
                    float aspectRatio = bitmapOrig.getWidth() / (float) bitmapOrig.getHeight();
                    int height = this.mTaskDetails.getHeight();
                    int width = this.mTaskDetails.getWidth();

                    // Only one side follows the request, and the other keeps the original
                    // proportions. For a 400x200 bitmap the ratio is 2.0. SCALETOHEIGHT with
                    // height 100 then gives width round(100*2.0)=200, and SCALETOWIDTH with width
                    // 300 gives height round(300/2.0)=150.
                    switch (this.mTaskDetails.getResizeImageType()) {
                        case SCALETOHEIGHT:
                            width = Math.round(this.mTaskDetails.getHeight() * aspectRatio);
                            break;
                        case SCALETOWIDTH:
                            height = Math.round(this.mTaskDetails.getWidth() / aspectRatio);
                        default:
                            break;
                    }

                    // Scaled without filtering; the new drawable is built with no Resources.
                    bitmapOrig = Bitmap.createScaledBitmap(bitmapOrig, width, height, false);
                    result = new BitmapDrawable(null, bitmapOrig);
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        Log.i(LOG_TAG, "Reached Post Execute");
        Drawable[] image = new Drawable[1];
        image[0] = drawable;
        // Sends a null element when the download failed, so listeners must accept it.
        this.mTaskDetails.onComplete(image);
    }
}
