package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;

import stubserver.BackendServer;
import tv.aio.android.client.config.AppConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;

/**
 * Base of the tests: starts the backend replacement in-process on a free loopback port, points the
 * app at it through the preference AioConfig.init reads, and drives activities the way the app
 * itself starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static final long TIMEOUT_MS = 20000;

	protected BackendServer mServer;

	@Before
	public void startServer() throws Exception {
		resetAppState();
		mServer = BackendServer.start();
		new SharedPreferencesHelper(app()).setPrefString(SharedPreferencesHelper.PREF_BASE_URL, mServer.getBaseUrl());
	}

	@After
	public void stopServer() {
		AsyncTaskManager.getInstance().clearAllTasks();
		// An image still loading would land in this test's screens while the next test runs.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
		mServer.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates, starts and resumes the activity, as the system does for the intent. */
	protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T launch(Class<T> activityClass) {
		return launch(activityClass, new Intent(app(), activityClass));
	}

	/** Starts the app and signs the user in through its own login, as the sign-in form does. */
	protected static WelcomeActivity signIn(String username, String password) {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		Login.initLogin(username, password, new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
			}
		});
		settle();
		assertTrue(UserSession.getInstance().getUserDetails().getAuthenticated());
		return welcome;
	}

	/** The next activity that {@code from} started, which must be of the given class, launched with its intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = nextStarted(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return launch(expected, next);
	}

	/** The next intent an activity started (or the application, for new tasks). */
	protected static Intent nextStarted(Activity from) {
		settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(app()).getNextStartedActivity();
		}
		assertNotNull("no activity was started", next);
		return next;
	}

	/** Runs the main looper until the app's web tasks are done and nothing is left to run. */
	protected static void settle() {
		waitUntil(() -> pendingWebTasks() == 0);
	}

	/** Runs the main looper, letting background work go on, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	protected static void click(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(viewId), view);
		view.performClick();
		settle();
	}

	protected static void type(Activity activity, int viewId, String text) {
		((TextView) activity.findViewById(viewId)).setText(text);
	}

	/** Types as a phone's own keyboard does: through the field's input connection, over what it holds. */
	protected static InputConnection typeWithThePhonesKeyboard(Activity activity, int viewId, String text) {
		TextView field = (TextView) activity.findViewById(viewId);
		field.requestFocus();
		InputConnection connection = field.onCreateInputConnection(new EditorInfo());
		assertNotNull("the keyboard can't type into " + activity.getResources().getResourceEntryName(viewId), connection);
		connection.setSelection(0, field.length());
		connection.commitText(text, 1);
		return connection;
	}

	/** A remote key, pressed and released. */
	protected static void key(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	private static int pendingWebTasks() {
		return ((List<?>) read(AsyncTaskManager.getInstance(), "mTaskList")).size();
	}

	/**
	 * The app keeps its session, config and helpers in static singletons, which outlive a test in
	 * Robolectric's class loader: each test starts from a fresh app.
	 */
	private static void resetAppState() throws Exception {
		AsyncTaskManager.getInstance().clearAllTasks();
		AsyncTaskManager.getInstance().clearListeners();
		WebSettings.getInstance().getCookieManager().getCookieStore().removeAll();
		WebSettings.getInstance().setServerToken("");
		AppConfig.getInstance().setAllowDefaultKeyboard(true);
		clear("tv.aio.android.client.config.UserSession", "mInstance");
		clear("tv.aio.android.client.config.AioConfig", "mServerConfig");
		clear("tv.aio.android.client.helpers.RatingsHelper", "mRatingList");
		clear("tv.aio.android.client.ad.AdSupport", "mInstance");
		clear("tv.aio.android.client.helpers.PassThroughDeviceDetectionHelper", "isPassThroughDevice");
		clear("tv.aio.android.client.helpers.AbstractDeviceFactory", "mInstance");
		clear("tv.aio.android.client.helpers.IRBlastingHelper", "mIRBlastingHelper");
	}

	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static Object read(Object target, String field) {
		try {
			Field f = target.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
