package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import net.minidev.json.JSONObject;

import stubserver.State;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.constant.Extra;

import tv.aio.android.client.library.PagingHorizontalScrollView;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.SearchChannel;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.views.fragments.MenuChannelFilterFragment;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;
import tv.aio.android.client.views.video.BasePlayerAdapter.PlayerStates;

/**
 * The guide on a TV (EpgActivity), signed in and as guest, from the welcome screen against the
 * backend replacement: one test per job, then the rules they rest on.
 */
public class EpgActivityTest extends AppTestBase {

	/** Signs in on the welcome screen's form and opens the guide the app goes to. */
	static <T extends BaseEpgActivity> T signIn(String username, String password, Class<T> guide) {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		type(welcome, R.id.edittxt_username, username);
		type(welcome, R.id.edittxt_password, password);
		click(welcome, R.id.btn_account_login);
		return focused(follow(welcome, guide));
	}

	/** The guide's window gains focus, as on the device once it shows; a TV is never in touch mode. */
	static <T extends Activity> T focused(T guide) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		guide.onWindowFocusChanged(true);
		settle();
		return guide;
	}

	/** Try now on the welcome screen: the guide as guest. */
	static <T extends BaseEpgActivity> T asGuest(Class<T> guide) {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.btn_try_now);
		return focused(follow(welcome, guide));
	}

	/** Lets posted and delayed work (layout, clock, animations) run for a while. */
	static void runFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	static PagingHorizontalScrollView bar(Activity activity, int id) {
		return (PagingHorizontalScrollView) activity.findViewById(id);
	}

	static List<View> items(PagingHorizontalScrollView bar) {
		List<View> items = new ArrayList<>();
		ViewGroup row = bar.getScrollingLayout();
		for (int i = 0; i < row.getChildCount(); i++) {
			items.add(row.getChildAt(i));
		}
		return items;
	}

	/** The ids of the channels (or videos) on the bar's page, in order. */
	static List<Integer> ids(PagingHorizontalScrollView bar) {
		List<Integer> ids = new ArrayList<>();
		for (View item : items(bar)) {
			if (item.getTag() instanceof Channel) {
				ids.add(((Channel) item.getTag()).getId());
			} else if (item.getTag() instanceof BaseAioVideo) {
				ids.add(((BaseAioVideo) item.getTag()).getId());
			}
		}
		return ids;
	}

	/** Clicks the bar item whose channel or video has the id (or the paging arrow of that view id). */
	static void clickItem(PagingHorizontalScrollView bar, int id) {
		for (View item : items(bar)) {
			Object tag = item.getTag();
			boolean match = tag instanceof Channel ? ((Channel) tag).getId() == id
					: tag instanceof BaseAioVideo ? ((BaseAioVideo) tag).getId() == id : item.getId() == id;
			if (match) {
				item.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no item " + id + " in " + ids(bar));
	}

	static void clickChannel(Activity guide, int channelId) {
		clickItem(bar(guide, R.id.pagingChannelScrollView), channelId);
	}

	static void clickVideo(Activity guide, int videoId) {
		clickItem(bar(guide, R.id.paging_horizontal_scroll_view_video_bar), videoId);
	}

	static PagingHorizontalScrollView channels(Activity guide) {
		return bar(guide, R.id.pagingChannelScrollView);
	}

	static PagingHorizontalScrollView videos(Activity guide) {
		return bar(guide, R.id.paging_horizontal_scroll_view_video_bar);
	}

	static VideoPlayerFragment player(Activity guide) {
		return (VideoPlayerFragment) guide.getFragmentManager().findFragmentById(R.id.container_video_player);
	}

	static Fragment fragment(Activity guide, int id) {
		return guide.getFragmentManager().findFragmentById(id);
	}

	/** The generic player's stream is ready: what the device's media player reports. */
	static void prepared(Activity guide) {
		ViewGroup video = (ViewGroup) guide.findViewById(R.id.container_video);
		shadowOf((android.widget.VideoView) video.getChildAt(0)).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
		settle();
	}

	static int playingId(Activity guide) {
		return player(guide).getVideo().getId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	/** The texts of the status line. */
	static String status(Activity guide) {
		ViewGroup line = (ViewGroup) guide.findViewById(R.id.status_bar_message_layout);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < line.getChildCount(); i++) {
			if (line.getChildAt(i) instanceof TextView) {
				text.append(((TextView) line.getChildAt(i)).getText()).append('|');
			}
		}
		return text.toString();
	}

	// The paged channel bar, changing channel, the inactive bar, no channels.
	@Test
	public void browseChannelsAndChangeChannel() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		PagingHorizontalScrollView channels = channels(guide);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 9, 10), ids(channels));

		clickItem(channels, R.string.paging_horizontal_scrollview_next_id);
		assertEquals(Arrays.asList(11, 13, 14), ids(channels));
		clickChannel(guide, 11);
		assertEquals(Arrays.asList(501, 502, 503, 504, 601), ids(videos(guide)));
		assertTrue(status(guide), status(guide).contains("Web Picks"));

		// Down from the channel bar leaves it: the inactive bar shows the channel and reopens it
		channels.getSelectedItem().requestFocus();
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		settle();
		assertTrue(shown(guide, R.id.layout_channelbar_inactive));
		assertFalse(shown(guide, R.id.pagingChannelScrollView));
		assertEquals("Web Picks", text(guide, R.id.txt_guide_channelbar_inactive_channel_name));
		click(guide, R.id.img_guide_channelbar_inactive_reactivate);
		assertTrue(shown(guide, R.id.pagingChannelScrollView));
	}

	// A locked channel opens with the PIN; a wrong PIN is refused.
	@Test
	public void unlockLockedChannelWithPin() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		clickChannel(guide, 3);
		assertTrue(shown(guide, R.id.edittxt_get_pin));
		click(guide, R.id.btn_kb_pin_1);
		click(guide, R.id.btn_kb_pin_done);
		assertEquals(guide.getString(R.string.guide_invalid_pin), text(guide, R.id.txt_guide_msg_passive));
		assertFalse(shown(guide, R.id.edittxt_get_pin));
		assertEquals(1, shownChannel(guide));

		clickChannel(guide, 3);
		for (int key : new int[] {R.id.btn_kb_pin_1, R.id.btn_kb_pin_2, R.id.btn_kb_pin_3, R.id.btn_kb_pin_4}) {
			click(guide, key);
		}
		click(guide, R.id.btn_kb_pin_done);
		assertFalse(shown(guide, R.id.edittxt_get_pin));
		assertEquals(3, shownChannel(guide));
	}

	/** The channel whose schedule the video bar shows. */
	static int shownChannel(Activity guide) {
		return ((Video) items(videos(guide)).get(0).getTag()).getChannelId();
	}

	// A channel's videos in the paged video bar; live channels show their schedule; a click plays.
	@Test
	public void browseVideosAndPlayOne() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		PagingHorizontalScrollView videos = videos(guide);
		// AIO News is live: its schedule, the first item on now, and it plays
		assertEquals(6, ids(videos).size());
		assertEquals(guide.getString(R.string.videobarfragment_live_on_now),
				((TextView) items(videos).get(0).findViewById(R.id.btn_live_schedule_time)).getText().toString());
		assertEquals(ids(videos).get(0).intValue(), playingId(guide));
		List<Integer> firstPage = ids(videos);
		clickItem(videos, R.string.paging_horizontal_scrollview_next_id);
		assertEquals(6, ids(videos).size());
		assertFalse(firstPage.contains(ids(videos).get(0)));

		clickChannel(guide, 10);
		assertEquals(Arrays.asList(111, 112, 113), ids(videos));
		clickVideo(guide, 112);
		assertEquals(112, playingId(guide));
		assertEquals("Your First App", text(guide, R.id.txt_guide_description_title));
	}

	// Play/pause, next and previous, seek, fast-forward and rewind, full screen.
	@Test
	public void controlPlayback() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		clickChannel(guide, 10);
		clickVideo(guide, 112);
		prepared(guide);
		VideoPlayerFragment player = player(guide);
		assertEquals(PlayerStates.PLAYING, player.getStatus());
		click(guide, R.id.btn_guide_description_playpause);
		assertEquals(PlayerStates.PAUSED, player.getStatus());
		click(guide, R.id.btn_guide_description_playpause);
		assertEquals(PlayerStates.PLAYING, player.getStatus());

		click(guide, R.id.btn_seeknext);
		assertEquals(20, player.getPlayerAdapter().getCurrentTime());
		guide.findViewById(R.id.btn_guide_description_playpause).requestFocus();
		key(guide, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals(40, player.getPlayerAdapter().getCurrentTime());
		click(guide, R.id.btn_seekback);
		key(guide, KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(0, player.getPlayerAdapter().getCurrentTime());

		click(guide, R.id.btn_skipnext);
		assertEquals(113, playingId(guide));
		click(guide, R.id.btn_skipback);
		assertEquals(112, playingId(guide));

		prepared(guide);
		click(guide, R.id.btn_guide_description_fullscreen);
		assertFalse(shown(guide, R.id.container_guide));
		assertTrue(shown(guide, R.id.videoplayer_button_bar));
		click(guide, R.id.btn_fullscreen);
		assertTrue(shown(guide, R.id.container_guide));
	}

	static void done(Activity activity, int editTextId, String text) {
		TextView field = (TextView) activity.findViewById(editTextId);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
	}

	/** The button in the view with that text. */
	static View button(View root, String label) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no " + label, found.isEmpty());
		return found.get(0);
	}

	static void clickButton(Activity activity, int rootId, String label) {
		button(activity.findViewById(rootId), label).performClick();
		settle();
	}

	// More info: like and unlike, My Mix in and out, more episodes, share.
	@Test
	public void moreInfo() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		clickChannel(guide, 10);
		clickVideo(guide, 112);
		click(guide, R.id.btn_guide_description_showmore);
		assertTrue(shown(guide, R.id.txt_more_info_title));
		assertFalse(shown(guide, R.id.container_guide));
		assertEquals("Code Corner", text(guide, R.id.txt_more_info_title));
		State.User demo = mServer.getState().user("demo");
		int likes = Integer.parseInt(text(guide, R.id.txt_more_info_likes_value));

		click(guide, R.id.btn_more_info_like);
		assertTrue(demo.likes.contains("aio:112"));
		assertEquals("Unlike", text(guide, R.id.btn_more_info_like));
		assertEquals(likes + 1, Integer.parseInt(text(guide, R.id.txt_more_info_likes_value)));
		click(guide, R.id.btn_more_info_like);
		assertFalse(demo.likes.contains("aio:112"));
		assertEquals("Like", text(guide, R.id.btn_more_info_like));

		click(guide, R.id.btn_more_info_mymix);
		assertTrue(inMyMix("Code Corner"));
		click(guide, R.id.btn_more_info_mymix);
		assertFalse(inMyMix("Code Corner"));

		click(guide, R.id.btn_more_info_share);
		assertTrue(shown(guide, R.id.edittxt_share_message_compose));
		guide.onBackPressed();
		settle();

		click(guide, R.id.btn_more_info_more_episodes);
		assertTrue(shown(guide, R.id.container_guide));
		assertTrue(shown(guide, R.id.layout_channelbar_inactive));
		assertEquals("Code Corner", text(guide, R.id.txt_guide_channelbar_inactive_channel_name));
		assertFalse(ids(videos(guide)).isEmpty());
	}

	boolean inMyMix(String title) {
		for (State.WatchItem item : mServer.getState().watchList) {
			if (item.userId == 1 && title.equals(item.title)) {
				return true;
			}
		}
		return false;
	}

	// Share to Facebook or Twitter, each once linked; Twitter's length limit.
	@Test
	public void shareToFacebookAndTwitter() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		clickChannel(guide, 10);
		clickVideo(guide, 112);
		click(guide, R.id.btn_guide_description_share);
		// demo's Facebook is linked, Twitter is not
		assertTrue(guide.findViewById(R.id.btn_share_facebook).isEnabled());
		assertFalse(guide.findViewById(R.id.btn_share_twitter).isEnabled());
		type(guide, R.id.edittxt_share_message_compose, "Look at this");
		click(guide, R.id.btn_share_facebook);
		State.Share share = mServer.getState().shares.get(0);
		assertEquals("facebook", share.network);
		assertEquals("Look at this", share.message);
		assertEquals(guide.getString(R.string.passive_posted_facebook), ShadowToast.getTextOfLatestToast());

		mServer.getState().user("demo").twitterName = "@demo";
		click(guide, R.id.btn_guide_description_share);
		assertTrue(guide.findViewById(R.id.btn_share_twitter).isEnabled());
		type(guide, R.id.edittxt_share_message_compose, new String(new char[118]).replace('\0', 'x'));
		assertFalse(guide.findViewById(R.id.btn_share_twitter).isEnabled());
		assertEquals("-1 characters left for Twitter", text(guide, R.id.txt_share_remaining_count));
		type(guide, R.id.edittxt_share_message_compose, "Short");
		click(guide, R.id.btn_share_twitter);
		assertEquals("twitter", mServer.getState().shares.get(1).network);
		assertEquals("Short", mServer.getState().shares.get(1).message);
	}

	// Search videos or YouTube; the results as a search channel; a recent search runs again.
	@Test
	public void searchVideosAndYoutube() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		click(guide, R.id.btn_guide_description_search);
		click(guide, R.id.btn_search_aio);
		done(guide, R.id.edittxt_new_search, "Stand-up");
		assertFalse(shown(guide, R.id.container_menu));
		assertEquals(Arrays.asList(101, 102), ids(videos(guide)));
		assertTrue(channels(guide).getSelectedItem().getTag() instanceof SearchChannel);

		click(guide, R.id.btn_guide_description_search);
		click(guide, R.id.btn_search_youtube);
		done(guide, R.id.edittxt_new_search, "Cooking");
		assertEquals(Arrays.asList(503, 504, 601), ids(videos(guide)));

		click(guide, R.id.btn_guide_description_search);
		click(guide, R.id.btn_search_aio);
		clickButton(guide, R.id.current_search_container, "Stand-up");
		assertEquals(Arrays.asList(101, 102), ids(videos(guide)));
	}

	// Filter the channels by tag or package, or find one by name, from the menu.
	@Test
	public void filterChannels() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_filter);
		clickButton(guide, R.id.list_guide_filter_layout, "Kids");
		assertEquals(Arrays.asList(4), ids(channels(guide)));
		assertTrue(status(guide), status(guide).contains("Filter: Kids"));
		assertEquals(4, shownChannel(guide));

		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_filter);
		clickButton(guide, R.id.list_guide_filter_layout, "Sports Pack");
		assertEquals(Arrays.asList(2), ids(channels(guide)));

		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_filter);
		done(guide, R.id.list_guide_filter_chanfind, "music");
		assertEquals(Arrays.asList(5), ids(channels(guide)));

		// No channel matches: the placeholder
		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_filter);
		done(guide, R.id.list_guide_filter_chanfind, "nothing like it");
		assertTrue(shown(guide, R.id.layout_channelbar_no_channels));
		assertFalse(shown(guide, R.id.pagingChannelScrollView));

		// the system makes the guide again with the filter menu open, as on a turn of the phone
		ActivityController<EpgActivity> again = Robolectric.buildActivity(EpgActivity.class, guide.getIntent()).setup();
		settle();
		click(again.get(), R.id.btn_guide_description_menu);
		click(again.get(), R.id.btn_list_guide_menu_filter);
		again.recreate();
		settle();
		assertTrue(again.get().getFragmentManager().findFragmentById(R.id.container_menu_list) instanceof MenuChannelFilterFragment);
	}

	/** Live TV in this guide rather than in the grid. */
	void liveTvInGuide() {
		mServer.getState().config.put("enableLiveTv", true);
		mServer.getState().config.put("useGridForLiveTV", false);
	}

	// Switch between Live TV and Web TV.
	@Test
	public void switchLiveTvAndWebTv() {
		liveTvInGuide();
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		click(guide, R.id.btn_guide_description_menu);
		assertFalse(shown(guide, R.id.btn_list_guide_menu_epg));
		click(guide, R.id.btn_list_guide_menu_live_tv);
		assertEquals("Live TV", text(guide, R.id.guide_title_text));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7), ids(channels(guide)));
		assertFalse(shown(guide, R.id.btn_guide_description_search));

		click(guide, R.id.btn_guide_description_menu);
		assertFalse(shown(guide, R.id.btn_list_guide_menu_live_tv));
		click(guide, R.id.btn_list_guide_menu_epg);
		assertEquals("Web TV", text(guide, R.id.guide_title_text));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 9, 10), ids(channels(guide)));
		assertTrue(shown(guide, R.id.btn_guide_description_search));
	}

	// Viewing history.
	@Test
	public void viewingHistory() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		clickChannel(guide, 10);
		clickVideo(guide, 111);
		clickVideo(guide, 112);
		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_history);
		assertTrue(shown(guide, R.id.layout_channelbar_inactive));
		assertEquals(guide.getString(R.string.guide_channelbar_showhistory),
				text(guide, R.id.txt_guide_channelbar_inactive_channel_name));
		assertTrue(ids(videos(guide)).toString(), ids(videos(guide)).containsAll(Arrays.asList(111, 112)));
	}

	// The getting-started video, at once for a guest and from the menu.
	@Test
	public void gettingStartedVideo() {
		mServer.getState().config.put("enableGettingStartedVideo", true);
		EpgActivity guide = asGuest(EpgActivity.class);
		assertEquals("Getting started", ((Video) player(guide).getVideo()).getTitle());
		assertFalse(UserSession.getInstance().isFirstLogin());

		click(guide, R.id.btn_msg_cancel);
		click(guide, R.id.btn_guide_description_showmore);
		guide.onBackPressed();
		clickVideo(guide, ids(videos(guide)).get(1));
		assertFalse("Getting started".equals(((Video) player(guide).getVideo()).getTitle()));
		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_getting_started);
		assertEquals("Getting started", ((Video) player(guide).getVideo()).getTitle());
	}

	// A server message; its link opens a channel, a video or an outside page.
	@Test
	public void serverMessageLinks() {
		EpgActivity guide = asGuest(EpgActivity.class);
		// The guest's welcome message links to AIO News
		assertTrue(shown(guide, R.id.container_message));
		assertEquals("Welcome, guest", text(guide, R.id.message_title));
		clickChannel(guide, 4);
		click(guide, R.id.message_link);
		assertFalse(shown(guide, R.id.container_message));
		assertEquals(1, shownChannel(guide));

		// An outside link goes to the system
		((JSONObject) mServer.getState().messages.get(0)).put("LinkURL", "https://example.com/offer");
		mServer.getState().user("guest").seenMessages.clear();
		guide = asGuest(EpgActivity.class);
		click(guide, R.id.message_link);
		assertEquals("https://example.com/offer", nextStarted(guide).getDataString());

		// A member's message after three videos links to a video
		guide = signIn("demo", "demo1234", EpgActivity.class);
		clickChannel(guide, 10);
		clickVideo(guide, 111);
		clickVideo(guide, 112);
		assertEquals("Enjoying the shows?", text(guide, R.id.message_title));
		click(guide, R.id.message_link);
		assertEquals(101, playingId(guide));
	}

	// Back to the previous video list.
	@Test
	public void backToPreviousVideoList() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		// A playlist opens as a nested list with a back item first
		clickItem(channels(guide), R.string.paging_horizontal_scrollview_next_id);
		clickChannel(guide, 11);
		clickVideo(guide, 601);
		assertEquals(Arrays.asList(503, 504), ids(videos(guide)));
		clickItem(videos(guide), R.id.layout_guide_playlist_thumb_back);
		assertEquals(Arrays.asList(501, 502, 503, 504, 601), ids(videos(guide)));

		// The back-to button returns to the list of the video playing
		clickVideo(guide, 502);
		clickItem(channels(guide), R.string.paging_horizontal_scrollview_previous_id);
		clickChannel(guide, 10);
		assertEquals(Arrays.asList(111, 112, 113), ids(videos(guide)));
		click(guide, R.id.btn_guide_description_backto);
		assertEquals(Arrays.asList(501, 502, 503, 504, 601), ids(videos(guide)));
		assertEquals(11, ((Channel) channels(guide).getSelectedItem().getTag()).getId());
	}

	/** A remote key that has no key code, told apart by its scan code. */
	static void scan(Activity activity, int scanCode) {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			activity.dispatchKeyEvent(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, scanCode));
		}
		settle();
	}

	static void menuItem(Activity guide, int itemId) {
		click(guide, R.id.btn_guide_description_menu);
		click(guide, itemId);
	}

	// The menu opens the store, TV apps, settings and help, and signs out.
	@Test
	public void menuOpensScreensAndSignsOut() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		menuItem(guide, R.id.btn_list_guide_menu_store);
		assertEquals(VodActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		menuItem(guide, R.id.btn_list_guide_menu_tv_apps);
		assertEquals(TvAppsActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		menuItem(guide, R.id.btn_list_guide_menu_settings);
		assertEquals(SettingsActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		menuItem(guide, R.id.btn_list_guide_menu_help);
		assertEquals(HelpActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

		menuItem(guide, R.id.btn_list_menu_signout);
		assertTrue(guide.isFinishing());
		assertEquals(null, UserSession.getInstance().getUserDetails());
		follow(guide, WelcomeActivity.class);
	}

	// A direct link to a video or a channel opens it in the guide.
	@Test
	public void directLinksOpenVideoAndChannel() {
		WelcomeActivity welcome = launch(WelcomeActivity.class, shareLink("videoType=aio&v=104"));
		EpgActivity guide = focused(follow(welcome, EpgActivity.class));
		assertEquals(104, playingId(guide));

		// A guest's bar lacks the subscriber-only Sports One before Kids Zone
		asGuest(EpgActivity.class);
		guide = focused(follow(launch(WelcomeActivity.class, shareLink("c=4")), EpgActivity.class));
		assertEquals(4, ((Channel) channels(guide).getSelectedItem().getTag()).getId());

		signIn("demo", "demo1234", EpgActivity.class);
		welcome = launch(WelcomeActivity.class, shareLink("c=9"));
		guide = focused(follow(welcome, EpgActivity.class));
		assertEquals(9, ((Channel) channels(guide).getSelectedItem().getTag()).getId());
		assertEquals(Arrays.asList(101, 102, 190, 103, 104), ids(videos(guide)));

		// back from another screen, the welcome screen and the guide keep the channel picked since:
		// the link opens once
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(welcome);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(welcome);
		settle();
		Intent again = shadowOf(welcome).getNextStartedActivity();
		assertTrue(again == null || !again.hasExtra(Extra.DIRECT_LINK_CHANNEL_ID));
		clickChannel(guide, 10);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(guide);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(guide);
		settle();
		assertEquals(10, ((Channel) channels(guide).getSelectedItem().getTag()).getId());
	}

	/** A share link as a browser hands it on: the manifest picks the screen that takes it. */
	private Intent shareLink(String query) {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mServer.getBaseUrl() + "app/directLink.php?" + query))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo taker = app().getPackageManager().resolveActivity(link, 0);
		return link.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
	}

	// An expired session signs out; the clock ticks; a launch parameter's filter applies.
	@Test
	public void sessionExpiryClockAndLaunchFilter() {
		Intent launch = new Intent(app(), WelcomeActivity.class)
				.putExtra("CHANNEL_FILTER_TYPE", "TAG").putExtra("CHANNEL_FILTER_STRING", "Kids");
		WelcomeActivity welcome = launch(WelcomeActivity.class, launch);
		// the launch parameters are used once: they are not handed on to the screens that follow
		assertNull(welcome.getIntent().getStringExtra("CHANNEL_FILTER_TYPE"));
		click(welcome, R.id.btn_try_now);
		EpgActivity guide = focused(follow(welcome, EpgActivity.class));
		assertEquals(Arrays.asList(4), ids(channels(guide)));

		// The clock writes the time every second
		for (int tick = 0; tick < 2; tick++) {
			((TextView) guide.findViewById(R.id.dc_user_menu_clock)).setText("");
			runFor(1000);
			String time = text(guide, R.id.dc_user_menu_clock);
			assertTrue(time, time.matches("\\d{1,2}:\\d{2}( [AP]M)?"));
		}

		mServer.getState().expireAllSessions();
		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_list_guide_menu_filter);
		assertTrue(guide.isFinishing());
		follow(guide, WelcomeActivity.class);
		assertNull(UserSession.getInstance().getUserDetails());
	}

	// The guide's remote keys.
	@Test
	public void remoteKeys() {
		liveTvInGuide();
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		key(guide, KeyEvent.KEYCODE_SEARCH);
		assertTrue(shown(guide, R.id.btn_search_aio));
		key(guide, KeyEvent.KEYCODE_MENU);
		assertFalse(shown(guide, R.id.container_menu));
		key(guide, KeyEvent.KEYCODE_MENU);
		assertTrue(shown(guide, R.id.btn_list_guide_menu_store));
		key(guide, KeyEvent.KEYCODE_MENU);
		assertFalse(shown(guide, R.id.container_menu));

		clickChannel(guide, 10);
		clickVideo(guide, 112);
		prepared(guide);
		guide.findViewById(R.id.btn_guide_description_playpause).requestFocus();
		key(guide, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(PlayerStates.PAUSED, player(guide).getStatus());
		key(guide, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals(0, player(guide).getPlayerAdapter().getCurrentTime());
		key(guide, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		key(guide, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals(20, player(guide).getPlayerAdapter().getCurrentTime());
		key(guide, KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(0, player(guide).getPlayerAdapter().getCurrentTime());

		scan(guide, 455);
		assertTrue(mServer.getState().user("demo").likes.contains("aio:112"));
		assertEquals(guide.getString(R.string.video_liked), ShadowToast.getTextOfLatestToast());
		scan(guide, 457);
		assertFalse(shown(guide, R.id.container_guide));
		scan(guide, 457);
		assertTrue(shown(guide, R.id.container_guide));
		scan(guide, 456);
		assertEquals(guide.getString(R.string.guide_channelbar_showhistory),
				text(guide, R.id.txt_guide_channelbar_inactive_channel_name));

		scan(guide, 450);
		assertEquals("Live TV", text(guide, R.id.guide_title_text));
		scan(guide, 451);
		assertEquals("Web TV", text(guide, R.id.guide_title_text));
	}

	// Rule: Back closes one layer at a time: message, full screen, menu, more info, PIN prompt.
	@Test
	public void backClosesLayersInOrder() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		clickChannel(guide, 10);
		clickVideo(guide, 111);
		clickVideo(guide, 112);
		prepared(guide);
		clickChannel(guide, 3);
		click(guide, R.id.btn_guide_description_showmore);
		click(guide, R.id.btn_guide_description_menu);
		click(guide, R.id.btn_guide_description_fullscreen);
		assertEquals(EnumSet.allOf(BaseEpgActivity.EpgState.class), guide.mEpgState);

		BaseEpgActivity.EpgState[] order = {BaseEpgActivity.EpgState.MESSAGE, BaseEpgActivity.EpgState.FULLSCREEN,
				null, BaseEpgActivity.EpgState.MORE_INFO, BaseEpgActivity.EpgState.VALIDATE_PIN};
		for (BaseEpgActivity.EpgState layer : order) {
			boolean menuOpen = shown(guide, R.id.container_menu);
			guide.onBackPressed();
			settle();
			if (layer == null) {
				assertTrue(menuOpen);
				assertFalse(shown(guide, R.id.container_menu));
			} else {
				assertFalse(layer + " still open", guide.mEpgState.contains(layer));
			}
		}
		assertFalse(shown(guide, R.id.container_message));
		assertFalse(shown(guide, R.id.txt_more_info_title));
		assertFalse(shown(guide, R.id.edittxt_get_pin));
		assertEquals(guide.getString(R.string.guide_invalid_pin), text(guide, R.id.txt_guide_msg_passive));
		assertFalse(guide.isFinishing());
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
	}

	// Rule: a guest sees neither the subscriber-only channels nor what needs an account.
	@Test
	public void guestHiding() {
		EpgActivity guide = asGuest(EpgActivity.class);
		assertEquals(Arrays.asList(1, 3, 4, 5, 7, 9, 10), ids(channels(guide)));
		assertFalse(shown(guide, R.id.txt_user_menu_username));
		assertFalse(shown(guide, R.id.btn_guide_description_share));
		click(guide, R.id.btn_msg_cancel);
		click(guide, R.id.btn_guide_description_menu);
		assertFalse(shown(guide, R.id.btn_list_guide_menu_history));
		assertTrue(shown(guide, R.id.btn_list_guide_menu_settings));
		key(guide, KeyEvent.KEYCODE_MENU);
		clickChannel(guide, 10);
		clickVideo(guide, 112);
		click(guide, R.id.btn_guide_description_showmore);
		assertTrue(shown(guide, R.id.btn_more_info_more_episodes));
		for (int id : new int[] {R.id.btn_more_info_like, R.id.btn_more_info_mymix, R.id.btn_more_info_share}) {
			assertFalse(shown(guide, id));
		}
	}

	// Rule: the channel bar pages by the arrows and the D-pad; back a page selects its last channel.
	@Test
	public void channelBarPaging() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		PagingHorizontalScrollView channels = channels(guide);
		List<View> page = items(channels);
		// Page 0 has no arrow back, and one to the next page at its end
		assertTrue(page.get(0).getTag() instanceof Channel);
		assertEquals(R.string.paging_horizontal_scrollview_next_id, page.get(page.size() - 1).getId());

		channels.getSelectedItem().requestFocus();
		for (int i = 0; i < 9; i++) {
			key(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertEquals(Arrays.asList(11, 13, 14), ids(channels));
		// The last page: an arrow back first, none to a next page
		assertEquals(R.string.paging_horizontal_scrollview_previous_id, items(channels).get(0).getId());
		assertTrue(items(channels).get(items(channels).size() - 1).getTag() instanceof Channel);

		clickItem(channels, R.string.paging_horizontal_scrollview_previous_id);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 9, 10), ids(channels));
		assertEquals(10, ((Channel) channels.getSelectedItem().getTag()).getId());
	}

	// Rule: a filter stays in the session for the next guide; All lifts it.
	@Test
	public void filterStaysUntilAll() {
		EpgActivity guide = signIn("demo", "demo1234", EpgActivity.class);
		menuItem(guide, R.id.btn_list_guide_menu_filter);
		clickButton(guide, R.id.list_guide_filter_layout, "Kids");
		guide.finish();

		guide = focused(launch(EpgActivity.class));
		assertEquals(Arrays.asList(4), ids(channels(guide)));
		menuItem(guide, R.id.btn_list_guide_menu_filter);
		clickButton(guide, R.id.list_guide_filter_layout, "All");
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 9, 10), ids(channels(guide)));
		assertFalse(status(guide).contains("Filter"));
	}
}
