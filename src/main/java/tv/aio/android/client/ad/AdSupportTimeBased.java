package tv.aio.android.client.ad;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

// check ad play schedule
// time-based campaign: at regular time intervals, show an ad as soon as the user clicks on a video.
//                      ad to be shown only when there's at least x minutes elapsed from the time an ad was last played
public class AdSupportTimeBased extends AdSupport {

    private DateTime mTimeAdLastPlayed;
    private Minutes mTimeBetweenAds;

    public AdSupportTimeBased(Minutes timeBetweenAds) {
        this.mTimeBetweenAds = timeBetweenAds;
    }

    @Override
    protected boolean adSupportSpecificShouldPlayAd() {
        // The first eligible request always plays an ad and starts the clock.
        if(mTimeAdLastPlayed == null){
            mTimeAdLastPlayed = DateTime.now();
            return true;
        }

        // Counts whole minutes only. With a 5-minute gap and an ad at 10:00:00, a request at
        // 10:04:59 gives 4 and no ad; one at 10:05:00 plays.
        Minutes minutesSinceLastAd = Minutes.minutesBetween(mTimeAdLastPlayed, DateTime.now());

        if (minutesSinceLastAd.isGreaterThan(mTimeBetweenAds) || minutesSinceLastAd.equals(mTimeBetweenAds)) {
            mTimeAdLastPlayed = DateTime.now();
            return true;
        } else {
            return false;
        }
    }
}
