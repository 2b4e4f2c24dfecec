package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.constant.Extra;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.GridCell;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.util.TextUtil;
import tv.aio.android.client.util.TimeUtil;
import tv.aio.android.client.views.video.BasePlayerAdapter;

/**
 * The live-TV grid: opening after sign-in, paging by time and channel, a program's
 * details, tuning by number, playing what is on air, full screen, the menu and a channel from the
 * launch, driven with the remote as on a TV (not in touch mode) against the backend replacement.
 */
public class GridActivityTest extends AppTestBase {

	@Before
	public void remoteControl() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		// The grid reads the time through Joda: held still, no programme starts or ends mid-test.
		DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis());
	}

	@After
	public void clockRuns() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/**
	 * Signs in as the sign-in screens do and opens the store as the guide's menu does; the store's
	 * On TV item opens the grid (the server's default config uses the grid for live TV).
	 */
	private GridActivity openGrid(Intent extras) {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		Login.initLogin("demo", "demo1234", new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
			}
		});
		settle();
		new LaunchActivityHelper(welcome).launchVod();
		VodActivity store = follow(welcome, VodActivity.class);
		click(store, R.id.btn_vod_menu);
		click(store, R.id.btn_list_vod_menu_on_tv);
		Intent intent = nextStarted(store);
		assertEquals(GridActivity.class.getName(), intent.getComponent().getClassName());
		return launch(GridActivity.class, intent.putExtras(extras));
	}

	private GridActivity openGrid() {
		return openGrid(new Intent());
	}

	private static ViewGroup row(GridActivity grid, int row) {
		return (ViewGroup) grid.mGridFragment.getGridContainer().getChildAt(row);
	}

	private static String channel(GridActivity grid, int row) {
		return ((TextView) row(grid, row).findViewById(R.id.grid_row_channel_text)).getText().toString();
	}

	private static List<GridCell> cells(GridActivity grid, int row) {
		ViewGroup cells = row(grid, row).findViewById(R.id.grid_row_button_layout);
		List<GridCell> out = new ArrayList<>();
		for (int i = 0; i < cells.getChildCount(); i++) {
			out.add((GridCell) cells.getChildAt(i));
		}
		return out;
	}

	private static GridCell focused(GridActivity grid) {
		return (GridCell) grid.mGridFragment.getGridContainer().findFocus();
	}

	private static String firstTimeMark(GridActivity grid) {
		return ((TextView) ((ViewGroup) grid.findViewById(R.id.grid_header_time_layout)).getChildAt(0)).getText().toString();
	}

	private static String mark(GridActivity grid, DateTime time) {
		return time.toString(TimeUtil.getDateTimeFormatter(grid)).toLowerCase();
	}

	/** The channel number of what the player plays. */
	private static int playing(GridActivity grid) {
		return ((VideoScheduleItem) grid.mVideoPlayerFragment.getVideo()).getChannelNumber();
	}

	private static boolean fullScreen(GridActivity grid) {
		return grid.isVideoFullScreen();
	}

	private static void playsFullScreen(GridActivity grid) {
		waitUntil(() -> fullScreen(grid));
	}

	private static void digits(GridActivity grid, int... keys) {
		for (int k : keys) {
			key(grid, KeyEvent.KEYCODE_0 + k);
		}
	}

	private static KeyEvent scanCode(int scanCode) {
		return new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, scanCode);
	}

	// 1. After sign-in the grid is the home screen when the launch asks for it (the server's config uses
	// the grid): channels down the side, the server's programmes across under the time marks, a filler
	// where the schedule has none (the HDMI channel), and the focused programme's rating, fetched here.
	@Test
	public void opensAfterSignInWithChannelsProgrammesAndTimes() {
		new SharedPreferencesHelper(app()).setPrefInt(SharedPreferencesHelper.PREF_ASSOCIATED_ACCOUNT, 1);
		WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(app(), WelcomeActivity.class)
				.putExtra(Extra.INTENT_EXTRA_POST_LOGIN_ACTIVITY, Extra.LAUNCH_ACTIVITY_GRID));
		LoginActivity picker = follow(welcome, LoginActivity.class);
		click(picker, R.id.btn_user_tile); // the first tile, Demo Family
		type(picker, R.id.edittxt_password, "demo1234");
		click(picker, R.id.btn_login);
		GridActivity grid = follow(picker, GridActivity.class);

		String[] numbers = {"2", "3", "5", "7", "9", "12"};
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], channel(grid, i));
		}
		ViewGroup marks = grid.findViewById(R.id.grid_header_time_layout);
		for (int i = 0; i < marks.getChildCount(); i++) {
			assertEquals(mark(grid, TimeUtil.getHalfHourFloor().plusMinutes(30 * i)), ((TextView) marks.getChildAt(i)).getText().toString());
		}
		List<Object> titles = new ArrayList<>();
		for (Object program : (JSONArray) ((JSONObject) mServer.getState().channels.get(0)).get("schedule")) {
			titles.add(((JSONArray) program).get(0));
		}
		assertTrue(cells(grid, 0).size() > 1);
		for (GridCell cell : cells(grid, 0)) {
			assertTrue(titles.contains(cell.getText().toString()));
		}
		assertEquals(grid.getString(R.string.grid_guide_no_program_data), cells(grid, 1).get(0).getText().toString());
		assertEquals(focused(grid).getVideoScheduleItem().getRating().getText(), text(grid, R.id.txt_guide_description_video_rating));
		assertFalse(text(grid, R.id.txt_guide_description_video_rating).isEmpty());
	}

	// 2. Browse the grid by time and by channel, a page at a time.
	@Test
	public void pagesByTimeAndByChannel() {
		GridActivity grid = openGrid();
		DateTime start = TimeUtil.getHalfHourFloor();
		assertEquals(mark(grid, start), firstTimeMark(grid));
		assertEquals("2", channel(grid, 0));

		// the pass-through channel (#3) has one cell, at both edges of its row
		key(grid, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("3", channel(grid, 1));
		assertEquals(1, cells(grid, 1).size());
		key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(mark(grid, start.plusHours(2)), firstTimeMark(grid));
		key(grid, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(mark(grid, start), firstTimeMark(grid));
		// the grid does not page back before now
		key(grid, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(mark(grid, start), firstTimeMark(grid));

		for (int i = 0; i < 5; i++) {
			key(grid, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals("15", channel(grid, 0));
		assertEquals("15", focused(grid).getVideoScheduleItem().getChannelNumber().toString());
		key(grid, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("2", channel(grid, 0));
	}

	// 3. The focused program's title, time, rating and description.
	@Test
	public void showsTheFocusedProgramsDetails() {
		GridActivity grid = openGrid();
		key(grid, KeyEvent.KEYCODE_DPAD_DOWN);
		key(grid, KeyEvent.KEYCODE_DPAD_DOWN);
		VideoScheduleItem program = focused(grid).getVideoScheduleItem();
		assertEquals("5", program.getChannelNumber().toString());
		assertEquals(program.getTitle(), text(grid, R.id.txt_guide_description_title));
		assertEquals(TextUtil.formatScheduledTime(program, grid), text(grid, R.id.txt_guide_description_video_scheduled_time));
		assertEquals(program.getRating().getText(), text(grid, R.id.txt_guide_description_video_rating));
		assertFalse(program.getDescription().isEmpty());
		assertEquals(program.getDescription(), text(grid, R.id.txt_guide_description_video_description));
	}

	private static String text(GridActivity grid, int id) {
		return ((TextView) grid.findViewById(id)).getText().toString();
	}

	// 5. Tune by typing a channel number, confirmed with OK or after the pause.
	@Test
	public void tunesATypedChannelNumber() {
		GridActivity grid = openGrid();
		View hud = grid.findViewById(R.id.fragment_channel_number_hud);
		digits(grid, 1, 2);
		assertEquals(View.VISIBLE, hud.getVisibility());
		assertEquals("12", text(grid, R.id.txt_channel_number));
		key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.INVISIBLE, hud.getVisibility());
		assertEquals(12, playing(grid));

		digits(grid, 9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		assertEquals(View.INVISIBLE, hud.getVisibility());
		assertEquals(9, playing(grid));
	}

	// 4. What is on air plays: the first channel at start, another on a click, full screen once it
	// plays; the channel clicked last plays when the grid opens again.
	@Test
	public void playsTheProgramOnAir() {
		GridActivity grid = openGrid();
		assertEquals(2, playing(grid));
		assertFalse(fullScreen(grid));
		cells(grid, 4).get(0).performClick();
		settle();
		assertEquals(9, playing(grid));
		// back to the first channel, in another player: full screen once it plays
		cells(grid, 0).get(0).performClick();
		settle();
		assertEquals(2, playing(grid));
		playsFullScreen(grid);
		cells(grid, 4).get(0).performClick();
		settle();
		assertEquals(9, UserSession.getInstance().getLastLiveChannelWatched());

		grid.finish();
		GridActivity again = launch(GridActivity.class);
		assertEquals(9, playing(again));
	}

	// 4. At start the last channel watched plays, full screen when the server's config asks (the
	// start-up player, replaced before it plays, must not take the request).
	@Test
	public void opensFullScreenOnTheLastChannelWhenTheConfigAsks() {
		mServer.getState().config.put("goFullscreenOnOpenLiveTv", true);
		UserSession.getInstance(app()).setLastLiveChannelWatched(2);
		GridActivity grid = openGrid();
		assertEquals(2, playing(grid));
		playsFullScreen(grid);
	}

	// Rule: only a program on air plays; a later one is only focused.
	@Test
	public void aLaterProgramDoesNotPlay() {
		GridActivity grid = openGrid();
		List<GridCell> row = cells(grid, 0);
		GridCell later = row.get(row.size() - 1);
		assertTrue(later.getVideoScheduleItem().getValidStartTime().isAfterNow());
		later.performClick();
		settle();
		assertEquals(2, playing(grid));
		assertTrue(grid.mVideoPlayerFragment.getVideo() != later.getVideoScheduleItem());
		assertFalse(fullScreen(grid));
	}

	// Rule: a number no channel has shows the nearest lower channel without playing it.
	@Test
	public void anUnknownChannelNumberShowsTheNearestLowerChannel() {
		GridActivity grid = openGrid();
		digits(grid, 8);
		key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2, playing(grid));
		assertEquals("7", focused(grid).getVideoScheduleItem().getChannelNumber().toString());
		assertFalse(fullScreen(grid));
	}

	// 6. Full screen on and off with the remote's full-screen key; the menu key leaves it first.
	@Test
	public void togglesFullScreen() {
		GridActivity grid = openGrid();
		waitUntil(() -> grid.mVideoPlayerFragment.getStatus() == BasePlayerAdapter.PlayerStates.PLAYING);
		grid.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, scanCode(457));
		assertTrue(fullScreen(grid));
		grid.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, scanCode(457));
		assertFalse(fullScreen(grid));
		assertEquals(2, focused(grid).getVideoScheduleItem().getChannelNumber().intValue());

		grid.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, scanCode(457));
		key(grid, KeyEvent.KEYCODE_MENU);
		assertFalse(fullScreen(grid));
		assertTrue(grid.findViewById(R.id.btn_list_vod_menu_epg).isShown());
	}

	// 7. The grid's menu opens the other screens; Back closes it; sign out.
	@Test
	public void theMenuOpensTheOtherScreens() {
		GridActivity grid = openGrid();
		int[] items = {R.id.btn_list_vod_menu_epg, R.id.btn_list_guide_menu_store, R.id.btn_list_guide_menu_tv_apps,
				R.id.btn_list_vod_menu_settings, R.id.btn_list_vod_menu_help};
		Class<?>[] screens = {EpgActivity.class, VodActivity.class, TvAppsActivity.class, SettingsActivity.class,
				HelpActivity.class};
		for (int i = 0; i < items.length; i++) {
			key(grid, KeyEvent.KEYCODE_MENU);
			click(grid, items[i]);
			assertEquals(screens[i].getName(), nextStarted(grid).getComponent().getClassName());
			assertFalse(grid.findViewById(R.id.container_menu).isShown());
		}
		key(grid, KeyEvent.KEYCODE_MENU);
		grid.onBackPressed();
		assertFalse(grid.findViewById(R.id.container_menu).isShown());
		assertFalse(grid.isFinishing());
		key(grid, KeyEvent.KEYCODE_MENU);
		click(grid, R.id.btn_list_menu_signout);
		assertEquals(WelcomeActivity.class.getName(), nextStarted(grid).getComponent().getClassName());
		assertTrue(grid.isFinishing());
	}

	// 4. Opened with a channel number (the ChannelNumber extra), the grid plays that channel.
	@Test
	public void playsTheChannelItWasOpenedWith() {
		GridActivity grid = openGrid(new Intent().putExtra("ChannelNumber", 15));
		assertEquals(15, playing(grid));
		assertEquals("15", channel(grid, 0));
	}

	// Rule: paging shows the neighbour page already loaded, and then loads the next neighbours.
	@Test
	public void pagingShowsTheLoadedNeighbourThenLoadsTheNext() {
		GridActivity grid = openGrid();
		for (Object o : mServer.getState().channels) {
			JSONObject channel = (JSONObject) o;
			if (channel.get("schedule") instanceof JSONArray) {
				for (Object program : (JSONArray) channel.get("schedule")) {
					((JSONArray) program).set(0, "Renamed");
				}
			}
		}
		key(grid, KeyEvent.KEYCODE_DPAD_DOWN);
		key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
		String shown = cells(grid, 0).get(0).getText().toString();
		assertNotEquals("Renamed", shown);
		key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Renamed", cells(grid, 0).get(0).getText().toString());
		key(grid, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(shown, cells(grid, 0).get(0).getText().toString());
	}
}
