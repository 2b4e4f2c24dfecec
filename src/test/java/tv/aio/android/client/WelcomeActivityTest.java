/*
 * Drives the welcome screen as the launcher opens it, against the test server whose config map
 * decides which buttons appear. Each test starts the screen through launchFromLauncher, clicks a
 * button, and checks the screen or intent that follows, the guest session, or the account stored
 * on the device. Config flags must be put into mServer's state before the launch, because the
 * buttons are checked right after it.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.SharedPreferencesHelper;

/**
 * The welcome screen: the launcher's screen, its buttons and where each leads, and what a launch
 * carries into the guide.
 */
public class WelcomeActivityTest extends AppTestBase {

	/**
	 * Checks the package's launch intent first, so the test fails if the launcher stops pointing
	 * at WelcomeActivity, then starts the screen with that same intent.
	 */
	private static WelcomeActivity launchFromLauncher() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		return launch(WelcomeActivity.class, launcher);
	}

	/**
	 * Only VISIBLE counts as shown, so a button that is INVISIBLE reads as false here just as a
	 * GONE one does.
	 */
	private static boolean shown(WelcomeActivity welcome, int id) {
		return welcome.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensFromTheLauncherWithButtonsFollowingTheServerConfig() {
		// With all three flags off, learn-more is the one button expected to stay visible.
		mServer.getState().config.put("allowGuestLogin", false);
		mServer.getState().config.put("accountModificationEnabled", false);
		mServer.getState().config.put("passwordEditEnabled", false);
		WelcomeActivity welcome = launchFromLauncher();
		assertTrue(shown(welcome, R.id.btn_learn_more));
		assertFalse(shown(welcome, R.id.btn_try_now));
		assertFalse(shown(welcome, R.id.btn_add_account));
		assertFalse(shown(welcome, R.id.btn_welcome_reset_password));
	}

	@Test
	public void learnMoreOpensTheLearnMoreScreen() {
		WelcomeActivity welcome = launchFromLauncher();
		click(welcome, R.id.btn_learn_more);
		LearnMoreActivity learnMore = follow(welcome, LearnMoreActivity.class);
		assertEquals("Learn more", ((TextView) learnMore.findViewById(R.id.txt_headline_learnmore)).getText().toString());
	}

	@Test
	public void tryNowSignsInAsGuestAndOpensTheGuide() {
		WelcomeActivity welcome = launchFromLauncher();
		// This test leaves the config as the test server sets it and needs guest login allowed
		// there.
		assertTrue("guest login is allowed", shown(welcome, R.id.btn_try_now));
		click(welcome, R.id.btn_try_now);
		EpgActivity guide = follow(welcome, EpgActivity.class);
		assertFalse(guide.isFinishing());
		assertTrue(UserSession.isUserLoggedInAsGuest());
		// The guest token in the session must also be a session the test server holds.
		assertTrue(mServer.getState().sessions.containsKey(UserSession.getInstance().getUserDetails().getToken()));
	}

	@Test
	public void addAccountAndResetPasswordOpenTheirScreens() {
		WelcomeActivity welcome = launchFromLauncher();
		assertTrue("accounts can be added", shown(welcome, R.id.btn_add_account));
		assertTrue("passwords can be changed", shown(welcome, R.id.btn_welcome_reset_password));
		click(welcome, R.id.btn_add_account);
		AddAccountActivity addAccount = follow(welcome, AddAccountActivity.class);
		assertTrue(addAccount.findViewById(R.id.btn_signup_confirm).isShown());

		// Reset password is checked only by the class its intent names, without launching that
		// screen.
		click(welcome, R.id.btn_welcome_reset_password);
		assertEquals(ResetPasswordActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void withAnAccountOnTheDeviceOpensTheUserPicker() {
		// With account 1 stored, the welcome screen finishes at once and passes that id on; the -1
		// default below makes a missing extra fail.
		new SharedPreferencesHelper(app()).setPrefInt(SharedPreferencesHelper.PREF_ASSOCIATED_ACCOUNT, 1);
		WelcomeActivity welcome = launchFromLauncher();
		assertTrue(welcome.isFinishing());
		Intent login = nextStarted(welcome);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra(LoginActivity.AGRS_ASSOCIATED_ACCOUNT, -1));
	}
}
