/*
 * Each test sets the stub server's config, signs in or not, launches a screen, and presses remote
 * keys that carry only a scan code. Each press sends a down and an up event, lets queued work run,
 * and reads the next activity the screen started from Robolectric's shadow. Tests then compare
 * that intent's target class with the expected screen, or require that no intent was started at
 * all. Only presses start activities here, so each result belongs to one key.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.constant.Extra;
import tv.aio.android.client.constant.ScanCode;

/**
 * The remote's own keys, which have no key code and are told apart by their scan code: on every
 * screen they open the app's main screens, where the user and the server config allow it.
 */
public class RemoteKeysTest extends AppTestBase {

	@Test
	public void openTheirScreens() {
		mServer.getState().config.put("enableLiveTv", true);
		signIn("demo", "demo1234");
		HelpActivity screen = launch(HelpActivity.class);

		// LIVE_TV is checked through press rather than assertOpens, because the intent's live-only
		// extra must also be read.
		Intent liveTv = press(screen, ScanCode.LIVE_TV);
		assertEquals(EpgActivity.class.getName(), liveTv.getComponent().getClassName());
		assertTrue(liveTv.getBooleanExtra(Extra.INTENT_EXTRA_LIVE_ONLY_EPG, false));
		assertOpens(EpgActivity.class, screen, ScanCode.WEB_TV);
		assertOpens(VodActivity.class, screen, ScanCode.ON_DEMAND);
		assertOpens(TvAppsActivity.class, screen, ScanCode.TV_APPS);
		assertOpens(SettingsActivity.class, screen, ScanCode.SETTINGS);

		// WHOS_WATCHING is pressed last: afterwards the session holds no user details, and with no
		// signed-in user the other keys open nothing.
		assertOpens(WelcomeActivity.class, screen, ScanCode.WHOS_WATCHING);
		assertNull(UserSession.getInstance().getUserDetails());
	}

	@Test
	public void liveTvOpensTheGridWhereTheServerUsesIt() {
		ShadowBuild.setHardware("goldfish");
		mServer.getState().config.put("enableLiveTv", true);
		mServer.getState().config.put("useGridForLiveTV", true);
		signIn("demo", "demo1234");

		assertOpens(GridActivity.class, launch(HelpActivity.class), ScanCode.LIVE_TV);
	}

	@Test
	public void openNothingThatTheConfigTurnsOff() {
		mServer.getState().config.put("enableVOD", false);
		mServer.getState().config.put("enableTvApps", false);
		signIn("demo", "demo1234");
		HelpActivity screen = launch(HelpActivity.class);

		// Live TV is off in the server's config by default.
		assertOpensNothing(screen, ScanCode.LIVE_TV, ScanCode.ON_DEMAND, ScanCode.TV_APPS);
	}

	@Test
	public void needASignedInUserButWhosWatching() {
		mServer.getState().config.put("enableLiveTv", true);
		// Welcome is launched without signing in, so the help screen below runs with no user in
		// the session.
		launch(WelcomeActivity.class);
		HelpActivity screen = launch(HelpActivity.class);

		assertOpensNothing(screen, ScanCode.LIVE_TV, ScanCode.WEB_TV, ScanCode.ON_DEMAND, ScanCode.TV_APPS, ScanCode.SETTINGS);
		assertOpens(WelcomeActivity.class, screen, ScanCode.WHOS_WATCHING);
	}

	@Test
	public void tvAppsKeyStaysOnTheTvAppsScreen() {
		signIn("demo", "demo1234");
		// On the TV apps screen itself, the TV_APPS key starts nothing.
		assertOpensNothing(launch(TvAppsActivity.class), ScanCode.TV_APPS);
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void tvAppsKeyOpensThePhonesAppsScreen() {
		signIn("demo", "demo1234");
		Intent next = press(launch(HelpActivity.class), ScanCode.TV_APPS);
		assertEquals(MobileTvAppsActivity.class.getName(), next.getComponent().getClassName());
		// The phone screen is launched with the very intent the key produced, so its extras reach
		// it unchanged.
		MobileTvAppsActivity apps = launch(MobileTvAppsActivity.class, next);

		ViewGroup grid = apps.findViewById(R.id.linear_layout_tv_apps);
		assertEquals(4, grid.getChildCount());
	}

	/** Presses and releases the remote's key with the scan code, and gives what it started. */
	private static Intent press(Activity screen, int scanCode) {
		// Clearing first keeps an activity started earlier, by a launch or a previous press, from
		// being returned for this key.
		shadowOf(screen).clearNextStartedActivities();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			// The arguments are down time, event time, action, key code, repeat, meta state,
			// device id and scan code, so only the scan code tells the keys apart.
			screen.dispatchKeyEvent(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, scanCode));
		}
		settle();
		// This is null when nothing started, which assertOpensNothing relies on.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> expected, Activity screen, int scanCode) {
		assertEquals(expected.getName(), press(screen, scanCode).getComponent().getClassName());
	}

	private static void assertOpensNothing(Activity screen, int... scanCodes) {
		for (int scanCode : scanCodes) {
			// Each code gets its own press, so a single key that opens a screen fails the
			// assertion.
			assertNull(press(screen, scanCode));
		}
	}
}
