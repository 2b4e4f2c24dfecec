package tv.aio.android.client.views.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import tv.aio.android.client.R;

/**
 * ImageLoaderHelper is a class that initializes the Universal Image Loader for the application. This includes
 * configuration and initialization.
 */
public class ImageLoaderHelper {
    /**
     * All state is static and shared. The singleton instance holds none of its own.
     */
    private static ImageLoader mImageLoader;
    private static ImageLoaderConfiguration mImageLoaderConfiguration;
    private static DisplayImageOptions mChannelThumbnailConfiguration;
    private static DisplayImageOptions mVideoThumbnailConfiguration;
    private static DisplayImageOptions mTVAppsConfiguration;
    private static final String LOG_TAG = "AIO_HELPER_IMAGELOADER";

    /**
     * Prevent outside instantiation.
     */
    protected ImageLoaderHelper() {

    }

    /**
     * Returns the single instance of this class so that developers will not be poking around creating new instances and
     * blowing memory and CPU usage.
     *
     * @return instance
     */
    public static ImageLoaderHelper getInstance() {
        Log.i(LOG_TAG, "Getting ImageLoaderHelper singleton reference.");
        return SingletonHolder.INSTANCE;
    }

    /**
     * Helper to avoid initialization of the ImageLoaderHelper instance until the getInstance() method is called.
     */
    private static class SingletonHolder {
        public static final ImageLoaderHelper INSTANCE = new ImageLoaderHelper();
    }

    /**
     * Non-static Getter. Will throw NullPointer exception if ImageLoader hasn't been inited.
     *
     * @return instance ImageLoader
     */
    public ImageLoader getImageLoaderInstance() {
        // This throws until getImageLoaderInstance(Context) has run at least once.
        if (mImageLoader == null) {
            throw new NullPointerException();
        } else {
            return mImageLoader;
        }
    }

    /**
     * Non-static Getter, builds and inits if necessary.
     *
     * @param ctx Context
     * @return instance ImageLoader
     */
    public ImageLoader getImageLoaderInstance(Context ctx) {
        // Only the first call builds and initializes. Later calls ignore ctx.
        if (mImageLoader == null) {
            // Create configuration and init Universal Image Loader
            buildImageLoaderConfiguration(ctx);
            // The configuration must be built before this call, because init reads
            // mImageLoaderConfiguration.
            initializeImageLoader();
        }
        return getImageLoaderInstance();

    }

    /**
     * Non-static Getter for channel thumbnail configuration settings.
     *
     * @return instance of various configuration settings
     */
    public DisplayImageOptions configChannelThumbnails() {
        // Built once, then the same object is returned to every caller.
        if (mChannelThumbnailConfiguration == null) {
            // Channel thumbnails are cached on disc only. Video and app images are also cached in
            // memory.
            mChannelThumbnailConfiguration = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .showStubImage(R.drawable.nothumb_chan)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();
        }

        return mChannelThumbnailConfiguration;
    }

    /**
     * Non-static Getter for video thumbnail configuration settings.
     *
     * @return instance of various configuration settings
     */
    public DisplayImageOptions configVideoThumbnails() {
        if (mVideoThumbnailConfiguration == null) {
            mVideoThumbnailConfiguration = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(R.drawable.nothumb)
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .build();
        }

        return mVideoThumbnailConfiguration;
    }


    /**
     * Non-static getter for app thumbnail configuration settings.
     *
     * @return instance of various configuration settings.
     */
    public DisplayImageOptions configTVAppsImages() {
        if (mTVAppsConfiguration == null) {
            mTVAppsConfiguration = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).showStubImage(R.drawable.nothumb)
                    .displayer(new FadeInBitmapDisplayer(200))
                    .cacheOnDisc(true)
                    .cacheInMemory(true).build();
        }

        return mTVAppsConfiguration;
    }

    /**
     * Private helper that handles ImageLoader configuration. Used during initialization.
     *
     * @param ctx Context
     */
    private void buildImageLoaderConfiguration(Context ctx) {
        mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(ctx)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .imageDownloader(new AioImageDownloader(ctx))
                .build();
    }

    /**
     * Private helper that handles ImageLoader initialization. Used during initialization.
     */
    private void initializeImageLoader() {
        // ImageLoader.getInstance() is the library's process-wide instance, so this configuration
        // applies app-wide.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(mImageLoaderConfiguration);
    }

}
