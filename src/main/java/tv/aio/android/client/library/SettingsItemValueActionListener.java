/*
 * Hooks for selection changes, key presses, and reading or writing a settings value.
 */
package tv.aio.android.client.library;

public interface SettingsItemValueActionListener {
    public void onSelectedChange(boolean selected);

    public boolean onKeyAction(int keyCode);

    public Object getItemValue();

    public void setItemValue(Object itemValue);
}
