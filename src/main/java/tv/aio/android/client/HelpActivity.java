package tv.aio.android.client;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.HelpActivityHandler;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.HelpVideoHelper;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;

/**
 * Shows the help topics one panel at a time: each menu button shows its panel. Getting started
 * also plays the getting-started video, and the licence entry opens the licence screen. Client
 * topics are added to the menu and the panels through HelpActivityHandler.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private static final String LOG_TAG = HelpActivity.class.getSimpleName();

	private LaunchActivityHelper mLaunchActivityHelper;
	private VideoPlayerFragment mVideoPlayerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		mLaunchActivityHelper = new LaunchActivityHelper(this);
		mVideoPlayerFragment = (VideoPlayerFragment) getFragmentManager().findFragmentById(R.id.fragment_video_player);

		findViewById(R.id.btn_help_back).setOnClickListener(this);

		ViewGroup menu = (ViewGroup) findViewById(R.id.list_help_menu_buttons);
		for (int i = 0; i < menu.getChildCount(); i++) {
			menu.getChildAt(i).setOnClickListener(this);
		}

		// Added after the listeners above, so that client buttons keep their own listener.
		HandlerRegister.getInstance().getHandler(HelpActivityHandler.class)
				.addCustomHelpItems(menu, (ViewGroup) findViewById(R.id.container_help_menu_items), this);

		findViewById(R.id.btn_help_back).requestFocus();
	}

	@Override
	protected void onPause() {
		mVideoPlayerFragment.close();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_help_back:
				finish();
				break;
			case R.id.btn_help_menu_getting_started:
				showPanel(R.id.container_help_menu_getting_started);
				playGettingStartedVideo();
				break;
			case R.id.btn_help_menu_using_menu:
				showPanel(R.id.container_help_menu_using_menu);
				break;
			case R.id.btn_help_menu_channelbar:
				showPanel(R.id.container_help_menu_channelbar);
				break;
			case R.id.btn_help_menu_filter:
				showPanel(R.id.container_help_menu_filter);
				break;
			case R.id.btn_help_menu_fullscreen:
				showPanel(R.id.container_help_menu_fullscreen);
				break;
			case R.id.btn_help_menu_keyboard:
				showPanel(R.id.container_help_menu_keyboard);
				break;
			case R.id.btn_help_menu_locked:
				showPanel(R.id.container_help_menu_locked);
				break;
			case R.id.btn_help_menu_parental:
				showPanel(R.id.container_help_menu_rating);
				break;
			case R.id.btn_help_menu_primaryuser:
				showPanel(R.id.container_help_menu_primaryuser);
				break;
			case R.id.btn_help_menu_users:
				showPanel(R.id.container_help_menu_user);
				break;
			case R.id.btn_help_menu_search:
				showPanel(R.id.container_help_menu_search);
				break;
			case R.id.btn_help_menu_share:
				showPanel(R.id.container_help_menu_share);
				break;
			case R.id.btn_help_menu_watchlist:
				showPanel(R.id.container_help_menu_watchlist);
				break;
			case R.id.btn_help_menu_license:
				mLaunchActivityHelper.launchLicense();
				break;
			default:
				Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
				break;
		}
	}

	/**
	 * Hides every panel, the client's included, and stops the getting-started video.
	 */
	public void hidePanels() {
		ViewGroup panels = (ViewGroup) findViewById(R.id.container_help_menu_items);
		for (int i = 0; i < panels.getChildCount(); i++) {
			panels.getChildAt(i).setVisibility(View.GONE);
		}
		mVideoPlayerFragment.close();
	}

	private void showPanel(int panelId) {
		hidePanels();
		findViewById(panelId).setVisibility(View.VISIBLE);
	}

	private void playGettingStartedVideo() {
		HelpVideoHelper.getGettingStartedVideo(new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {
				mVideoPlayerFragment.playVideo((Video) params[0]);
				// As in the guide, a user who has seen the video is no longer on a first login.
				UserSession.getInstance().setFirstLogin(false);
			}
		}, getResources());
	}
}
