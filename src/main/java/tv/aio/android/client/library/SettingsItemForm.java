package tv.aio.android.client.library;

/**
 * Saves {@link SettingsItem} user inputs
 */
public interface SettingsItemForm {

    /**
     * Saves {@link SettingsItem} inputs
     *
     * @param settingsItem {@link SettingsItem} instance
     * @param value        Value to save
     */
    public void saveItemValue(SettingsItem settingsItem, String value);
}
