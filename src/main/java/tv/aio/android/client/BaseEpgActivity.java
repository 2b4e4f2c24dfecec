/*
 * Runs a TV guide screen that combines a channel bar, a video bar, a preview player and overlay
 * panels for more info, messages, PIN entry and a bottom menu. Every hosted fragment and helper
 * reports back to this activity, which routes each event to the fragments it affects. A channel
 * click, for example, passes the adult and locked PIN checks and then reaches changeChannel, which
 * fills the video bar, the player and the inactive channel bar. mEpgState records which overlays
 * are open, and onBackPressed closes them in a fixed priority order. onResume applies channel
 * filter launch parameters and direct-link intent extras, registers the task listener and starts
 * the clock, and onPause cancels tagged web requests and stops that work again. mLiveTV switches
 * the screen between live and web modes, which changes channel filters, search availability and
 * menu items.
 */
package tv.aio.android.client;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.EnumSet;

import org.joda.time.DateTime;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.customfonts.view.FontableTextView;
import tv.aio.android.client.handlers.ActivityResultHandler;
import tv.aio.android.client.handlers.AuthenticationHandler;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.KeyHandler;
import tv.aio.android.client.handlers.UIHandler;
import tv.aio.android.client.helpers.CalendarHelper;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.NetworkStatusHelper;
import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.ChannelFilter;
import tv.aio.android.client.model.ChannelFilterList;
import tv.aio.android.client.model.ChannelSettings;
import tv.aio.android.client.model.SearchChannel;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.BaseAioVideoHelper;
import tv.aio.android.client.model.helper.ChannelHelper;
import tv.aio.android.client.model.helper.HelpVideoHelper;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.parameters.ChannelBarParameters;
import tv.aio.android.client.util.TimeUtil;
import tv.aio.android.client.views.fragments.ChannelBarActiveFragment;
import tv.aio.android.client.views.fragments.ChannelBarInactiveFragment;
import tv.aio.android.client.views.fragments.ChannelBarNoChannelsFragment;
import tv.aio.android.client.views.fragments.DescriptionFragment;
import tv.aio.android.client.views.fragments.FormFragment;
import tv.aio.android.client.views.fragments.MenuChannelFilterFragment;
import tv.aio.android.client.views.fragments.MenuScreenListener;
import tv.aio.android.client.views.fragments.MessageFragment;
import tv.aio.android.client.views.fragments.MoreInfoFragment;
import tv.aio.android.client.views.fragments.PassiveMessageFragment;
import tv.aio.android.client.views.fragments.SearchFragment;
import tv.aio.android.client.views.fragments.SearchInputFragment;
import tv.aio.android.client.views.fragments.ShareFragment;
import tv.aio.android.client.views.fragments.StatusFragment;
import tv.aio.android.client.views.fragments.UserMenuFragment;
import tv.aio.android.client.views.fragments.ValidatePinFragment;
import tv.aio.android.client.views.fragments.VideoBarFragment;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;
import tv.aio.android.client.views.helpers.FacebookHelper;
import tv.aio.android.client.views.helpers.KeyboardHelper;
import tv.aio.android.client.views.helpers.MenuHelper;
import tv.aio.android.client.views.listener.OnGuideButtonBarClickListener;
import tv.aio.android.client.views.listener.OnVideoPlayerButtonClickListener;
import tv.aio.android.client.views.video.BasePlayerAdapter;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskItem;
import tv.aio.android.client.web.WebTaskItemStatus;
import tv.aio.android.client.web.WebTaskItemTags;

/**
 * One activity object listens for every hosted fragment and helper. Most callbacks look up the
 * target fragment by its container id through the FragmentManager instead of keeping a field for
 * it.
 */
