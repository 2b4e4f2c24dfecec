/*
 * Drives the welcome and add-account screens against the in-process backend from AppTestBase and
 * checks both sides. It looks at the errors shown on the form fields, the users held in the server
 * state, the account id and login token kept in shared preferences, and which activity is started
 * next. The sign-in test types through the app's on-screen keyboard. The picker test replaces the
 * JVM's security manager so that the app's exit call can be seen without ending the test run.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import stubserver.State;
import tv.aio.android.client.helpers.SharedPreferencesHelper;

/**
 * Adding an account to the device: creating one (AddAccountActivity), signing in with an existing
 * one on the welcome screen, and the hidden server picker behind that form.
 */
public class AddAccountTest extends AppTestBase {

	/**
	 * Returns null when the field shows no error.
	 */
	private static CharSequence error(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getError();
	}

	/** Types into the field, then moves on to the next one, as the user does. */
	private static void fill(Activity activity, int id, String text, int next) {
		activity.findViewById(id).requestFocus();
		type(activity, id, text);
		// The username and e-mail errors in the first test appear after this focus change, so the
		// checks run when a field loses focus. settle waits for their web tasks to finish.
		activity.findViewById(next).requestFocus();
		settle();
	}

	private static AddAccountActivity openAddAccount() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.btn_add_account);
		// Robolectric records the started intent without starting the activity, so follow checks
		// the class and launches it.
		return follow(welcome, AddAccountActivity.class);
	}

	private static View keyOf(ViewGroup keyboard, String label) {
		ArrayList<View> keys = new ArrayList<>();
		keyboard.findViewsWithText(keys, label, View.FIND_VIEWS_WITH_TEXT);
		for (View key : keys) {
			// findViewsWithText matches any text that contains the label, ignoring case, so "d"
			// would also find "Del". Only an exact match counts.
			if (((TextView) key).getText().toString().equals(label)) {
				return key;
			}
		}
		// A missing key fails the test, which is how the Shift step checks that a "Q" key exists.
		throw new AssertionError("no key " + label);
	}

	private static SharedPreferencesHelper prefs() {
		return new SharedPreferencesHelper(app());
	}

	@Test
	public void createsAnAccountCheckedByTheServerAndOpensTheHomeScreen() {
		AddAccountActivity addAccount = openAddAccount();
		// A username the server already holds is refused as soon as the field is left.
		fill(addAccount, R.id.edittxt_username, "alex", R.id.edittxt_email);
		assertEquals("That username is taken", error(addAccount, R.id.edittxt_username));
		fill(addAccount, R.id.edittxt_email, "demo@aio.test", R.id.edittxt_password);
		assertEquals("That e-mail is already in use", error(addAccount, R.id.edittxt_email));

		type(addAccount, R.id.edittxt_displayname, "New Viewer");
		type(addAccount, R.id.edittxt_username, "newviewer");
		type(addAccount, R.id.edittxt_email, "new@aio.test");
		type(addAccount, R.id.edittxt_password, "secret1");
		click(addAccount, R.id.btn_signup_confirm);

		// The account is created on the server as a primary user, and its password is stored as a
		// hash salted with that user's own salt.
		State.User created = mServer.getState().user("newviewer");
		assertTrue(created.isPrimary);
		assertEquals("new@aio.test", created.email);
		assertEquals(State.hash("secret1", created.salt), created.hash);
		assertEquals(created.account, prefs().getPrefInt(SharedPreferencesHelper.PREF_ASSOCIATED_ACCOUNT));
		// The token's key ends with the username, so the device can keep one token per user.
		assertEquals(created.loginToken, prefs().getPrefString(SharedPreferencesHelper.PREF_USER_LOGIN_TOKEN + "newviewer"));
		assertEquals(EpgActivity.class.getName(), nextStarted(addAccount).getComponent().getClassName());
		assertTrue(addAccount.isFinishing());
	}

	@Test
	public void signUpRefusesEmptyShortAndMalformedFields() {
		AddAccountActivity addAccount = openAddAccount();
		// Counted before submitting, so the unchanged count later shows that no invalid attempt
		// created a user.
		int users = mServer.getState().users.size();
		click(addAccount, R.id.btn_signup_confirm);
		assertEquals("This field is required", error(addAccount, R.id.edittxt_displayname));
		assertEquals("This field is required", error(addAccount, R.id.edittxt_username));

		type(addAccount, R.id.edittxt_displayname, "Shorty");
		type(addAccount, R.id.edittxt_username, "shorty");
		type(addAccount, R.id.edittxt_email, "not-an-address");
		type(addAccount, R.id.edittxt_password, "abc");
		click(addAccount, R.id.btn_signup_confirm);
		assertEquals("Enter a valid e-mail address", error(addAccount, R.id.edittxt_email));
		assertEquals("The password needs 6 or more characters", error(addAccount, R.id.edittxt_password));
		assertEquals(users, mServer.getState().users.size());
		// Unlike nextStarted, shadowNext does not assert, so null here means no screen was opened.
		assertNull(shadowNext(addAccount));
	}

	@Test
	public void signsInWithAnExistingAccountAndKeepsItOnTheDevice() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// the username on the on-screen keyboard, as with a remote
		click(welcome, R.id.edittxt_username);
		ViewGroup keyboard = (ViewGroup) welcome.findViewById(R.id.container_keyboard);
		// The keys d, e, m, x, then Del to remove the x, then o, leave "demo", as checked below.
		for (String key : new String[] {"d", "e", "m", "x", "Del", "o"}) {
			keyOf(keyboard, key).performClick();
		}
		// After Shift the keys show capitals, so finding "Q" shows the keyboard switched.
		keyOf(keyboard, "Shift").performClick();
		keyOf(keyboard, "Q");
		click(welcome, R.id.btn_done);
		// Done closes the keyboard, which leaves its container with no keys.
		assertEquals(0, keyboard.getChildCount());
		assertEquals("demo", ((TextView) welcome.findViewById(R.id.edittxt_username)).getText().toString());
		// opened again, its Cancel leaves what the field held
		click(welcome, R.id.edittxt_username);
		keyOf(keyboard, "Del").performClick();
		click(welcome, R.id.btn_kb_cancel);
		assertEquals("demo", ((TextView) welcome.findViewById(R.id.edittxt_username)).getText().toString());

		type(welcome, R.id.edittxt_password, "wrong-password");
		click(welcome, R.id.btn_account_login);
		assertEquals("Wrong username or password", error(welcome, R.id.edittxt_password));
		// -1 means the failed sign-in stored no account.
		assertEquals(-1, prefs().getPrefInt(SharedPreferencesHelper.PREF_ASSOCIATED_ACCOUNT));

		type(welcome, R.id.edittxt_password, "demo1234");
		click(welcome, R.id.btn_account_login);
		assertEquals(1, prefs().getPrefInt(SharedPreferencesHelper.PREF_ASSOCIATED_ACCOUNT));
		assertEquals("lt-demo-7c41d2", prefs().getPrefString(SharedPreferencesHelper.PREF_USER_LOGIN_TOKEN + "demo"));
		assertEquals(EpgActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void theBackdoorCredentialsOpenTheServerPickerWhichPointsTheAppAtTheChosenServer() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		type(welcome, R.id.edittxt_username, "backdoor");
		type(welcome, R.id.edittxt_password, "backdoor123");
		click(welcome, R.id.btn_account_login);
		DialogFragment picker = (DialogFragment) welcome.getFragmentManager().findFragmentByTag("backdoor_dialog");
		assertNotNull(picker);
		AlertDialog dialog = (AlertDialog) picker.getDialog();
		// Shows the base URL that AppTestBase stored before the app started.
		assertEquals(mServer.getBaseUrl(), ((TextView) dialog.findViewById(R.id.backdoor_current_server)).getText().toString());

		Spinner servers = (Spinner) dialog.findViewById(R.id.backdoor_spinner);
		assertEquals(3, servers.getCount());
		assertEquals("Default", servers.getItemAtPosition(0));
		// Choosing the third entry puts that server's URL in the new-server text.
		servers.setSelection(2);
		settle();
		assertEquals("http://127.0.0.1:8081/", ((TextView) dialog.findViewById(R.id.backdoor_new_server)).getText().toString());

		// Saving restarts the app after 2.5 s through System.exit, which the test keeps from ending the JVM
		AtomicBoolean exitCalled = new AtomicBoolean();
		// checkPermission allows everything, so only the exit check changes: it records the call
		// and throws so the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exitCalled.set(true);
				throw new SecurityException("System.exit kept from ending the test run");
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			// This is the same preference that AppTestBase sets and that decides which server the
			// app uses.
			assertEquals("http://127.0.0.1:8081/", prefs().getPrefString(SharedPreferencesHelper.PREF_BASE_URL));
			Intent restart = nextStarted(welcome);
			assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
			// The exit comes after a delay, so waitUntil keeps running the looper until it happens
			// or the timeout fails the test.
			waitUntil(exitCalled::get);
		} finally {
			// Runs even when an assertion fails, so no later test runs under this security
			// manager.
			System.setSecurityManager(null);
		}
	}

	private static Intent shadowNext(Activity activity) {
		settle();
		return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
	}
}
