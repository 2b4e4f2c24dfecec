/*
 * Drives the video store against the stub server in mServer: VodActivity under the default
 * configuration and MobileVodActivity under normal-port. openStore signs in, then starts the store
 * from the welcome screen as the guide's menu does. Tests click posters in the paged asset bar,
 * menu items, filter rows and dialog buttons, then check the shown texts and the rentals recorded
 * in the server State. The helpers read titles from the tags of the asset bar's children, find the
 * rental and PIN flow in the latest showing dialog, and poll the player fragment until it is
 * playing. Server titles and users are changed during a test, so the app meets a new price or
 * rating when it rents.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.library.PagingHorizontalScrollView;
import tv.aio.android.client.model.Genre;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.model.VodVideoType;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.views.adapter.ObjectItem;
import tv.aio.android.client.views.fragments.ValidatePinFragment;
import tv.aio.android.client.views.fragments.VodVerificationFragment;
import tv.aio.android.client.views.video.BasePlayerAdapter;

/**
 * The store: browse, details, preview, rent and watch, search, filter, my rentals, full
 * screen, menu and keys, session expiry, on TV (VodActivity) and on phones (MobileVodActivity),
 * signed in against the backend replacement.
 */
public class VodActivityTest extends AppTestBase {

	/** Signs in as the sign-in screens do and opens the store as the guide's menu does. */
	private <T extends BaseVodActivity> T openStore(Class<T> store, String username, String password) {
		// Unlike the guest path, this signs in through Login.initLogin, called while a
		// WelcomeActivity is running, with a callback that does nothing.
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		Login.initLogin(username, password, new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
			}
		});
		settle();
		// The store is started from the welcome screen, and follow returns it as the class the
		// test asked for.
		new LaunchActivityHelper(welcome).launchVod();
		return follow(welcome, store);
	}

	private VodActivity openStore() {
		return openStore(VodActivity.class, "demo", "demo1234");
	}

	/**
	 * Only children tagged with a VodVideo are titles; the More arrow and any other items are
	 * skipped.
	 */
	private static List<VodVideo> titles(BaseVodActivity vod) {
		List<VodVideo> out = new ArrayList<>();
		for (View v : items(vod)) {
			if (v.getTag() instanceof VodVideo) {
				out.add((VodVideo) v.getTag());
			}
		}
		return out;
	}

	/**
	 * Every child of the asset bar's scrolling layout, in order, including the More arrow at the
	 * end.
	 */
	private static List<View> items(BaseVodActivity vod) {
		ViewGroup layout = ((PagingHorizontalScrollView) vod.findViewById(R.id.scrollview_assetbar)).getScrollingLayout();
		List<View> out = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			out.add(layout.getChildAt(i));
		}
		return out;
	}

	/**
	 * A TreeSet, so duplicate ids merge and the set compares equal to Set.of with the same ids.
	 */
	private static Set<Integer> ids(BaseVodActivity vod) {
		Set<Integer> ids = new TreeSet<>();
		for (VodVideo title : titles(vod)) {
			ids.add(title.getId());
		}
		return ids;
	}

	/** A click on a title's poster in the asset bar. */
	private static void clickTitle(BaseVodActivity vod, int id) {
		// Only the posters on the current page are searched, so a title on another page fails with
		// its id.
		for (View v : items(vod)) {
			if (v.getTag() instanceof VodVideo && ((VodVideo) v.getTag()).getId() == id) {
				v.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("title " + id + " is not shown");
	}

	/**
	 * Opens the menu, then clicks the item; the item's id must be on the opened menu.
	 */
	private static void menu(BaseVodActivity vod, int itemId) {
		click(vod, R.id.btn_vod_menu);
		click(vod, itemId);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String filterText(BaseVodActivity vod) {
		return text(vod, R.id.vod_txt_filter);
	}

	private static boolean shown(Activity activity, int id) {
		View v = activity.findViewById(id);
		return v != null && v.isShown();
	}

	/**
	 * Returns null when the latest dialog has been closed, so assertNull(dialog()) checks that the
	 * dialog is gone.
	 */
	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Both dialog helpers expect a showing dialog; with none showing they fail on a null.
	 */
	private static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	private static void dialogClick(int id) {
		dialog().findViewById(id).performClick();
		settle();
	}

	/** The PIN typed on the rental dialog's PIN pad, then Done. */
	private static void rentalPin(String pin) {
		((TextView) dialog().findViewById(R.id.txt_verification_input)).setText(pin);
		// The PIN is set on the input field directly rather than typed on the pad keys, then Done
		// sends it.
		dialogClick(R.id.btn_kb_pin_done);
	}

	/**
	 * The active rental of that user for that title, or null when there is none, as the asserts
	 * expect.
	 */
	private State.Rental rental(String username, int titleId) {
		return mServer.getState().activeRental(mServer.getState().user(username), titleId);
	}

	/**
	 * Returns the live JSON entry, so a put on it changes what the server sends for that title
	 * from then on.
	 */
	private JSONObject serverTitle(int id) {
		for (Object o : mServer.getState().vodTitles) {
			if (((Number) ((JSONObject) o).get("id")).intValue() == id) {
				return (JSONObject) o;
			}
		}
		throw new AssertionError("no title " + id);
	}

	private static String playing(BaseVodActivity vod) {
		// Waits until the player fragment reports PLAYING, then returns the URL of the video it
		// was given.
		waitUntil(() -> vod.mVideoPlayerFragment.getStatus() == BasePlayerAdapter.PlayerStates.PLAYING);
		return vod.mVideoPlayerFragment.getVideo().getUrl();
	}

	private static boolean fullScreen(VodActivity vod) {
		// Full screen is judged by the player container's width alone being MATCH_PARENT.
		return vod.findViewById(R.id.container_video_player).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
	}

	// 1. Browse the catalogue in the paged asset bar.
	@Test
	public void browsesTheCatalogueByPages() {
		// The first page shows 8 titles and the filter starts at all types and all genres.
		VodActivity vod = openStore();
		assertEquals("All types > All", filterText(vod));
		Set<Integer> seen = new TreeSet<>(ids(vod));
		assertEquals(8, seen.size());
		// The description area starts with the first title on the page.
		assertEquals(titles(vod).get(0).getTitle(), text(vod, R.id.txt_guide_description_title));

		// Pages 2 and 3 are each opened with the last child, the More arrow.
		for (int page = 2; page <= 3; page++) {
			View more = items(vod).get(items(vod).size() - 1);
			assertEquals("More", ((TextView) more).getText().toString());
			more.performClick();
			settle();
			// addAll returns true only if the page added at least one id that was not seen before.
			assertTrue(seen.addAll(ids(vod)));
		}
		// 21 titles that are not adult, 8 to a page: the last page has 5 and no further arrow
		assertEquals(5, titles(vod).size());
		assertEquals(21, seen.size());
		// On the last page the final child is a title, not a More arrow.
		assertTrue(items(vod).get(items(vod).size() - 1).getTag() instanceof VodVideo);
	}

	// 2. Read a title's details.
	@Test
	public void showsATitlesDetails() {
		// Title 1 is Iron Coast, a paid title that demo has not rented.
		VodActivity vod = openStore();
		clickTitle(vod, 1);
		assertTrue(shown(vod, R.id.container_vod_more_info));
		assertEquals("Iron Coast", text(vod, R.id.txt_more_info_title));
		List<String> details = AppStart.texts(vod.findViewById(R.id.layout_vod_video_details), new ArrayList<>());
		// The details are label and value pairs, in this order. Duration shows 112 with no unit.
		assertEquals(List.of("Price", "$4.99", "Year", "2021", "Rating", "R", "Duration", "112"), details);
		assertEquals("Director\nLee Park", text(vod, R.id.txt_more_info_director));
		assertEquals("Actors\nDana Holt, Sam Reyes", text(vod, R.id.txt_more_info_actors));
		assertEquals("A coast guard crew against smugglers.", text(vod, R.id.txt_more_info_description));
		assertEquals("Rent", text(vod, R.id.btn_vod_info_rent));
	}

	// 3. Watch a preview: on TV a click on a title plays it, in the window beside the details.
	@Test
	public void playsAPreviewOnAClick() {
		// Title 12 is priced and not rented, so the click plays its preview URL, not the title's
		// own.
		VodActivity vod = openStore();
		clickTitle(vod, 12);
		assertTrue(playing(vod).endsWith("media/vod/preview12.m3u8"));
		// The preview plays in the window beside the details, and no rental is made.
		assertFalse(fullScreen(vod));
		assertNull(rental("demo", 12));
	}

	// 3 (phone). The Preview button plays it over the screen; Back closes the player.
	@Test
	@Config(qualifiers = "normal-port")
	public void playsAPreviewFromThePreviewButtonOnAPhone() {
		// On a phone the click only shows the details; the player stays hidden until Preview is
		// pressed.
		MobileVodActivity vod = openStore(MobileVodActivity.class, "demo", "demo1234");
		clickTitle(vod, 12);
		assertFalse(vod.mVideoPlayerFragment.isVisible());
		click(vod, R.id.btn_vod_info_preview);
		assertTrue(vod.mVideoPlayerFragment.isVisible());
		assertTrue(playing(vod).endsWith("media/vod/preview12.m3u8"));
		// Back closes the player but leaves the details open.
		vod.onBackPressed();
		settle();
		assertFalse(vod.mVideoPlayerFragment.isVisible());
		assertTrue(shown(vod, R.id.container_vod_more_info));
	}

	// 4. Rent a paid title: price and duration shown, a wrong PIN refused, then it plays full screen.
	@Test
	public void rentsAPaidTitleWithThePinAndPlaysItFullScreen() {
		// Title 1 costs $4.99, and the dialog says it can be watched for 48 hours.
		VodActivity vod = openStore();
		clickTitle(vod, 1);
		click(vod, R.id.btn_vod_info_rent);
		assertEquals("Iron Coast", dialogText(R.id.txt_verification_title));
		assertEquals("Price: $4.99. You can watch it for 48 hours.", dialogText(R.id.txt_verification_disclaimer));

		// demo's PIN is 1234, so 9999 is refused: a toast shows, the dialog stays open, and no
		// rental is made.
		rentalPin("9999");
		assertEquals(vod.getString(R.string.settings_pin_invalid), ShadowToast.getTextOfLatestToast());
		assertNotNull(dialog());
		assertNull(rental("demo", 1));
		// closed before the answer comes, then opened again
		((TextView) dialog().findViewById(R.id.txt_verification_input)).setText("9999");
		dialog().findViewById(R.id.btn_kb_pin_done).performClick();
		// The dialog is closed through its fragment while the second 9999 is still being checked.
		for (Fragment f : vod.getFragmentManager().getFragments()) {
			if (f instanceof VodVerificationFragment) {
				((VodVerificationFragment) f).dismiss();
			}
		}
		// Running the pending transactions applies the dismissal before settle lets the PIN reply
		// arrive.
		vod.getFragmentManager().executePendingTransactions();
		settle();
		// Rent opens a new dialog, which the right PIN below must still work with.
		click(vod, R.id.btn_vod_info_rent);

		// The right PIN closes the dialog and records a rental at 4.99. The full title then plays,
		// switches to full screen, and the button becomes Watch free.
		rentalPin("1234");
		assertNull(dialog());
		assertEquals("4.99", rental("demo", 1).price);
		assertTrue(playing(vod).endsWith("media/vod/1.m3u8"));
		waitUntil(() -> fullScreen(vod));
		assertEquals("Watch free", text(vod, R.id.btn_vod_info_rent));
	}

	// 4. A free title and an already rented one play without the PIN.
	@Test
	public void freeAndRentedTitlesPlayWithoutThePin() {
		// Title 3 is already rented by demo, so its details show Rented in place of a price.
		VodActivity vod = openStore();
		int rentals = mServer.getState().rentals.size();
		clickTitle(vod, 3);
		assertEquals("Rented", AppStart.texts(vod.findViewById(R.id.layout_vod_video_details), new ArrayList<>()).get(1));
		assertEquals("Watch free", text(vod, R.id.btn_vod_info_rent));
		// No PIN dialog opens, and the number of rentals on the server stays the same.
		click(vod, R.id.btn_vod_info_rent);
		assertNull(dialog());
		assertTrue(playing(vod).endsWith("media/vod/3.m3u8"));
		assertEquals(rentals, mServer.getState().rentals.size());

		// The first Back leaves full screen and the second closes the details and the player, as
		// backLeavesFullScreenThenTheDetails shows.
		vod.onBackPressed();
		vod.onBackPressed();
		settle();
		// Title 15 is free: it shows Free, plays with no dialog, and still gets a rental recorded.
		clickTitle(vod, 15);
		assertEquals("Free", AppStart.texts(vod.findViewById(R.id.layout_vod_video_details), new ArrayList<>()).get(1));
		click(vod, R.id.btn_vod_info_rent);
		assertNull(dialog());
		assertNotNull(rental("demo", 15));
		assertTrue(playing(vod).endsWith("media/vod/15.m3u8"));
	}

	// 4. A rental the server refuses shows its message (the price changed after the PIN dialog opened).
	@Test
	public void aRefusedRentalShowsTheServersMessage() {
		VodActivity vod = openStore();
		clickTitle(vod, 1);
		click(vod, R.id.btn_vod_info_rent);
		// The price changes after the PIN dialog has opened, so the rental the PIN sends is
		// refused with the server's message.
		serverTitle(1).put("price", "5.49");
		rentalPin("1234");
		assertEquals("The price of this video has changed", ShadowToast.getTextOfLatestToast());
		assertNull(rental("demo", 1));
	}

	// 4 (phone). Renting shows the player over the screen and plays the title.
	@Test
	@Config(qualifiers = "normal-port")
	public void rentsAndPlaysOnAPhone() {
		// On a phone a rental shows the player fragment over the screen, and the title plays.
		MobileVodActivity vod = openStore(MobileVodActivity.class, "demo", "demo1234");
		clickTitle(vod, 1);
		click(vod, R.id.btn_vod_info_rent);
		rentalPin("1234");
		assertNotNull(rental("demo", 1));
		assertTrue(vod.mVideoPlayerFragment.isVisible());
		assertTrue(playing(vod).endsWith("media/vod/1.m3u8"));
	}

	// Rule: a changed rating, then a changed price, are each confirmed, in that order, before the PIN.
	@Test
	public void aChangedRatingAndPriceAreConfirmedBeforeRenting() {
		VodActivity vod = openStore();
		clickTitle(vod, 1);
		// Both rating_id and price change before Rent is pressed. rating_id 5 shows as NC-17,
		// which demo's level allows.
		serverTitle(1).put("rating_id", 5);
		serverTitle(1).put("price", "5.49");
		click(vod, R.id.btn_vod_info_rent);
		assertEquals("This title is now rated NC-17. Do you still want to rent it?", dialogText(R.id.txt_verification_message));
		dialogClick(R.id.btn_verification_yes);
		// The price question only comes after Yes to the rating question.
		assertEquals("This title now costs $5.49. Do you still want to rent it?", dialogText(R.id.txt_verification_message));
		dialogClick(R.id.btn_verification_yes);
		// The PIN dialog then shows the new price, and the rental is recorded at that price.
		assertEquals("Price: $5.49. You can watch it for 48 hours.", dialogText(R.id.txt_verification_disclaimer));
		rentalPin("1234");
		assertEquals("5.49", rental("demo", 1).price);
	}

	// Rule: declining a changed price ends the rental.
	@Test
	public void aDeclinedPriceChangeRentsNothing() {
		VodActivity vod = openStore();
		clickTitle(vod, 12);
		serverTitle(12).put("price", "4.49");
		click(vod, R.id.btn_vod_info_rent);
		// A question offers Yes and No only; OK is hidden.
		assertFalse(dialog().findViewById(R.id.btn_verification_ok).isShown());
		dialogClick(R.id.btn_verification_no);
		assertNull(dialog());
		assertNull(rental("demo", 12));
		// After No, the details show the new price, the second text in the details layout.
		assertEquals("$4.49", AppStart.texts(vod.findViewById(R.id.layout_vod_video_details), new ArrayList<>()).get(1));
	}

	// Rule: a title now rated above the profile's level is refused with a notice.
	@Test
	public void aTitleRatedAboveTheProfileIsRefused() {
		// alex is rated R, so title 16, rated NC-17, is not in the list, while title 12 is.
		VodActivity vod = openStore(VodActivity.class, "alex", "alex1234");
		// R-rated alex is not offered the NC-17 Hard Target Zero; a title asked for by its id still answers
		assertFalse(ids(vod).toString(), ids(vod).contains(16));
		clickTitle(vod, 12);
		// Title 12 is raised to NC-17 after it is shown, so the server's answer is above alex's
		// level.
		serverTitle(12).put("rating_id", 5);
		click(vod, R.id.btn_vod_info_rent);
		assertEquals("This title is now rated NC-17, above your profile's rating level R.",
				dialogText(R.id.txt_verification_message));
		// A notice has only OK; there is no Yes button to rent anyway.
		assertFalse(dialog().findViewById(R.id.btn_verification_yes).isShown());
		dialogClick(R.id.btn_verification_ok);
		assertNull(dialog());
		assertNull(rental("alex", 12));
		// After OK the dialog and the details close, and nothing is rented.
		assertFalse(shown(vod, R.id.container_vod_more_info));
	}

	// Rule: only a priced title that is not rented needs payment; a missing price counts as priced.
	@Test
	public void requiresPaymentOnlyForAPricedTitleNotRented() {
		// A new VodVideo has no price, and that counts as needing payment.
		VodVideo title = new VodVideo();
		assertTrue(title.requiresPayment());
		// A price of zero needs no payment, 1.99 does, and a rented title needs none at any price.
		title.setPrice(new BigDecimal("0.00"));
		assertFalse(title.requiresPayment());
		title.setPrice(new BigDecimal("1.99"));
		assertTrue(title.requiresPayment());
		title.setRented(true);
		assertFalse(title.requiresPayment());
	}

	// 5. Search by text within the type chosen from the search's type button.
	@Test
	public void searchesByTextWithinTheChosenType() {
		VodActivity vod = openStore();
		// The search page's type button opens the filter list, where a type and then a genre are
		// picked.
		menu(vod, R.id.btn_list_vod_menu_search);
		click(vod, R.id.btn_list_search_type);
		pick(vod, "TV Shows");
		pick(vod, "All");
		assertEquals("TV Shows", text(vod, R.id.btn_list_search_type));
		TextView search = vod.findViewById(R.id.edittxt_new_vod_search);
		// The query runs when the keyboard's Done action is sent. The filter text joins type,
		// genre and query with " > ".
		search.setText("night");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals("TV Shows > All > night", filterText(vod));
		// Only titles 7 and 8 are TV shows that match night.
		assertEquals(Set.of(7, 8), ids(vod));
	}

	/** A row of the filter list, by its label. */
	private static void pick(BaseVodActivity vod, String label) {
		// The list fills in the background, so the helper waits for an adapter before reading it.
		ListView list = vod.findViewById(R.id.layout_list_vod_filter);
		waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows that are not an ObjectItem get a null choice and never match.
			Object choice = item instanceof ObjectItem ? ((ObjectItem) item).getObject() : null;
			// The && checks bind before ||, so each instanceof test goes with its own label check.
			// The first matching type or genre is clicked.
			if (choice instanceof VodVideoType && label.equals(((VodVideoType) choice).getLabel())
					|| choice instanceof Genre && label.equals(((Genre) choice).getLabel())) {
				list.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError(label + " is not in the filter list");
	}

	// 6. Filter by type and then by genre; Back returns to the whole catalogue.
	@Test
	public void filtersByTypeThenGenre() {
		// Picking a type shows that type's genres, and picking a genre loads the matching titles.
		VodActivity vod = openStore();
		menu(vod, R.id.btn_list_vod_menu_filter);
		pick(vod, "TV Shows");
		pick(vod, "Comedy");
		assertEquals("TV Shows > Comedy", filterText(vod));
		assertFalse(titles(vod).isEmpty());
		for (VodVideo title : titles(vod)) {
			// Every title shown has type 2, the type of TV Shows here.
			assertEquals(2, title.getVodVideoType());
		}
		// Back drops the filter and shows the whole catalogue again.
		vod.onBackPressed();
		settle();
		assertEquals("All types > All", filterText(vod));

		// leaving the filter before its list comes
		click(vod, R.id.btn_vod_menu);
		// The filter is opened without settle and Back is pressed before its list comes; the label
		// must stay at the whole catalogue.
		vod.findViewById(R.id.btn_list_vod_menu_filter).performClick();
		vod.getFragmentManager().executePendingTransactions();
		vod.onBackPressed();
		vod.getFragmentManager().executePendingTransactions();
		settle();
		assertEquals("All types > All", filterText(vod));
	}

	// 6. The adult type is listed for a profile that shows adult content, and asks for the PIN.
	@Test
	public void theAdultTypeAsksForThePin() {
		// The Adult type is only listed for a profile with adult content, so it is switched on
		// before sign-in.
		mServer.getState().user("demo").adultContent = true;
		VodActivity vod = openStore();
		menu(vod, R.id.btn_list_vod_menu_filter);
		pick(vod, "Adult");
		// Picking Adult opens the PIN fragment in container_validate_pin instead of filtering.
		ValidatePinFragment pin = (ValidatePinFragment) vod.getFragmentManager().findFragmentById(R.id.container_validate_pin);
		assertTrue(pin.isVisible());
		((TextView) vod.findViewById(R.id.edittxt_get_pin)).setText("1111");
		// A wrong PIN shows the guide's invalid PIN message and leaves the filter as it was.
		click(vod, R.id.btn_kb_pin_done);
		assertEquals(vod.getString(R.string.guide_invalid_pin), text(vod, R.id.txt_guide_msg_passive));
		assertEquals("All types > All", filterText(vod));

		menu(vod, R.id.btn_list_vod_menu_filter);
		pick(vod, "Adult");
		((TextView) vod.findViewById(R.id.edittxt_get_pin)).setText("1234");
		// The same fragment is used again: the right PIN hides it, and the adult titles 22, 23 and
		// 24 are listed.
		click(vod, R.id.btn_kb_pin_done);
		assertFalse(pin.isVisible());
		assertEquals(Set.of(22, 23, 24), ids(vod));
	}

	// 7. My rentals: the active ones and the history.
	@Test
	public void listsActiveRentalsAndTheHistory() {
		VodActivity vod = openStore();
		// demo has title 3 as its one active rental and title 9 in its history.
		menu(vod, R.id.btn_list_vod_menu_myrented);
		click(vod, R.id.list_button_myrented_active);
		assertEquals("My rentals > Active rentals", filterText(vod));
		assertEquals(Set.of(3), ids(vod));
		menu(vod, R.id.btn_list_vod_menu_myrented);
		click(vod, R.id.list_button_myrented_history);
		assertEquals("My rentals > Rental history", filterText(vod));
		assertEquals(Set.of(9), ids(vod));
	}

	// 7. Guests have no rentals to list.
	@Test
	public void guestsDoNotSeeMyRentals() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// Try now starts the guide as a guest, and the store is then opened from the same welcome
		// screen.
		click(welcome, R.id.btn_try_now);
		assertEquals(EpgActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		new LaunchActivityHelper(welcome).launchVod();
		VodActivity vod = follow(welcome, VodActivity.class);
		click(vod, R.id.btn_vod_menu);
		assertTrue(shown(vod, R.id.btn_list_vod_menu_filter));
		// The filter item is shown, so the menu is open and the rentals item is hidden for a
		// guest.
		assertFalse(shown(vod, R.id.btn_list_vod_menu_myrented));
	}

	// 8. Full-screen playback; Back leaves full screen, then closes the details and the player.
	@Test
	public void backLeavesFullScreenThenTheDetails() {
		VodActivity vod = openStore();
		// Title 3 is rented, so Rent plays it without a PIN and then goes full screen.
		clickTitle(vod, 3);
		click(vod, R.id.btn_vod_info_rent);
		playing(vod);
		waitUntil(() -> fullScreen(vod));
		// The first Back leaves full screen but keeps the details.
		vod.onBackPressed();
		settle();
		assertFalse(fullScreen(vod));
		assertTrue(shown(vod, R.id.container_vod_more_info));
		// The full screen button switches between the two states.
		click(vod, R.id.btn_vod_info_fullscreen);
		assertTrue(fullScreen(vod));
		click(vod, R.id.btn_vod_info_fullscreen);
		assertFalse(fullScreen(vod));
		// With the details showing, Back closes them and the player without finishing the store;
		// one more Back finishes it.
		vod.onBackPressed();
		settle();
		assertFalse(shown(vod, R.id.container_vod_more_info));
		assertFalse(vod.mVideoPlayerFragment.isVisible());
		assertFalse(vod.isFinishing());
		vod.onBackPressed();
		assertTrue(vod.isFinishing());
	}

	// 9. The store's menu opens the other screens.
	@Test
	public void theMenuOpensTheOtherScreens() {
		VodActivity vod = openStore();
		// Both arrays pair by index: each item must start the screen at the same position.
		int[] items = {R.id.btn_list_guide_menu_tv_apps, R.id.btn_list_vod_menu_epg, R.id.btn_list_vod_menu_on_tv,
				R.id.btn_list_vod_menu_settings, R.id.btn_list_vod_menu_help};
		Class<?>[] screens = {TvAppsActivity.class, EpgActivity.class, GridActivity.class, SettingsActivity.class,
				HelpActivity.class};
		for (int i = 0; i < items.length; i++) {
			menu(vod, items[i]);
			assertEquals(screens[i].getName(), nextStarted(vod).getComponent().getClassName());
			// Each menu item also closes the menu.
			assertFalse(shown(vod, R.id.container_menu));
		}
		// Sign out comes last because it finishes the store.
		menu(vod, R.id.btn_list_menu_signout);
		assertEquals(WelcomeActivity.class.getName(), nextStarted(vod).getComponent().getClassName());
		assertTrue(vod.isFinishing());
	}

	// 9. The store's remote keys: menu, search, my rentals, play/pause, full screen.
	@Test
	public void theRemoteKeys() {
		VodActivity vod = openStore();
		// The menu key opens the menu and a second press closes it.
		key(vod, KeyEvent.KEYCODE_MENU);
		assertTrue(shown(vod, R.id.btn_list_vod_menu_search));
		key(vod, KeyEvent.KEYCODE_MENU);
		assertFalse(shown(vod, R.id.container_menu));
		// The search key opens the search page, and Back leaves it.
		key(vod, KeyEvent.KEYCODE_SEARCH);
		assertTrue(shown(vod, R.id.edittxt_new_vod_search));
		vod.onBackPressed();
		settle();

		// A key-up that carries only scan code 456 opens the rental history, as the assert shows.
		vod.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, scanCode(456));
		settle();
		assertEquals("My rentals > Rental history", filterText(vod));

		// Title 9 is in that history. Clicking it starts playback.
		clickTitle(vod, 9);
		playing(vod);
		key(vod, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(BasePlayerAdapter.PlayerStates.PAUSED, vod.mVideoPlayerFragment.getStatus());
		// Scan code 457 switches to full screen, as the assert shows.
		vod.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, scanCode(457));
		assertTrue(fullScreen(vod));
	}

	/**
	 * Down and event times are 0, the action is key-up, the key code is unknown, repeat, meta
	 * state and device id are 0, and the scan code is the given one.
	 */
	private static KeyEvent scanCode(int scanCode) {
		return new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, scanCode);
	}

	// 10. An expired session signs out to the welcome screen.
	@Test
	public void anExpiredSessionSignsOut() {
		VodActivity vod = openStore();
		// Every session is expired after the store has opened, so the next request fails.
		mServer.getState().expireAllSessions();
		menu(vod, R.id.btn_list_vod_menu_myrented);
		// Active rentals sends that request, and the store goes to the welcome screen and
		// finishes.
		click(vod, R.id.list_button_myrented_active);
		assertEquals(WelcomeActivity.class.getName(), nextStarted(vod).getComponent().getClassName());
		assertTrue(vod.isFinishing());
	}
}
