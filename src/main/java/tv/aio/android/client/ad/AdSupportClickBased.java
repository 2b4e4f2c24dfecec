/*
 * Plays an ad on the first eligible video and then after every mVideosBetweenAds videos that play
 * without one.
 */
package tv.aio.android.client.ad;

public class AdSupportClickBased extends AdSupport {
    private int mVideosWatched = 0;
    private int mVideosBetweenAds;

    public AdSupportClickBased(int videosBetweenAds) {
        this.mVideosBetweenAds = videosBetweenAds;
    }

    @Override
    protected boolean adSupportSpecificShouldPlayAd() {
        // With 2 between ads, counts 0, 1, 2, 3 give ad, no, no, ad.
        boolean shouldPlay =  (mVideosWatched % (mVideosBetweenAds + 1)) == 0;
        mVideosWatched++;
        return shouldPlay;
    }
}
