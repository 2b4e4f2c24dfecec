/*
 * A read-only settings text that stores a string value and displays it. Selection changes and key
 * presses have no effect on it.
 */
package tv.aio.android.client.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import tv.aio.android.client.customfonts.view.FontableTextView;

public class SettingsItemText extends FontableTextView implements SettingsItemValueActionListener {

    private static final String LOG_TAG = "SETTINGS_ITEM_TEXT";

    /**
     * Null until a String is set; getItemValue returns it unchanged.
     */
    private String mValue;

    public SettingsItemText(Context context) {
        this(context, null, 0);
    }

    public SettingsItemText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemText(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        Log.i(LOG_TAG, "constructor");
    }

    @Override
    public void onSelectedChange(boolean selected) {
    }

    @Override
    public boolean onKeyAction(int keyCode) {
        // Never consumes a key, whatever the code.
        return false;
    }

    @Override
    public Object getItemValue() {
        return mValue;
    }

    @Override
    public void setItemValue(Object itemValue) {
        // Non-String values, null included, are ignored, leaving both the stored value and the
        // shown text unchanged.
        if (itemValue instanceof String) {
            mValue = (String) itemValue;
            setText(mValue);
        }
    }
}
