/*
 * Turns a server configuration JSON object into a ServerConfig and hands the result to AdSupport.
 * Each setting is looked up through getConfigurationValue, which prefers an app string resource
 * named "config_" plus the key over the JSON value, so a build's resources can pin a setting
 * whatever the server sends. An absent key either leaves the ServerConfig field untouched or gets
 * a default written here. The numeric ad settings go through parseInt, which falls back on missing
 * or malformed input. The other numeric keys are parsed directly and let a NumberFormatException
 * escape. Each key of a nested "settingsConfig" object gets the same resource override before
 * SettingsConfigHelper loads it.
 */
package tv.aio.android.client.model.factory;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Map;

import net.minidev.json.JSONObject;

import org.joda.time.Minutes;

import tv.aio.android.client.ad.AdSupport;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.SettingsConfigHelper;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.ServerConfig;

public class ServerConfigFactory extends BaseAioModelFactory {
    private static final String LOG_TAG = ServerConfigFactory.class.getSimpleName();

    @Override
    public ServerConfig fromJSONObject(JSONObject jsonObject) {
        // serverConfig is null when the server response reports failure; in either case it is
        // passed on to AdSupport and then returned.
        ServerConfig serverConfig = this.setJSONObjectMappings(new ServerConfig(), jsonObject);
        // updates the AdSupport configuration from the parsed server config
        AdSupport.createFromServerConfig(serverConfig);
        return serverConfig;
    }

