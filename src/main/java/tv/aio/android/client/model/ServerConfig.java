package tv.aio.android.client.model;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;

import org.joda.time.Minutes;

import tv.aio.android.client.helpers.PassThroughDeviceDetectionHelper;
import tv.aio.android.client.helpers.SettingsConfigHelper;

/**
 * Represents the server config which the client gets from the server. It contains settings
 * that determines the setup of the app and certain things it can do
 */
public class ServerConfig extends BaseAioModel {

    private static final String LOG_TAG = ServerConfig.class.getSimpleName();

    /**
     * Ads mode as sent by the server:
     *  -1 disabled, 1 time based, 2 playlist based, 3 click based
     */
    public static enum  AdsType  {
        DISABLED(-1),
        TIME_BASED(1),
        PLAYLIST_BASED(2),
        CLICK_BASED(3);

        private int _value;
        AdsType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear scan over the four constants. Any other code, such as 0, yields null rather than
         * DISABLED, so callers must handle a missing mode.
         */
        public static AdsType fromValue(int value) {
            for(AdsType t: values()) {
                if(t._value == value) return t;
            }
            return null;
        }
    };

    private String mLanguage;
    /**
     * Primitive, so it reads 0 until a config has been copied in.
     */
    private int mMisavoId;
    private Integer mNumberVideosPerPage;
    private Integer mNumberChannelsPerPage;
    private String mServerVersion;
    private Boolean mAllowFacebook;
    private Boolean mAllowTwitter;
    private Boolean mAllowYoutube;
    private Boolean mAllowGuestLogin;
    private String mBrandName;
    private Integer mSearchChannelIndex;
    private boolean mUseGridForLiveTV;
    /**
     * Becomes true once an update attempt finishes, including a failed one; check isError to tell
     * them apart.
     */
    private boolean mIsLoaded = false;
    private boolean mIsError = false;
    private Boolean mShowSettingsTabAccount;
    private Boolean mShowSettingsConnections;
    private Boolean mShowSettingsTabProfile;
    private Boolean mShowLogoutButton;
    private Boolean mVodEnabled;
    private Boolean mWelcomeAfterLaunchLoginFail;
    private Boolean mLiveTvEnabled;
    private Boolean mTvAppsEnabled;
    private Boolean mWizardEnabled;
    private Boolean mShowSettingsTabChannels;
    private SettingsConfigHelper.SettingsState mAllowSubusers;
    /**
     * Primitive, so it reads 0 until a config has been copied in.
     */
    private int mMaxNumberOfSubusers;
    /**
     * Primitive, so it reads false until a config has been copied in.
     */
    private boolean mGoFullscreenOnOpenLiveTv;
    private Boolean mRelatedVideosEnabled;
    private Boolean mGettingStartedVideoEnabled;
    private Boolean mPasswordEditEnabled;
    private Boolean mAccountModificationEnabled;
    private Boolean mShowChannelNumberEnabled;
    private Boolean mEnablePrironoTokenAuth;
    private SettingsConfigHelper mSettingsConfigHelper;
    private Integer mLoginRedirect;
    /**
     * Held as BigDecimal so a decimal percentage stays exact, unlike a double.
     */
    private BigDecimal mTaxRatePercent;

    private AdsType mAdsType;
    private Minutes mAdsTimeMinsBetween;
    private Integer mAdsPlaylistClicksInterval;

    public String getLanguage() { return mLanguage; }

    public void setLanguage(final String _language) { this.mLanguage = _language; }

    public int getMisavoId() {
        return mMisavoId;
    }

    public void setMisavoId(int mMisavoId) {
        this.mMisavoId = mMisavoId;
    }

    public Integer getNumberVideosPerPage() { return mNumberVideosPerPage; }

    public void setNumberVideosPerPage(final Integer numberVideosPerPage) { this.mNumberVideosPerPage = numberVideosPerPage; }

    public Integer getNumberChannelsPerPage() { return mNumberChannelsPerPage; }

