/*
 * Sets the TV apps screen to show three apps per row once the base activity has been created.
 */
package tv.aio.android.client;

import android.os.Bundle;

public class TvAppsActivity extends BaseTvAppsActivity {
	private static final int FULL_NUM_APPS_PER_ROW = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isFinishing()) {
			// Nothing to do as yet
		}
		
		setNUM_APPS_PER_ROW(FULL_NUM_APPS_PER_ROW);
	}
}
