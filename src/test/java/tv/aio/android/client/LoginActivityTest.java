/*
 * Tests the user picker that the welcome screen opens when an account id is stored in shared
 * preferences. Before each test, accountOnThisDevice stores account 1 and a login token for the
 * demo user; each test then opens the picker and taps its tiles, matching them by their text.
 * Results are checked against the stub server's state: the session keyed by the client's token
 * gives the signed-in user id, and users created through AddUserActivity are looked up there. Some
 * tests sign out through LaunchActivityHelper and reopen the picker to see what stays stored
 * across sessions.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import stubserver.State;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;

/**
 * Who's watching: the user picker of the account added on this device, signing in as one of its
 * users, adding a user, and the picker's other ways on.
 */
public class LoginActivityTest extends AppTestBase {

	/**
	 * A new helper over the application context on each call; every test reads and writes the same
	 * stored preferences.
	 */
	private static SharedPreferencesHelper prefs() {
		return new SharedPreferencesHelper(app());
	}

	/** The demo account was added on this device earlier: its id and the primary user's token are kept. */
	@Before
	public void accountOnThisDevice() {
		prefs().setPrefInt(SharedPreferencesHelper.PREF_ASSOCIATED_ACCOUNT, 1);
		// Token keys are PREF_USER_LOGIN_TOKEN followed by the username, so each user has a key of
		// their own, as the kid key read later shows.
		prefs().setPrefString(SharedPreferencesHelper.PREF_USER_LOGIN_TOKEN + "demo", "lt-demo-7c41d2");
	}

