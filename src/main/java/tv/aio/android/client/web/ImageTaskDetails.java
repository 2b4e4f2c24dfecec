/*
 * Request details for an image download, adding the target height, width and resize style that
 * ImageWebTask reads. Both constructors fix the list flag to false.
 */
package tv.aio.android.client.web;

import android.net.Uri;

import tv.aio.android.client.web.request.RequestParams;

public class ImageTaskDetails extends WebTaskDetails {

    private int mHeight;
    private int mWidth;
    private ImageResizeType mResizeImageType = ImageResizeType.NONE;

    /**
     * Height and width stay 0 with this constructor, and the NONE style makes ImageWebTask return
     * the image at its downloaded size.
     */
    public ImageTaskDetails(Uri url, RequestParams postValues, WebTaskListener listener) {
        super(url, postValues, false, listener);
        this.mResizeImageType = ImageResizeType.NONE;
    }

    public ImageTaskDetails(Uri url, RequestParams postValues, WebTaskListener listener, ImageResizeType resizeStyle, int height, int width) {
        super(url, postValues, false, listener);
        mHeight = height;
        mWidth = width;
        // A null style falls back to NONE here, while setResizeImageType stores its argument as
        // given.
        this.mResizeImageType = resizeStyle != null ? resizeStyle : ImageResizeType.NONE;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public ImageResizeType getResizeImageType() {
        return mResizeImageType;
    }

    public void setResizeImageType(ImageResizeType resizeImageType) {
        this.mResizeImageType = resizeImageType;
    }
}
