/*
 * Picks the language for the activity's resources from the five codes keyed in displayNames and
 * applies it. setLocale tries the user's saved locale, then the device default language, then the
 * server config language, then English. setLocalization applies the chosen Locale and maps any
 * unsupported language to English. The static lookups convert between language codes and each
 * language's own display name.
 */
package tv.aio.android.client.helpers;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.ServerConfig;

/**
 * Helper class for setting language and localization support
 */
public class LocalizationSupportHelper {

    /**
     * Language code to its name in that language; unmodifiable once the static block ends.
     */
    private static final Map<String, String> displayNames;

    static {
        Map<String, String> names = new HashMap<>(3);
        names.put("en", "English");
        names.put("zh", "中文（普通话）");
        names.put("th", "อักษรไทย");
        names.put("es", "Español");
        names.put("fr", "Français");
        displayNames = Collections.unmodifiableMap(names);
    }

    /**
     * Same codes as displayNames' keys, so every supported code has a non-null display name.
     */
    private static final Set<String> supportedLanguages = new HashSet<>(displayNames.keySet());

    public static String getDisplayName(Locale locale) {
        // Returns null for a language outside the five codes, such as German.
        return displayNames.get(locale.getLanguage());
    }

    public static String getLanguageByDisplayName(String name) {
        // Linear reverse lookup; a null or unmatched name falls through to null.
        for (String language : supportedLanguages) {
            String displayName = displayNames.get(language);
            if (displayName.equals(name)) {
                return language;
            }
        }
        return null;
    }

    /**
     * Determines the best available language to display.
     * @param activity Activity to get languages for.
     */
    public void setLocale(Activity activity) {
        UserSession userSession = UserSession.getInstance(activity);
        ServerConfig serverConfig = AioConfig.getServerConfig();

        // The saved preference is read only when user details exist; without them, a value stored
        // by setLocaleWithPref is ignored.
        if (userSession.getUserDetails() != null) {
            String localeString = userSession.getLocale();
            if (localeString != null) {
                setLocalization(new Locale(localeString), activity);
                return;
            }
        }

        String deviceLanguage = Locale.getDefault().getLanguage();
        if (supportedLanguages.contains(deviceLanguage)) {
            Locale locale = new Locale(deviceLanguage);
            setLocalization(locale, activity);
        } else {
            // The server language is used only when the device language is unsupported; an
            // unsupported or null server value ends at English.
            String serverLanguage = serverConfig.getLanguage();
            if (supportedLanguages.contains(serverLanguage)) {
                setLocalization(new Locale(serverLanguage), activity);
            } else {
                setLocalization(new Locale("en"), activity);
            }
        }
    }

    public void setLocaleWithPref(Activity activity, String localeString) {
        UserSession userSession = UserSession.getInstance(activity);
        // Stored first so that setLocale reads it back through its usual order.
        userSession.setLocale(localeString);
        setLocale(activity);
    }

    /**
     * Sets the activity localization.
     *
     * If the passed locale is not supported (not in our list of locales) English is used.
     * @param locale Locale to set the application to.
     * @param activity Activity to set the language for.
     */
    private void setLocalization(Locale locale, Activity activity) {
        // Also checks the saved-preference path, which setLocale passes through unchecked.
        if (!supportedLanguages.contains(locale.getLanguage())) {
            locale = new Locale("en");
        }

        Configuration config = new Configuration();
        config.locale = locale;
        activity.getResources().updateConfiguration(config,
                activity.getBaseContext().getResources().getDisplayMetrics());
    }
}
