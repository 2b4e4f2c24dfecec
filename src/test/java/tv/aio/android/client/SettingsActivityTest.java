/*
 * Drives the settings screen under Robolectric against the stub server in mServer, and checks both
 * the screen and what reached the server. Every test signs in through open, which starts from
 * WelcomeActivity as the app does, then clicks tabs by id and changes rows with choose (popup
 * options), pick (list entries), type or click. After each change the test reads the row's shown
 * value back and the user's record in the server State. Helpers find views by exact text in the
 * decor view tree and call settle after each action, so that queued requests and replies finish
 * before the asserts run. Config, users and channels are edited on the server before open, because
 * the screen reads them while it opens.
 */
package tv.aio.android.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import stubserver.State;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.model.BaseShowHistoryItem;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.wizard.WizardOneActivity;

/**
 * The settings screen, from sign-in: every tab and page, with what reaches the server or the
 * device's preferences, and what the guest, sub-user and server config rules show.
 */
public class SettingsActivityTest extends AppTestBase {

	/** Signs in as the app does (as guest when username is null) and opens the settings from there. */
	private SettingsActivity open(String username, String password) {
		WelcomeActivity welcome;
		// A null username takes the guest path: the welcome screen is launched directly and
		// Login.initGuestLogin runs with a callback that does nothing.
		if (username == null) {
			welcome = launch(WelcomeActivity.class);
			Login.initGuestLogin(new BaseAioEvent() {
				@Override
				public void onEvent(Object... params) {
				}
			});
			// The guest sign-in answers through the message loop, so it is settled here, before
			// settings is launched.
			settle();
		} else {
			// The password is only read on this branch; with a null username it is ignored.
			welcome = signIn(username, password);
		}
		// follow is given welcome and the expected class, so the test gets the SettingsActivity
		// that the welcome screen started.
		new LaunchActivityHelper(welcome).launchSettings();
		return follow(welcome, SettingsActivity.class);
	}

	/**
	 * The record is read from the live server state on each call, so asserts see what earlier
	 * requests changed.
	 */
	private State.User user(String name) {
		return mServer.getState().user(name);
	}

