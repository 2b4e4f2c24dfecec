/*
 * Walks the live TV set-up wizard on a device the app treats as pass-through, against the test
 * server with enableWizard on. The first tests reach step one through a sign-in and the post-login
 * launch. The later ones sign in, launch a single step directly, then follow the screen it starts.
 * Completion is stored in shared preferences under PREF_LIVE_TV_IS_WIZARD_COMPLETE, and the next
 * post-login launch reads it to decide whether to offer the wizard again. The remote test swaps
 * the device factory's static instance so IR codes are recorded instead of sent.
 */
package tv.aio.android.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import tv.aio.android.client.AppTestBase;
import tv.aio.android.client.EpgActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.WelcomeActivity;
import tv.aio.android.client.helpers.AbstractDeviceFactory;
import tv.aio.android.client.helpers.IRBlastingHelper;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;
import tv.aio.android.client.views.video.PassThroughAdapter;
import tv.aio.ir.IrReceiverInterface;
import tv.aio.ir.IrTransmitterInterface;

/**
 * The live TV set-up wizard, on a pass-through device (the emulator's hardware, which the
 * pass-through check recognises) with the wizard enabled in the server config.
 */
public class WizardTest extends AppTestBase {

	/**
	 * Runs before every test, so each starts on pass-through hardware with the wizard enabled; a
	 * test that needs another device overrides the hardware after it.
	 */
	@Before
	public void passThroughDevice() {
		ShadowBuild.setHardware("goldfish");
		mServer.getState().config.put("enableWizard", true);
	}

	@Test
	public void startsAfterSignInAndSetsUpNow() {
		WelcomeActivity welcome = signInAndGoHome();
		WizardOneActivity one = follow(welcome, WizardOneActivity.class);

		// Yes jumps straight to step three, and step one must finish so going back does not return
		// to it.
		click(one, R.id.yesBtn);

		follow(one, WizardThreeActivity.class);
		assertTrue(one.isFinishing());
	}

