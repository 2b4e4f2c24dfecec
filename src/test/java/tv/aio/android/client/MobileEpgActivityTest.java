package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.aio.android.client.EpgActivityTest.*;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import tv.aio.android.client.model.Video;

/**
 * The guide on a phone (MobileEpgActivity): where it differs from the TV's. The player opens over
 * the guide and closes again; the first click on a video opens more info.
 */
@Config(qualifiers = "normal-port")
public class MobileEpgActivityTest extends AppTestBase {

	static boolean playerShown(MobileEpgActivity guide) {
		return !player(guide).isHidden();
	}

	// On the phone: the first click opens more info; Play, or a second click, plays.
	@Test
	public void firstClickOpensMoreInfoThenPlay() {
		MobileEpgActivity guide = EpgActivityTest.signIn("demo", "demo1234", MobileEpgActivity.class);
		assertEquals("Guide", text(guide, R.id.guide_title_text));
		assertFalse(playerShown(guide));
		clickChannel(guide, 10);
		clickVideo(guide, 112);
		assertTrue(shown(guide, R.id.btn_video_play));
		assertEquals("Code Corner", text(guide, R.id.txt_more_info_title));
		assertFalse(playerShown(guide));

		click(guide, R.id.btn_video_play);
		assertTrue(playerShown(guide));
		assertEquals(112, playingId(guide));

		// On the phone: full screen closes the player
		click(guide, R.id.btn_fullscreen);
		assertFalse(playerShown(guide));
		assertEquals(null, player(guide).getPlayerAdapter());

		clickVideo(guide, 111);
		assertEquals(111, playingId(guide));
	}

	// Jobs 1, 7 and 14 on the phone: its own keyboard types the sign-in (a wrong password is refused),
	// the sign-up and picker forms and the search, an item of the menu; the status line names the search.
	@Test
	public void itsOwnKeyboardSignsInAndSearchesFromTheMenu() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.btn_add_account);
		AddAccountActivity signUp = follow(welcome, AddAccountActivity.class);
		typeWithThePhonesKeyboard(signUp, R.id.edittxt_displayname, "New Viewer");
		assertEquals("New Viewer", text(signUp, R.id.edittxt_displayname));

		typeWithThePhonesKeyboard(welcome, R.id.edittxt_username, "demo");
		typeWithThePhonesKeyboard(welcome, R.id.edittxt_password, "wrong-password");
		click(welcome, R.id.btn_account_login);
		assertEquals("Wrong username or password", ((TextView) welcome.findViewById(R.id.edittxt_password)).getError());
		typeWithThePhonesKeyboard(welcome, R.id.edittxt_password, "demo1234");
		click(welcome, R.id.btn_account_login);
		MobileEpgActivity guide = focused(follow(welcome, MobileEpgActivity.class));
		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_search);
		click(guide, R.id.btn_search_aio);
		typeWithThePhonesKeyboard(guide, R.id.edittxt_new_search, "Stand-up").performEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals(java.util.Arrays.asList(101, 102), ids(videos(guide)));
		assertTrue(status(guide), status(guide).contains("Results for \"Stand-up\""));

		LoginActivity picker = follow(launch(WelcomeActivity.class), LoginActivity.class);
		clickButton(picker, R.id.container_user_list, "Alex");
		typeWithThePhonesKeyboard(picker, R.id.edittxt_password, "alex1234");
		assertEquals("alex1234", text(picker, R.id.edittxt_password));
	}

	// Jobs 11 and 6 on the phone, as guest and signed in: the getting-started video, from the menu,
	// opens the player; a share's result shows as a passive message.
	@Test
	public void gettingStartedOpensPlayerAndShareReports() {
		mServer.getState().config.put("enableGettingStartedVideo", true);
		MobileEpgActivity guide = asGuest(MobileEpgActivity.class);
		assertFalse(playerShown(guide));
		click(guide, R.id.btn_msg_cancel);
		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_getting_started);
		assertTrue(playerShown(guide));
		assertEquals("Getting started", ((Video) player(guide).getVideo()).getTitle());

		guide = EpgActivityTest.signIn("demo", "demo1234", MobileEpgActivity.class);
		clickChannel(guide, 10);
		clickVideo(guide, 112);
		click(guide, R.id.btn_more_info_share);
		click(guide, R.id.btn_share_facebook);
		assertEquals("facebook", mServer.getState().shares.get(0).network);
		assertEquals(guide.getString(R.string.passive_posted_facebook), text(guide, R.id.txt_guide_msg_passive));
		runFor(500);
		assertTrue(shown(guide, R.id.txt_guide_msg_passive));
		assertTrue(fragment(guide, R.id.container_status).isHidden());
		// a second share's message stays its own 10 s, not what was left of the first one's
		runFor(5000);
		click(guide, R.id.btn_share_facebook);
		runFor(8000);
		assertTrue(shown(guide, R.id.txt_guide_msg_passive));
	}
}
