package tv.aio.android.client.web;

/**
 * Each constant keeps a fixed code, exposed by getCode.
 */
public enum ImageResizeType {
    NONE(0),
    SCALETOHEIGHT(1),//resize the image to fit this height
    SCALETOWIDTH(2);//resize the image to fit this width
    private int mCode;
    private ImageResizeType (int scaleType) {
        mCode = scaleType;
    }

    public int getCode() {
        return mCode;
    }
}