	/** The shown view under root with exactly this text. */
	private static View withText(View root, String text) {
		// The search is depth-first in child order and returns the first match. A TextView matches
		// only if its text is exactly equal and isShown is true, so a hidden view with the same
		// label is passed over.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		// The instanceof test sits in the loop condition, so a leaf that is not a ViewGroup skips
		// the loop and returns null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects every text under the decor view into a new list. It is used only to build the
	 * failure message in clickText.
	 */
	private static List<String> texts(SettingsActivity a) {
		return AppStart.texts(a.getWindow().getDecorView(), new ArrayList<>());
	}

	private static void clickText(SettingsActivity a, String text) {
		// The label is looked up first, so a missing text fails with the screen's texts listed
		// instead of with a NullPointerException.
		View v = withText(a.getWindow().getDecorView(), text);
		assertNotNull(text + " is not in " + texts(a), v);
		// A row's label is often not clickable itself, so the walk climbs parents until it reaches
		// the view that takes the click, usually the row.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	/** A popup row: its click opens the option list, where the option is picked. */
	private static void choose(SettingsActivity a, int row, String option) {
		// The first click opens the option list, and the option is then found by its text anywhere
		// on the shown screen.
		click(a, row);
		clickText(a, option);
	}

	/** A row that opens a list (rating, country): the entry is clicked in the list. */
	private static void pick(SettingsActivity a, int row, String entry) {
		// After the row's click, the list is read from layout_list_settings_item_list on the same
		// screen.
		click(a, row);
		ListView list = a.findViewById(R.id.layout_list_settings_item_list);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is rendered fresh through the adapter, so entries that are scrolled out of
			// the ListView can still be compared.
			if (entry.equals(textOf(list, i))) {
				// A null view is passed, with both position and id set to the index. The first
				// entry whose text matches is clicked and the helper returns.
				list.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		// Only reached when no entry matched, for example a country that is not in the list.
		fail(entry + " is not in the list");
	}

	private static String textOf(ListView list, int i) {
		// getView is called with no view to reuse, so each call builds a new row and reads
		// settings_item_list_textview from it.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.settings_item_list_textview)).getText().toString();
	}

	/**
	 * String.valueOf turns a Boolean, a String or a null item value into text, so every row can be
	 * compared with a string literal.
	 */
	private static String value(SettingsActivity a, int row) {
		return String.valueOf(((SettingsItem) a.findViewById(row)).getItemValue());
	}

	/**
	 * False both when the id is not in the current layout and when the view or one of its parents
	 * is not visible.
	 */
	private static boolean shown(SettingsActivity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	@Test
	public void generalSettingsApplyAndShowAgain() {
		// demo is the account holder: it has the Users tab and history rows, unlike the guest and
		// sub-user tests further down.
		SettingsActivity a = open("demo", "demo1234");
		UserSession session = UserSession.getInstance();
		click(a, R.id.list_settings_settings);
		// The text size is measured before the change, to compare with after the page is rebuilt.
		// With +2 the new size is this value plus two font_size_increment dimensions.
		float textSize = ((TextView) withText(a.getWindow().getDecorView(), "Font size")).getTextSize();
		choose(a, R.id.settings_item_main_fontsize, "+2");
		choose(a, R.id.settings_item_main_overscan, "+1");
		choose(a, R.id.settings_item_main_usekeybaord, "No");
		choose(a, R.id.settings_item_main_clockformat, "24 hour");
		// The session keeps the step counts, not the labels: +2 is stored as 2 and +1 as 1, and 24
		// hour is stored as HOUR_24.
		assertEquals(2, session.getFontSize());
		assertEquals(1, session.getOverScan());
		assertFalse(session.getUseOnScreenKeyboard());
		assertEquals("HOUR_24", session.getClockFormat());
		// overscan is applied at once: the margin round the screen
		int margin = ((ViewGroup.MarginLayoutParams) a.findViewById(android.R.id.content).getLayoutParams()).leftMargin;
		// The margin is in whole pixels, so the dimension is rounded. Overscan +1 gives one
		// over_scan_increment.
		assertEquals(Math.round(a.getResources().getDimension(R.dimen.over_scan_increment)), margin);

		// The histories are seeded straight into the session, so the two clear rows have something
		// to empty.
		session.addToShowHistory(new BaseShowHistoryItem("aio:101"));
		session.addToSearchHistory(a, "news");
		// The clear rows act on a single click, with no option list in between.
		click(a, R.id.settings_item_main_clearhistory);
		click(a, R.id.settings_item_main_clearsearch);
		assertTrue(session.getShowHistory().isEmpty());
		assertEquals(0, session.getSearchHistory(a).length);

		// Going to Profile and back rebuilds the General page, so the values below are read again
		// from the session and are not leftovers on the old views.
		click(a, R.id.list_settings_profile);
		click(a, R.id.list_settings_settings);
		assertEquals("+2", value(a, R.id.settings_item_main_fontsize));
		// what opens now has the larger text
		assertEquals(textSize + 2 * a.getResources().getDimension(R.dimen.font_size_increment),
				((TextView) withText(a.getWindow().getDecorView(), "Font size")).getTextSize(), 0.01);
		assertEquals("+1", value(a, R.id.settings_item_main_overscan));
		assertEquals("No", value(a, R.id.settings_item_main_usekeybaord));
		assertEquals("24 hour", value(a, R.id.settings_item_main_clockformat));
		// without the on-screen keyboard, a field does not bring it up
		click(a, R.id.list_settings_account);
		click(a, R.id.settings_item_account_displayname);
		click(a, R.id.edittxt_displayname);
		// The same click with the default setting adds one child to this container, as
		// accountNameEmailAndPasswordRequirement checks.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.container_settings_input)).getChildCount());
	}

	@Test
	public void languageSwitchRelaunchesInTheLanguageOnItsItem() {
		SettingsActivity a = open("demo", "demo1234");
		click(a, R.id.list_settings_settings);
		// The option is matched by its own name, Français, not by a translated label.
		choose(a, R.id.settings_item_main_supportedlanguages, "Français");
		// Changing the language finishes this activity, so it can start again in the new locale,
		// and stores fr in the session.
		assertTrue(a.isFinishing());
		assertEquals("fr", UserSession.getInstance().getLocale());

		// b is the activity that a started. The tab title is now in French, and the page opens
		// with the language row showing.
		SettingsActivity b = follow(a, SettingsActivity.class);
		assertEquals("Général", ((TextView) b.findViewById(R.id.list_settings_settings)).getText().toString());
		assertTrue(shown(b, R.id.settings_item_main_supportedlanguages));
		assertEquals("Français", value(b, R.id.settings_item_main_supportedlanguages));
	}

	@Test
	public void profileChangesReachTheServer() {
		SettingsActivity a = open("demo", "demo1234");
		click(a, R.id.list_settings_profile);
		// These are demo's starting values in the stub server: rating XXX and country United
		// States.
		assertEquals("XXX", value(a, R.id.settings_item_profile_ratinglevel));
		assertEquals("United States", value(a, R.id.settings_item_profile_country));
		// Rating and country open a list and use pick; age range and adult guide open a popup and
		// use choose.
		pick(a, R.id.settings_item_profile_ratinglevel, "R");
		choose(a, R.id.settings_item_profile_agerange, "55+");
		choose(a, R.id.settings_item_profile_adultinguide, "Yes");
		pick(a, R.id.settings_item_profile_country, "Canada");

		State.User demo = user("demo");
		// The server keeps codes: R is stored as ratingId 4, 55+ as ageRange 4, and Canada as CA.
		assertEquals(4, demo.ratingId);
		assertEquals(4, demo.ageRange);
		assertTrue(demo.adultContent);
		assertEquals("CA", demo.country);

		// Leaving the tab and coming back rebuilds the Profile page, so the labels shown below
		// come from the saved values.
		click(a, R.id.list_settings_account);
		click(a, R.id.list_settings_profile);
		assertEquals("R", value(a, R.id.settings_item_profile_ratinglevel));
		assertEquals("55+", value(a, R.id.settings_item_profile_agerange));
		assertEquals("Yes", value(a, R.id.settings_item_profile_adultinguide));
		assertEquals("Canada", value(a, R.id.settings_item_profile_country));
	}

	@Test
	public void accountNameEmailAndPasswordRequirement() {
		SettingsActivity a = open("demo", "demo1234");
		click(a, R.id.list_settings_account);
		// The username row shows the sign-in name and is only read here.
		assertEquals("demo", value(a, R.id.settings_item_account_username));

		click(a, R.id.settings_item_account_displayname);
		click(a, R.id.edittxt_displayname);
		// With the on-screen keyboard left on by default, clicking the field adds exactly one
		// child to container_settings_input.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.container_settings_input)).getChildCount());
		// An empty display name is refused with an error on the field, and nothing is saved.
		type(a, R.id.edittxt_displayname, "");
		click(a, R.id.btn_account_login);
		assertNotNull(((TextView) a.findViewById(R.id.edittxt_displayname)).getError());
		// A valid name is saved, and the page goes back to the account rows, where the new name
		// shows.
		type(a, R.id.edittxt_displayname, "The Demos");
		click(a, R.id.btn_account_login);
		assertEquals("The Demos", value(a, R.id.settings_item_account_displayname));

		click(a, R.id.settings_item_account_email);
		// The two addresses differ, so the error is put on the confirm field.
		type(a, R.id.edittxt_emailaddress, "new@aio.test");
		type(a, R.id.edittxt_confirmemail, "other@aio.test");
		click(a, R.id.btn_account_login);
		assertNotNull(((TextView) a.findViewById(R.id.edittxt_confirmemail)).getError());
		// Matching addresses can still be refused. This one comes back with the error on the
		// address field, not on the confirm field.
		type(a, R.id.edittxt_emailaddress, "alex@aio.test");
		type(a, R.id.edittxt_confirmemail, "alex@aio.test");
		click(a, R.id.btn_account_login);
		assertNotNull(((TextView) a.findViewById(R.id.edittxt_emailaddress)).getError());
		// leaving the page before the answer comes
		a.findViewById(R.id.btn_account_login).performClick();
		// Cancel returns to the account rows while that request is still pending. The email is
		// then changed again, which shows the late reply leaves the page usable.
		click(a, R.id.btn_cancel);
		click(a, R.id.settings_item_account_email);
		type(a, R.id.edittxt_emailaddress, "new@aio.test");
		type(a, R.id.edittxt_confirmemail, "new@aio.test");
		click(a, R.id.btn_account_login);
		assertEquals("new@aio.test", value(a, R.id.settings_item_account_email));

		// The popup's No is stored on the server as requirePassword false.
		choose(a, R.id.settings_item_account_requirepassword, "No");
		// The record is read once at the end: the name, the email and the password setting each
		// reached the server.
		State.User demo = user("demo");
		assertEquals("The Demos", demo.displayName);
		assertEquals("new@aio.test", demo.email);
		assertFalse(demo.requirePassword);
	}

	@Test
	public void accountPinAndPassword() {
		// Emptying the PIN before sign-in makes the PIN row read Create PIN instead of Change PIN.
		user("demo").pin = "";
		SettingsActivity a = open("demo", "demo1234");
		click(a, R.id.list_settings_account);
		clickText(a, "Create PIN");
		assertEquals("Create PIN", ((TextView) a.findViewById(R.id.txt_fragment_reset_pin_title)).getText().toString());
		type(a, R.id.edittxt_newpin, "4321");
		// A wrong account password is refused with an error on the password field, and no PIN is
		// stored.
		type(a, R.id.edittxt_reset_pin_password, "wrong1");
		click(a, R.id.btn_change_pin);
		assertNotNull(((TextView) a.findViewById(R.id.edittxt_reset_pin_password)).getError());
		type(a, R.id.edittxt_reset_pin_password, "demo1234");
		// With the right password the PIN is saved, and the row's label changes to Change PIN.
		click(a, R.id.btn_change_pin);
		assertEquals("4321", user("demo").pin);
		// The search is limited to the PIN row, so a Change PIN label elsewhere would not satisfy
		// it.
		assertNotNull(withText(a.findViewById(R.id.settings_item_account_resetpin), "Change PIN"));

		click(a, R.id.settings_item_account_resetpassword);
		type(a, R.id.edittxt_oldpassword, "demo1234");
		// "short" is refused with an error on the new password field. secret99 below is accepted.
		type(a, R.id.edittxt_newpassword, "short");
		click(a, R.id.btn_account_login);
		assertNotNull(((TextView) a.findViewById(R.id.edittxt_newpassword)).getError());
		type(a, R.id.edittxt_oldpassword, "wrong12");
		type(a, R.id.edittxt_newpassword, "secret99");
		click(a, R.id.btn_account_login);
		// A wrong old password is answered with this exact message, put on the old password field.
		assertEquals("The password is incorrect", ((TextView) a.findViewById(R.id.edittxt_oldpassword)).getError().toString());
		type(a, R.id.edittxt_oldpassword, "demo1234");
		click(a, R.id.btn_account_login);
		State.User demo = user("demo");
		// The server keeps only a salted hash, so the test hashes the expected password with the
		// user's own salt and compares.
		assertEquals(State.hash("secret99", demo.salt), demo.hash);
		// After a successful change the page goes back to the account rows.
		assertTrue(shown(a, R.id.settings_item_account_resetpassword));

		// leaving the page before the reply comes: the password changes all the same
		click(a, R.id.settings_item_account_resetpassword);
		type(a, R.id.edittxt_oldpassword, "secret99");
		type(a, R.id.edittxt_newpassword, "another1");
		a.findViewById(R.id.btn_account_login).performClick();
		click(a, R.id.btn_cancel);
		// The check runs right after Cancel: the request sent by the click is still answered and
		// saved, although its page is gone.
		assertEquals(State.hash("another1", demo.salt), user("demo").hash);
		assertTrue(shown(a, R.id.settings_item_account_resetpassword));
	}

	/**
	 * Plays the part of the browser for an association screen: loads the page its WebView was
	 * given, with the WebView's cookies, and makes the bridge calls the page's script makes.
	 */
	private static void browse(WebView webView) throws Exception {
		// The URL comes from the WebView's shadow, because a Robolectric WebView does not load
		// pages itself.
		String url = shadowOf(webView).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The cookies CookieManager holds for that URL go with the request, so the server answers
		// for the signed-in session.
		c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		String page;
		try (InputStream in = c.getInputStream()) {
			// The whole body is read and decoded as UTF-8 before the script calls are searched
			// for.
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page's script reaches the app through the object registered under the name Android.
		Object bridge = shadowOf(webView).getJavascriptInterface("Android");
		// Finds each call written as a.name() with no arguments, in page order. Calls that take
		// arguments do not match and are not made.
		Matcher call = Pattern.compile("a\\.(\\w+)\\(\\)").matcher(page);
		while (call.find()) {
			try {
				// getMethod only finds public methods. An exception thrown by the bridge method
				// itself leaves browse wrapped in an InvocationTargetException.
				bridge.getClass().getMethod(call.group(1)).invoke(bridge);
			} catch (NoSuchMethodException notOnThisBridge) {
				// the page only calls what the bridge has
			}
		}
	}

	/** Links the network through its association screen, which reports back to the settings. */
	private static void associate(SettingsActivity a, int row, Class<? extends BaseActivity> screen, int webViewId) throws Exception {
		click(a, row);
		// The row's click starts the association screen for a result, and the shadow returns the
		// intent it used.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The screen is launched with that same intent, so it gets whatever extras settings put
		// in.
		BaseActivity association = launch(screen, started);
		browse((WebView) association.findViewById(webViewId));
		// The bridge calls made by browse must have finished the association screen.
		assertTrue(association.isFinishing());
		// The association screen's result code and data are handed to settings, as
		// onActivityResult would receive them.
		shadowOf(a).receiveResult(started, shadowOf(association).getResultCode(), shadowOf(association).getResultIntent());
		// The main looper's clock is moved on by four seconds, so work that settings posted with a
		// delay of up to four seconds runs before settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		settle();
	}

	@Test
	public void connectionsLinkFacebookAndTwitter() throws Exception {
		SettingsActivity a = open("alex", "alex1234");
		click(a, R.id.list_settings_connections);
		// alex starts with Twitter unlinked, so its row offers Link account.
		assertNotNull(withText(a.findViewById(R.id.settings_item_connections_twitter), "Link account"));
		associate(a, R.id.settings_item_connections_facebook, FacebookAssociationActivity.class, R.id.webview_facebook);
		associate(a, R.id.settings_item_connections_twitter, TwitterAssociationActivity.class, R.id.webview_twitter);
		// The linked names are stored on the server and then shown as the rows' values.
		assertEquals("Alex", user("alex").facebookName);
		assertEquals("@alex", user("alex").twitterName);
		assertEquals("Alex", value(a, R.id.settings_item_connections_facebook));
		assertEquals("@alex", value(a, R.id.settings_item_connections_twitter));
	}

	/** The shown row of the channel list for this channel, scrolled into view. */
	private static View channelRow(ListView list, String name) {
		// Channels are matched by display name through the adapter's items, so rows that are not
		// laid out are found too.
		for (int p = 0; p < list.getCount(); p++) {
			if (name.equals(((Channel) list.getItemAtPosition(p)).getDisplayName())) {
				// Selecting the position scrolls it into view, so the ListView has a child for it
				// after settle.
				list.setSelection(p);
				settle();
				// A ListView only has children for visible rows, so the child index is the
				// position minus the first visible position.
				return list.getChildAt(p - list.getFirstVisiblePosition());
			}
		}
		// Thrown instead of returning null, so a missing channel fails here with its name.
		throw new AssertionError(name + " is not in the channel list");
	}

	private static void toggle(ListView list, String channel, int toggleId) {
		// The toggle is looked up inside the channel's row, because each row has its own show,
		// favourite and lock views.
		channelRow(list, channel).findViewById(toggleId).performClick();
		settle();
	}

	@Test
	public void channelsShowHideFavouriteAndLockPageByPage() {
		State state = mServer.getState();
		user("demo").adultContent = true;
		// The twenty extra channels, with ids 100 to 119, push the list past one page.
		for (int i = 0; i < 20; i++) {
			JSONObject extra = new JSONObject();
			extra.put("id", 100 + i);
			extra.put("channelID", "extra" + i);
			extra.put("displayName", "Extra " + i);
			extra.put("channelNumber", 100 + i);
			extra.put("videos", new JSONArray());
			state.channels.add(extra);
		}
		SettingsActivity a = open("demo", "demo1234");
		click(a, R.id.list_settings_channels);
		ListView list = a.findViewById(R.id.settings_channels_listview);
		// The first page holds 25 channels.
		assertEquals(25, list.getCount());
		// Selecting the last loaded row loads the next page, so the count must grow past 25.
		list.setSelection(24);
		settle();
		assertTrue(list.getCount() > 25);
		// Extra 19 is one of the added channels; it must be found once the next page has loaded.
		channelRow(list, "Extra 19");

		// One toggle each: hide Music Live, flip AIO News' favourite, lock Sports One.
		toggle(list, "Music Live", R.id.settings_item_chan);
		toggle(list, "AIO News", R.id.settings_item_chan_fav);
		toggle(list, "Sports One", R.id.settings_item_chan_lock);
		toggle(list, "Late Night", R.id.settings_item_chan_lock);
		assertEquals("Adult channels cannot be unlocked", ShadowToast.getTextOfLatestToast());
		State.User demo = user("demo");
		// On the server, Music Live is channel 5 and is disabled, AIO News (1) is no longer a
		// favourite, and Sports One (2) is locked.
		assertTrue(demo.disabled.contains(5));
		assertFalse(demo.favorites.contains(1));
		assertTrue(demo.locked.contains(2));

		// Reopening the tab reloads the list, so the views below show the saved state.
		click(a, R.id.list_settings_settings);
		click(a, R.id.list_settings_channels);
		list = a.findViewById(R.id.settings_channels_listview);
		View music = channelRow(list, "Music Live");
		assertEquals(false, ((SettingsItem) music.findViewById(R.id.settings_item_chan)).getItemValue());
		View sports = channelRow(list, "Sports One");
		assertEquals(true, ((SettingsItem) sports.findViewById(R.id.settings_item_chan_lock)).getItemValue());
		View lateNightLock = channelRow(list, "Late Night").findViewById(R.id.settings_item_chan_lock_image);
		// The lock image is identified by the drawable resource it was built from.
		assertEquals(R.drawable.btn_chan_lock, shadowOf(lateNightLock.getBackground()).getCreatedFromResId());
	}

	private static List<String> userRows(SettingsActivity a) {
		// Each row becomes its username, a space and its rating label. Children without a username
		// view are skipped.
		List<String> rows = new ArrayList<>();
		ViewGroup list = a.findViewById(R.id.container_settings_user_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.settings_users_user_username);
			if (name != null) {
				rows.add(name.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.settings_users_user_ratinglevel)).getText());
			}
		}
		return rows;
	}

	@Test
	public void usersListEditAndAddWhileUnderTheMaximum() {
		// The limit is set before open, because the screen reads the config while it opens.
		mServer.getState().config.put("maxSubusers", 3);
		SettingsActivity a = open("demo", "demo1234");
		click(a, R.id.list_settings_users);
		// demo starts with two sub-users, alex rated R and kid rated PG.
		assertEquals(List.of("alex R", "kid PG"), userRows(a));

		clickText(a, "alex");
		assertEquals("Edit user", ((TextView) a.findViewById(R.id.settings_edituser_title)).getText().toString());
		assertFalse(shown(a, R.id.edittxt_password));
		pick(a, R.id.settings_item_edituser_ratinglevel, "PG-13");
		assertEquals("PG-13", value(a, R.id.settings_item_edituser_ratinglevel));
		// Confirm saves the edit: PG-13 is stored as ratingId 3, and the list shows the new label.
		click(a, R.id.btn_signup_confirm);
		assertEquals(3, user("alex").ratingId);
		assertEquals(List.of("alex PG-13", "kid PG"), userRows(a));

		click(a, R.id.settings_item_users_adduser);
		type(a, R.id.edittxt_username, "sam");
		type(a, R.id.edittxt_displayname, "Sam");
		type(a, R.id.edittxt_email, "sam@aio.test");
		type(a, R.id.edittxt_password, "sam12345");
		pick(a, R.id.settings_item_edituser_ratinglevel, "G");
		click(a, R.id.btn_signup_confirm);
		State.User sam = user("sam");
		assertNotNull(sam);
		// G is stored as ratingId 1.
		assertEquals(1, sam.ratingId);
		assertEquals(State.hash("sam12345", sam.salt), sam.hash);
		// The new user is added to the end of the list, which now holds three sub-users.
		assertEquals(List.of("alex PG-13", "kid PG", "sam G"), userRows(a));
		// three sub-users: the maximum
		assertFalse(shown(a, R.id.settings_item_users_adduser));
	}

	@Test
	public void setUpTvServiceOpensTheWizardWhereEnabled() {
		// Both the wizard and live TV are switched on, so the tab is shown.
		mServer.getState().config.put("enableWizard", true);
		mServer.getState().config.put("enableLiveTv", true);
		SettingsActivity a = open("demo", "demo1234");
		click(a, R.id.list_settings_setup_tv_service);
		// The tab does not open a settings page; it starts WizardOneActivity.
		assertEquals(WizardOneActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void phoneHasNoSetUpTvService() {
		mServer.getState().config.put("enableWizard", true);
		mServer.getState().config.put("enableLiveTv", true);
		SettingsActivity a = open("demo", "demo1234");
		// The Users tab is shown, so the tab list itself is on screen and the missing tab is
		// hidden for a reason.
		assertTrue(shown(a, R.id.list_settings_users));
		assertFalse(shown(a, R.id.list_settings_setup_tv_service));
	}

	@Test
	public void guestSeesOnlyGeneralWithoutHistories() {
		SettingsActivity a = open(null, null);
		// Every tab but General is hidden for a guest, including Set up TV service.
		for (int tab : new int[] {R.id.list_settings_profile, R.id.list_settings_account, R.id.list_settings_connections,
				R.id.list_settings_channels, R.id.list_settings_users, R.id.list_settings_setup_tv_service}) {
			assertFalse(shown(a, tab));
		}
		click(a, R.id.list_settings_settings);
		assertTrue(shown(a, R.id.settings_item_main_fontsize));
		// A guest has no show or search history, so both clear rows are hidden.
		assertFalse(shown(a, R.id.settings_item_main_clearhistory));
		assertFalse(shown(a, R.id.settings_item_main_clearsearch));
	}

	@Test
	public void subUserHasNoUsersTabNorPinAndCannotChangeItsRating() {
		// alex is a sub-user of demo, with rating R.
		SettingsActivity a = open("alex", "alex1234");
		assertFalse(shown(a, R.id.list_settings_users));
		assertTrue(shown(a, R.id.list_settings_profile));
		click(a, R.id.list_settings_account);
		assertFalse(shown(a, R.id.settings_item_account_resetpin));
		click(a, R.id.list_settings_profile);
		// read-only: a click selects the row without opening the rating list; a second saves it as it is
		click(a, R.id.settings_item_profile_ratinglevel);
		assertTrue(shown(a, R.id.settings_item_profile_ratinglevel));
		click(a, R.id.settings_item_profile_ratinglevel);
		assertEquals("R", value(a, R.id.settings_item_profile_ratinglevel));
		// The two clicks did not change the rating: the server still has ratingId 4, which is R.
		assertEquals(4, user("alex").ratingId);
		// The adult guide row is read-only too: the click leaves it showing, and no option list
		// covers it.
		click(a, R.id.settings_item_profile_adultinguide);
		assertTrue(shown(a, R.id.settings_item_profile_adultinguide));

		click(a, R.id.list_settings_channels);
		// alex's channel lock is not saved: the server's locked set stays empty.
		toggle(a.findViewById(R.id.settings_channels_listview), "Kids Zone", R.id.settings_item_chan_lock);
		assertTrue(user("alex").locked.isEmpty());
	}

	@Test
	public void serverSettingsConfigHidesItemsOrMakesThemReadOnly() {
		// settingsConfig is an object nested in the server config; it is changed in place before
		// open.
		JSONObject settingsConfig = (JSONObject) mServer.getState().config.get("settingsConfig");
		// As the asserts below show, 0 hides the row and 2 leaves it shown but read-only.
		settingsConfig.put("showOverscan", 0);
		settingsConfig.put("showCountry", 2);
		// A false tab flag hides the Channels tab, and allowSubusers 0 hides the Users tab.
		mServer.getState().config.put("showSettingsTab_Channels", false);
		mServer.getState().config.put("allowSubusers", 0);
		SettingsActivity a = open("demo", "demo1234");
		assertFalse(shown(a, R.id.list_settings_channels));
		assertFalse(shown(a, R.id.list_settings_users));
		assertTrue(shown(a, R.id.list_settings_account));
		click(a, R.id.list_settings_settings);
		assertFalse(shown(a, R.id.settings_item_main_overscan));
		assertTrue(shown(a, R.id.settings_item_main_fontsize));
		click(a, R.id.list_settings_profile);
		// Two clicks, as with the sub-user's rating: the read-only country keeps its value on the
		// screen and on the server.
		click(a, R.id.settings_item_profile_country);
		click(a, R.id.settings_item_profile_country);
		assertTrue(shown(a, R.id.settings_item_profile_country));
		assertEquals("United States", value(a, R.id.settings_item_profile_country));
		assertEquals("US", user("demo").country);
	}

	@Test
	public void backWalksUpTheSubPagesThenLeaves() {
		// Back first walks up from the sub-page, then leaves the screen.
		SettingsActivity a = open("demo", "demo1234");
		click(a, R.id.list_settings_account);
		click(a, R.id.settings_item_account_resetpassword);
		assertTrue(shown(a, R.id.edittxt_oldpassword));
		// The first Back returns to the account rows without finishing the activity.
		a.onBackPressed();
		settle();
		assertTrue(shown(a, R.id.settings_item_account_resetpassword));
		assertFalse(a.isFinishing());
		// On the account rows, Back finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void expiredSessionSignsOutToWelcome() {
		SettingsActivity a = open("demo", "demo1234");
		// Every session on the server is expired after sign-in, so the next request fails.
		mServer.getState().expireAllSessions();
		// Opening the Users tab sends that request.
		click(a, R.id.list_settings_users);
		assertEquals(WelcomeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Signing out also clears the user details from the session.
		assertNull(UserSession.getInstance().getUserDetails());
	}
}