    /**
     * Fills serverConfig in place and returns that same instance, or null when getSuccess is
     * false. Every key is resolved with the resource override first, so the JSON value matters
     * only when no "config_<key>" string resource exists.
     */
    protected ServerConfig setJSONObjectMappings(ServerConfig serverConfig, JSONObject jsonObject) {
        super.setJSONObjectMappings(serverConfig, jsonObject);
        Log.i(LOG_TAG,"Success: " + serverConfig.getSuccess());
        // getSuccess is read only after the base class mapping has run on this instance; on
        // failure none of the keys below are read.
        if(!serverConfig.getSuccess()) {
            return null;
        }
        // The application context is needed only for the resource lookups in getConfigString; it
        // is fetched once here and passed to each lookup.
        Context context = AioConfig.getApplicationContext();

        String numberVideosPerPage = this.getConfigurationValue(context, jsonObject,"numberVideosPerPage");
        // Integer.valueOf throws NumberFormatException for text such as "20.0" or "abc", and
        // nothing here catches it, so a malformed value aborts the whole mapping. When the key is
        // absent, the field keeps whatever value the new ServerConfig already had.
        if(numberVideosPerPage != null){
            serverConfig.setNumberVideosPerPage(Integer.valueOf(numberVideosPerPage));
            Log.i(LOG_TAG,"numberVideosPerPage: " + serverConfig.getNumberVideosPerPage());
        }

        String numberChannelsPerPage = this.getConfigurationValue(context, jsonObject,"numberChannelsPerPage");
        if(numberChannelsPerPage != null){
            serverConfig.setNumberChannelsPerPage(Integer.valueOf(numberChannelsPerPage));
            Log.i(LOG_TAG,"numberChannelsPerPage: " + serverConfig.getNumberChannelsPerPage());
        }

        String serverVersion = this.getConfigurationValue(context, jsonObject,"serverVersion");
        if(serverVersion != null){
            serverConfig.setServerVersion(serverVersion);
            Log.i(LOG_TAG,"serverVersion: " + serverConfig.getServerVersion());
        }

        String allowFacebook = this.getConfigurationValue(context, jsonObject,"allowFacebook");
        // The value is parsed as an int and mapped to a SettingsState, and the flag becomes true
        // only for VISIBLE, so every other state turns Facebook off. Non-numeric text throws
        // NumberFormatException from Integer.parseInt.
        if(allowFacebook != null){
            SettingsConfigHelper.SettingsState setting = SettingsConfigHelper.SettingsState.fromInt(Integer.parseInt(allowFacebook));
            serverConfig.setAllowFacebook(setting == SettingsConfigHelper.SettingsState.VISIBLE);
            Log.i(LOG_TAG,"allowFacebook: " + serverConfig.getAllowFacebook());
        }

        String allowTwitter = this.getConfigurationValue(context, jsonObject,"allowTwitter");
        // Uses the same mapping as allowFacebook: only the VISIBLE state yields true.
        if(allowTwitter != null){
            SettingsConfigHelper.SettingsState setting = SettingsConfigHelper.SettingsState.fromInt(Integer.parseInt(allowTwitter));
            serverConfig.setAllowTwitter(setting == SettingsConfigHelper.SettingsState.VISIBLE);
            Log.i(LOG_TAG,"allowTwitter: " + serverConfig.getAllowTwitter());
        }

        String allowGuestLogin = this.getConfigurationValue(context, jsonObject,"allowGuestLogin");
        if(allowGuestLogin!= null){
            // Boolean.parseBoolean returns true only for "true" in any letter case; "1", "yes" or
            // an empty string all give false rather than an error.
            serverConfig.setAllowGuestLogin(Boolean.parseBoolean(allowGuestLogin));
            Log.i(LOG_TAG,"allowGuestLogin: " + serverConfig.getAllowGuestLogin());
        }

        String brandName = this.getConfigurationValue(context, jsonObject,"brandName");
        if(brandName != null){
            serverConfig.setBrandName(brandName);
            Log.i(LOG_TAG,"brandName: " + serverConfig.getBrandName());
        }

        String language = this.getConfigurationValue(context, jsonObject,"language");
        if(language != null){
            serverConfig.setLanguage(language);
            Log.i(LOG_TAG,"language: " + serverConfig.getLanguage());
        }

        String searchChannelIndex = this.getConfigurationValue(context, jsonObject,"searchChannelIndex");
        if(searchChannelIndex != null){
            serverConfig.setSearchChannelIndex(Integer.valueOf(searchChannelIndex));
            Log.i(LOG_TAG,"searchChannelIndex: " + serverConfig.getSearchChannelIndex());
        }

        String showSettingsTab_Account = this.getConfigurationValue(context, jsonObject,"showSettingsTab_Account");
        if(showSettingsTab_Account != null){
            serverConfig.setShowSettingsTabAccount(Boolean.parseBoolean(showSettingsTab_Account));
            Log.i(LOG_TAG,"showSettingsTab_Account: " + serverConfig.getShowSettingsTabAccount());
        }

        String showSettings_Connections = this.getConfigurationValue(context, jsonObject,"showSettings_Connections");
        if(showSettings_Connections != null){
            serverConfig.setShowSettingsConnections(Boolean.parseBoolean(showSettings_Connections));
            Log.i(LOG_TAG,"showSettings_Connections: " + serverConfig.getShowSettingsConnections());
        }

        // The JSON key is "showSettingsTab_Channels" even though the variable name is shorter.
        // When the key is absent the field is left unchanged, and unlike its neighbours the value
        // is not logged.
        String showChannelTab = this.getConfigurationValue(context, jsonObject, "showSettingsTab_Channels");
        if (showChannelTab != null){
            serverConfig.setShowSettingsTabChannels(Boolean.parseBoolean(showChannelTab));
        }

        String showProfileTab = this.getConfigurationValue(context, jsonObject, "showSettingsTab_Profile");
        if (showProfileTab != null){
            serverConfig.setShowSettingsTabProfile(Boolean.parseBoolean(showProfileTab));
        }

        // From here on most flags get an explicit default when the key is absent. showLogoutButton
        // defaults to true, so the button stays visible unless the resolved value parses to false.
        String showLogoutButton = this.getConfigurationValue(context, jsonObject,"showLogoutButton");
        if(showLogoutButton != null){
            serverConfig.setShowLogoutButton(Boolean.parseBoolean(showLogoutButton));
            Log.i(LOG_TAG,"showLogoutButton: " + serverConfig.getShowLogoutButton());
        }else{
            serverConfig.setShowLogoutButton(true);
        }

        // VOD is off unless the resolved value is "true" in any case; an absent key and
        // unparseable text both end up as false.
        String enableVod = this.getConfigurationValue(context, jsonObject,"enableVOD");
        if(enableVod != null){
            serverConfig.setVodEnabled(Boolean.parseBoolean(enableVod));
            Log.i(LOG_TAG,"enableVOD: " + serverConfig.isVodEnabled());
        }else{
            serverConfig.setVodEnabled(false);
        }

        String enableLiveTv = this.getConfigurationValue(context, jsonObject,"enableLiveTv");
        if(enableLiveTv != null){
            serverConfig.setLiveTvEnabled(Boolean.parseBoolean(enableLiveTv));
            Log.i(LOG_TAG,"enableLiveTv: " + serverConfig.isLiveTvEnabled());
        }else{
            serverConfig.setLiveTvEnabled(false);
        }

        // Defaults to true when absent, unlike the feature flags below, which default to false.
        String welcomeAfterLaunchLoginFailed = this.getConfigurationValue(context, jsonObject,"welcomeAfterLaunchLoginFailed");
        if(welcomeAfterLaunchLoginFailed != null){
            serverConfig.setWelcomeAfterLaunchLoginFail(Boolean.parseBoolean(welcomeAfterLaunchLoginFailed));
            Log.i(LOG_TAG,"Welcome after failed login: " + serverConfig.getWelcomeAfterLaunchLoginFail());
        }else{
            serverConfig.setWelcomeAfterLaunchLoginFail(true);
        }

        String allowSubusers = this.getConfigurationValue(context, jsonObject,"allowSubusers");
        if(allowSubusers != null){
            // Unlike allowFacebook and allowTwitter, the full SettingsState is stored here, not
            // just a visible/hidden boolean.
            serverConfig.setAllowSubusers(SettingsConfigHelper.SettingsState.fromInt(Integer.parseInt(allowSubusers)));
            Log.i(LOG_TAG,"allowSubusers: " + serverConfig.getAllowSubusers());
        }

        String maxSubusers = this.getConfigurationValue(context, jsonObject,"maxSubusers");
        // Integer.parseInt here, like Integer.valueOf above, lets NumberFormatException propagate
        // for non-integer text; an absent key leaves the existing maximum unchanged.
        if(maxSubusers!= null){
            serverConfig.setMaxNumberOfSubusers(Integer.parseInt(maxSubusers));
            Log.i(LOG_TAG,"maxSubusers: " + serverConfig.getMaxNumberOfSubusers());
        }

        String enableWizard = this.getConfigurationValue(context, jsonObject,"enableWizard");
        if(enableWizard != null){
            serverConfig.setWizardEnabled(Boolean.parseBoolean(enableWizard));
            Log.i(LOG_TAG,"enableWizard: " + serverConfig.isWizardEnabled());
        }else{
            serverConfig.setWizardEnabled(false);
        }

        String enableGettingStartedVideo = this.getConfigurationValue(context, jsonObject,"enableGettingStartedVideo");
        if(enableGettingStartedVideo != null){
            serverConfig.setGettingStartedVideoEnabled(Boolean.parseBoolean(enableGettingStartedVideo));
            Log.i(LOG_TAG,"enableGettingStartedVideo: " + serverConfig.isGettingStartedVideoEnabled());
        }else{
            serverConfig.setGettingStartedVideoEnabled(false);
        }

        String enableRelatedVideos = this.getConfigurationValue(context, jsonObject,"enableRelatedVideos");
        if(enableRelatedVideos != null){
            serverConfig.setRelatedVideosEnabled(Boolean.parseBoolean(enableRelatedVideos));
            Log.i(LOG_TAG,"enableRelatedVideos: " + serverConfig.isRelatedVideosEnabled());
        }else{
            serverConfig.setRelatedVideosEnabled(false);
        }

        String passwordEditEnabled = this.getConfigurationValue(context, jsonObject,"passwordEditEnabled");
        if(passwordEditEnabled != null){
            serverConfig.setPasswordEditEnabled(Boolean.parseBoolean(passwordEditEnabled));
            Log.i(LOG_TAG,"passwordEditEnabled: " + serverConfig.getPasswordEditEnabled());
        }else{
            serverConfig.setPasswordEditEnabled(false);
        }

        String accountModificationEnabled = this.getConfigurationValue(context, jsonObject,"accountModificationEnabled");
        if(accountModificationEnabled!= null){
            serverConfig.setAccountModificationEnabled(Boolean.parseBoolean(accountModificationEnabled));
            Log.i(LOG_TAG,"accountModificationEnabled: " + serverConfig.getAccountModificationEnabled());
        }else{
            serverConfig.setAccountModificationEnabled(false);
        }

        // The JSON key is spelled "useGridForLiveTV" with a capital V; when it is absent the grid
        // is used by default.
        String useGridForLiveTv = this.getConfigurationValue(context, jsonObject,"useGridForLiveTV");
        if(useGridForLiveTv != null){
            serverConfig.setUseGridForLiveTV(Boolean.parseBoolean(useGridForLiveTv));
            Log.i(LOG_TAG,"useGridForLiveTV: " + serverConfig.isUseGridForLiveTV());
        }else{
            serverConfig.setUseGridForLiveTV(true);
        }

        String enableTvApps = this.getConfigurationValue(context, jsonObject,"enableTvApps");
        if(enableTvApps != null){
            serverConfig.setTvAppsEnabled(Boolean.parseBoolean(enableTvApps));
            Log.i(LOG_TAG,"enableTvApps: " + serverConfig.isTvAppsEnabled());
        }else{
            serverConfig.setTvAppsEnabled(false);
        }

        String enablePrironoTokenAuth = this.getConfigurationValue(context, jsonObject,"enablePrironoTokenAuth");
        if(enablePrironoTokenAuth != null){
            serverConfig.setEnablePrironoTokenAuth(Boolean.parseBoolean(enablePrironoTokenAuth));
            Log.i(LOG_TAG,"enablePrironoTokenAuth: " + serverConfig.isEnablePrironoTokenAuth());
        }else{
            serverConfig.setEnablePrironoTokenAuth(false);
        }

        String showChannelNumber = this.getConfigurationValue(context, jsonObject,"showChannelNumber");
        if(showChannelNumber != null){
            serverConfig.setShowChannelNumberEnabled(Boolean.parseBoolean(showChannelNumber));
            Log.i(LOG_TAG,"showChannelNumber: " + serverConfig.isShowChannelNumberEnabled());
        }else{
            serverConfig.setShowChannelNumberEnabled(false);
        }

        // Without a value the login redirect defaults to 3; a present value must be integer text
        // or Integer.valueOf throws.
        String loginRedirect = this.getConfigurationValue(context, jsonObject,"loginRedirect");
        if(loginRedirect != null){
            serverConfig.setLoginRedirect(Integer.valueOf(loginRedirect));
            Log.i(LOG_TAG,"LoginRedirect: " + serverConfig.getLoginRedirect());
        }else{
            serverConfig.setLoginRedirect(3);
        }

        String goFullscreenOnOpenLiveTv = this.getConfigurationValue(context, jsonObject,"goFullscreenOnOpenLiveTv");
        if(goFullscreenOnOpenLiveTv != null){
            // Boolean.valueOf follows the same rule as parseBoolean, so only "true" in any case
            // gives true.
            serverConfig.setGoFullscreenOnOpenLiveTv(Boolean.valueOf(goFullscreenOnOpenLiveTv));
            Log.i(LOG_TAG,"GoFullscreenOnOpenLiveTv: " + serverConfig.getGoFullscreenOnOpenLiveTv());
        }else{
            serverConfig.setGoFullscreenOnOpenLiveTv(false);
        }

        // new BigDecimal keeps the decimal text exactly, so "19.5" stays 19.5 with scale 1; empty
        // or non-numeric text throws NumberFormatException.
        String taxRatePercent = this.getConfigurationValue(context, jsonObject,"taxRatePercent");
        if(taxRatePercent != null){
            serverConfig.setTaxRatePercent(new BigDecimal(taxRatePercent));
            Log.i(LOG_TAG,"taxRatePercent: " + serverConfig.getTaxRatePercent());
        }

        // These four settings go through parseInt, so a missing or non-integer value silently
        // takes the given fallback. For example, an absent "adsTimeMinsBetween" becomes
        // Minutes.minutes(10) and an absent "adsPlaylistClicksInterval" becomes 5. The adsType
        // fallback is the integer value of AdsType.DISABLED, which fromValue converts back.
        serverConfig.setMisavoId(parseInt(jsonObject, "misavoId", 0));
        serverConfig.setAdsType(ServerConfig.AdsType.fromValue(parseInt(jsonObject, "adsType", ServerConfig.AdsType.DISABLED.getValue())));
        serverConfig.setAdsTimeMinsBetween(Minutes.minutes(parseInt(jsonObject, "adsTimeMinsBetween", 10)));
        serverConfig.setAdsPlaylistClicksInterval(parseInt(jsonObject, "adsPlaylistClicksInterval", 5));

        if (ValidationHelper.JSONPropertySetNotNull(jsonObject, "settingsConfig")) {
            // The value is cast directly, so a settingsConfig that is present but is not a JSON
            // object throws ClassCastException here.
            JSONObject settingsConfig = (JSONObject) jsonObject.get("settingsConfig");
            // values from string resources override the server's settings
            for (Map.Entry<String, Object> entry : settingsConfig.entrySet()){
                // Only keys already present in the server's settingsConfig are checked, so a
                // resource cannot add a new key. put only replaces the value of an existing key,
                // which leaves the map's key set unchanged while the loop iterates over it.
                String newValue = this.getConfigString(context, entry.getKey());
                if (newValue != null){
                    settingsConfig.put(entry.getKey(), newValue);
                }
            }
            // A new SettingsConfigHelper is attached only when settingsConfig is present;
            // otherwise the ServerConfig keeps whatever helper it already had.
            SettingsConfigHelper configHelper = new SettingsConfigHelper();
            configHelper.loadConfigFromJSON(settingsConfig);
            serverConfig.setSettingsConfigHelper(configHelper);
        }

        return serverConfig;
    }

