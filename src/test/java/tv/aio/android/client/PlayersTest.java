package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.aio.android.client.EpgActivityTest.clickChannel;
import static tv.aio.android.client.EpgActivityTest.player;
import static tv.aio.android.client.EpgActivityTest.playingId;
import static tv.aio.android.client.EpgActivityTest.runFor;
import static tv.aio.android.client.EpgActivityTest.text;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.misavo.library.AdView;
import com.prirono.android.service.StreamService;

import net.minidev.json.JSONObject;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import tv.aio.android.client.helpers.AbstractDeviceFactory;
import tv.aio.android.client.helpers.DummyDeviceFactory;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;
import tv.aio.android.client.views.video.BasePlayerAdapter;
import tv.aio.android.client.views.video.BasePlayerAdapter.PlayerStates;
import tv.aio.android.client.views.video.ExoPlayerAdapter;
import tv.aio.android.client.views.video.LanteNexPlayerAdapter;
import tv.aio.android.client.views.video.MisavoPlayerAdapter;
import tv.aio.android.client.views.video.PassThroughAdapter;
import tv.aio.android.client.views.video.PriroNoPlayerAdapter;
import tv.aio.android.client.views.video.VideoViewPlayerAdapter;
import tv.aio.android.client.views.video.WebViewPlayerAdapter;
import tv.aio.android.client.views.video.YouTubePlayerAdapter;
import tv.aio.android.wizard.WizardFiveActivity;
import tv.aio.android.wizard.WizardFourActivity;
import tv.aio.android.wizard.WizardOneActivity;
import tv.aio.android.wizard.WizardThreeActivity;

/**
 * Every video type reaches its player adapter through the guide's (or the wizard's) player, and
 * plays or takes the code's own path; the devices some adapters need are set through Robolectric's
 * shadows.
 */
public class PlayersTest extends AppTestBase {

	/** The view the adapter put in the player. */
	static View playerView(Activity screen) {
		return ((ViewGroup) screen.findViewById(R.id.container_video)).getChildAt(0);
	}

	/** Opens the channel and plays the first video of its bar (on air now, on a live channel). */
	static void playChannel(Activity guide, int channelId) {
		clickChannel(guide, channelId);
		playItem(guide, 0);
	}

	static void playItem(Activity guide, int index) {
		EpgActivityTest.items(EpgActivityTest.videos(guide)).get(index).performClick();
		settle();
	}

	// Play, pause, seek, position and duration through the adapters; the end plays the next video.
	@Test
	public void playPauseSeekAndTimeThroughEachAdapter() {
		EpgActivity guide = EpgActivityTest.signIn("demo", "demo1234", EpgActivity.class);
		VideoPlayerFragment player = player(guide);
		// AIO News is a live HLS stream: ExoPlayer, with no end
		assertTrue(player.getPlayerAdapter() instanceof ExoPlayerAdapter);
		waitUntil(() -> player.getStatus() == PlayerStates.PLAYING);
		BasePlayerAdapter live = player.getPlayerAdapter();
		runFor(60000);
		assertSame(live, player.getPlayerAdapter());
		assertEquals(PlayerStates.PLAYING, player.getStatus());
		// clip 103 is an HLS clip of 3:30
		clickChannel(guide, 9);
		EpgActivityTest.clickVideo(guide, 103);
		waitUntil(() -> player.getStatus() == PlayerStates.PLAYING);
		runFor(3500);
		click(guide, R.id.btn_playpause);
		assertEquals(PlayerStates.PAUSED, player.getStatus());
		runFor(2000);
		assertEquals(3, player.getPlayerAdapter().getCurrentTime());
		assertEquals("00:00:03", text(guide, R.id.videoplayer_timeElapsed));
		assertEquals("00:03:30", text(guide, R.id.videoplayer_timeTotal));
		click(guide, R.id.btn_seekback);
		assertEquals(0, player.getPlayerAdapter().getCurrentTime());
		click(guide, R.id.btn_playpause);
		runFor(210500);
		// the clip ended: the guide went on to the next item of its video bar
		assertEquals(104, playingId(guide));

		// Sports One is hls_andro: the platform's VideoView, which knows the length once prepared
		playChannel(guide, 2);
		assertTrue(player.getPlayerAdapter() instanceof VideoViewPlayerAdapter);
		shadowOf((VideoView) playerView(guide)).setDuration(90000);
		EpgActivityTest.prepared(guide);
		assertEquals(PlayerStates.PLAYING, player.getStatus());
		assertEquals("00:01:30", text(guide, R.id.videoplayer_timeTotal));
	}

