/*
 * Tests the connection-failed screen against the stub backend: stopping the server makes a sign-in
 * land on that screen, whose try-again button is pressed while the server is down and again after
 * a new server starts. The settings button is checked by the intent it starts.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;

import stubserver.BackendServer;

/** The connection-failed screen: opens when the server can't be reached, and closes once it answers. */
public class ConnectionFailedTest extends AppTestBase {

	/** Lets the delayed connection check start, then waits for it to report. */
	private static void tryAgain(ConnectionFailed screen) {
		click(screen, R.id.btn_tryagain);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The progress bar going to GONE marks that the check has reported, whether it reached the
		// server or not.
		waitUntil(() -> screen.findViewById(R.id.prgBar_tryagain).getVisibility() == View.GONE);
	}

	@Test
	public void opensWhenTheServerCantBeReachedAndClosesOnceItAnswers() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// The port is read before stopping, so the restarted server is reachable at the address
		// the app already uses.
		int port = URI.create(mServer.getBaseUrl()).getPort();
		mServer.stop();
		type(welcome, R.id.edittxt_username, "demo");
		type(welcome, R.id.edittxt_password, "demo1234");
		click(welcome, R.id.btn_account_login);
		ConnectionFailed screen = follow(welcome, ConnectionFailed.class);

		tryAgain(screen);
		assertFalse("the server is still down", screen.isFinishing());

		mServer = BackendServer.start(port);
		tryAgain(screen);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theSettingsButtonOpensTheNetworkSettings() {
		ConnectionFailed screen = launch(ConnectionFailed.class);
		click(screen, R.id.btn_internet_settings);
		// Only the started intent's action is checked.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(screen).getAction());
	}
}