    /**
     * Resolves the key named by value the same way as every other setting and returns its int. It
     * returns fallback when the key is absent or the text is not an integer: "15" gives 15, while
     * "15.0" or "abc" raise NumberFormatException inside and give fallback. The key name is also
     * used in the log line.
     */
    private Integer parseInt(JSONObject json, String value, int fallback){
        Integer out;
        // The context is fetched again on each call because this helper does not receive it from
        // setJSONObjectMappings.
        Context context = AioConfig.getApplicationContext();
        String resConfig = this.getConfigurationValue(context, json, value);
        if (resConfig != null){
            try {
                out = Integer.parseInt(resConfig);
                Log.i(LOG_TAG, value + ": " + out);
            } catch (NumberFormatException e) {
                out = fallback;
            }
        }else {
            out = fallback;
        }
        return out;
    }

    // a "config_<key>" string resource takes precedence over the JSON value
    private String getConfigurationValue(Context context, JSONObject json, String key){
        // The resource lookup runs first, so a non-null resource string wins even over a JSON
        // value that is present.
        String resConfig = this.getConfigString(context, key);
        if (resConfig != null){
            return  resConfig;
        }
        // toString turns JSON numbers and booleans into text, for example 20 into "20" and true
        // into "true", so callers parse every value from a string. A key mapped to JSON null and a
        // missing key both give null.
        Object cfgObject = json.get(key);
        if (cfgObject != null){
            return cfgObject.toString();
        }
        return null;
    }

    private String getConfigString(Context context, String key){
        int resId;
        // For the key "language", the resource name is "config_language", looked up as a string
        // resource in the application's own package.
        String resConfigKey = "config_" + key;
        Resources res = context.getResources();
        resId = res.getIdentifier(resConfigKey, "string", context.getPackageName());
        // Resources.getIdentifier returns 0 when no resource of that name and type exists, which
        // this method treats as "no override".
        if (resId != 0){
            return context.getString(resId);
        }else{
            return null;
        }
    }

}