    public void setNumberChannelsPerPage(final Integer numberChannelsPerPage) { this.mNumberChannelsPerPage = numberChannelsPerPage; }

    public String getServerVersion() { return mServerVersion; }

    public void setServerVersion(final String serverVersion) { this.mServerVersion = serverVersion; }

    public Boolean getAllowFacebook() { return mAllowFacebook; }

    public void setAllowFacebook(final Boolean allowFacebook) { this.mAllowFacebook = allowFacebook; }

    public Boolean getAllowTwitter() { return mAllowTwitter; }

    public void setAllowTwitter(final Boolean allowTwitter) { this.mAllowTwitter = allowTwitter; }

    public Boolean getAllowYoutube() { return mAllowYoutube; }

    public void setAllowYoutube(final Boolean allowYoutube) { this.mAllowYoutube = allowYoutube; }

    public Boolean getAllowGuestLogin() { return mAllowGuestLogin; }

    public void setAllowGuestLogin(final Boolean allowGuestLogin) { this.mAllowGuestLogin = allowGuestLogin; }

    public String getBrandName() { return mBrandName; }

    public void setBrandName(final String brandName) { this.mBrandName = brandName; }

    public Integer getSearchChannelIndex() { return mSearchChannelIndex; }

    public void setSearchChannelIndex(final Integer searchChannelIndex) { this.mSearchChannelIndex = searchChannelIndex; }

    public boolean isLoaded() { return mIsLoaded; }

    public void setIsLoaded(final boolean isLoaded) { this.mIsLoaded = isLoaded; }

    public boolean isError() { return mIsError; }

    public void setIsError(final boolean isError) { this.mIsError = isError; }

    public boolean isUseGridForLiveTV() { return mUseGridForLiveTV; }

    public void setUseGridForLiveTV(final boolean useGridForLiveTV) { this.mUseGridForLiveTV = useGridForLiveTV; }