	@Test
	public void laterMarksItDone() {
		WelcomeActivity welcome = signInAndGoHome();
		WizardOneActivity one = follow(welcome, WizardOneActivity.class);
		click(one, R.id.helpBtn);
		WizardCancelConfirmationActivity cancel = follow(one, WizardCancelConfirmationActivity.class);

		// Choosing to set it up later still writes the completion flag, so the wizard is not
		// offered again.
		click(cancel, R.id.configureLaterBtn);

		assertTrue(cancel.isFinishing());
		assertTrue(new SharedPreferencesHelper(cancel).getPrefBoolean(SharedPreferencesHelper.PREF_LIVE_TV_IS_WIZARD_COMPLETE, false));
		// the guide started under the wizard; the next sign-in goes there without it
		assertEquals(EpgActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		// This second post-login launch reads the stored flag and must start only the home screen.
		new LaunchActivityHelper(welcome).launchPostLoginActivity(welcome.getIntent());
		assertHomeOnly(welcome);
	}

	@Test
	public void isNotOfferedOnADeviceWithoutPassThrough() {
		// Set after the @Before hook, this hardware name replaces the pass-through one, so the
		// post-login launch must start the home screen without the wizard.
		ShadowBuild.setHardware("ranchu");
		assertHomeOnly(signInAndGoHome());
	}

	@Test
	public void showsThePictureThenGoesOnOrToTroubleshooting() {
		signIn("demo", "demo1234");
		WizardThreeActivity three = launch(WizardThreeActivity.class);
		assertPicture(three);

		click(three, R.id.helpBtn);
		follow(three, WizardTroubleshootingActivity.class);
		// Troubleshooting opens over step three without finishing it, so yes can still be clicked
		// on the same step afterwards.
		assertFalse(three.isFinishing());

		click(three, R.id.yesBtn);
		follow(three, WizardFourActivity.class);
	}

	@Test
	public void picksTheBoxAndFetchesItsCodesForTheUsersPackage() {
		signIn("demo", "demo1234");
		WizardFourActivity four = launch(WizardFourActivity.class);
		ViewGroup boxes = four.findViewById(R.id.linearLayout);
		assertEquals("Motorola DCX3400", ((Button) boxes.getChildAt(0)).getText().toString());

		// Picking the second box sends a request to the test server; settle lets that request and
		// the code fetch finish before the checks below.
		boxes.getChildAt(1).performClick();
		settle();

		assertArrayEquals(new String[] {"Cisco 4742HDC", "5"}, mServer.getState().boxes.get(1));
		// The helper must now hold the picked model and a code for every key it needs.
		assertEquals("Cisco 4742HDC", IRBlastingHelper.getInstance(four).getBoxModel());
		assertTrue(IRBlastingHelper.getInstance(four).allCodesExist());
		follow(four, WizardFiveActivity.class);
	}

	@Test
	public void testsTheRemoteThenCompletes() throws Exception {
		List<String> sent = new CopyOnWriteArrayList<>();
		// Installed before the sign-in and the launch, so the wizard screens get the recording
		// transmitter.
		recordIrCodes(sent);
		signIn("demo", "demo1234");
		WizardFourActivity four = launch(WizardFourActivity.class);
		((ViewGroup) four.findViewById(R.id.linearLayout)).getChildAt(0).performClick();
		WizardFiveActivity five = follow(four, WizardFiveActivity.class);
		assertPicture(five);

		// Each key press sends its code asynchronously, so the test waits for the list to grow
		// before the next press; 7 must give NUM_7 and dpad up CHAN_UP, compared with the server's
		// codes for the first box.
		key(five, KeyEvent.KEYCODE_7);
		waitUntil(() -> sent.size() == 1);
		key(five, KeyEvent.KEYCODE_DPAD_UP);
		waitUntil(() -> sent.size() == 2);
		assertEquals(codes("Motorola DCX3400", "NUM_7", "CHAN_UP"), sent);

		// The first OK shows the completion text and hides help; only the second OK finishes the
		// step and stores the completion flag.
		click(five, R.id.okBtn);
		assertEquals(five.getString(R.string.wizard_5_complete), ((TextView) five.findViewById(R.id.subtitleTextView)).getText().toString());
		assertEquals(View.GONE, five.findViewById(R.id.helpBtn).getVisibility());
		click(five, R.id.okBtn);

		assertTrue(five.isFinishing());
		assertTrue(new SharedPreferencesHelper(five).getPrefBoolean(SharedPreferencesHelper.PREF_LIVE_TV_IS_WIZARD_COMPLETE, false));
	}

	@Test
	public void troubleshootingShowsItsTipsOverThePicture() {
		signIn("demo", "demo1234");
		WizardTroubleshootingActivity help = launch(WizardTroubleshootingActivity.class);
		assertPicture(help);
		assertTrue(help.findViewById(R.id.backBtn).isShown());

		click(help, R.id.backBtn);

		assertTrue(help.isFinishing());
	}

	/** Signs in, and the app goes on to its home screen as it does after a sign-in. */
	private static WelcomeActivity signInAndGoHome() {
		WelcomeActivity welcome = signIn("demo", "demo1234");
		new LaunchActivityHelper(welcome).launchPostLoginActivity(welcome.getIntent());
		return welcome;
	}

	/** The home screen is started, and no wizard over it. */
	private static void assertHomeOnly(WelcomeActivity welcome) {
		// The first started intent must not be a wizard screen, and nothing else may have been
		// started after it.
		assertFalse(nextStarted(welcome).getComponent().getClassName().startsWith("tv.aio.android.wizard"));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	/** The step's player shows the pass-through picture. */
	private static void assertPicture(Activity step) {
		VideoPlayerFragment player = (VideoPlayerFragment) step.getFragmentManager().findFragmentById(R.id.fragment_video_player);
		assertTrue(player.getPlayerAdapter() instanceof PassThroughAdapter);
		// The picture counts as shown when the player uses PassThroughAdapter and its video
		// container holds a child view.
		assertNotNull(((ViewGroup) player.getView().findViewById(R.id.container_video)).getChildAt(0));
	}

	/**
	 * Looks up each key's code for the given box in the server's legacy codes table, in the order
	 * the keys are given; a key missing there adds null.
	 */
	private List<String> codes(String box, String... keys) {
		JSONObject all = (JSONObject) ((JSONObject) mServer.getState().legacyBoxes.get("codes")).get(box);
		List<String> codes = new ArrayList<>();
		for (String key : keys) {
			codes.add((String) all.get(key));
		}
		return codes;
	}

	/** This machine has no IR blaster: the device's transmitter records what it is asked to send. */
	private static void recordIrCodes(List<String> sent) throws Exception {
		// mInstance is static, hence null as the target of set; code that reads the factory
		// through it then gets this recording instance.
		Field instance = AbstractDeviceFactory.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, new AbstractDeviceFactory() {
			@Override
			public IrTransmitterInterface getIRTransmitter() {
				return new IrTransmitterInterface() {
					@Override
					public boolean sendIRCode(String code) {
						sent.add(code);
						return true;
					}

					@Override
					public boolean isAvailable() {
						return true;
					}
				};
			}

			@Override
			public IrReceiverInterface getIrReceiver() {
				return null;
			}
		});
	}
}