public class BaseEpgActivity extends BaseActivity implements
BasePlayerAdapter.OnVideoEventListener, ChannelBarActiveFragment.OnChannelBarChangeListener, 
ChannelBarActiveFragment.OnChannelBarStateChangeListener, OnVideoPlayerButtonClickListener,
OnGuideButtonBarClickListener, MoreInfoFragment.OnMoreInfoListener, MenuScreenListener,
MenuChannelFilterFragment.OnChannelFilterChangedListener, KeyboardHelper.KeyboardInputListener, 
VideoBarFragment.OnVideoBarEventListener, FormFragment.OnFormActionListener, SearchInputFragment.OnSearchListener,
MessageFragment.MessageEventListener, View.OnClickListener, ValidatePinFragment.OnPinSubmitListener, 
KeyboardHelper.KeyboardEventListener, CalendarHelper.OnCalendarUpdatedEventListener {

	private static final String LOG_TAG = BaseEpgActivity.class.getSimpleName();

	/**
	 * Assigned in onCreate from the layout. It plays the preview video and is closed in onPause.
	 */
	protected VideoPlayerFragment mVideoPlayerFragment;

	/**
	 * Bottom Menu for EPG
	 */
	protected MenuHelper mMenuHelper;
	/**
	 * Holds the videos of the current source. changeChannel, showHistory, onRelatedVideoClick and
	 * the search callbacks refill it, and most of them first cancel pending VIDEO_BAR requests.
	 */
	protected VideoBarFragment mVideoBarFragment;

	// Channelbar related fields
	private static final String FRAGMENT_TAG_CHANNEL_BAR = "AIO_FRAGMENT_CHANNELBAR";
	private static final String FRAGMENT_TAG_CHANNEL_BAR_INACTIVE = "AIO_FRAGMENT_CHANNELBAR_INACTIVE";
	private static final String FRAGMENT_TAG_CHANNEL_BAR_NO_CHANNELS = "AIO_FRAGMENT_CHANNELBAR_NO_CHANNELS";
	/**
	 * All three channel bar fragments share R.id.container_channel_bar, and changeChannelBarState
	 * keeps exactly one of them shown.
	 */
	private ChannelBarActiveFragment mChannelBarFragment;
	protected ChannelBarInactiveFragment mChannelBarInactiveFragment;
	private ChannelBarNoChannelsFragment mChannelBarNoChannelsFragment;
	/**
	 * Stays null until the first changeChannelBarState call. Equal states are skipped there, so
	 * code that needs a refresh in the same state must update views itself.
	 */
	protected ChannelBarState mCurrentChannelBarState;
	/**
	 * While true, onVideoComplete clears the flag instead of advancing the video bar, so the help
	 * video does not roll into the next item.
	 */
	protected boolean mPlayingGettingStartedVideo;
	/**
	 * Created on the first onResume. onPause and onStop call it without a null check and rely on
	 * onResume having run first.
	 */
	private CalendarHelper mCalendar;
	/**
	 * Receives the formatted time string in onCalendarUpdated.
	 */
	private UserMenuFragment mClockFragment;


	protected DescriptionFragment mDescriptionFragment;

	/**
	 * True between onResume and onPause.
	 */
	protected boolean mIsResumed;

	/**
	 * A channel waits here while the PIN panel is open. A valid onPinSubmit plays it and sets the
	 * field back to null.
	 */
	private ChannelBarParameters mLockedChannelParams;
	private ChannelBarParameters mAdultChannelParams;

	/**
	 * Each flag is set only by a valid onPinSubmit and is not reset in this class. After one
	 * successful PIN, later channels of that kind open without a prompt.
	 */
	private boolean mLockedPinVerified;
	private boolean mAdultPinVerified;

	private ValidatePinFragment mValidatePinFragment;

	/**
	 * Added to AsyncTaskManager in onResume and removed in onPause, so session expiry is handled
	 * only while the activity is in the foreground.
	 */
	private TaskStatusListener mTaskStatusListener;
	/**
	 * Set by onChannelClicked and consumed by the next onVideoSelected, which then skips one
	 * status update.
	 */
	private boolean mChannelClicked;

	/**
	 * Distinct videos the user opened. Its size is passed to MessageFragment.getMessage each time
	 * a new one is added.
	 */
	private ArrayList<Video> mVideosClicked;

	/**
	 * Null when the layout has no R.id.container_keyboard. Both users of this field check for
	 * that.
	 */
	private KeyboardHelper mKeyboardHelper;

	protected LaunchActivityHelper mLaunchActivityHelper;

	/**
	 * Registered with ChannelHelper in onCreate and removed in onDestroy, so the registration
	 * lasts exactly as long as the activity.
	 */
	private ChannelHelper.ChannelSettingsListener mChannelSettingsListener;

	/**
	 * Set from the settings listener at any time. onResume refreshes the channel bar once and then
	 * clears the flag.
	 */
	private boolean mChannelSettingsChanged = false;

	/**
	 * Store the state of the current visible "page"
	 * i.e. Fullscreen, more info, preview, etc
	 */
	protected EnumSet<EpgState> mEpgState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mLaunchActivityHelper = new LaunchActivityHelper(this);
		// The layout must be set before any findFragmentById or findViewById call below, because
		// the fragments and views come from it.
		setContentView(R.layout.activity_guide);
		mClockFragment = (UserMenuFragment) 
				getFragmentManager().findFragmentById(R.id.fragment_user_menu);
		mEpgState = EnumSet.of(EpgState.PREVIEW);

		mVideosClicked = new ArrayList<Video>();
		// The menu helper is built with the menu layout, its container and list ids, the menu
		// button and the guide container it sits over.
		mMenuHelper = new MenuHelper(this, R.layout.layout_menu,
				R.id.container_menu, R.id.container_menu_list,
				R.id.btn_guide_description_menu, R.id.container_guide);
		// The on-screen keyboard exists only on layouts that contain its container.
		if (findViewById(R.id.container_keyboard) != null) {
			mKeyboardHelper = new KeyboardHelper(this);
			mKeyboardHelper.setKeyboardInputListener(this);
			mKeyboardHelper.setKeyboardEventListener(this);
		}



		FacebookHelper facebookHelper = FacebookHelper.getInstance();

		facebookHelper.checkForFacebookLogin(this);

		// setupChanelBar ends by switching to ACTIVE, which only touches views. This is why it can
		// run before mVideoBarFragment is assigned further down; ACTIVE_NO_CHANNELS would
		// dereference that field.
		setupChanelBar();
		setupMessage();


		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The more-info panel starts hidden, because toggleShowMore decides between opening and
		// closing by isHidden().
		MoreInfoFragment moreInfoFragment = (MoreInfoFragment) getFragmentManager()
				.findFragmentById(R.id.container_more_info);
		ft.hide(moreInfoFragment);
		ft.commit();


		// The PIN panel starts hidden through its own hide(). toggleValidatePin reads isHidden()
		// the same way.
		mValidatePinFragment = (ValidatePinFragment) getFragmentManager()
				.findFragmentById(R.id.container_validate_pin);
		mValidatePinFragment.hide();

		View viewBackButton = findViewById(R.id.btn_menu_back);
		viewBackButton.setOnClickListener(this);

		mTaskStatusListener = new TaskStatusListener();
		// The listener only raises a flag. The channel bar is refreshed later in onResume rather
		// than during the callback.
		mChannelSettingsListener = new ChannelHelper.ChannelSettingsListener() {
			@Override
			public void onChannelSettingsChanged(int channelId,
					ChannelSettings channelSettings) {

				mChannelSettingsChanged = true;
			}
		};
		ChannelHelper.addChannelSettingsListener(mChannelSettingsListener);

		// These three fragments come from the layout and must be assigned before any callback that
		// uses them can run.
		mDescriptionFragment = 
				(DescriptionFragment) fm.findFragmentById(R.id.container_guide_description);
		mVideoPlayerFragment = (VideoPlayerFragment) fm.findFragmentById(R.id.container_video_player);
		mVideoBarFragment =	(VideoBarFragment) fm.findFragmentById(R.id.container_show_thumbs);

		// The UI customizations are applied last, once the fragments and menu exist.
		UIHandler uiHandler = HandlerRegister.getInstance().getHandler(UIHandler.class);
		uiHandler.setEpgUICustomizations(this);
	}

	@Override
	protected void onDestroy() {

		// Unregistering here balances the registration made in onCreate.
		ChannelHelper.removeChannelSettingsListener(mChannelSettingsListener);
		super.onDestroy();
	}

	/**
	 * Configure the Channel Bar Fragments, one for each channel bar state,
	 * reusing fragments that already exist under their tags.
	 */
	private void setupChanelBar() {

		Log.i(LOG_TAG, "setupChanelBar");

		// A single transaction adds whichever channel bar fragments are missing. On a fresh start
		// all three are added; when the FragmentManager already holds them by tag, none are.
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CHANNEL_BAR) == null) {
			mChannelBarFragment = new ChannelBarActiveFragment();
			ft.add(R.id.container_channel_bar, mChannelBarFragment, FRAGMENT_TAG_CHANNEL_BAR);
		} else {
			mChannelBarFragment = (ChannelBarActiveFragment) 
					getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CHANNEL_BAR);
		}

		if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CHANNEL_BAR_INACTIVE) == null) {
			mChannelBarInactiveFragment = new ChannelBarInactiveFragment();
			ft.add(R.id.container_channel_bar, mChannelBarInactiveFragment, 
					FRAGMENT_TAG_CHANNEL_BAR_INACTIVE);
		} else {
			mChannelBarInactiveFragment = (ChannelBarInactiveFragment) 
					getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CHANNEL_BAR_INACTIVE);
		}

		if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CHANNEL_BAR_NO_CHANNELS) == null) {
			mChannelBarNoChannelsFragment = new ChannelBarNoChannelsFragment();
			ft.add(R.id.container_channel_bar, mChannelBarNoChannelsFragment, 
					FRAGMENT_TAG_CHANNEL_BAR_NO_CHANNELS);
		} else {
			mChannelBarNoChannelsFragment = (ChannelBarNoChannelsFragment)
					getFragmentManager().findFragmentByTag(FRAGMENT_TAG_CHANNEL_BAR_NO_CHANNELS);
		}

		// The adds are committed before changeChannelBarState opens its own transaction, so its
		// hide and show calls apply to fragments that are already queued.
		ft.commit();

		//Make the active fragment active.
		changeChannelBarState(ChannelBarState.ACTIVE);
	}
	/**
	 * Applies the channel filter stored in the user session, if it is complete.
	 */
	private void setupChannelFilter() {
		// The filter is applied only when the session holds a type, a string and a display name.
		// Otherwise the channel bar keeps whatever filter it already has.
		Log.i(LOG_TAG, "setupChannelFilter");

		UserSession session = UserSession.getInstance(this);
		String filterString = session.getChannelFilterString();
		ChannelFilter.ChannelFilterType filterType = session.getChannelFilterType();
		String filterDisplayName = session.getChannelFilterDisplayName();
		if(filterType != null && filterString != null && filterDisplayName != null){
			onChannelFilterChanged(filterType, filterString, filterDisplayName);
		}
	}

	/**
	 * Applies the channel filter launch parameters stored in the preferences
	 * to the user session, then sets up the channel filter.
	 */
	private void getChannelFilterLaunchParams(){
		// Launch parameters are read from preferences and cleared as they are consumed, so each
		// one takes effect on a single resume only.
		final UserSession session = UserSession.getInstance(this);
		final SharedPreferencesHelper helper = new SharedPreferencesHelper(this);
		// The live-only extra is set back to false after switching, so a later onResume with the
		// same intent does not switch again.
		if(getIntent() != null && getIntent().getBooleanExtra(
				"INTENT_EXTRA_LIVE_ONLY_EPG", false)){
			switchToLiveTv(AioConfig.getServerConfig());
			getIntent().putExtra("INTENT_EXTRA_LIVE_ONLY_EPG", false);
		}

		// A type code above 0 becomes the session filter type. The preference is then reset to 0
		// to mark it as used.
		if(helper.getPrefInt("tv.aio.android.client.PREF_CHANNEL_FILTER_TYPE_CODE_LAUNCH_PARAM") > 0){
			session.setChannelFilterType(ChannelFilter.ChannelFilterType.fromInteger(
					helper.getPrefInt("tv.aio.android.client.PREF_CHANNEL_FILTER_TYPE_CODE_LAUNCH_PARAM")
					));
			helper.setPrefInt("tv.aio.android.client.PREF_CHANNEL_FILTER_TYPE_CODE_LAUNCH_PARAM", 0);
		}
		// When the type is missing or is neither TAG nor PACKAGE, the launch text is used directly
		// as both the filter string and the display name.
		if(helper.getPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT_LAUNCH_PARAM") != null){
			if(session.getChannelFilterType() == null || 
					(session.getChannelFilterType() != ChannelFilter.ChannelFilterType.TAG && 
					session.getChannelFilterType() != ChannelFilter.ChannelFilterType.PACKAGE)){

				session.setChannelFilterString(helper.getPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT_LAUNCH_PARAM"));
				session.setChannelFilterDisplayName(helper.getPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT_LAUNCH_PARAM"));
				helper.setPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT_LAUNCH_PARAM", null);
				setupChannelFilter();

			}
			else{
				ChannelHelper channelHelper = new ChannelHelper();
				// TAG and PACKAGE filters must be resolved to a filter id first, so the filter
				// list is fetched asynchronously and the launch text stays in preferences until a
				// match is found.
				channelHelper.getChannelFilterList(isLiveTV(), new BaseAioEvent() {

					@Override
					public void onEvent(Object... params) {

						if(params != null && params.length > 0 && params[0] instanceof ChannelFilterList){
							ChannelFilterList cfl = (ChannelFilterList) params[0];
							ChannelFilter cf = cfl.getChannelFilter(
									session.getChannelFilterType(),
									helper.getPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT_LAUNCH_PARAM"));

							// A TAG filter with id 12 yields "12", and a PACKAGE filter with id 12
							// yields "Package12". Without a match the preference is kept, and
							// setupChannelFilter reapplies the existing session values.
							if(cf != null){
								String filterString;
								if(session.getChannelFilterType() == ChannelFilter.ChannelFilterType.TAG){
									filterString = Integer.toString(cf.getId());
								}
								else {
									filterString = "Package" + Integer.toString(cf.getId());
								}
								String displayName = cf.getName();

								session.setChannelFilterString(filterString);
								session.setChannelFilterDisplayName(displayName);

								helper.setPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT_LAUNCH_PARAM", null);
							}

							setupChannelFilter();

						}
					}
				});
			}
		}
		else{
			setupChannelFilter();

		}
	}

	/** 
	 * Hides the message fragment and requests a message for it.
	 */

	private void setupMessage() {
		// The message panel starts hidden and is asked for a message using the clicked-video
		// count, which is 0 at creation. onMessageAvailable, when it is called, shows the panel
		// through toggleMessage.
		Log.i(LOG_TAG, "setupMessage");
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		MessageFragment message = (MessageFragment) getFragmentManager()
				.findFragmentById(R.id.container_message);
		ft.hide(message).commit();

		message.getMessage(mVideosClicked.size(), UserSession.isUserLoggedInAsGuest());
	}

	/**
	 * Show or hide the channel bar fragments as specified by state.
	 */
	private void changeChannelBarState(final ChannelBarState state){

		// A request for the current state does nothing. Otherwise all three fragments are hidden
		// and only the chosen one is shown, so no two of them overlap.
		Log.i(LOG_TAG, "changeChannelBarState");
		if(state != mCurrentChannelBarState){
			final FragmentTransaction ft = getFragmentManager().beginTransaction();

			//Hide all fragments - we'll show the appropriate one below
			ft.hide(mChannelBarFragment).hide(mChannelBarInactiveFragment)
			.hide(mChannelBarNoChannelsFragment);

			// Each state also relinks D-pad focus: the guide buttons move down and the video bar
			// moves up to the view that is now visible.
			switch(state){

			case ACTIVE:
				ft.show(mChannelBarFragment);
				setNextFocusIdsOnChannelBarStateChange(R.id.pagingChannelScrollView);
				break;
			case ACTIVE_NO_CHANNELS:
				ft.show(mChannelBarNoChannelsFragment);
				setNextFocusIdsOnChannelBarStateChange(R.id.layout_channelbar_inactive);
				//clear video bar
				mVideoBarFragment.clearVideoBar();
				// With no channels, the video bar is emptied so it does not keep showing videos
				// from the previous channel.
				break;
			case INACTIVE:
				ft.show(mChannelBarInactiveFragment);
				setNextFocusIdsOnChannelBarStateChange(R.id.layout_channelbar_inactive);
				break;
			}
			ft.commit();
			mCurrentChannelBarState = state;
		}
	}

	/**
	 * Pending requests for every EPG tag are cancelled and the task listener is removed before the
	 * player closes, so no late response updates a paused screen.
	 */
	@Override
	public void onPause() {
		mIsResumed = false;
		cancelOutstandingActivityRequests();
		AsyncTaskManager.getInstance().removeListener(mTaskStatusListener);
		mVideoPlayerFragment.close();
		mCalendar.stopHandler();
		super.onPause();
	}

	@Override
	public void onStop(){
		mCalendar.stopHandler();
		super.onStop();
	}

	/**
	 * The launch filter is applied before checkForDirectLink, so a direct channel link can then
	 * override the filter with ALL.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		getChannelFilterLaunchParams();
		RatingsHelper.fetchAllRatings();
		AsyncTaskManager.getInstance().addListener(mTaskStatusListener);
		// The default time zone is set before the clock is initialised, so the displayed time uses
		// it.
		TimeUtil.setDefaultTimeZone();
		if (mCalendar == null) mCalendar = new CalendarHelper();
		mCalendar.initClock(this);
		mCalendar.startHandler();
		mCalendar.setOnCalendarUpdatedEventListener(this);


		// Settings changed while the activity was away are applied with a single refresh here.
		if(mChannelSettingsChanged){
			mChannelBarFragment.refreshChannelBar();
			mChannelSettingsChanged = false;
		}
		checkForDirectLink();
	}

	/**
	 * The extras are removed before dispatching, so a later resume with the same intent does not
	 * replay the link. A video link wins when both a video and a channel are present. The result
	 * is true only when a video request was started.
	 */
	protected boolean checkForDirectLink(){
		Intent intent = getIntent();
		String type = intent.getStringExtra("VIDEO_TYPE");
		String video = intent.getStringExtra("VIDEO_ID");
		String channel = intent.getStringExtra("CHANNEL_ID");
		intent.removeExtra("VIDEO_TYPE");
		intent.removeExtra("VIDEO_ID");
		intent.removeExtra("CHANNEL_ID");
		if(type != null && video != null)
			return loadDirectLinkVideo(type, video);
		else if(channel != null)
			return loadDirectLinkChannel(channel);
		else
			return false;
	}

	/**
	 * Starts an asynchronous lookup and returns whether a request was made. A found Video plays
	 * with isGettingStarted false, which skips the live refresh in playVideo(Video). Any other
	 * response shows the passive direct-link error.
	 */
	protected boolean loadDirectLinkVideo(String type, String id){
		BaseAioVideoHelper bench = new BaseAioVideoHelper();
		BaseAioEvent event = new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {

				Log.i(LOG_TAG, "direct link");
				if(params != null && params.length > 0 && params[0] instanceof Video){
					Video video = (Video) params[0];

					playVideo(video, false);
				} else {
					PassiveMessageFragment passive =
							(PassiveMessageFragment) 
							getFragmentManager().findFragmentById(R.id.container_passive_message);
					passive.setPassiveMessage(getString(R.string.passive_direct_link_channel_error));
				}
			}
		};
		// An "aio" id must be a decimal integer. Any other id starts no request and reports false.
		if(type.equals("aio")){
			// For example, type "aio" with id "42" requests video 42, while id "abc" returns false
			// without any request.
			int videoId;
			try {
				videoId = Integer.parseInt(id);
			} catch (NumberFormatException e) {
				return false;
			}
			bench.getVideoById(videoId, event);
		}
		else if(type.equals("youtube")){
			// A YouTube id is passed on unchanged as a string.
			bench.getYoutubeById(id, event);
		}
		else{
			return false;
		}
		return true;
	}

	/**
	 * The channel's page is looked up using the current page size. On success the channel bar is
	 * reset to the ALL filter on that page, with the live flag taken from the response. This
	 * method always returns false.
	 */
	protected boolean loadDirectLinkChannel(String id){
		Log.i(LOG_TAG, "channel direct link: " + id);
		int pageSize = mChannelBarFragment.getChannelBarParameters().getPageSize();
		ChannelHelper.getPageForChannel(id, pageSize, new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {

				boolean passive = true;
				if(params != null && params.length > 0 && params[0] instanceof AioJSONObject){
					AioJSONObject response = (AioJSONObject) params[0];
					if(response.getSuccess()){
						passive = false;
						// A successful response carries the page number in its message and the
						// channel's position in the "channelIndex" value.
						int pageNo = Integer.parseInt(response.getMessage());
						ChannelBarParameters cbp =
								mChannelBarFragment.getChannelBarParameters();
						boolean liveOnly = JsonHelper.getBoolean(response, "isLive");
						BaseEpgActivity.this.setLiveTV(liveOnly);
						cbp.setLiveOnly(liveOnly);
						cbp.setChannelFilterType(ChannelFilter.ChannelFilterType.ALL);
						cbp.setCurrentPage(pageNo);
						int channelIndex = Integer.parseInt(
								response.getValue("channelIndex"));
						// Pages after the first select one position further: page 2 with index 3
						// selects 4, while page 0 with index 3 selects 3.
						if (pageNo > 0) {
							channelIndex += 1;
						}
						cbp.setOnPageLoadedSelectedIndex(channelIndex);
						mChannelBarFragment.revertChannelBarParameters(cbp, true);
					}
				}
				if(passive){
					PassiveMessageFragment passiveMessage =
							(PassiveMessageFragment) 
							getFragmentManager().findFragmentById(R.id.container_passive_message);
					passiveMessage.setPassiveMessage(getString(R.string.passive_direct_link_channel_error));
				}
			}
		});
		// Returns immediately, before the response arrives, so callers cannot learn from the
		// return value whether the channel was found.
		return false;
	}


	/**
	 * Results are delegated entirely to the registered ActivityResultHandler, which receives this
	 * activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityResultHandler ARHandler = HandlerRegister.getInstance()
				.getHandler(ActivityResultHandler.class);
		ARHandler.handleActivityResult(requestCode, resultCode, data, this);
	}


	/**
	 * Back closes the topmost layer in this fixed order: message, fullscreen, menu, more info,
	 * then PIN. Only when none of them is open does the default back behaviour run.
	 */
	@Override
	public void onBackPressed() {
		if (mEpgState.contains(EpgState.MESSAGE)) {
			toggleMessage();
		} else if (mEpgState.contains(EpgState.FULLSCREEN)) {
			onFullScreenButtonClick();
		} else if (mMenuHelper.isOpen()) {
			mMenuHelper.goBackOnMenuFragment();
		} else if (mEpgState.contains(EpgState.MORE_INFO)) {
			toggleShowMore();
		} else if (mEpgState.contains(EpgState.VALIDATE_PIN)) {
			toggleValidatePin();
			onPinSubmit(false);
		} else {
			Log.d(LOG_TAG,"pop the back stack from EPG");
			super.onBackPressed();
		}		
	}

	/**
	 * Sets description content
	 * See {@link DescriptionFragment}.
	 * @param currentlyPlayingVideo
	 */
	protected void setDescription(final Video currentlyPlayingVideo) {
		// Does nothing when the layout has no description fragment. Otherwise it shows a truncated
		// description of the given video.
		Log.i(LOG_TAG, "setDescription");
		if (mDescriptionFragment == null) return;
		mDescriptionFragment.setFromVideo(currentlyPlayingVideo);

		mDescriptionFragment.setTruncated(true);
		mDescriptionFragment.updateViews();
	}



	/**
	 * Handles the remote and media keys that the {@link KeyHandler} does not consume.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The registered KeyHandler gets the first chance at every key. The switch below only sees
		// keys it did not handle.
		boolean handled = HandlerRegister.getInstance().getHandler(KeyHandler.class)
				.handleEPGActivityRemote(this, keyCode, event);
		if (handled) {
			return true;
		} else {
			final ServerConfig config = AioConfig.getServerConfig();
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				toggleSearch();
				return true;
			case KeyEvent.KEYCODE_MENU:
				mMenuHelper.toggleShowMenu();
				// When the menu key closes the menu, focus goes back to the menu button, so the
				// D-pad is not left on a view that is now hidden.
				if (!mMenuHelper.isOpen()) {
					setDefaultFocus();
				}
				return true;

			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				VideoPlayerFragment videoPlayer = (VideoPlayerFragment) 
				getFragmentManager().findFragmentById(R.id.container_video_player);
				// Fast forward and rewind act only while the player reports PLAYING, but the key
				// is consumed in every case.
				if (videoPlayer != null && videoPlayer.getPlayerAdapter().status() == BasePlayerAdapter.PlayerStates.PLAYING) {
					videoPlayer.fastForward();
				}
				return true;

			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				onPlayPauseButtonClick();
				return true;

			case KeyEvent.KEYCODE_MEDIA_REWIND:
				videoPlayer = (VideoPlayerFragment) 
				getFragmentManager().findFragmentById(R.id.container_video_player);
				if (videoPlayer != null && videoPlayer.getPlayerAdapter().status() == BasePlayerAdapter.PlayerStates.PLAYING) {
					videoPlayer.rewind();
				}
				return true;
			// Keys reported with key code 0 are dispatched on their hardware scan code. Unlisted
			// scan codes fall through to super.onKeyUp.
			case 0:
				switch (event.getScanCode()) {
				case 450:
					switchToLiveTv(config);
					return true;
				case 451:
					switchToWebTv();
					return true;
				case 455: {
					MoreInfoFragment infoFragment = (MoreInfoFragment) getFragmentManager()
							.findFragmentById(R.id.container_more_info);
					infoFragment.toggleLike();
					Toast toast = Toast.makeText(this, getString(
							R.string.video_liked), Toast.LENGTH_SHORT);
					toast.show();
				}
				return true;
				case 456:
					showHistory();
					return true;
				case 457:
					onFullScreenButtonClick();
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onVideoStart() {
		//not used
	}

	@Override
	public void onVideoPause() {
		//not used
	}

	@Override
	public void onVideoBuffer() {
		//not used
	}

	/**
	 * Normally playback moves on to the next video-bar item. After the getting-started video it
	 * only clears the flag.
	 */
	@Override
	public void onVideoComplete() {
		Log.i(LOG_TAG, "onVideoComplete");
		if (mPlayingGettingStartedVideo) {
			mPlayingGettingStartedVideo = false;
		} else {
			mVideoBarFragment.clickNextVideo();
		}
	}

	/**
	 * Network checking is started on every error. In web mode the next video is tried, while in
	 * live mode the failed stream stays selected. The error text is shown both on the player and
	 * as a toast.
	 */
	@Override
	public void onVideoError() {
		Log.i(LOG_TAG, "onVideoError");

		NetworkStatusHelper netChecker = NetworkStatusHelper.getInstance();
		netChecker.startChecking();

		if (!isLiveTV()) {
			mVideoBarFragment.clickNextVideo();
		}

		final int duration = Toast.LENGTH_LONG;
		final String message = getString(R.string.passive_video_play_error); 
		mVideoPlayerFragment.hideBufferingIndicator();
		mVideoPlayerFragment.showMessage(message);
		Toast.makeText(this, message, duration).show();
	}

	@Override
	public void onVideoTimeUpdate() {
	}

	@Override
	public void onVideoDurationChange() {
	}

	@Override
	public void onChannelSelected(Channel channel) {
		StatusFragment statusFragment = (StatusFragment) getFragmentManager()
				.findFragmentById(R.id.container_status);
		statusFragment.setStatus(channel);
	}

	/**
	 * Always fills the more-info panel. A video that is not yet in the list, by contains(), is
	 * added and triggers a message request with the new count.
	 */
	@Override
	public void onVideoClicked(final Video video) {
		Log.i(LOG_TAG, "onVideoClicked");
		MoreInfoFragment infoFragment = (MoreInfoFragment) getFragmentManager()
				.findFragmentById(R.id.container_more_info);
		infoFragment.populateVideoInfo(video);
		if(!mVideosClicked.contains(video)){
			mVideosClicked.add(video);
			MessageFragment messageFragment = 
					(MessageFragment) getFragmentManager().findFragmentById(R.id.container_message);
			messageFragment.getMessage(mVideosClicked.size(), UserSession.isUserLoggedInAsGuest());
		}
	}

	/**
	 * The first selection after a channel click does not overwrite the status, and the flag is
	 * cleared whatever happened.
	 */
	@Override
	public void onVideoSelected(final Video video) {
		if(!mChannelClicked){
			Log.i(LOG_TAG, "onVideoSelected");
			StatusFragment statusFragment = (StatusFragment)getFragmentManager().findFragmentById(
					R.id.container_status);
			statusFragment.setStatus(video);
		}
		mChannelClicked = false;
	}

	@Override
	public void onBackButtonSelected() {
		StatusFragment statusFragment = (StatusFragment)getFragmentManager().findFragmentById(
				R.id.container_status);
		statusFragment.setStatus(getString(R.string.status_previous_videolist));
	}


	@Override
	public void onVideoBarNextButtonSelect() {
		StatusFragment statusFragment = (StatusFragment)getFragmentManager().findFragmentById(
				R.id.container_status);
		statusFragment.setStatus(getString(R.string.status_videolist_next));
	}

	@Override
	public void onVideoBarPreviousButtonSelect() {
		StatusFragment statusFragment = (StatusFragment)getFragmentManager().findFragmentById(
				R.id.container_status);
		statusFragment.setStatus(getString(R.string.status_videolist_previous));
	}

	/**
	 * The channel name is always set. The image changes only for a Channel or for one of the four
	 * listed drawable ids; any other source keeps the previous image.
	 */
	@Override
	public void onVideoBarParametersChanged(String channelName, Object imageSource) {
		mChannelBarInactiveFragment.setChannelName(channelName);

		if(imageSource instanceof Channel) {
			mChannelBarInactiveFragment.setImageSource((Channel)imageSource);
		} else if (imageSource instanceof Integer) {
			Integer iSource = (Integer) imageSource;
			switch(iSource.intValue()) {
			case R.drawable.chan_history:
			case R.drawable.chan_playlist:
			case R.drawable.chan_related:
			case R.drawable.chan_search:
				mChannelBarInactiveFragment.setImageSource(iSource.intValue());
				break;
			}
		}
		mChannelBarInactiveFragment.updateChannelViews();
	}

	/**
	 * Reverts back to the cbp of a stacked video bar page.
	 * 
	 * @param stackedCBP
	 */
	@Override
	public void onVideoBarChannelBarParametersRevert(ChannelBarParameters stackedCBP) {
		// Pending channel and video bar requests are cancelled first, so responses for the
		// abandoned page cannot overwrite the restored one.
		Log.i(LOG_TAG, "onVideoBarChannelBarParametersRevert");
		cancelChannelRequests();
		StatusFragment statusFragment = (StatusFragment)getFragmentManager().findFragmentById(
				 R.id.container_status);
		statusFragment.setStatusWithChannelFilter(stackedCBP.getChannelFilterDisplayName());
		mChannelBarFragment.revertChannelBarParameters(stackedCBP);
	}

	/**
	 * Returns the view above the video bar for the current channel bar state: the scroll view when
	 * ACTIVE, the inactive layout otherwise. It requires mCurrentChannelBarState to be set, which
	 * onCreate ensures.
	 */
	@Override
	public int onVideoBarGetNextFocusUpId(){
		Log.i(LOG_TAG, "onVideoBarGetNextFocusUpId");
		int nextFocusId = R.id.pagingChannelScrollView;
		switch (mCurrentChannelBarState) {
		case ACTIVE:
			nextFocusId = R.id.pagingChannelScrollView;
			break;
		default:
			nextFocusId = R.id.layout_channelbar_inactive;
			break;
		}
		return nextFocusId;
	}


	@Override
	public void onVideoBarCurrentPageChange(VideoBarFragment videoBar, int newGroupId, int newOffset) {
		Log.i(LOG_TAG, "onVideoBarCurrentPageChange");
	}

	@Override
	public void onChannelBarStateChange(ChannelBarState newState) {
		Log.i(LOG_TAG, "onChannelBarStateChange");
		changeChannelBarState(newState);
	}


	/**
	 * A new channel is clicked
	 */
	@Override
	public void onChannelClicked(final ChannelBarParameters params) {
		// The adult check comes before the locked check. A channel that is both, with neither PIN
		// verified, prompts as adult first; after a valid PIN only mAdultPinVerified is set, so
		// the next click prompts again for the lock.
		mChannelClicked = true;
		if(params != null && params.getChannel() != null){
			Channel channel = params.getChannel();
			//these need to update VideoPlayerFragment and ChannelbarInactive
			if(channel.isAdult() && !mAdultPinVerified){
				//store channel
				mAdultChannelParams = params;
				// Playback waits for onPinSubmit, which changes the channel using the stored
				// params.
				toggleValidatePin();
				//trigger pin popup, change channel onPinSubmit
			} else if (channel.isLocked() && !mLockedPinVerified) {
				//store channel
				mLockedChannelParams = params;
				toggleValidatePin();
				//trigger pin popup, change channel onPinSubmit
			} else {
				changeChannel(params);
			}
		}
	}

	@Override
	public void onChannelBarNextButtonSelect() {
		StatusFragment statusFragment = (StatusFragment)getFragmentManager().findFragmentById(
				R.id.container_status);
		statusFragment.setStatus(getString(R.string.status_videolist_next));
	}

	@Override
	public void onChannelBarPreviousButtonSelect() {
		StatusFragment statusFragment = (StatusFragment)getFragmentManager().findFragmentById(R.id.container_status);
		statusFragment.setStatus(getString(R.string.status_videolist_previous));
	}

	/*-------------------------------------------------------*
	 * Video Bar Button Events
	 *-------------------------------------------------------*/

	@Override
	public void onFullScreenButtonClick() {
		//not used
	}


	@Override
	public void onNextItemButtonClick() {
		Log.i(LOG_TAG, "onNextItemButtonClick");
		mVideoBarFragment.clickNextVideo();
	}

	@Override
	public void onPreviousItemButtonClick() {
		Log.i(LOG_TAG, "onPreviousItemButtonClick");
		mVideoBarFragment.clickPreviousVideo();
	}

	/**
	 * Pauses only when the player reports PLAYING; any other state, including buffering or
	 * stopped, calls play.
	 */
	@Override
	public void onPlayPauseButtonClick() {
		Log.i(LOG_TAG, "onPlayPauseButtonClick");
		if (mVideoPlayerFragment.getStatus() == BasePlayerAdapter.PlayerStates.PLAYING) {
			mVideoPlayerFragment.pause();
		} else {
			mVideoPlayerFragment.play();
		}
	}

	/**
	 * Sharing is offered only when the current item is a Video. Other BaseAioVideo types and null
	 * are ignored.
	 */
	@Override
	public void onShareButtonClick() {
		Log.i(LOG_TAG, "onShareButtonClick");
		BaseAioVideo video = getCurrentlyPlayingVideo();
		if (video instanceof Video) {
			toggleShare(video);
		}
	}

	@Override
	public void onSearchButtonClick() {
		Log.i(LOG_TAG, "onSearchButtonClick");
		toggleSearch();
	}

	@Override
	public void onMenuButtonClick() {
		Log.i(LOG_TAG, "onMenuButtonClick");
		mMenuHelper.toggleShowMenu();
	}

	/**
	 * Pending video bar requests are cancelled before going back, so they cannot refill the bar
	 * after the previous page is restored.
	 */
	@Override
	public void onGuideDescriptionBackToButtonClicked() {
		Log.i(LOG_TAG, "onGuideDescriptionBackToButtonClicked");
		cancelVideoBarRequests();
		mVideoBarFragment.revertVideoBarParametersStack();
	}

	@Override
	public void menuResumed() {
		toggleEPGWebTvMenuItems();
	}

	/**
	 * Pending video bar loads are cancelled and the video bar is given a new ChannelBarParameters
	 * built from params.
	 */
	private void changeChannel(ChannelBarParameters params) {
		Log.i(LOG_TAG, "changeChannel");
		cancelVideoBarRequests();
		mVideoBarFragment.populateVideoBar(new ChannelBarParameters(params));
		Channel channel = params.getChannel();
		// A SearchChannel fills only the video bar. The player and the inactive channel bar keep
		// the last real channel.
		if(channel != null && !(channel instanceof SearchChannel)){
			mVideoPlayerFragment.setChannel(channel);
			mChannelBarInactiveFragment.setChannelName(channel.getDisplayName());
			mChannelBarInactiveFragment.setImageSource(channel);
		}
	}

	@Override
	public void loadMenuFragment(Fragment fragment) {
		mMenuHelper.loadMenuFragment(fragment);
	}

	/**
	 * The more-info panel opens only for a Video, after being filled with it.
	 */
	@Override
	public void onShowMoreButtonClick() {
		Log.i(LOG_TAG, "onShowMoreButtonClick");
		BaseAioVideo video = getCurrentlyPlayingVideo();
		if (video instanceof Video) {
			MoreInfoFragment infoFragment = (MoreInfoFragment) getFragmentManager()
					.findFragmentById(R.id.container_more_info);
			infoFragment.populateVideoInfo((Video) video);
			toggleShowMore();
		}
	}

	/**
	 * Called from the more-info panel, so toggleShowMore closes it first. The related list is then
	 * shown under a related-video heading in the inactive channel bar.
	 */
	@Override
	public void onRelatedVideoClick(final Video video) {
		Log.i(LOG_TAG, "onRelatedVideoClick");
		toggleShowMore();
		cancelVideoBarRequests();
		mChannelBarInactiveFragment
		.setChannelName(getString(R.string.guide_related_video) + video.getTitle());
		mChannelBarInactiveFragment.setImageSource(R.drawable.chan_related);
		// If the bar is already INACTIVE, changeChannelBarState would do nothing, so the views are
		// updated directly instead.
		if (mCurrentChannelBarState != ChannelBarState.INACTIVE)
			onChannelBarStateChange(ChannelBarState.INACTIVE);
		else mChannelBarInactiveFragment.updateChannelViews(mChannelBarInactiveFragment.getView());
		mVideoBarFragment.populateVideoBar(video);
	}


	@Override
	public void onMoreInfoShareButtonClick(Video video) {
		if (video != null) {
			toggleShare(video);
		}
	}

	@Override
	public void onShowInfoShow() {
		//not used
	}

	@Override
	public void onMessageAvailable() {
		Log.i(LOG_TAG, "onMessageAvailable");
		toggleMessage();
	}

	@Override
	public void onMessageDirectLinkVideoClick(String videoType, String videoId) {
		loadDirectLinkVideo(videoType, videoId);
	}

	@Override
	public void onMessageDirectLinkChannelClick(String channelId) {
		loadDirectLinkChannel(channelId);
	}

	/**
	 * A live video with a positive channel id is fetched again before playing, so the newest
	 * stream information is used. If that response is not a Video, nothing plays. Without a
	 * channel id the stored data is played as it is.
	 */
	protected void playVideo(Video video) {
		if (video.isLive()) {
			BaseAioVideoHelper bench = new BaseAioVideoHelper();

			Integer channelID = video.getChannelId();
			if(channelID == null || channelID <= 0){
				Log.d(LOG_TAG, "Try to play the video with the old info" );
			} else{
				//Request the current info of the live video before playing it
				bench.getLiveVideoById(video.getId(), channelID, new BaseAioEvent(){ 

					@Override
					public void onEvent(Object... params) {
						if (params != null && params.length > 0 && params[0] instanceof Video) {
							Video extensiveResult = (Video) params[0];
							playVideo(extensiveResult, false);
						}

					}

				});
				// Returns here because playback happens in the callback. Falling through would
				// start the old data as well.
				return;
			}
		}
		playVideo(video, false);

	}

	/**
	 * Records whether this is the getting-started video, which onVideoComplete reads, before
	 * handing the video to the player.
	 */
	protected void playVideo(Video video, boolean isGettingStarted) {
		mPlayingGettingStartedVideo = isGettingStarted;
		mVideoPlayerFragment.playVideo(video);
	}

	/**
	 * Opening more info hides the header and guide containers so the panel takes their place.
	 * Closing restores them. mEpgState follows the panel's visibility.
	 */
	protected void toggleShowMore() {
		Log.i(LOG_TAG, "toggleShowMore");
		MoreInfoFragment infoFragment = (MoreInfoFragment) getFragmentManager()
				.findFragmentById(R.id.container_more_info);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (infoFragment.isHidden()) {
			findViewById(R.id.container_header).setVisibility(View.GONE);
			findViewById(R.id.container_guide).setVisibility(View.GONE);
			ft.show(infoFragment);
			if (!mEpgState.contains(EpgState.MORE_INFO)) {
				mEpgState.add(EpgState.MORE_INFO);
			}
		} else {
			findViewById(R.id.container_header).setVisibility(View.VISIBLE);
			findViewById(R.id.container_guide).setVisibility(View.VISIBLE);
			ft.hide(infoFragment);
			mEpgState.remove(EpgState.MORE_INFO);
		}
		ft.commit();

	}

	/**
	 * Shows or hides the PIN panel according to isHidden() and keeps VALIDATE_PIN in mEpgState in
	 * step with it.
	 */
	private void toggleValidatePin() {
		Log.i(LOG_TAG, "toggleValidatePin");
		if (mValidatePinFragment.isHidden()) {
			mValidatePinFragment.show();

			if (!mEpgState.contains(EpgState.VALIDATE_PIN)) {
				mEpgState.add(EpgState.VALIDATE_PIN);
			}
		} else {
			mValidatePinFragment.hide();
			mEpgState.remove(EpgState.VALIDATE_PIN);
		}
	}

	/**
	 * In live mode search only logs an error. In web mode a new SearchFragment is toggled in the
	 * menu.
	 */
	protected void toggleSearch() {
		Log.i(LOG_TAG, "toggling search");
		if(isLiveTV()){
			Log.e(LOG_TAG, "Search should not be available in LiveTV");
		} else {
			SearchFragment searchFragment = new SearchFragment();	
			mMenuHelper.toggleShowMenu(searchFragment);
		}
	}

	/**
	 * The share fragment is loaded into the menu before it receives the video. A null or non-Video
	 * item leaves it without one.
	 */
	protected void toggleShare(BaseAioVideo video) {
		Log.i(LOG_TAG, "toggling share");
		ShareFragment shareFragment = new ShareFragment();	
		mMenuHelper.loadMenuFragment(shareFragment);
		if (video != null && video instanceof Video) {
			shareFragment.setVideo((Video) video);
		}
	}

	/**
	 * While the message is shown, the guide container blocks focus from its children so the D-pad
	 * stays in the message. Hiding the message restores focus, forces the ACTIVE channel bar and
	 * focuses its selected item.
	 */
	private void toggleMessage() {
		Log.i(LOG_TAG, "toggleMessage");
		final ViewGroup epgContainer = (ViewGroup) findViewById(R.id.container_guide);

		final MessageFragment message = (MessageFragment) getFragmentManager()
				.findFragmentById(R.id.container_message);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (message.isHidden()) {
			epgContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			ft.show(message);
			Animation inAnimation = AnimationUtils.loadAnimation(this,
					R.anim.menu_in_animation);
			// The animation runs on the fragment's view before the transaction commits, so the
			// slide starts as the show or hide is applied.
			message.getView().startAnimation(inAnimation);
			if (!mEpgState.contains(EpgState.MESSAGE)) {
				mEpgState.add(EpgState.MESSAGE);
			}
		} else {
			Animation outAnimation = AnimationUtils.loadAnimation(this,
					R.anim.menu_out_animation);
			message.getView().startAnimation(outAnimation);

			epgContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			ft.hide(message);
			mEpgState.remove(EpgState.MESSAGE);
			changeChannelBarState(ChannelBarState.ACTIVE);
			mChannelBarFragment.focusSelectedItem();
		}
		ft.commit();
	}

	/**
	 * Set the Down NextFocus ID's for the guide description buttons
	 * and the Up NextFocus ID's for the video bar
	 * 
	 * @param newId
	 */
	private void setNextFocusIdsOnChannelBarStateChange(final int newId) {
		// Keeps D-pad navigation between the guide buttons, the channel bar and the video bar
		// pointing at whichever channel bar view is currently shown.
		Log.i(LOG_TAG, "setNextFocusIdsOnChannelBarStateChange - nextFocusId: " + newId);
		final ViewGroup guideButtonBarContainer = (ViewGroup) findViewById(R.id.container_guide_description_buttons);
		ViewHelper.setNextFocusIdForViewGroup(guideButtonBarContainer, newId, ViewHelper.Direction.DOWN);

		final ViewGroup videoBarHandleContainer = (ViewGroup) findViewById(R.id.container_video_bar);
		ViewHelper.setNextFocusIdForViewGroup(videoBarHandleContainer, newId, ViewHelper.Direction.UP);
	}

	/**
	 * Most items run their action and then close the menu. The filter item instead loads its
	 * fragment into the open menu, and sign-out finishes this activity.
	 */
	@Override
	public void menuItemClicked(int id) {
		switch(id){
		case R.id.btn_list_guide_menu_store :
			mLaunchActivityHelper.launchVod();
			mMenuHelper.toggleShowMenu();
			break;
		case R.id.btn_list_guide_menu_epg:
			switchToWebTv();
			mMenuHelper.toggleShowMenu();
			break;
		case R.id.btn_list_guide_menu_live_tv :
			switchToLiveTv(AioConfig.getServerConfig());
			mMenuHelper.toggleShowMenu();
			break;
		case R.id.btn_list_guide_menu_tv_apps :
			mLaunchActivityHelper.launchTvApps();
			mMenuHelper.toggleShowMenu();
			break;
		case R.id.btn_list_guide_menu_filter:
			final MenuChannelFilterFragment channelFilter = new MenuChannelFilterFragment(isLiveTV());
			loadMenuFragment(channelFilter);
			break;
		case R.id.btn_list_guide_menu_history :
			showHistory();
			mMenuHelper.toggleShowMenu();
			break;
		case R.id.btn_list_guide_menu_settings :
			AuthenticationHandler authHandler = HandlerRegister.getInstance()
			.getHandler(AuthenticationHandler.class);
			// When the authentication handler returns false, settings are launched directly.
			// Either way the menu closes afterwards.
			if (!authHandler.handleAuthenticationForSettings(this)) {
				mLaunchActivityHelper.launchSettings();
			}
			mMenuHelper.toggleShowMenu();
			break;
		case R.id.btn_list_menu_signout :
			mLaunchActivityHelper.logoutAndLaunchWelcome();
			finish();
			break;
		case R.id.btn_list_guide_menu_getting_started:
			playGettingStartedVideo();
			mMenuHelper.toggleShowMenu();
			break;
		case R.id.btn_list_guide_menu_help:
			mLaunchActivityHelper.launchHelp();
			mMenuHelper.toggleShowMenu();
			break;
		default:
			Log.w(LOG_TAG, "menuItemClicked called with unhandled itemId: " + id);
		}

	}

	/**
	 * The flag is set before the asynchronous request, so onVideoComplete treats the video as the
	 * getting-started one.
	 */
	protected void playGettingStartedVideo() {
		mPlayingGettingStartedVideo = true;
		HelpVideoHelper.getGettingStartedVideo(new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {
				// The result is cast without a type check, so the callback expects a Video in
				// params[0].
				Video videoToPlay = (Video) params[0];

				StatusFragment statusFragment = (StatusFragment) getFragmentManager()
						.findFragmentById(R.id.container_status);
				statusFragment.clear();

				playVideo(videoToPlay, true);
				// After the help video starts, the session stops treating this as the first login.
				UserSession.getInstance().setFirstLogin(false);


			}
		}, getResources());
	}

	/**
	 * If they're in WebTV, a click brings them into Live TV with the All filter,
	 * or launches the grid if it is used for Live TV.
	 * <p>
	 * And void if the user is currently LiveTV
	 */
	protected void switchToLiveTv(final ServerConfig config) {
		// Does nothing when already live. With the grid enabled the grid activity is launched
		// instead. When live TV is disabled nothing happens at all.
		if(!isLiveTV()){
			if (config.isLiveTvEnabled() && config.isUseGridForLiveTV()) {
				mLaunchActivityHelper.launchGridIfEnabled();
			}
			else if (config.isLiveTvEnabled()) {
				// Live mode uses the ALL filter with "ALL" as the filter string and a live flag of
				// true, and setLiveTV then updates the guide title.
				mChannelBarFragment.changeChannelFilter(ChannelFilter.ChannelFilterType.ALL, "ALL","ALL", true);
				setLiveTV(true);
				//empty status bar when moving from Live/WebTV
				StatusFragment statusFragment = (StatusFragment) getFragmentManager()
						.findFragmentById(R.id.container_status);
				statusFragment.clear();
			}
		}
	}

	/**
	 * If the user is currently in Live TV, this will have them go back into WebTV with the
	 * "ALL" modifier
	 */
	protected void switchToWebTv(){
		// Reverses switchToLiveTv: the ALL filter with an empty filter string and a live flag of
		// false, followed by clearing the status bar.
		if (isLiveTV()){
			mChannelBarFragment.changeChannelFilter(ChannelFilter.ChannelFilterType.ALL, "","ALL", false);
			setLiveTV(false);
			//empty status bar when moving from Live/WebTV
			StatusFragment statusFragment = (StatusFragment) getFragmentManager()
					.findFragmentById(R.id.container_status);
			statusFragment.clear();
		}
	}

	@Override
	public void onChannelFilterChanged(ChannelFilter.ChannelFilterType filterType,
			String filterString, String filterDisplayName) {
		Log.i(LOG_TAG, "onChannelFilterChanged");
		// The menu is closed with refocus of the menu button blocked, so focus can go to the
		// channel bar instead.
		if(mMenuHelper.isOpen()){
			mMenuHelper.setBlockMenuButtonRefocus(true);
			mMenuHelper.toggleShowMenu();
		}

		// Storing the filter in the session lets setupChannelFilter apply it again on the next
		// resume.
		UserSession.getInstance(this).setChannelFilterString(filterString);
		UserSession.getInstance(this).setChannelFilterType(filterType);
		UserSession.getInstance(this).setChannelFilterDisplayName(filterDisplayName);
		// Old channel and video bar requests are cancelled before the new filter loads, and the
		// bar is forced ACTIVE so the filtered channels can be seen.
		cancelChannelRequests();
		changeChannelBarState(ChannelBarState.ACTIVE);
		mChannelBarFragment.changeChannelFilter(filterType, filterString,filterDisplayName, isLiveTV());
		//these need to also update status fragment
		StatusFragment statusFragment = (StatusFragment)getFragmentManager().findFragmentById(
				R.id.container_status);
		statusFragment.setStatusWithChannelFilter(filterDisplayName);


	}

	/**
	 * The on-screen keyboard attaches only when the helper exists and the user has enabled it in
	 * the session.
	 */
	@Override
	public void onEditTextSelected(int editTextId) {
		if(mKeyboardHelper != null && 
				UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard()){
			mKeyboardHelper.attach(editTextId);
		}
	}

	@Override
	public void onKeyboardInput(String input, int editTextId) {
	}

	@Override
	public void onKeyboardInputComplete(String input, int editTextId,
			boolean canceled) {
		Log.i(LOG_TAG, "onKeyboardInputComplete");
		// Text from the channel-find field becomes a SEARCH filter, with the input as both its
		// string and its display name. Text from the new-search field is passed to the
		// SearchInputFragment when that is the fragment in the menu list. Cancelled input is
		// ignored.
		if (!canceled && editTextId == R.id.list_guide_filter_chanfind) {
			onChannelFilterChanged(ChannelFilter.ChannelFilterType.SEARCH, input, input);
		} else if (!canceled && editTextId == R.id.edittxt_new_search) {
			Fragment searchInput = getFragmentManager()
					.findFragmentById(R.id.container_menu_list);
			if (searchInput instanceof SearchInputFragment) {
				SearchInputFragment newSearchInput = (SearchInputFragment) searchInput;
				newSearchInput.performSearch(input);
			}

		}
	}

	@Override
	public void onSearchLiveSelect(String searchTerm) {
		Log.i(LOG_TAG, "onSearchLiveSelect");
		cancelVideoBarRequests();
		mVideoBarFragment.populateVideoBarFromLiveSearch(searchTerm);
	}

	/**
	 * A search channel is added to the channel bar, the menu is hidden, and the bar's parameters
	 * are set to the search result.
	 */
	@Override
	public void onSearchVideoSelect(SearchChannel searchChannel) {
		Log.i(LOG_TAG, "onSearchVideoSelect");
		mChannelBarFragment.addSearchChannel(true);
		if (mMenuHelper.isOpen()) {
			mMenuHelper.hideMenu();
		}
		mChannelBarFragment.setChannelBarParameters(searchChannel);
		// changeChannel reads the parameters after setChannelBarParameters, so it loads the search
		// channel just set. As a SearchChannel it fills only the video bar.
		changeChannel(getCurrentChannelParams());
	}

	@Override
	public void onSearchVodSelect(String searchTerm) {
		//none atm
	}

	/**
	 * A valid PIN serves the pending adult channel first and then the pending locked channel. Each
	 * one marks its flag verified, changes channel and clears its params.
	 */
	@Override
	public void onPinSubmit(boolean valid) {
		Log.i(LOG_TAG, "onPinSubmit");
		if  (valid) {
			if (mAdultChannelParams != null) {
				mAdultPinVerified = true;
				changeChannel(mAdultChannelParams);
				mAdultChannelParams = null;
			} 
			if (mLockedChannelParams != null) {
				mLockedPinVerified = true;
				changeChannel(mLockedChannelParams);
				mLockedChannelParams = null;
			}
		} else {
			//make popup display with invalid pin, can try again by clicking channel
			PassiveMessageFragment passive =
					(PassiveMessageFragment) 
					getFragmentManager().findFragmentById(R.id.container_passive_message);
			// The pending params are kept, so the user can retry by clicking the channel again.
			passive.setPassiveMessage(getString(R.string.guide_invalid_pin));
		}
		// The PIN panel is toggled after each submit, whatever the result.
		toggleValidatePin();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_menu_back) {
			onBackPressed();
		}

	}

	@Override
	public boolean onKeyboardSpatnavRightWrap() {
		return false;
	}

	@Override
	public boolean onScreenKeyboardShown() {
		return mKeyboardHelper != null && mKeyboardHelper.isOnScreen();
	}


	/**
	 * Only session expiry is handled: the user is logged out to the welcome screen and this
	 * activity finishes.
	 */
	private class TaskStatusListener implements AsyncTaskManager.TaskStatusUpdateListener{

		@Override
		public void onTaskStatusUpdate(WebTaskItem taskItem,
				WebTaskItemStatus status) {
			// nothing to do
		}

		@Override
		public void onSessionExpired() {
			mLaunchActivityHelper.logoutAndLaunchWelcome();
			finish();
		}
	}

	/**
	 * Cancels pending CHANNEL_BAR tasks and then the video bar's, since a channel change makes
	 * both stale.
	 */
	private void cancelChannelRequests(){
		Log.d(LOG_TAG, "Canceling all outstanding channel Requests");
		AsyncTaskManager.getInstance().clearTasksByTag(WebTaskItemTags.CHANNEL_BAR);
		cancelVideoBarRequests();
	}

	private void cancelVideoBarRequests(){
		Log.d(LOG_TAG, "Canceling all outstanding Video Bar Requests");
		AsyncTaskManager.getInstance().clearTasksByTag(WebTaskItemTags.VIDEO_BAR);
	}

	/**
	 * Clears the pending tasks under all five tags that screens of this activity issue.
	 */
	private void cancelOutstandingActivityRequests() {
		EnumSet<WebTaskItemTags> tagsToClear = EnumSet.of(
				WebTaskItemTags.EPG_ACTIVITY, WebTaskItemTags.CHANNEL_BAR, WebTaskItemTags.SOCIAL,
				WebTaskItemTags.VERIFY_PIN, WebTaskItemTags.VIDEO_BAR);
		AsyncTaskManager.getInstance().clearTasksByTags(tagsToClear);
	}

	/*-------------------------------------------------------*
	 * Getter methods
	 *-------------------------------------------------------*/

	/**
	 * Return the video currently playing in the preview.
	 * 
	 * @return null if there is no video player or no video
	 */
	public BaseAioVideo getCurrentlyPlayingVideo() {
		// Returns null when there is no player fragment. Otherwise it returns whatever the player
		// currently holds, which may also be null.
		return mVideoPlayerFragment == null ? null : mVideoPlayerFragment.getVideo();
	}

	/**
	 * The active channel bar's parameters, even while another channel bar state is shown.
	 */
	public ChannelBarParameters getCurrentChannelParams() {
		return mChannelBarFragment.getChannelBarParameters();
	}

	/**
	 * Used as flags in mEpgState. PREVIEW is the base state, and the others mark overlays that
	 * back closes.
	 */
	public enum EpgState {
		PREVIEW, FULLSCREEN, MORE_INFO, MESSAGE, VALIDATE_PIN;
	}

	/**
	 * Each value selects one of the three channel bar fragments in changeChannelBarState.
	 */
	public enum ChannelBarState {
		ACTIVE, INACTIVE, ACTIVE_NO_CHANNELS;
	}


	/**
	 * After the window regains focus, set the focus onto the guide menu button.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Regaining window focus moves focus back to the menu button, because the view that had
		// focus may have been hidden meanwhile.
		Log.d(LOG_TAG, "has " + (hasFocus ? "Gained" : "Lost") + " focus!");
		if (hasFocus) {
			setDefaultFocus();
		} 
	}

	private void setDefaultFocus(){
		findViewById(R.id.btn_guide_description_menu).requestFocus();
	}

	/**
	 * Write out the time.
	 */
	@Override
	public void onCalendarUpdated(String timeString) {
		// Called with the formatted time and forwarded to the user-menu fragment's clock.
		mClockFragment.setTime(timeString);

	}

	@Override
	public void onCalendarUpdated(DateTime date) {
	}

	// whether to load LiveTV, otherwise WebTV
	private boolean mLiveTV = false;

	/**
	 * mLiveTV starts false, so the screen opens in web mode until setLiveTV changes it.
	 */
	protected boolean isLiveTV() {
		return mLiveTV;
	}

	protected void setLiveTV(boolean liveTV) {
		this.mLiveTV = liveTV;
		View v = findViewById(R.id.guide_title_text);
		// The title text changes only when the view exists and is a FontableTextView: it shows the
		// grid title in live mode and the guide title in web mode.
		if (v != null && (v instanceof FontableTextView)) {
			FontableTextView statusText = (FontableTextView) v;
			String guideTitle = getString(mLiveTV ? R.string.global_grid : R.string.global_guide);
			statusText.setText(guideTitle);
		}
	}

	/**
	 * Changes visibility for menu based on config
	 */
	protected void toggleEPGWebTvMenuItems() {

		// The live and web switch items are shown only when live TV is enabled and the grid is not
		// used. Exactly one of them is visible, the one that leads to the other mode.
		ServerConfig serverConfig = AioConfig.getServerConfig();
		if (!serverConfig.isUseGridForLiveTV() && serverConfig.isLiveTvEnabled()) {
			ViewHelper.changeVisibility(R.id.btn_list_guide_menu_live_tv, isLiveTV() ? View.GONE : View.VISIBLE, this);
			ViewHelper.changeVisibility(R.id.btn_list_guide_menu_epg, isLiveTV() ? View.VISIBLE : View.GONE, this);
		}

		// Guests get their own list of menu items to hide, read from a resource array.
		final int menuItemsToHide = UserSession.isUserLoggedInAsGuest() 
				? R.array.menu_items_to_hide_from_guest : R.array.menu_items_to_hide;

		ViewVisibilityConfigHelper.hideViewsBasedOnConfig(this,
				menuItemsToHide);
	}

	/**
	 * Gets Show History and opens that in the Video Bar
	 */
	private void showHistory(){
		// Pending video bar requests are cancelled so they cannot replace the history after it
		// loads.
		cancelVideoBarRequests();
		mVideoBarFragment.populateVideoBarFromShowHistory();
		mChannelBarInactiveFragment.setChannelName(getString(R.string.guide_channelbar_showhistory));
		mChannelBarInactiveFragment.setImageSource(R.drawable.chan_history);

		// With an empty history the inactive bar's title and episode are cleared and the status
		// shows a no-results text.
		if (UserSession.getInstance().getShowHistory().isEmpty()) {
			mChannelBarInactiveFragment.setVideoTitle("");
			mChannelBarInactiveFragment.setVideoEpisode("");
			mChannelBarInactiveFragment.updateVideoViews();
			StatusFragment statusFragment = (StatusFragment) getFragmentManager()
					.findFragmentById(R.id.container_status);
			if(statusFragment != null) {
				statusFragment.setStatus(getText(R.string.video_history_no_results).toString());
			}
		}

		mChannelBarInactiveFragment.updateChannelViews();
		// Switching to INACTIVE shows the inactive bar that now carries the history heading. If
		// the bar is already inactive this call does nothing, and the updateChannelViews call
		// above has already refreshed it.
		changeChannelBarState(ChannelBarState.INACTIVE);

	}
}
