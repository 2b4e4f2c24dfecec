/*
 * Drives the program-guide grid screen. It looks up its grid, description, video player, user-menu
 * and channel-number HUD fragments in the layout, and wires a slide-out menu and a video resize
 * helper around them. On resume it starts a clock that pushes a time string to the user-menu
 * fragment and a DateTime to the grid. Remote keys are offered to the registered KeyHandler first;
 * the rest open the menu, feed digits to the channel HUD or toggle full-screen video. Menu and
 * full-screen changes both move focus, so most paths end by restoring the grid's current position.
 * Many listener callbacks are left empty.
 */
package tv.aio.android.client;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import org.joda.time.DateTime;

import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.KeyHandler;
import tv.aio.android.client.handlers.UIHandler;
import tv.aio.android.client.helpers.CalendarHelper;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.model.GridCell;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.util.TimeUtil;
import tv.aio.android.client.views.fragments.ChannelNumberHUDFragment;
import tv.aio.android.client.views.fragments.GridDescriptionFragment;
import tv.aio.android.client.views.fragments.GridFragment;
import tv.aio.android.client.views.fragments.MenuScreenListener;
import tv.aio.android.client.views.fragments.UserMenuFragment;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;
import tv.aio.android.client.views.helpers.MenuHelper;
import tv.aio.android.client.views.helpers.VideoPlayerResizeHelper;
import tv.aio.android.client.views.video.BasePlayerAdapter;

