/*
 * Runs the video-on-demand screen. It ties the layout's fragments (asset bar, more-info panel,
 * player, status line, description, PIN prompt and slide-out menu) to each other and reacts to
 * their callbacks, to menu picks and to remote keys. Browsing goes through the asset bar, which is
 * refilled with default, search, filter or rented parameters; mIsFiltered records when Back should
 * restore the default list. Renting fetches the video again from the server and queues dialogs for
 * a changed rating or price. It then passes through the authentication handler and an optional
 * purchase PIN before calling the rent helper and playing the returned video. onPause and onStop
 * rely on the calendar created in onResume.
 */
package tv.aio.android.client;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;

import org.joda.time.DateTime;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.ActivityResultHandler;
import tv.aio.android.client.handlers.AuthenticationHandler;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.KeyHandler;
import tv.aio.android.client.handlers.UIHandler;
import tv.aio.android.client.helpers.CalendarHelper;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.model.UserProfile;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.model.callbacks.VodAssetRentedCallback;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.VodVideoHelper;
import tv.aio.android.client.model.returnobjects.Error;
import tv.aio.android.client.parameters.VodRentedParameters;
import tv.aio.android.client.parameters.VodSearchParams;
import tv.aio.android.client.util.TimeUtil;
import tv.aio.android.client.views.KeyboardView;
import tv.aio.android.client.views.fragments.ConfirmFragment;
import tv.aio.android.client.views.fragments.DescriptionFragment;
import tv.aio.android.client.views.fragments.FormFragment;
import tv.aio.android.client.views.fragments.MenuScreenListener;
import tv.aio.android.client.views.fragments.PassiveMessageFragment;
import tv.aio.android.client.views.fragments.SearchVodInputFragment;
import tv.aio.android.client.views.fragments.StatusFragment;
import tv.aio.android.client.views.fragments.UserMenuFragment;
import tv.aio.android.client.views.fragments.ValidatePinFragment;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;
import tv.aio.android.client.views.fragments.VodAssetBarFragment;
import tv.aio.android.client.views.fragments.VodMenuFilterFragment;
import tv.aio.android.client.views.fragments.VodMenuMyRentedFragment;
import tv.aio.android.client.views.fragments.VodMoreInfoFragment;
import tv.aio.android.client.views.fragments.VodVerificationFragment;
import tv.aio.android.client.views.helpers.KeyboardHelper;
import tv.aio.android.client.views.helpers.MenuHelper;
import tv.aio.android.client.views.helpers.VodVideoDisplayHelper;
import tv.aio.android.client.views.listener.OnVideoPlayerButtonClickListener;
import tv.aio.android.client.views.video.BasePlayerAdapter;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskItem;
import tv.aio.android.client.web.WebTaskItemStatus;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.request.RequestParams;

/**
 * Implements the listener interfaces of the fragments and helpers it owns, so each of them reports
 * back here. Most callbacks either refill the asset bar, open or close a panel, or move a rental
 * forward.
 */
