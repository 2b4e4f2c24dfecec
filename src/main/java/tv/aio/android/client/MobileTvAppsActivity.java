/*
 * Phone variant of the TV apps screen: after base setup it sets the apps grid to three apps per
 * row.
 */
package tv.aio.android.client;

import android.os.Bundle;

public class MobileTvAppsActivity extends BaseTvAppsActivity {

    private static final String LOG_TAG = MobileTvAppsActivity.class.getSimpleName();
    private static final int MOBILE_NUM_APPS_PER_ROW = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNUM_APPS_PER_ROW(MOBILE_NUM_APPS_PER_ROW);
    }

}
