/*
 * A settings row holding an on/off Boolean that flips on a click or on a centre or Enter key
 * press. The constructor passes the row itself to setItemValueActionListener. Every change,
 * whether from a toggle or a direct call, goes through setItemValue, which notifies the optional
 * ValueChangeListener only when the value really changes.
 */
package tv.aio.android.client.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class SettingsItemToggle extends SettingsItem implements SettingsItemValueActionListener {

    /**
     * Starts false, so the first toggle sets it to true.
     */
    private Boolean mValue = false;

    private ValueChangeListener mChangeListener;

    public SettingsItemToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setItemValueActionListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setItemValue(!mValue);
            }
        });
    }

    public SettingsItemToggle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemToggle(Context context) {
        this(context, null, 0);
    }


    @Override
    public void onSelectedChange(boolean selected) {

    }

    @Override
    public boolean onKeyAction(int keyCode) {
        boolean isHandled = false;
        // Any other key returns false and leaves the value untouched.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_ENTER) {
            setItemValue(!mValue);
            isHandled = true;
        }
        return isHandled;
    }

    public void setToggleValueChangeListener(ValueChangeListener listener) {
        mChangeListener = listener;
    }

    @Override
    public Object getItemValue() {
        return mValue;
    }

    @Override
    public void setItemValue(Object itemValue) {
        if (itemValue instanceof Boolean) {
            Boolean updateValue = (Boolean) itemValue;
            // Only update if different than current value
            if (!updateValue.equals(mValue)) {
                mValue = updateValue;
                // Call callback
                if (mChangeListener != null) {
                    // The listener runs after mValue is updated, so getItemValue called inside it
                    // already returns the new value.
                    mChangeListener.onValueChanged(mValue);
                }
            }
        }
    }

    public interface ValueChangeListener {

        public void onValueChanged(boolean newValue);
    }
}