	private static LoginActivity openUserPicker() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// The welcome screen starts the picker on its own when an associated account is stored;
		// follow picks up that start.
		return follow(welcome, LoginActivity.class);
	}

	private static List<Button> tiles(Activity picker) {
		ViewGroup list = (ViewGroup) picker.findViewById(R.id.container_user_list);
		List<Button> tiles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Tiles are gathered in child order, so the tests can compare order as well as names,
			// with the add-user tile last.
			tiles.add((Button) list.getChildAt(i).findViewById(R.id.btn_user_tile));
		}
		return tiles;
	}

	/**
	 * Clicks the first tile whose text matches exactly and settles pending work; an AssertionError
	 * naming the text is thrown if no tile matches.
	 */
	private static void tapTile(Activity picker, String text) {
		for (Button tile : tiles(picker)) {
			if (tile.getText().toString().equals(text)) {
				tile.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no tile " + text);
	}

	private int signedInUserId() {
		// The client's current token keys the stub server's sessions; with no sign-in there is no
		// session and reading userId throws.
		State.Session session = mServer.getState().sessions.get(UserSession.getInstance().getUserDetails().getToken());
		return session.userId;
	}

	@Test
	public void aUserWithAPasswordSignsInWithItAndOpensTheHomeScreen() {
		LoginActivity picker = openUserPicker();
		List<String> names = new ArrayList<>();
		for (Button tile : tiles(picker)) {
			names.add(tile.getText().toString());
		}
		assertEquals(List.of("Demo Family", "Alex", "Kiddo", "Add user"), names);

		tapTile(picker, "Alex");
		assertEquals("Alex", ((TextView) picker.findViewById(R.id.btn_user_tile)).getText().toString());
		type(picker, R.id.edittxt_password, "not-alex");
		click(picker, R.id.btn_login);
		// A wrong password leaves an error on the password field and starts no activity.
		assertEquals("Wrong username or password", ((TextView) picker.findViewById(R.id.edittxt_password)).getError());
		assertNull(shadowOf(picker).getNextStartedActivity());

		type(picker, R.id.edittxt_password, "alex1234");
		click(picker, R.id.btn_login);
		assertEquals(EpgActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
		assertEquals(2, signedInUserId());
	}

	@Test
	public void withSubUsersHiddenOnlyThePrimaryUsersTileShows() {
		// The server config is changed before the picker opens, since the tiles are built when it
		// opens.
		mServer.getState().config.put("allowSubusers", 0);
		LoginActivity picker = openUserPicker();
		assertEquals(1, tiles(picker).size());
		assertEquals("Demo Family", tiles(picker).get(0).getText().toString());
	}

	@Test
	public void cancelOrBackOnThePasswordFormReturnsToTheTilesAndBackThereLeaves() {
		LoginActivity picker = openUserPicker();
		tapTile(picker, "Alex");
		click(picker, R.id.btn_cancel);
		assertEquals(4, tiles(picker).size());
		tapTile(picker, "Alex");
		// The first Back on the password form returns to the four tiles without finishing; only
		// the second Back finishes the picker.
		picker.onBackPressed();
		settle();
		assertFalse(picker.isFinishing());
		assertEquals(4, tiles(picker).size());
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
	}

	/**
	 * A user without a password signs in with the remember-me token kept from an earlier sign-in;
	 * without one, the password form is the way in, and that sign-in keeps the token.
	 */
	@Test
	public void aUserWithoutAPasswordSignsInAtOnceWithTheRememberedToken() {
		LoginActivity picker = openUserPicker();
		tapTile(picker, "Kiddo");
		assertNotNull("no token yet: the password form", picker.findViewById(R.id.btn_login));
		// Login is clicked with no password typed; that sign-in stores Kiddo's token under the key
		// for username kid.
		click(picker, R.id.btn_login);
		assertEquals("lt-kid-1e5a77", prefs().getPrefString(SharedPreferencesHelper.PREF_USER_LOGIN_TOKEN + "kid"));
		// Takes the home screen's start off the queue, so the next nextStarted sees only the
		// starts that follow the sign-out.
		nextStarted(picker);

		new LaunchActivityHelper(picker).logoutAndLaunchWelcome();
		picker = openUserPicker();
		tapTile(picker, "Kiddo");
		// With the token stored no form appears at all: btn_login is absent and the home screen
		// starts at once as user 3.
		assertNull(picker.findViewById(R.id.btn_login));
		assertEquals(EpgActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
		assertEquals(3, signedInUserId());
	}

	/** The sign-in screens read the settings of the user who signed in last, e.g. the on-screen keyboard. */
	@Test
	public void afterSignOutTheLastUsersSettingsApply() {
		LoginActivity picker = openUserPicker();
		tapTile(picker, "Alex");
		type(picker, R.id.edittxt_password, "alex1234");
		click(picker, R.id.btn_login);
		nextStarted(picker);
		// Turns the setting off for Alex; after sign-out, clicking the password field on the
		// picker puts no keys in container_keyboard.
		UserSession.getInstance().setUseOnScreenKeyboard(false);

		new LaunchActivityHelper(picker).logoutAndLaunchWelcome();
		picker = openUserPicker();
		tapTile(picker, "Alex");
		click(picker, R.id.edittxt_password);
		assertEquals(0, ((ViewGroup) picker.findViewById(R.id.container_keyboard)).getChildCount());
	}

	@Test
	public void theAddUserTileCreatesASubUserCheckedLikeSignUpAndOpensTheHomeScreen() {
		LoginActivity picker = openUserPicker();
		tapTile(picker, "Add user");
		AddUserActivity addUser = follow(picker, AddUserActivity.class);
		type(addUser, R.id.edittxt_displayname, "Sam");
		// The username alex is already taken, so the form shows an error and no user with Sam's
		// email is created.
		type(addUser, R.id.edittxt_username, "alex");
		type(addUser, R.id.edittxt_email, "sam@aio.test");
		type(addUser, R.id.edittxt_password, "sam123");
		click(addUser, R.id.btn_signup_confirm);
		assertEquals("That username is taken", ((TextView) addUser.findViewById(R.id.edittxt_username)).getError());
		assertNull(mServer.getState().user("sam@aio.test"));

		type(addUser, R.id.edittxt_username, "sam");
		click(addUser, R.id.btn_signup_confirm);
		// With a free username the server holds sam in account 1 as a non-primary user, and the
		// client is signed in as sam.
		State.User sam = mServer.getState().user("sam");
		assertEquals(1, sam.account);
		assertFalse(sam.isPrimary);
		assertEquals(EpgActivity.class.getName(), nextStarted(addUser).getComponent().getClassName());
		assertEquals(sam.id, signedInUserId());
	}

	@Test
	public void anotherAccountLearnMoreGuestAndForgotPasswordFromThePicker() {
		LoginActivity picker = openUserPicker();
		click(picker, R.id.btn_login_with_another_account);
		WelcomeActivity welcome = follow(picker, WelcomeActivity.class);
		assertFalse("stays on the welcome screen to sign in another account", welcome.isFinishing());
		assertTrue(welcome.findViewById(R.id.btn_account_login).isShown());

		// The remaining clicks go to the picker, which is still open after the welcome screen
		// started.
		click(picker, R.id.btn_learn_more);
		assertEquals(LearnMoreActivity.class.getName(), nextStarted(picker).getComponent().getClassName());

		click(picker, R.id.btn_try_now);
		assertEquals(EpgActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
		// Try now signs in as a guest and opens the home screen.
		assertTrue(UserSession.isUserLoggedInAsGuest());

		tapTile(picker, "Alex");
		click(picker, R.id.btn_reset_password);
		assertEquals(ResetPasswordActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
	}
}