	/** Opens demo's locked Movie Max with the PIN. */
	static void unlockMovieMax(Activity guide) {
		clickChannel(guide, 3);
		for (int key : new int[] {R.id.btn_kb_pin_1, R.id.btn_kb_pin_2, R.id.btn_kb_pin_3, R.id.btn_kb_pin_4, R.id.btn_kb_pin_done}) {
			click(guide, key);
		}
	}

	// The Prirono SDK hands the stream back (after the token, which the server gives the session's cookies) and the video view plays it.
	@Test
	public void prironoStreamPlaysWithItsToken() {
		mServer.getState().config.put("enablePrironoTokenAuth", true);
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
		Intent bind = new Intent(app(), StreamService.class);
		ServiceController<StreamService> service = Robolectric.buildService(StreamService.class, bind).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
		// as on a device, giving a service back calls no onServiceDisconnected
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
		EpgActivity guide = EpgActivityTest.signIn("demo", "demo1234", EpgActivity.class);
		unlockMovieMax(guide);
		playItem(guide, 0);

		VideoPlayerFragment player = player(guide);
		BasePlayerAdapter adapter = player.getPlayerAdapter();
		assertTrue(adapter instanceof PriroNoPlayerAdapter);
		waitUntil(() -> player.getStatus() == PlayerStates.PLAYING);
		VideoView video = (VideoView) playerView(guide);
		assertEquals(mServer.getBaseUrl() + "media/live/moviemax.m3u8", shadowOf(video).getVideoPath());
		click(guide, R.id.btn_playpause);
		assertEquals(PlayerStates.PAUSED, player.getStatus());

		// another programme of the channel: the same player switches to it
		playItem(guide, 1);
		waitUntil(() -> player.getStatus() == PlayerStates.PLAYING);
		assertSame(adapter, player.getPlayerAdapter());

		// another channel's player: the Prirono one gives the service back
		playChannel(guide, 9);
		assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
		service.destroy();
	}

	// With time-based ads, an ad plays through the Misavo adapter before a free clip, then the clip.
	@Test
	public void anAdPlaysBeforeFreeContentThenTheContent() {
		mServer.getState().config.put("adsType", 1);
		EpgActivity guide = EpgActivityTest.signIn("demo", "demo1234", EpgActivity.class);
		VideoPlayerFragment player = player(guide);
		clickChannel(guide, 9);
		EpgActivityTest.clickVideo(guide, 101);
		assertTrue(player.getPlayerAdapter() instanceof MisavoPlayerAdapter);
		assertEquals("Paid Advertisement", text(guide, R.id.videoplayer_showName));
		assertTrue(playerView(guide) instanceof AdView);

		runFor(AdView.AD_DURATION_MS);
		assertEquals(101, playingId(guide));
		assertTrue(player.getPlayerAdapter() instanceof VideoViewPlayerAdapter);
		assertEquals("Stand-up Shorts", text(guide, R.id.videoplayer_showName));

		// the next clip within the ads' interval plays at once
		EpgActivityTest.clickVideo(guide, 102);
		assertEquals(102, playingId(guide));
		assertTrue(player.getPlayerAdapter() instanceof VideoViewPlayerAdapter);
		// once the interval (10 minutes) has passed, the next clip has an ad again
		DateTimeUtils.setCurrentMillisOffset(10 * 60 * 1000);
		try {
			EpgActivityTest.clickVideo(guide, 103);
			assertTrue(player.getPlayerAdapter() instanceof MisavoPlayerAdapter);
		} finally {
			DateTimeUtils.setCurrentMillisSystem();
		}
	}

