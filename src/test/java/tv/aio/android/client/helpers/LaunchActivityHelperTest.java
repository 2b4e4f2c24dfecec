/*
 * Checks where LaunchActivityHelper sends the user: each test starts a bare host activity, loads
 * the server config, asks the helper for a launch and reads the intent the host started.
 */
package tv.aio.android.client.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import tv.aio.android.client.AppTestBase;
import tv.aio.android.client.MobileEpgActivity;
import tv.aio.android.client.VodActivity;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.constant.Extra;

/**
 * Which screen a launch opens and which extras it carries there.
 */
public class LaunchActivityHelperTest extends AppTestBase {

	/**
	 * The helper is called only after the server config reports loaded, so this polls for it with
	 * waitUntil; the empty activity serves as the caller whose started intents are read.
	 */
	private Activity startWithConfig() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AioConfig.init(app());
		waitUntil(() -> AioConfig.getServerConfig().isLoaded());
		return from;
	}

	@Test
	public void postLoginOpensTheAskedHomeScreenWithTheCallersExtras() {
		Activity from = startWithConfig();
		// The caller's intent names the VOD screen and carries a channel id, which must arrive
		// unchanged on the intent started.
		new LaunchActivityHelper(from).launchPostLoginActivity(new Intent()
				.putExtra(Extra.INTENT_EXTRA_POST_LOGIN_ACTIVITY, Extra.LAUNCH_ACTIVITY_VOD)
				.putExtra(Extra.DIRECT_LINK_CHANNEL_ID, "5"));
		Intent next = nextStarted(from);
		assertEquals(VodActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra(Extra.DIRECT_LINK_CHANNEL_ID));
	}

	/**
	 * The normal-port qualifiers make the device a portrait phone, so live TV opens the mobile
	 * guide with the live-only flag set.
	 */
	@Test
	@Config(qualifiers = "normal-port")
	public void aPhoneGetsTheMobileGuideOnLiveTv() {
		Activity from = startWithConfig();
		new LaunchActivityHelper(from).launchEpgLive();
		Intent next = nextStarted(from);
		assertEquals(MobileEpgActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, next.getBooleanExtra(Extra.INTENT_EXTRA_LIVE_ONLY_EPG, false));
	}
}
