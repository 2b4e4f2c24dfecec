/*
 * Ad rule that never plays an ad.
 */
package tv.aio.android.client.ad;

public class AdSupportDisabled extends AdSupport {

    @Override
    public boolean adSupportSpecificShouldPlayAd() {
        return false;
    }
}
