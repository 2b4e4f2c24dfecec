package tv.aio.android.client;

import android.os.Bundle;

/**
 * "Learn more" page opened from the welcome and user select screens: text about the service.
 * Back returns to the screen that opened it.
 */
public class LearnMoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learnmore);
	}
}