public class BaseGridActivity extends BaseActivity
                              implements GridFragment.GridEventListener,
                                         MenuScreenListener,
                                         CalendarHelper.OnCalendarUpdatedEventListener,
                                         View.OnClickListener,
                                         BasePlayerAdapter.OnVideoEventListener,
                                         ChannelNumberHUDFragment.ChannelNumberHUDEventListener
{
    //region Fields and Consts

    private static final String LOG_TAG = BaseGridActivity.class.getSimpleName();

    /**
     * Created lazily in onResume and reused across resumes. onPause and onStop call it without a
     * null check, relying on onResume having run first.
     */
    protected CalendarHelper        mCalendarHelper;
    protected GridFragment          mGridFragment;
    protected ChannelNumberHUDFragment mChannelNumberHUDFragment;
    protected GridDescriptionFragment mGridDescriptionFragment;
    protected VideoPlayerFragment   mVideoPlayerFragment;
    protected UserMenuFragment mClockFragment;
    protected LaunchActivityHelper mLaunchActivityHelper;
    protected MenuHelper            mMenuHelper;
    protected VideoPlayerResizeHelper mVideoPlayerResizeHelper;
    /**
     * Static, so a value set through setMaxChannelLength applies to every instance of this class
     * and its subclasses. It starts at 3, equal to the minimum.
     */
    private static int              mMaxChannelLength = 3;
    private static final int        MIN_CHANNEL_LENGTH = 3;

    //endregion

    public static int getMaxChannelLength()
    {
        return mMaxChannelLength;
    }

    public static void setMaxChannelLength(int value)
    {
        mMaxChannelLength = value;
    }

    public static int getMinChannelLength()
    {
        return MIN_CHANNEL_LENGTH;
    }

    //region Life Cycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        final FragmentManager fragmentManager = getFragmentManager();
        // These fragments come from the activity_grid layout. mGridFragment must be present
        // because the menu helper below calls getGridContainer on it, while the description
        // fragment is null-checked before use.
        mGridFragment = (GridFragment)fragmentManager.findFragmentById(R.id.fragment_grid);
        mGridDescriptionFragment = (GridDescriptionFragment)fragmentManager.findFragmentById(R.id.fragment_grid_description);
        mVideoPlayerFragment = (VideoPlayerFragment) fragmentManager.findFragmentById(R.id.fragment_video_player);
        mClockFragment = (UserMenuFragment) fragmentManager.findFragmentById(R.id.fragment_user_menu);
        mChannelNumberHUDFragment = (ChannelNumberHUDFragment) fragmentManager.findFragmentById(R.id.fragment_channel_number_hud);

        // Create the launch activity helper
        mLaunchActivityHelper = new LaunchActivityHelper(this);

        mMenuHelper = new MenuHelper(this, R.layout.layout_menu_grid, findViewById(R.id.container_menu), findViewById(R.id.container_menu_list), findViewById(R.id.btn_menu_back), mGridFragment.getGridContainer());
        mMenuHelper.setBlockMenuButtonRefocus(false);
        // Only the menu back button gets this activity as its click listener; onClick sends it to
        // onBackPressed, which closes an open menu.
        setViewListeners(findViewById(R.id.btn_menu_back));

        // The full-screen state read by isVideoFullScreen, enterFullScreen and
        // toggleVideoPlayerFullScreen all comes from this helper.
        mVideoPlayerResizeHelper = new VideoPlayerResizeHelper(this, mVideoPlayerFragment, R.id.fragment_video_player, R.id.container_video_area);

        // Apply UI customizations
        HandlerRegister.getInstance().getHandler(UIHandler.class).setGridUICustomizations(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // setup the headend time zone
        TimeUtil.setDefaultTimeZone();

        //set up the clock
        if (mCalendarHelper == null)
        {
            mCalendarHelper = new CalendarHelper();
        }
        // initClock and startHandler run on every resume because onPause stops the handler; the
        // update listener is then set to this activity.
        mCalendarHelper.initClock(this);
        mCalendarHelper.startHandler();
        mCalendarHelper.setOnCalendarUpdatedEventListener(this);

        mGridFragment.setupGridHeader();
    }

    @Override
    public void onStop(){
        // Android always calls onPause before onStop, so these calls repeat the ones made there.
        mCalendarHelper.stopHandler();
        mVideoPlayerFragment.close();
        super.onStop();
    }

    @Override
    public void onPause()
    {
        // Playback and the clock stop whenever the screen leaves the foreground. onResume restarts
        // the clock but does not reopen the player.
        mCalendarHelper.stopHandler();
        mVideoPlayerFragment.close();
        super.onPause();
    }

    //endregion

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and puts focus back on the grid. Only when the menu is
        // closed does it fall through to BaseActivity, which empties the fragment back stack.
        if(mMenuHelper.isOpen()) {
            mMenuHelper.toggleShowMenu();
            setDefaultFocus();
        }
        else
        {
            Log.d(LOG_TAG, "pop the back stack from GRID");
            super.onBackPressed();
        }
    }

    //region Key Handling

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result;

        // Any key the registered KeyHandler handles skips every case below.
        if (HandlerRegister.getInstance().getHandler(KeyHandler.class).handleGridActivityRemote(this, keyCode, event))
        {
            result = true;
        }
        else
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_MENU:
                    // Full-screen video is left first, which also makes the grid focusable again,
                    // before the menu is toggled.
                    if ( isVideoFullScreen() ){
                        toggleVideoPlayerFullScreen();
                    }
                    mMenuHelper.toggleShowMenu();
                    // Focus goes back to the grid only when this press closed the menu.
                    if (!mMenuHelper.isOpen())
                    {
                        setDefaultFocus();
                    }
                    result = true;
                    break;
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                // The centre key is grouped with the digits, so it reaches the channel HUD
                // fragment instead of super.onKeyUp.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_NUMPAD_0:
                case KeyEvent.KEYCODE_NUMPAD_1:
                case KeyEvent.KEYCODE_NUMPAD_2:
                case KeyEvent.KEYCODE_NUMPAD_3:
                case KeyEvent.KEYCODE_NUMPAD_4:
                case KeyEvent.KEYCODE_NUMPAD_5:
                case KeyEvent.KEYCODE_NUMPAD_6:
                case KeyEvent.KEYCODE_NUMPAD_7:
                case KeyEvent.KEYCODE_NUMPAD_8:
                case KeyEvent.KEYCODE_NUMPAD_9:
                    // handle channel numbers
                    // pass these to the channel number HUD fragment
                    handleInput(keyCode);
                    result = true;
                    break;
                case KeyEvent.KEYCODE_UNKNOWN:
                    // Keys with no Android key code are told apart by their hardware scan code.
                    switch (event.getScanCode())
                    {
                        // toggle full screen
                        case 457:
                            toggleVideoPlayerFullScreen();
                            result = true;
                            break;
                        // This scan code is swallowed with no action, so it never reaches
                        // super.onKeyUp.
                        case 450:
                            result = true; // consume the key
                            break;
                        default:
                            result = super.onKeyUp(keyCode, event);
                            break;
                    }
                    break;
                default:
                    result = super.onKeyUp(keyCode, event);
                    break;
            }
        }

        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(LOG_TAG, "has " + (hasFocus ? "Gained" : "Lost") + " focus!");

        // Each time the window regains focus, for example after a dialog or another activity, the
        // grid's focus is reset. Losing focus is only logged.
        if (hasFocus)
        {
            // reset the grid's rows focus
            setDefaultFocus();
        }
    }

    //endregion

    //region GridEvent Listener

    @Override
    public void onVideoSelect(Video video)
    {
        Log.i(LOG_TAG, "onVideoSelect");

        // populate the grid description fragment with the new video
        // if it exists. Also, use the given video as opposed to trying
        // to fetch a new one
        if (mGridDescriptionFragment != null)
        {
            mGridDescriptionFragment.setFromVideo(video);
            mGridDescriptionFragment.setTruncated(true);
            mGridDescriptionFragment.updateViews();
        }
    }

    @Override
    public void onGridCellClicked(GridCell gridCell, boolean playImmediately)
    {
        // Clicks are only logged at this level, and playImmediately is ignored.
        Log.i(LOG_TAG, "onGridCellClicked");
    }

    @Override
    public void onGridPageLeft(DateTime time)
    {
        // After paging left, focus goes to the grid's right-hand element. The time argument is not
        // used, and paging right has no handling here.
        mGridFragment.navigateToRightHandElement();
    }

    @Override
    public void onGridPageRight(DateTime time)
    {

    }

    //endregion

    //region MenuScreen Listener

    @Override
    public void onExitFullScreenRequest(){

    }

    @Override
    public void loadMenuFragment(Fragment fragment )
    {
        Log.i(LOG_TAG, "loadMenuFragment");
        // Loading is delegated to the menu helper, which was given the menu containers in
        // onCreate.
        mMenuHelper.loadMenuFragment(fragment);
    }

    @Override
    public void menuItemClicked(int itemId)
    {
        switch (itemId)
            {
                // Does the same as onBackPressed while the menu is open: it closes the menu and
                // refocuses the grid.
                case R.id.btn_menu_back:
                    mMenuHelper.toggleShowMenu();
                    setDefaultFocus();
                    break;
                case R.id.btn_list_menu_signout:
                {
                    mLaunchActivityHelper.logoutAndLaunchWelcome();
                    // You really don't want to go anywhere once you sign out. Finish current activity
                    finish();
                    break;
                }
                case R.id.btn_list_guide_menu_tv_apps:
                    // Each remaining item launches its screen through the helper and then toggles
                    // the menu. Unlike the back item, it does not reset focus.
                    mLaunchActivityHelper.launchTvApps();
                    mMenuHelper.toggleShowMenu();
                    break;
                case R.id.btn_list_guide_menu_store:
                    mLaunchActivityHelper.launchVod();
                    mMenuHelper.toggleShowMenu();
                    break;
                case R.id.btn_list_vod_menu_epg:
                    mLaunchActivityHelper.launchEpg();
                    mMenuHelper.toggleShowMenu();
                    break;
                case R.id.btn_list_vod_menu_settings:
                    mLaunchActivityHelper.launchSettings();
                    mMenuHelper.toggleShowMenu();
                    break;
                case R.id.btn_list_vod_menu_help:
                    mLaunchActivityHelper.launchHelp();
                    mMenuHelper.toggleShowMenu();
                    break;
                default:
                    // Unknown ids are logged and otherwise ignored.
                    Log.w(LOG_TAG, "menuItemClicked called with unhandled itemId: " + itemId);
                    break;
            }
    }

    @Override
    public void menuResumed()
    {
    	// no special handling required on menu resume for grid
    }
    //endregion

    //region CalendarUpdate Listener
    @Override
    public void onCalendarUpdated(String sysTime)
    {
        // The formatted time string goes to the user-menu fragment held as the clock; the DateTime
        // overload below updates the grid instead.
        mClockFragment.setTime(sysTime);
    }

    @Override
    public void onCalendarUpdated(DateTime systemDate)
    {
        Log.d(LOG_TAG, "onCalendarUpdated - " + systemDate.getMinuteOfHour() + ":" + systemDate.getSecondOfMinute());
        mGridFragment.updateTime(systemDate);
    }
    //endregion

    //region View.OnClickListener

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_menu_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    //endregion

    //region Video Player Methods

    @Override
    public void onVideoStart()
    {

    }

    /**
     * Player events are accepted with empty bodies; only the full-screen methods change state.
     */
    @Override
    public void onVideoPause()
    {

    }

    @Override
    public void onVideoBuffer()
    {

    }

    @SuppressWarnings("unused")
    public void enterFullScreen()
    {
        if (!mVideoPlayerResizeHelper.isFullScreen())
        {
            toggleVideoPlayerFullScreen();
        }
    }

    @Override
    public void onVideoComplete()
    {

    }

    @Override
    public void onVideoError()
    {

        
    }

    @Override
    public void onVideoTimeUpdate()
    {
        
    }

    @Override
    public void onVideoDurationChange()
    {

    }

    /**
     * Channel numbers entered in the HUD fragment, and its hide events, are received but not acted
     * on here.
     */
    @Override
    public void onChannelNumberEntered(Integer channelNumber)
    {

    }

    @Override
    public void onChannelNumberHUDHidden(Integer channelNumber)
    {
    }

    //endregion

    //region Private Methods

    private void setViewListeners(View rootView)
    {
        rootView.setOnClickListener(this);
    }

    public void setDefaultFocus()
    {
        // Called after the menu closes, when full screen ends and when the window regains focus,
        // to put focus back on the grid's current position.
        mGridFragment.navigateToCurrentPosition();
    }

    public void toggleVideoPlayerFullScreen()
    {
        // The helper toggles first, so the branches below test the new state. For example,
        // starting windowed, isFullScreen is now true, so the grid loses focus and focusability.
        mVideoPlayerResizeHelper.toggleFullScreen();
        if(!mVideoPlayerResizeHelper.isFullScreen()){
            // The grid is made focusable before navigating so the navigation can give it focus
            // again.
            mGridFragment.makeFocusable(true);
            mGridFragment.navigateToCurrentPosition();
        }
        else{
            // Focus is cleared before focusability is removed, so grid cells stop holding focus
            // while the video fills the screen.
            mGridFragment.clearFocus();
            mGridFragment.makeFocusable(false);
        }
    }

    /**
     * Returns a boxed Boolean; onKeyUp uses it before toggling the menu.
     */
    public Boolean isVideoFullScreen(){
        return mVideoPlayerResizeHelper.isFullScreen();
    }

    private void handleInput(int iKeyNumber)
    {
        Log.i(LOG_TAG, "handleChannelNumber: " + iKeyNumber);
        // The raw key code is passed on rather than a digit value, so the HUD fragment receives
        // codes such as KEYCODE_NUMPAD_5 or KEYCODE_DPAD_CENTER unchanged.
        mChannelNumberHUDFragment.handleInput(iKeyNumber);
    }

    //endregion
}