	@Test
	public void clickBasedAdsComeEveryFewClipsAndNeverBeforeLiveTv() {
		mServer.getState().config.put("adsType", 3);
		mServer.getState().config.put("adsPlaylistClicksInterval", 1);
		EpgActivity guide = EpgActivityTest.signIn("demo", "demo1234", EpgActivity.class);
		VideoPlayerFragment player = player(guide);
		// the guide opened on live AIO News, with no ad
		assertTrue(player.getPlayerAdapter() instanceof ExoPlayerAdapter);
		clickChannel(guide, 9);
		int[] clips = {101, 102, 103, 104};
		boolean[] ad = {true, false, true, false};
		for (int i = 0; i < clips.length; i++) {
			EpgActivityTest.clickVideo(guide, clips[i]);
			assertEquals("clip " + clips[i], ad[i], player.getPlayerAdapter() instanceof MisavoPlayerAdapter);
			runFor(AdView.AD_DURATION_MS);
			assertEquals(clips[i], playingId(guide));
		}
	}

	/** The wizard's step three, where the set-up shows the pass-through picture, reached from sign-in. */
	static WizardThreeActivity wizardPicture() {
		WelcomeActivity welcome = signIn("demo", "demo1234");
		new LaunchActivityHelper(welcome).launchPostLoginActivity(welcome.getIntent());
		WizardOneActivity one = follow(welcome, WizardOneActivity.class);
		click(one, R.id.yesBtn);
		return follow(one, WizardThreeActivity.class);
	}

	static VideoPlayerFragment wizardPlayer(Activity step) {
		return (VideoPlayerFragment) step.getFragmentManager().findFragmentById(R.id.fragment_video_player);
	}

	// On a Huawei Android TV box the HDMI input shows through the Huawei adapter.
	@Test
	public void passThroughShowsTheHdmiInputOnAHuaweiBox() {
		ShadowBuild.setManufacturer("HUAWEI");
		shadowOf(app().getPackageManager()).setSystemFeature("com.google.android.tv", true);
		mServer.getState().config.put("enableWizard", true);
		WizardThreeActivity step = wizardPicture();
		VideoPlayerFragment player = wizardPlayer(step);
		assertTrue(player.getPlayerAdapter() instanceof PassThroughAdapter);
		VideoView input = (VideoView) playerView(step);
		assertEquals("hdmi://localhost?port=1", shadowOf(input).getVideoURIString());
		shadowOf(input).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(PlayerStates.PLAYING, player.getStatus());
	}

	// On a device without pass-through, a pass-through video gets a blank view and plays nothing.
	@Test
	public void passThroughOnAPlainDeviceShowsABlankView() {
		signIn("demo", "demo1234");
		WizardThreeActivity step = launch(WizardThreeActivity.class);
		VideoPlayerFragment player = wizardPlayer(step);
		assertTrue(player.getPlayerAdapter() instanceof PassThroughAdapter);
		assertEquals(View.class, playerView(step).getClass());
		assertEquals(PlayerStates.STOPPED, player.getStatus());
	}