    /**
     * Updates the properties from the Server Config
     * @param ctx
     * @param serverConfig
     */
    public void updateFromServerConfig(Context ctx, ServerConfig serverConfig) {
        // A null config marks this instance loaded but in error. It keeps every previously copied
        // value and does not notify the listener.
        if (serverConfig == null) {
            setIsError(true);
            setIsLoaded(true);
        } else {
            setAccountModificationEnabled(serverConfig.getAccountModificationEnabled());
            setAllowFacebook(serverConfig.getAllowFacebook());
            setAllowGuestLogin(serverConfig.getAllowGuestLogin());
            setAllowSubusers(serverConfig.getAllowSubusers());
            setMaxNumberOfSubusers(serverConfig.getMaxNumberOfSubusers());
            setAllowTwitter(serverConfig.getAllowTwitter());
            // YouTube is always switched off here, whatever the server sent.
            setAllowYoutube(false);
            setBrandName(serverConfig.getBrandName());
            setEnablePrironoTokenAuth(serverConfig.isEnablePrironoTokenAuth());
            setGettingStartedVideoEnabled(serverConfig.isGettingStartedVideoEnabled());
            setLanguage(serverConfig.getLanguage());
            setLiveTvEnabled(serverConfig.isLiveTvEnabled());
            setNumberChannelsPerPage(serverConfig.getNumberChannelsPerPage());
            setNumberVideosPerPage(serverConfig.getNumberVideosPerPage());
            setPasswordEditEnabled(serverConfig.getPasswordEditEnabled());
            setRelatedVideosEnabled(serverConfig.isRelatedVideosEnabled());
            setSearchChannelIndex(serverConfig.getSearchChannelIndex());
            setServerVersion(serverConfig.getServerVersion());
            setShowChannelNumberEnabled(serverConfig.isShowChannelNumberEnabled());
            setShowLogoutButton(serverConfig.getShowLogoutButton());
            setShowSettingsConnections(serverConfig.getShowSettingsConnections());
            setShowSettingsTabAccount(serverConfig.getShowSettingsTabAccount());
            setShowSettingsTabProfile(serverConfig.getShowSettingsTabProfile());
            setTvAppsEnabled(serverConfig.isTvAppsEnabled());
            setLoginRedirect(serverConfig.getLoginRedirect());
            setUseGridForLiveTV(serverConfig.isUseGridForLiveTV());
            setVodEnabled(serverConfig.isVodEnabled());
            setWelcomeAfterLaunchLoginFail(serverConfig.getWelcomeAfterLaunchLoginFail());
            setWizardEnabled(serverConfig.isWizardEnabled());
            setShowSettingsTabChannels(serverConfig.getShowSettingsTabChannels());
            // Stores the same helper object reference as the source config.
            setSettingsConfigHelper(serverConfig.getSettingsConfigHelper());
            // The getter boxes a primitive, so this value is never null.
            setGoFullscreenOnOpenLiveTv(serverConfig.getGoFullscreenOnOpenLiveTv());
            setTaxRatePercent(serverConfig.getTaxRatePercent());

            setMisavoId(serverConfig.getMisavoId());

            setAdsType(serverConfig.getAdsType());
            setAdsTimeMinsBetween(serverConfig.getAdsTimeMinsBetween());
            setAdsPlaylistClicksInterval(serverConfig.getAdsPlaylistClicksInterval());

            // Overrides the server's grid flag: with live TV disabled the grid is always used.
            // isLiveTvEnabled is unboxed here, so the copied config must carry a non-null live TV
            // flag.
            if(!isLiveTvEnabled()) {
                setUseGridForLiveTV(true);
            }

            // The wizard is only available on pass through devices.
            if (!PassThroughDeviceDetectionHelper.isPassThroughDevice(ctx)) {
                Log.i(LOG_TAG, "PassThroughDeviceDetectionHelper - not registering as a PassThrough device.");

                // On devices that are not pass through, the wizard and grid flags from the server
                // are both discarded. Grid becomes the inverse of the live TV flag, so live TV on
                // gives the list and off gives the grid.
                setWizardEnabled(false);
                // if livetv is enabled, then use the list, otherwise display grid
                if (isLiveTvEnabled()) {
                    setUseGridForLiveTV(false);
                } else {
                    setUseGridForLiveTV(true);
                }
            }

            // These flags are set only after every field and override above. A caller that sees
            // isLoaded true therefore gets the device adjustments already applied.
            setIsError(false);
            setIsLoaded(true);

            // The listener fires last, after the loaded state is set. A listener registered later
            // is fired from setOnServerConfigUpdatedEventListener instead, so it still receives
            // the event.
            if (mServerConfigUpdatedListener != null) {
                mServerConfigUpdatedListener.onServerConfigUpdated();
            }
        }
    }

    /**
     * Represents the visibility of the settings tab: My Account
     */
    public Boolean getShowSettingsTabAccount() {
        return mShowSettingsTabAccount;
    }

    public void setShowSettingsTabAccount(Boolean showSettingsTabAccount) {
        this.mShowSettingsTabAccount = showSettingsTabAccount;
    }

    /**
     * Represents the visibility of the settings tab: My Connections
     */
    public Boolean getShowSettingsConnections() {
        return mShowSettingsConnections;
    }

    public void setShowSettingsConnections(Boolean showSettingsConnections) {
        this.mShowSettingsConnections = showSettingsConnections;
    }

    /**
     * Represents the visibility of the settings tab: My Channels
     */
    public void setShowSettingsTabChannels(Boolean showSettingsTabChannels) {
        this.mShowSettingsTabChannels = showSettingsTabChannels;
    }

    public Boolean getShowSettingsTabChannels() {
        return mShowSettingsTabChannels;
    }

    /**
     * Represents the visibility of the settings tab: My Profile
     */
    public Boolean getShowSettingsTabProfile() {
        return mShowSettingsTabProfile;
    }

