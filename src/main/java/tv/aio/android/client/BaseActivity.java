/*
 * Base activity built on the YouTube player base activity, and extended by the other screens shown
 * here. It records the session locale at creation and relaunches itself on resume if that locale
 * has changed. Otherwise it registers again as the listener of the shared network status helper
 * and applies the user's margin settings. Key-up events go to a shared helper first, network
 * errors appear as long toasts, and Back empties the fragment back stack before the default
 * handling.
 */
package tv.aio.android.client;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.ActivityKeyUpHelper;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.NetworkStatusHelper;
import tv.aio.android.client.views.helpers.ActivityHelper;

public class BaseActivity
	extends YouTubeBaseActivity
	implements NetworkStatusHelper.OnConnectionCheckEventListener
{
	private static final String LOG_TAG = BaseActivity.class.getSimpleName();
	private String mCurrentLocale;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mCurrentLocale = UserSession.getInstance(this).getLocale();

		// Other activities call the same setter on this shared instance, so registration is
		// repeated in onResume.
		NetworkStatusHelper.getInstance().setOnConnectionCheckEventListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		String newLocale = UserSession.getInstance(this).getLocale();
		// A null locale never triggers a relaunch. When a relaunch happens, listener registration
		// and margin adjustment are skipped.
		if (newLocale != null && !newLocale.equals(mCurrentLocale))
		{
			new LaunchActivityHelper(this).relaunchActivity(this);
		}
		else
		{
			NetworkStatusHelper.getInstance().setOnConnectionCheckEventListener(this);

			ActivityHelper activityHelper = new ActivityHelper();
			activityHelper.adjustMarginsFromUserSettings(this);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return ActivityKeyUpHelper.handleKeyEvent(this, keyCode, event) ||
				super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConnectionChecked(boolean connectionAvailable)
	{
		NetworkStatusHelper.getInstance().connectionStatus(connectionAvailable, BaseActivity.this);
	}

	@Override
	public void onNetworkError(final String error)
	{
		// runOnUiThread lets this callback be invoked off the UI thread, since the toast has to be
		// shown on it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(BaseActivity.this, error, Toast.LENGTH_LONG)
					.show();
			}
		});
	}

	public void onBackPressed (){
		android.app.FragmentManager fragmentManager = getFragmentManager();
		while (fragmentManager.popBackStackImmediate()){
			Log.d(LOG_TAG, "popping the back stack");
		}
		super.onBackPressed();
	}

}
