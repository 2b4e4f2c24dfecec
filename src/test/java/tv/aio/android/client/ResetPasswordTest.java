/*
 * These tests drive the reset flow from the welcome screen and check the stub server's state
 * directly: the code it stored under the user's id, the user's salt and hash, and its session
 * table. Local helpers read a field's text or error. enterNewPassword fills the three code-screen
 * fields and submits them. One test requests a code and then uses it. The other plants a code in
 * the state and checks that invalid fields leave the hash unchanged.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import stubserver.State;
import tv.aio.android.client.config.UserSession;

/** Reset password: ask for a code, enter it with a new password, and go on signed in. */
public class ResetPasswordTest extends AppTestBase {

	private static ResetPasswordActivity openReset() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.btn_welcome_reset_password);
		return follow(welcome, ResetPasswordActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static CharSequence error(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getError();
	}

	private static void enterNewPassword(Activity activity, String code, String password, String again) {
		type(activity, R.id.edittxt_entercode, code);
		type(activity, R.id.edittxt_reset_entercode_new_password, password);
		type(activity, R.id.edittxt_reset_entercode_new_password_confirm, again);
		click(activity, R.id.btn_reset_entercode_submit);
	}

	@Test
	public void asksForACodeEntersItWithANewPasswordAndContinuesSignedIn() {
		ResetPasswordActivity reset = openReset();
		type(reset, R.id.edittxt_username_or_email, "alex@aio.test");
		click(reset, R.id.btn_reset_password);
		State.User alex = mServer.getState().user("alex");
		// The code never shows in the UI, so it is read from the server's resetCodes map, keyed by
		// user id.
		String code = mServer.getState().resetCodes.get(alex.id);
		assertNotNull(code);

		click(reset, R.id.btn_reset_code_sent_enter);
		// The code screen carries over the name or e-mail typed on the request screen.
		assertEquals("alex@aio.test", text(reset, R.id.edittxt_enter_code_username_or_email));
		// A wrong code is any six digits other than the real one: "000000", or "111111" if the
		// real code happens to be "000000".
		enterNewPassword(reset, code.equals("000000") ? "111111" : "000000", "fresh-pass", "fresh-pass");
		assertEquals("That code is not valid", error(reset, R.id.edittxt_entercode));
		// The success screen is not shown yet, so its continue button is not found.
		assertNull(reset.findViewById(R.id.btn_reset_success_continue));

		enterNewPassword(reset, code, "fresh-pass", "fresh-pass");
		// The change is verified by hashing the new password with the user's stored salt.
		assertEquals(State.hash("fresh-pass", alex.salt), alex.hash);
		click(reset, R.id.btn_reset_success_continue);
		assertEquals(EpgActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
		// The token kept in UserSession must map to a server session owned by alex.
		assertEquals(alex.id, mServer.getState().sessions.get(UserSession.getInstance().getUserDetails().getToken()).userId);
	}

	/** Straight to entering a code (one mailed earlier); the fields are checked before anything is sent. */
	@Test
	public void goesStraightToEnteringACodeAndChecksTheFields() {
		ResetPasswordActivity reset = openReset();
		type(reset, R.id.edittxt_username_or_email, "nobody");
		click(reset, R.id.btn_reset_password);
		assertEquals("No account has that username or e-mail", error(reset, R.id.edittxt_username_or_email));

		click(reset, R.id.btn_reset_password_enter_code);
		// The refused name "nobody" is not carried over, so the field starts empty.
		assertEquals("", text(reset, R.id.edittxt_enter_code_username_or_email));
		State.User alex = mServer.getState().user("alex");
		// This code is placed straight into the state, standing for one mailed earlier.
		mServer.getState().resetCodes.put(alex.id, "424242");
		String oldHash = alex.hash;
		type(reset, R.id.edittxt_enter_code_username_or_email, "alex");
		enterNewPassword(reset, "424242", "short", "other");
		// Both field errors are reported at once, from a single submit.
		assertEquals("The password needs 6 or more characters", error(reset, R.id.edittxt_reset_entercode_new_password));
		assertEquals("The passwords do not match", error(reset, R.id.edittxt_reset_entercode_new_password_confirm));
		assertEquals(oldHash, alex.hash);

		enterNewPassword(reset, "424242", "longer-pass", "longer-pass");
		assertEquals(State.hash("longer-pass", alex.salt), alex.hash);
		assertTrue(reset.findViewById(R.id.btn_reset_success_continue).isShown());
	}
}