    public void setShowSettingsTabProfile(Boolean showSettingsTabProfile) {
        this.mShowSettingsTabProfile = showSettingsTabProfile;
    }

    /**
     * Determines whether the 'Log out' button will be visible or not
     */
    public Boolean getShowLogoutButton() {
        return mShowLogoutButton;
    }

    public void setShowLogoutButton(Boolean showLogoutButton) {
        this.mShowLogoutButton = showLogoutButton;
    }

    /**
     * Determines whether VOD is enabled or not
     */
    public Boolean isVodEnabled() {
        return mVodEnabled;
    }

    /**
     * Determines whether to show welcome screen at launch, after a login fail
     * or show the login fragment (profiles)
     */
    public Boolean getWelcomeAfterLaunchLoginFail() {
        return mWelcomeAfterLaunchLoginFail;
    }

    public void setWelcomeAfterLaunchLoginFail(Boolean welcomeAfterLaunchLoginFail) {
        this.mWelcomeAfterLaunchLoginFail = welcomeAfterLaunchLoginFail;
    }

    /**
     * Determines if sub user functionality is allowed or not
     */
    public SettingsConfigHelper.SettingsState getAllowSubusers() { return mAllowSubusers; }

    public void setAllowSubusers(SettingsConfigHelper.SettingsState allowSubUsers) {
        this.mAllowSubusers = allowSubUsers;
    }

    /**
     * Determines the maximum number of sub users that can be created
     */
    public int getMaxNumberOfSubusers() { return mMaxNumberOfSubusers; }

    public void setMaxNumberOfSubusers(int mMaxNumberOfSubusers) {
        this.mMaxNumberOfSubusers = mMaxNumberOfSubusers;
    }

    public void setVodEnabled(Boolean isVodEnabled) {
        this.mVodEnabled = isVodEnabled;
    }

    /**
     * Determines whether Live TV is enabled or not
     */
    public Boolean isLiveTvEnabled() {
        return mLiveTvEnabled;
    }

    public void setLiveTvEnabled(Boolean isLiveTvEnabled) { this.mLiveTvEnabled = isLiveTvEnabled; }

    /**
     * Determines whether 3rd party apps are enabled or not
     */
    public Boolean isTvAppsEnabled() {
        return mTvAppsEnabled;
    }

    public void setTvAppsEnabled(Boolean tvAppsEnabled) {
        this.mTvAppsEnabled = tvAppsEnabled;
    }

    /**
     * Determines whether the wizard is enabled or not
     */
    public Boolean isWizardEnabled() {
        return mWizardEnabled;
    }

    public void setWizardEnabled(Boolean isWizardEnabled) {
        this.mWizardEnabled = isWizardEnabled;
    }

    /**
     * Determines whether to show the Getting Started video on the main side menu
     */
    public Boolean isGettingStartedVideoEnabled() {
        return mGettingStartedVideoEnabled;
    }

    /**
     * Determines whether to show the Related Videos tab on the Single Video screen
     */
    public Boolean isRelatedVideosEnabled() {
        return mRelatedVideosEnabled;
    }

    /**
     * Determines whether to show the edit password button
     */
    public Boolean getPasswordEditEnabled() { return mPasswordEditEnabled; }

    public void setPasswordEditEnabled(Boolean editPassword) {
        this.mPasswordEditEnabled = editPassword;
    }

    /**
     * Determines whether to show the edit account button
     */
    public Boolean getAccountModificationEnabled() { return mAccountModificationEnabled; }

    public void setAccountModificationEnabled(Boolean editAccount) {
        this.mAccountModificationEnabled = editAccount;
    }

    /**
     * Determines whether to return to launch or login page after logout
     */
    public Integer getLoginRedirect() { return mLoginRedirect; }

    public void setLoginRedirect(Integer loginRedirect) {
        this.mLoginRedirect = loginRedirect;
    }

    /**
     * Determines whether Live TV should be opened in fullscreen mode or not
     */
    public Boolean getGoFullscreenOnOpenLiveTv() {
        // Returns the primitive field boxed, so unlike the other flags this is never null.
        return mGoFullscreenOnOpenLiveTv;
    }

