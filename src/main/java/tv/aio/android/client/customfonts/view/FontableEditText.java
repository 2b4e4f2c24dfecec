package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AppConfig;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link EditText} to set a custom font and block the soft-keyboard.
 * 
 */
public class FontableEditText extends EditText {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableEditText(final Context context) {
		// Built in code, this view gets no custom font or size change.
		super(context);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 * @param attrs
	 *            Android attrs
	 */
	public FontableEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// After super so the modifier adds to the XML text size.
		UiUtil.setCustomFont(this, context, attrs, R.styleable.tv_aio_android_client_customfonts_view_FontableEditText,
				0);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 * @param attrs
	 *            Android attrs
	 * @param defStyle
	 *            Android defStyle
	 */
	public FontableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		UiUtil.setCustomFont(this, context, attrs, R.styleable.tv_aio_android_client_customfonts_view_FontableEditText,
				0);
	}

	/**
	 * Prevent default keyboard from loading if {@link AppConfig#getAllowDefaultKeyboard()} is disabled.
	 * 
	 * @see AppConfig#getAllowDefaultKeyboard()
	 */
	@Override
	public boolean onCheckIsTextEditor() {

		// Returning false tells the framework this is not a text editor, so no soft keyboard opens
		// for it. The setting is read on every call.
		if (!AppConfig.getInstance().getAllowDefaultKeyboard()) {
			return false;
		} else {
			return super.onCheckIsTextEditor();
		}
	}

}