	// A LanteNex stream plays in the LanteNex player, which the client's proprietary handler picks.
	@Test
	public void lanteNexPlaysThroughTheProprietaryHandler() {
		EpgActivity guide = EpgActivityTest.signIn("demo", "demo1234", EpgActivity.class);
		playChannel(guide, 7);
		VideoPlayerFragment player = player(guide);
		assertTrue(player.getPlayerAdapter() instanceof LanteNexPlayerAdapter);
		assertEquals(PlayerStates.PLAYING, player.getStatus());
		VideoView video = (VideoView) ((ViewGroup) playerView(guide)).getChildAt(0);
		assertEquals(mServer.getBaseUrl() + "media/live/world.m3u8", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		click(guide, R.id.btn_seeknext);
		assertEquals(20, player.getPlayerAdapter().getCurrentTime());
		click(guide, R.id.btn_playpause);
		assertEquals(PlayerStates.PAUSED, player.getStatus());
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
	}

	// Without a vendor IR library the device factory falls back to the dummy helper; the wizard's remote test sends through it.
	@Test
	public void irBlastingPicksTheDevicesHelperAndSendsKeys() {
		ShadowBuild.setHardware("goldfish");
		mServer.getState().config.put("enableWizard", true);
		WizardThreeActivity three = wizardPicture();
		click(three, R.id.yesBtn);
		WizardFourActivity four = follow(three, WizardFourActivity.class);
		((ViewGroup) four.findViewById(R.id.linearLayout)).getChildAt(0).performClick();
		WizardFiveActivity five = follow(four, WizardFiveActivity.class);
		assertTrue(AbstractDeviceFactory.getInstance() instanceof DummyDeviceFactory);

		key(five, KeyEvent.KEYCODE_7);
		JSONObject codes = (JSONObject) ((JSONObject) mServer.getState().legacyBoxes.get("codes")).get("Motorola DCX3400");
		waitUntil(() -> ShadowLog.getLogsForTag("IRBlastingHelper").stream()
				.anyMatch(item -> item.msg.equals("Sending Code: " + codes.get("NUM_7"))));
	}

	// The rules the jobs rest on

	@Test
	public void eachVideoTypeReachesItsAdapter() throws IOException {
		EpgActivity guide = EpgActivityTest.signIn("demo", "demo1234", EpgActivity.class);
		VideoPlayerFragment player = player(guide);
		playChannel(guide, 4);
		BasePlayerAdapter kids = player.getPlayerAdapter();
		assertEquals(VideoViewPlayerAdapter.class, kids.getClass());
		// no SMIT box here: its player can't be built, and the one playing stays
		playChannel(guide, 5);
		assertEquals("smitplayer", player.getVideo().getVideoType());
		assertSame(kids, player.getPlayerAdapter());

		clickChannel(guide, 9);
		EpgActivityTest.clickVideo(guide, 101);
		BasePlayerAdapter clip = player.getPlayerAdapter();
		assertEquals(VideoViewPlayerAdapter.class, clip.getClass());
		// the same player class with no in-place switch: a new player for the next clip
		EpgActivityTest.clickVideo(guide, 104);
		assertEquals(VideoViewPlayerAdapter.class, player.getPlayerAdapter().getClass());
		assertNotSame(clip, player.getPlayerAdapter());
		EpgActivityTest.clickVideo(guide, 190);
		assertEquals(MisavoPlayerAdapter.class, player.getPlayerAdapter().getClass());

		// an unknown type falls back to the web player with the server's player page
		clickChannel(guide, 10);
		EpgActivityTest.clickVideo(guide, 113);
		assertEquals(WebViewPlayerAdapter.class, player.getPlayerAdapter().getClass());
		String page = shadowOf((WebView) playerView(guide)).getLastLoadedUrl();
		assertEquals(mServer.getBaseUrl() + "android/player/index.php?videoType=web&v="
				+ Uri.encode(mServer.getBaseUrl() + "media/clip113.mp4"), page);
		HttpURLConnection pageRequest = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, pageRequest.getResponseCode());
		String html = new String(pageRequest.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<video src=\"" + mServer.getBaseUrl() + "media/clip113.mp4\""));

		EpgActivityTest.clickItem(EpgActivityTest.channels(guide), R.string.paging_horizontal_scrollview_next_id);
		clickChannel(guide, 11);
		EpgActivityTest.clickVideo(guide, 501);
		assertEquals(YouTubePlayerAdapter.class, player.getPlayerAdapter().getClass());
		assertEquals("https://www.youtube.com/embed/aioYTcats01?autoplay=1", shadowOf((WebView) playerView(guide)).getLastLoadedUrl());
	}

	@Test
	public void prironoOnAnotherArchitectureIsAVideoError() {
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
		EpgActivity guide = EpgActivityTest.signIn("demo", "demo1234", EpgActivity.class);
		unlockMovieMax(guide);
		playItem(guide, 0);
		// the SDK's problem is a video error: the guide says so and nothing plays
		assertEquals(guide.getString(R.string.passive_video_play_error), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayerStates.STOPPED, player(guide).getStatus());
	}
}