    public void setGoFullscreenOnOpenLiveTv(boolean goFullscreenOnOpenLiveTv) {
        mGoFullscreenOnOpenLiveTv = goFullscreenOnOpenLiveTv;
    }

    public void setRelatedVideosEnabled(Boolean isRelatedVideosEnabled) { this.mRelatedVideosEnabled = isRelatedVideosEnabled; }

    public void setGettingStartedVideoEnabled(Boolean isGettingStartedVideoEnabled) {
        this.mGettingStartedVideoEnabled = isGettingStartedVideoEnabled;
    }

    /**
     * Determines whether Channel Number field is shown for Live TV listings
     */
    public Boolean isShowChannelNumberEnabled() {
        return mShowChannelNumberEnabled;
    }

    public void setShowChannelNumberEnabled(Boolean showChannelNumberEnabled) {
        mShowChannelNumberEnabled = showChannelNumberEnabled;
    }

    /**
     * Determines if we have to send the prirono auth token to Low Level or not.
     */
    public Boolean isEnablePrironoTokenAuth() {
        return mEnablePrironoTokenAuth;
    }

    public void setEnablePrironoTokenAuth(Boolean value) {
        mEnablePrironoTokenAuth = value;
    }

    public BigDecimal getTaxRatePercent() {
        return mTaxRatePercent;
    }

    public void setTaxRatePercent(BigDecimal mTaxRatePercent) {
        this.mTaxRatePercent = mTaxRatePercent;
    }

    /**
     * ServerConfig updated event listener to be notified when the server config has
     * been fetched and updated
     */
    public interface OnServerConfigUpdatedEventListener {
        public void onServerConfigUpdated();
    }

    /**
     * Only one listener is kept, and a new one replaces the old. If a config has already been
     * loaded, even with an error, the event fires at once, so registering before or after the
     * update both work.
     */
    public void setOnServerConfigUpdatedEventListener(final OnServerConfigUpdatedEventListener _eventListener) {
        this.mServerConfigUpdatedListener = _eventListener;

        // If the config is already loaded, trigger the event immediately
        if (isLoaded()) {
            this.mServerConfigUpdatedListener.onServerConfigUpdated();
        }
    }

    /**
     * Clears the listener only if it is the one given, so a screen that pauses drops its own
     * registration and no other.
     */
    public void removeOnServerConfigUpdatedEventListener(final OnServerConfigUpdatedEventListener _eventListener) {
        if (this.mServerConfigUpdatedListener == _eventListener) {
            this.mServerConfigUpdatedListener = null;
        }
    }

    /**
     * Public field; updateFromServerConfig reads it directly and skips notification when it is
     * null.
     */
    public OnServerConfigUpdatedEventListener mServerConfigUpdatedListener;

    /**
     * Helper holding the settings configuration sent by the server.
     */
    public SettingsConfigHelper getSettingsConfigHelper() {
        return mSettingsConfigHelper;
    }

    public void setSettingsConfigHelper(SettingsConfigHelper settingsConfigHelper)
    {
        this.mSettingsConfigHelper = settingsConfigHelper;
    }

    public AdsType getAdsType() {
        return mAdsType;
    }

    public void setAdsType(AdsType adsType) {
        mAdsType = adsType;
    }

    public Minutes getAdsTimeMinsBetween() {
        return mAdsTimeMinsBetween;
    }

    public void setAdsTimeMinsBetween(Minutes adsTimeMinsBetween) {
        mAdsTimeMinsBetween = adsTimeMinsBetween;
    }

    public Integer getAdsPlaylistClicksInterval() {
        return mAdsPlaylistClicksInterval;
    }

    public void setAdsPlaylistClicksInterval(Integer  adsPlaylistClicksInterval) {
        mAdsPlaylistClicksInterval = adsPlaylistClicksInterval;
    }
}