public class BaseVodActivity extends BaseActivity implements View.OnClickListener, MenuScreenListener,
        FormFragment.OnFormActionListener, KeyboardHelper.KeyboardInputListener, SearchVodInputFragment.OnSearchVodListener,
        VodMenuFilterFragment.OnFilterSelected, VodAssetBarFragment.VodAssetBarEventListener,
        VodMoreInfoFragment.VodMoreInfoEventListener, BasePlayerAdapter.OnVideoEventListener,
        OnVideoPlayerButtonClickListener, ValidatePinFragment.OnPinSubmitListener,
        VodMenuMyRentedFragment.OnMyRentedItemSelected, CalendarHelper.OnCalendarUpdatedEventListener,
        KeyboardHelper.KeyboardEventListener, ConfirmFragment.DialogListener{

    private static final String LOG_TAG = BaseVodActivity.class.getSimpleName();

    protected KeyboardHelper mKeyboardHelper;
    protected MenuHelper mMenuHelper;
    protected VodMoreInfoFragment mMoreInfoFragment;
    protected VodAssetBarFragment mAssetBarFragment;
    private DescriptionFragment mDescriptionFragment;
    /**
     * True while the asset bar shows anything other than the default VodSearchParams list.
     * onBackPressed uses it to restore that list before leaving, and onResume resets it.
     */
    private boolean mIsFiltered = false;
    protected VideoPlayerFragment mVideoPlayerFragment;
    private LaunchActivityHelper mLaunchActivityHelper;
    private TaskStatusListener mTaskStatusListener;

    private StatusFragment mStatusFragment;
    private SearchVodInputFragment mSearchFragment;

    private PassiveMessageFragment mPassiveMessageFragment;
    private ProgressDialog mProgressDialog;

    /**
     * Set in onCreate and cleared after the first page change, so only the first loaded page
     * auto-selects a video; onResume does not set it again.
     */
    private boolean mSelectVideoAfterLoad;

    private ValidatePinFragment mValidatePinFragment;
    /**
     * Once a valid PIN is submitted, later adult filters skip the PIN prompt; an invalid
     * submission sets it back to false.
     */
    private boolean mPinVerified;
    /**
     * Adult filter held until the PIN prompt is answered; onPinSubmit applies it.
     */
    private VodSearchParams mAdultParams;
    /**
     * Pending change notices for one rental, shown one at a time. add puts a dialog at the tail
     * and pop takes from the head, so they appear in the order they were queued.
     */
    private ArrayDeque<ConfirmFragment> mRentConfirmNotificationList;
    private CalendarHelper mCalendar;
    private UserMenuFragment mClockFragment;

    /**
     * Set by onSearchFilter so that the next filter choice goes back to the search input with the
     * chosen type and genre instead of filtering the asset bar.
     */
    private boolean mIsSearching;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLaunchActivityHelper = new LaunchActivityHelper(this);

        // The layout must be set before the findFragmentById and findViewById calls below, which
        // read fragments and views from it.
        setContentView(R.layout.activity_vod);

        // View groups passed to MenuHelper together with the menu containers; the capacity of 2
        // matches the two ids added.
        ArrayList<Integer> viewGroupIdList = new ArrayList<Integer>(2);
        viewGroupIdList.add(R.id.container_header);
        viewGroupIdList.add(R.id.container_vod);

        mMenuHelper = new MenuHelper(this, R.layout.layout_menu_vod, R.id.container_menu, R.id.container_menu_list, R.id.btn_vod_menu, viewGroupIdList);

        FragmentManager fragmentManager = getFragmentManager();
        // Fragments are declared in the layout and looked up, not created. mMoreInfoFragment and
        // mValidatePinFragment are used below without a null check, so the layout has to contain
        // both.
        mMoreInfoFragment = (VodMoreInfoFragment) fragmentManager.findFragmentById(R.id.container_vod_more_info);
        mStatusFragment = (StatusFragment) fragmentManager.findFragmentById(R.id.container_status);
        mPassiveMessageFragment = (PassiveMessageFragment) fragmentManager.findFragmentById(R.id.container_passive_message);
        mAssetBarFragment = (VodAssetBarFragment) fragmentManager.findFragmentById(R.id.container_vod_assetbar);
        mVideoPlayerFragment = (VideoPlayerFragment) getFragmentManager().findFragmentById(R.id.container_video_player);
        mDescriptionFragment = (DescriptionFragment) getFragmentManager().findFragmentById(R.id.container_vod_description);
        mClockFragment = (UserMenuFragment) getFragmentManager().findFragmentById(R.id.fragment_user_menu);

	    // The keyboard helper exists only when the layout has a keyboard container, so every later
	    // use checks mKeyboardHelper for null first.
	    if (findViewById(R.id.container_keyboard) != null) {
            mKeyboardHelper = new KeyboardHelper(this);
            mKeyboardHelper.setKeyboardInputListener(this);
            mKeyboardHelper.setKeyboardEventListener(this);
	    }

        mMoreInfoFragment.hide();

        findViewById(R.id.btn_vod_menu).setOnClickListener(this);
        findViewById(R.id.btn_menu_back).setOnClickListener(this);

        mSelectVideoAfterLoad = true;

        // Registered with AsyncTaskManager in onResume and removed in onPause.
        mTaskStatusListener = new TaskStatusListener();

        mValidatePinFragment = (ValidatePinFragment) getFragmentManager().findFragmentById(R.id.container_validate_pin);
        mValidatePinFragment.hide();

        mRentConfirmNotificationList = new ArrayDeque<ConfirmFragment>();

        // Lets the registered UI handler customise the VOD screen once all views and fragments are
        // in place.
        HandlerRegister.getInstance().getHandler(UIHandler.class).setVodUICustomizations(this);

    }

    /**
     * ProgressDialog.show creates and displays the dialog in one step, and its content is then
     * swapped for the loader layout. It is called lazily from showProgressSpinner.
     */
    public void initializeProgressSpinner() {
        mProgressDialog = ProgressDialog.show(this, null, null);
        mProgressDialog.setContentView(R.layout.layout_guide_loader);
    }

    /**
     * Dismisses the dialog and drops the reference, so the next showProgressSpinner builds a new
     * one, whereas hideProgressSpinner only hides it.
     */
    public void deinitializeProgressSpinner() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onPause() {
        // Before handing off to super, it clears queued VOD web tasks, stops listening for task
        // status, closes the player, stops the clock and dismisses the spinner.
        cancelOutstandingActivityRequests();
        AsyncTaskManager.getInstance().removeListener(mTaskStatusListener);
        mVideoPlayerFragment.close();
	    mCalendar.stopHandler();
        deinitializeProgressSpinner();
        super.onPause();
    }

    @Override
    public void onStop(){
        // Stops the clock handler again, as onPause also does.
        mCalendar.stopHandler();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume fetches the ratings again and resets the asset bar to the unfiltered default
        // list, so a filter applied before pausing is not kept.
        RatingsHelper.fetchAllRatings();
        mAssetBarFragment.populateAssetBar(new VodSearchParams());
        mIsFiltered = false;
        AsyncTaskManager.getInstance().addListener(mTaskStatusListener);
        TimeUtil.setDefaultTimeZone();
        // The calendar is created once and reused; the clock is started again on every resume.
        if (mCalendar == null) {
        	mCalendar = new CalendarHelper();
        }
        mCalendar.initClock(this);
        mCalendar.startHandler();
        mCalendar.setOnCalendarUpdatedEventListener(this);
        hideVodPlayerControls();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        if (hasFocus) {
            setDefaultFocus();
        }
    }

    private void hideVodPlayerControls() {
        // Hides the player's skip, next and back buttons, and only when the player fragment was
        // found.
        if (mVideoPlayerFragment != null) {
            mVideoPlayerFragment.setSkipNextBackButtonVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHandler activityResultHandler = HandlerRegister.getInstance().getHandler(ActivityResultHandler.class);
        // Results are delegated to ActivityResultHandler; when it returns false nothing further
        // happens here.
        if (!activityResultHandler.handleActivityResult(requestCode, resultCode, data, this)) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer per press in this order: the more-info panel, then one step back
        // through the menu, then the PIN prompt, then a filtered list reset to the default. Only
        // after that does the activity's own back run. For example, with the menu open on a
        // filtered list, the first press steps the menu back and the list stays filtered.
        if (mMoreInfoFragment.isVisible()) {
            mMoreInfoFragment.hide();
        }
        else if (mMenuHelper.isOpen()) {
            mMenuHelper.goBackOnMenuFragment();
        }
        else if (!mValidatePinFragment.isHidden()) {
            mValidatePinFragment.hide();
        }
        else if (mIsFiltered) {
            mAssetBarFragment.populateAssetBar(new VodSearchParams());
            mIsFiltered = false;
        }
        else {
            Log.d(LOG_TAG, "pop the back stack from VOD");
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        Log.i(LOG_TAG, "onClick");
        // The on-screen back button reuses onBackPressed, so it follows the same layered order as
        // the hardware key.
        switch (v.getId()) {
            case R.id.btn_menu_back:
                onBackPressed();
                break;
            case R.id.btn_vod_menu:
                mMenuHelper.toggleShowMenu();
                break;
            default:
                Log.i(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    @Override
    public void onSearch(VodSearchParams vodSearchParams) {
        // Closes the menu if it is open and marks the list as filtered, so Back restores the
        // default list.
        if (mMenuHelper.isOpen()) {
            mMenuHelper.toggleShowMenu();
        }
        mIsFiltered = true;
        mAssetBarFragment.populateAssetBar(vodSearchParams);
    }

    @Override
    public void loadMenuFragment(Fragment fragment) {
        // MenuHelper shows the given fragment as the menu's content.
        mMenuHelper.loadMenuFragment(fragment);
    }

    @Override
    public void menuItemClicked(int itemId) {
        // Items that launch another screen close the menu afterwards. Search, filter and rented
        // swap in a new menu fragment and leave the menu open. Sign-out finishes this activity,
        // and history does nothing.
        switch (itemId) {
            case R.id.btn_list_guide_menu_tv_apps:
                mLaunchActivityHelper.launchTvApps();
                mMenuHelper.toggleShowMenu();
                break;
            case R.id.btn_list_menu_signout:
                mLaunchActivityHelper.logoutAndLaunchWelcome();
                finish();
                break;
            case R.id.btn_list_vod_menu_epg:
                mLaunchActivityHelper.launchEpg();
                mMenuHelper.toggleShowMenu();
                break;
            case R.id.btn_list_vod_menu_settings:
                AuthenticationHandler authenticationHandler = HandlerRegister.getInstance().getHandler(AuthenticationHandler.class);
                // Settings launch here only when the authentication handler returns false, meaning
                // it did not take over.
                if (!authenticationHandler.handleAuthenticationForSettings(this)) {
                    mLaunchActivityHelper.launchSettings();
                }
                mMenuHelper.toggleShowMenu();
                break;
            case R.id.btn_list_vod_menu_help:
                mLaunchActivityHelper.launchHelp();
                mMenuHelper.toggleShowMenu();
                break;
            case R.id.btn_list_vod_menu_on_tv:
                // The server config decides whether live TV opens the grid or the live EPG.
                if (AioConfig.getServerConfig().isUseGridForLiveTV()) {
                    mLaunchActivityHelper.launchGridIfEnabled();
                } else {
                    mLaunchActivityHelper.launchEpgLive();
                }
                mMenuHelper.toggleShowMenu();
                break;
            case R.id.btn_list_vod_menu_search:
                loadSearch();
                break;
            case R.id.btn_list_vod_menu_filter:
                VodMenuFilterFragment vodMenuFilterFragment = new VodMenuFilterFragment();
                loadMenuFragment(vodMenuFilterFragment);
                break;
            case R.id.btn_list_vod_menu_myrented:
                VodMenuMyRentedFragment vodMenuMyRentedFragment = new VodMenuMyRentedFragment();
                loadMenuFragment(vodMenuMyRentedFragment);
                break;
            case R.id.btn_list_vod_menu_history:
                break;
            default:
                Log.w(LOG_TAG, "menuItemClicked called with unhandled itemId: " + itemId);
                break;
        }
    }

    @Override
    public void menuResumed() {
        // Hides the menu items listed in a config resource array. Guests get their own array, and
        // the rented entry is also hidden for them.
        int arrayId = R.array.menu_items_to_hide;
        if (UserSession.isUserLoggedInAsGuest()) {
            arrayId = R.array.menu_items_to_hide_from_guest;
            hideViewsFromGuest();
        }
        ViewVisibilityConfigHelper.hideViewsBasedOnConfig(this, arrayId);
    }

    @Override
    public void onPinSubmit(boolean valid) {
        // A valid PIN with a pending adult filter applies that filter as a filtered list; an
        // invalid PIN shows the invalid-PIN message. The prompt is hidden in both cases.
        mPinVerified = valid;
        if (valid && mAdultParams != null) {
            mIsFiltered = true;
            mAssetBarFragment.populateAssetBar(mAdultParams);
        } else {
        	mPassiveMessageFragment.setPassiveMessage(getString(R.string.guide_invalid_pin));
        }
        mValidatePinFragment.hide();
    }

    @Override
    public void onEditTextSelected(int editTextId) {
        // The on-screen keyboard attaches only when the helper exists and the session prefers it;
        // its done key is labelled SEARCH while it is attached.
        if (mKeyboardHelper != null && UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard()) {
            mKeyboardHelper.setDoneTextOption(KeyboardView.DoneTextOptions.SEARCH);
            mKeyboardHelper.attach(editTextId);
        }
    }

    @Override
    public void onKeyboardInputComplete(String inputText, int editTextId, boolean cancelled) {
        // Only a completed, not cancelled, entry from the VOD search field starts a search. The
        // done label goes back to DONE in every case.
        if (!cancelled) {
            if (editTextId == R.id.edittxt_new_vod_search) {
                performSearch(inputText);
            }
        }
        if (mKeyboardHelper != null) {
            mKeyboardHelper.setDoneTextOption(KeyboardView.DoneTextOptions.DONE);
        }
    }

    @Override
    public void onKeyboardInput(String inputText, int editTextId) {

    }

    @Override
    public void onVideoClick(VodVideo video) {
        Log.i(LOG_TAG, "onVideoClick");
        // Closes the menu and opens the more-info panel filled with the clicked video.
        if (mMenuHelper.isOpen()) {
            mMenuHelper.hideMenu();
        }

        mMoreInfoFragment.populateVideoInfo(video);
        mMoreInfoFragment.show();
    }

    @Override
    public void onVideoSelect(Video video) {
        // Selecting a video updates the status line and, when the layout has a description
        // fragment, a truncated description.
        if (mMenuHelper.isOpen()) {
            mMenuHelper.hideMenu();
        }
        Log.i(LOG_TAG, "onVideoSelect");
        mStatusFragment.setStatus(video);

        if (mDescriptionFragment != null) {
            // update description fragment
            mDescriptionFragment.setFromVideo(video);
            mDescriptionFragment.setTruncated(true);
            mDescriptionFragment.updateViews();
        }
    }

    @Override
    public void onBackButtonSelect() {
        Log.i(LOG_TAG, "onBackButtonSelect");
        mStatusFragment.setStatus(getString(R.string.status_previous_videolist));
    }

    @Override
    public void onVodAssetBarNextButtonSelect() {
        // Paging shows a page status message and clears the description.
        mStatusFragment.setStatus(getString(R.string.status_videolist_next));
        mDescriptionFragment.clear();
    }

    @Override
    public void onVodAssetBarPreviousButtonSelect() {
        mStatusFragment.setStatus(getString(R.string.status_videolist_previous));
         mDescriptionFragment.clear();
    }

    @Override
    public void onVodAssetBarCurrentPageChange(VodAssetBarFragment fragment, int currentPage, int pageCount) {
        Log.i(LOG_TAG, "onVodAssetBarCurrentPageChange");

        // Only the first page change after onCreate triggers selectVideo.
        if (mSelectVideoAfterLoad) {
            // select a video once the first page of the asset bar has loaded
            fragment.selectVideo();
            mSelectVideoAfterLoad = false;
        }
    }

    @Override
    public void onFilterSelected(VodSearchParams vodSearchParams) {
        // There are three outcomes. An adult filter without a verified PIN is stored and the PIN
        // prompt is shown. A filter opened from search (mIsSearching) reloads the search input
        // preset with the chosen type and genre and clears the flag. Any other filter refills the
        // asset bar. For example, onSearchFilter followed by picking a genre returns to the search
        // input and leaves the asset bar untouched.
        if (mMenuHelper.isOpen()) {
            mMenuHelper.toggleShowMenu();
        }
        if (vodSearchParams.isAdult() && !mPinVerified) {
            mAdultParams = vodSearchParams;
            mValidatePinFragment.show();
        } else {
            if (mIsSearching){
                if (mSearchFragment == null) {
                    mSearchFragment = new SearchVodInputFragment();
                }
                mIsSearching = false;
                mSearchFragment.setCurrentVideoType(vodSearchParams.getType());
                mSearchFragment.setCurrentGenre(vodSearchParams.getGenre());
                loadMenuFragment(mSearchFragment);
            }
            else{
                mIsFiltered = true;
                mAssetBarFragment.populateAssetBar(vodSearchParams);
            }
        }
    }

    @Override
    public void onMyRentedItemSelect(VodRentedParameters vodRentedParameters) {
        // Closes the menu and shows the rented list as a filtered list, so Back returns to the
        // default list.
        if (mMenuHelper.isOpen()) {
            mMenuHelper.toggleShowMenu();
        }
        mIsFiltered = true;
        mAssetBarFragment.populateAssetBar(vodRentedParameters);
    }

    @Override
    public void onNextItemButtonClick() {

    }

    @Override
    public void onPreviousItemButtonClick() {

    }

    /**
     * Left empty here; in onKeyUp, one of the scan codes routes to this method.
     */
    @Override
    public void onFullScreenButtonClick() {

    }

    @Override
    public void onRentButtonClick(final VodVideo originalVideo) {
        // A null video is ignored. Otherwise the video is fetched again by id so the checks below
        // compare the local copy with the server's.
        if (originalVideo == null){return;}
        final VodVideo vodVideoToCheck = originalVideo;
        BaseAioEvent validatePriceAndRating = new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // A missing server result ends the attempt with no dialog and no rental.
                if (params == null || params.length == 0 || params[0] == null){return;}
                // Cleared first so dialogs left over from an earlier rent attempt are not shown.
                mRentConfirmNotificationList.clear();
                VodVideo serverVideo = (VodVideo)params[0];
                // If both copies say the video is already rented, the rating and price checks are
                // skipped and renting continues at once.
                if (originalVideo.isRented() && serverVideo.isRented()){
                    continueRenting(serverVideo);
                    return;
                }
                // The rating notice is queued before the price notice, so it is shown first. If
                // both changed, the rating dialog opens now and the price dialog is popped when
                // the user confirms the rating.
                if (!originalVideo.getRating().equals(serverVideo.getRating())){
                    mRentConfirmNotificationList.add(getRatingChangedNotificationDialog(serverVideo));
                }
                if (!originalVideo.getPrice().equals(serverVideo.getPrice())){
                    mRentConfirmNotificationList.add(getPriceChangedNotificationDialog(serverVideo));
                }
                // Only the head of the queue is shown here; the rest are shown one by one from
                // onRentConfirmDialogResponse.
                if (!mRentConfirmNotificationList.isEmpty()){
                    mRentConfirmNotificationList.pop().execute(getFragmentManager());
                }
                else{
                    continueRenting(serverVideo);
                }
            }
        };
        VodVideoHelper.getVodVideoById(String.valueOf(vodVideoToCheck.getId()), validatePriceAndRating);
    }

    /**
     * Builds a CONFIRM dialog whose message includes the new price formatted by
     * VodVideoDisplayHelper. Its answer comes back to this activity.
     */
    private ConfirmFragment getPriceChangedNotificationDialog(VodVideo updatedVideo){
        VodVideoDisplayHelper videoDisplayHelper = new VodVideoDisplayHelper(this);
        ConfirmFragment confirmFragment = new ConfirmFragment();
        confirmFragment.setDialogType(ConfirmFragment.DialogType.CONFIRM);
        confirmFragment.setVideo(updatedVideo);
        confirmFragment.setDialogListener(this);

        String title = getString(R.string.vod_rent_price_change_notification_title_1);
        String header = updatedVideo.getTitle();
        String message = getString(R.string.vod_rent_price_change_notification_message, videoDisplayHelper.getDisplayPrice(updatedVideo));
        confirmFragment.setArgs(title, header, message);
        return confirmFragment;
    }

    /**
     * If the profile may view the video at its new rating, this builds a CONFIRM dialog answered
     * by this activity. If not, it builds a NOTIFY dialog whose own listener hides the more-info
     * panel, reloads the asset bar's base list and hides the player. That listener neither
     * continues the rental nor shows the rest of the queue.
     */
    private ConfirmFragment getRatingChangedNotificationDialog(VodVideo updatedVideo){
        UserProfile profile = UserSession.getInstance().getUserProfile();
        ConfirmFragment confirmFragment = new ConfirmFragment();
        confirmFragment.setVideo(updatedVideo);
        confirmFragment.setDialogListener(this);

        String title;
        String header;
        String message;

        if (profile.isAllowedToView(updatedVideo)){
            confirmFragment.setDialogType(ConfirmFragment.DialogType.CONFIRM);
            title = getString(R.string.vod_rent_rating_change_notification_title_1);
            header = updatedVideo.getTitle();
            message = getString(R.string.vod_rent_rating_change_notification_message, updatedVideo.getRating().getText());
        }
        else{
            confirmFragment.setDialogType(ConfirmFragment.DialogType.NOTIFY);
            title = getString(R.string.vod_rent_rating_change_notification_title_1_not_allowed);
            header = updatedVideo.getTitle();
            message = getString(R.string.vod_rent_rating_change_notification_message_not_allowed, updatedVideo.getRating().getText(), profile.getRatingLevel().getText());
            // Replaces the listener set earlier, so this dialog's answer never reaches
            // onRentConfirmDialogResponse.
            confirmFragment.setDialogListener(new ConfirmFragment.DialogListener() {
                @Override
                public void onRentConfirmDialogResponse(boolean continueRenting, VodVideo updatedVideo) {
                    mMoreInfoFragment.hide();
                    mAssetBarFragment.populateAssetBar(mAssetBarFragment.getBaseSearchParams());
                    mVideoPlayerFragment.hide();
                }
            });
        }

        confirmFragment.setArgs(title, header, message);
        return confirmFragment;
    }


    private void continueRenting(VodVideo vodVideo) {
        // The authentication handler may take over the rental. If it does not, a video that
        // requires payment opens a verification dialog whose successful PIN is passed to
        // rentAsset. Any other video is rented with the extra request parameters supplied by
        // ActivityResultHandler.
        AuthenticationHandler authenticationHandler = HandlerRegister.getInstance().getHandler(AuthenticationHandler.class);
        if (!authenticationHandler.handleAuthenticationForVodRenting(this, vodVideo)) {
            if (vodVideo.requiresPayment()) {
                VodVerificationFragment pinDialog = new VodVerificationFragment();
                pinDialog.setVideo(vodVideo);
                pinDialog.setPinDialogListener(new VodVerificationFragment.PinDialogListener() {
                    @Override
                    public void onPinSuccess(String pin) {
                        rentAsset(vodVideo, pin);
                    }
                });
                pinDialog.show(getFragmentManager(), null);
            } else {
                ActivityResultHandler activityResultHandler = HandlerRegister.getInstance().getHandler(ActivityResultHandler.class);
                RequestParams requestParams = activityResultHandler.getExtraRequestParams(this);
                rentAsset(vodVideo, requestParams);
            }
        }
    }

    /**
     * Rents with extra parameters and no PIN.
     */
    protected void rentAsset(VodVideo vodVideo, RequestParams extraParams) {
        rentAsset(vodVideo, null, extraParams);
    }


    /**
     * Rents with a PIN and no extra parameters.
     */
    protected void rentAsset(VodVideo vodVideo, String pin) {
        rentAsset(vodVideo, pin, null);
    }

    protected void rentAsset(VodVideo vodVideo, String pin, RequestParams extraParams) {
        // The spinner is shown before the request, and both callback outcomes hide it before
        // handling the result.
        showProgressSpinner();

        VodAssetRentedCallback vodAssetRentedCallback = new VodAssetRentedCallback() {
            @Override
            public void onSuccess(VodVideo returnedVideo) {
                hideProgressSpinner();
                handleRentSuccess(returnedVideo);
            }

            @Override
            public void onFailure(Error error) {
                hideProgressSpinner();
                handleRentFailure(error);
            }
        };

        VodVideoHelper.rentAsset(vodVideo, pin, vodAssetRentedCallback, extraParams);
    }

    public void handleRentSuccess(VodVideo returnedVideo) {
        // The returned video replaces its entry in the asset bar, starts playing, and refills the
        // more-info panel.
        mAssetBarFragment.updateAsset(returnedVideo);
        mVideoPlayerFragment.playVideo(returnedVideo);
        mMoreInfoFragment.populateVideoInfo(returnedVideo);
    }

    public void handleRentFailure(Error error) {
        Log.d(LOG_TAG, "handleRentFailure" + error.getMessage());
        // The server's message is shown only when it is marked user-facing and is not empty;
        // otherwise a generic failure string is shown.
        if (error.isMessageUserFacing() && !error.getMessage().equals("")) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.vod_rent_failure_message), Toast.LENGTH_LONG).show();
        }
    }

    public void showProgressSpinner() {
        // Builds the dialog on first use, then shows it only if it is not already showing.
        if (mProgressDialog == null) {
            initializeProgressSpinner();
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressSpinner() {
        // Hides the dialog but keeps it for reuse; deinitializeProgressSpinner is what discards
        // it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    @Override
    public void onLikeButtonClick() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoBuffer() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

        // Playback errors only show a long toast.
        Toast toast = Toast.makeText(this, getString(R.string.passive_video_play_error), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onVideoTimeUpdate() {

    }

    @Override
    public void onVideoDurationChange() {

    }

    /**
     * Status updates are ignored; an expired session logs the user out, opens the welcome screen
     * and finishes this activity.
     */
    private class TaskStatusListener implements AsyncTaskManager.TaskStatusUpdateListener {

        @Override
        public void onTaskStatusUpdate(WebTaskItem task, WebTaskItemStatus status) {
        }

        @Override
        public void onSessionExpired() {
            //Handle Session expired
            mLaunchActivityHelper.logoutAndLaunchWelcome();
            finish();
        }
    }

    private void cancelOutstandingActivityRequests() {
        // Cancels queued web tasks tagged as VOD activity, video or genre work.
        EnumSet<WebTaskItemTags> tags = EnumSet.of(WebTaskItemTags.VOD_ACTIVITY, WebTaskItemTags.VOD_VIDEO,WebTaskItemTags.VOD_GENRE);
        AsyncTaskManager.getInstance().clearTasksByTags(tags);
    }

    @Override
    public void onNetworkError(String errorMessage) {

        Log.i(LOG_TAG, "onNetworkError");
        // The spinner is hidden through runOnUiThread so the dialog is changed on the UI thread,
        // whichever thread reports the error.
        super.onNetworkError(errorMessage);

        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                hideProgressSpinner();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(LOG_TAG, "onKeyUp");
        boolean result;

        // The key handler gets the first chance; if it consumes the key, none of the mapping below
        // runs.
        KeyHandler keyHandler = HandlerRegister.getInstance().getHandler(KeyHandler.class);
        if (keyHandler.handleVodActivityRemote(this, keyCode, event)) {
            result = true;
        }
        else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_UNKNOWN:
                    // remote buttons without a key code are told apart by scan code
                    switch (event.getScanCode()) {
                        // Scan code 452 is consumed with no action, 456 shows the rented list as a
                        // filtered list, and 457 goes to the full-screen handler. Any other code
                        // goes to super.
                        case 452:
                            result = true;
                            break;
                        case 456:
                            mIsFiltered = true;
                            mAssetBarFragment.populateAssetBar(new VodRentedParameters());
                            result = true;
                            break;
                        case 457:
                            onFullScreenButtonClick();
                            result = true;
                            break;
                        default:
                            result = super.onKeyUp(keyCode, event);
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // Toggles the menu; when the toggle closes it, focus goes back to the menu
                    // button.
                    mMenuHelper.toggleShowMenu();
                    if (!mMenuHelper.isOpen()) {
                        setDefaultFocus();
                    }
                    result = true;
                    break;
                case KeyEvent.KEYCODE_SEARCH:
                    loadSearch();
                    result = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Play/pause toggles based on the player's state, while rewind and
                    // fast-forward act only while playing. Each of these media keys is reported as
                    // handled even when there is no player.
                    if (mVideoPlayerFragment != null && mVideoPlayerFragment.getPlayerAdapter().status() == BasePlayerAdapter.PlayerStates.PLAYING) {
                        mVideoPlayerFragment.pause();
                    }
                    else if (mVideoPlayerFragment != null ){
                        mVideoPlayerFragment.play();
                    }
                    result = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (mVideoPlayerFragment != null && mVideoPlayerFragment.getPlayerAdapter().status() == BasePlayerAdapter.PlayerStates.PLAYING) {
                        mVideoPlayerFragment.rewind();
                    }
                    result = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (mVideoPlayerFragment != null && mVideoPlayerFragment.getPlayerAdapter().status() == BasePlayerAdapter.PlayerStates.PLAYING) {
                        mVideoPlayerFragment.fastForward();
                    }
                    result = true;
                    break;
                default:
                    result = super.onKeyUp(keyCode, event);
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean onScreenKeyboardShown() {
        // True only when the helper exists and its keyboard is currently on screen.
        return mKeyboardHelper != null && mKeyboardHelper.isOnScreen();
    }

    @Override
    public boolean onKeyboardSpatnavRightWrap() {
    	// Answers false to the keyboard helper on every call.
    	return false;
    }

    private void hideViewsFromGuest() {
        // For guests, the rented entry in the menu is hidden.
        ViewHelper.changeVisibility(R.id.btn_list_vod_menu_myrented, View.GONE, this);
    }

    @Override
    public void onSearchFilter() {
        // Marks the search as the origin so the next onFilterSelected returns to the search input
        // instead of filtering the asset bar.
        mIsSearching = true;
        VodMenuFilterFragment vodMenuFilterFragment = new VodMenuFilterFragment();
        loadMenuFragment(vodMenuFilterFragment);
    }

    private void setDefaultFocus() {
        // The menu button is the default focus target after the window regains focus or the menu
        // closes.
        findViewById(R.id.btn_vod_menu).requestFocus();
    }

    @Override
    public void onCalendarUpdated(String dateString) {
        // The clock's formatted time string is passed to the user menu fragment.
        mClockFragment.setTime(dateString);
    }

    @Override
    public void onCalendarUpdated(DateTime systemDate) {
        // noop
    }

	protected void performSearch(final String text) {
		// The search runs only if the menu currently shows the search input; otherwise the text is
		// dropped.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.container_menu_list);
		if (fragment instanceof SearchVodInputFragment) {
			final SearchVodInputFragment searchFragment = (SearchVodInputFragment) fragment;
			searchFragment.performSearch(text);
		}
	}

    @Override
    public void onRentConfirmDialogResponse(boolean continueRenting, VodVideo video){
        // Confirming shows the next queued notice, or, once the queue is empty, continues renting.
        // Declining stops the rental. For example, if both rating and price changed, confirming
        // the rating shows the price notice, and confirming that leads to continueRenting. In
        // every case the more-info panel is refilled with the dialog's video.
        if (continueRenting && !mRentConfirmNotificationList.isEmpty()){
            mRentConfirmNotificationList.pop().execute(getFragmentManager());
        }
        else if (continueRenting){
            continueRenting(video);
        }
        mMoreInfoFragment.populateVideoInfo(video);
    }

    public void loadSearch() {
        // A new search fragment is created on each call and replaces mSearchFragment, so type and
        // genre presets set on the previous one are not carried over.
        mSearchFragment = new SearchVodInputFragment();
        loadMenuFragment(mSearchFragment);
    }

}
