/*
 * A text field for a settings row that shows a confirmation hint only while its row is selected;
 * it holds no value and consumes no keys.
 */
package tv.aio.android.client.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableTextView;

public class SettingsItemActionField extends FontableTextView implements SettingsItemValueActionListener {

	private static final String LOG_TAG = "SETTINGS_ITEM_ACTION_FIELD";

	public SettingsItemActionField(Context context) {
		this(context, null, 0);
	}

	public SettingsItemActionField(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingsItemActionField(Context context, AttributeSet attrs, int defStyleAttrs) {
		super(context, attrs, defStyleAttrs);
		Log.i(LOG_TAG, "constructor");
	}

	@Override
	public void onSelectedChange(boolean selected) {
		// Deselecting sets this empty string, so the hint disappears.
		String hintText = "";
		if (selected) {
			hintText = getResources().getString(R.string.settings_action_confirm_done);
		}
		setText(hintText);
	}

	@Override
	public boolean onKeyAction(int keyCode) {
		// Reports every key as unhandled.
		return false;
	}

	@Override
	public Object getItemValue() {
		// Has no value: reads give null and writes are ignored.
		return null;
	}

	@Override
	public void setItemValue(Object itemValue) {
	}
}
