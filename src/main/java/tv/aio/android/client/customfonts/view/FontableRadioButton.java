package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link RadioButton} to set a custom font.
 * 
 */
public class FontableRadioButton extends RadioButton {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableRadioButton(final Context context) {
		// No attributes reach this constructor, so no font or size change.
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
	public FontableRadioButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// After super so the modifier builds on the XML text size; index 0 is the font attribute.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableRadioButton,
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
	public FontableRadioButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		// Identical steps once super has applied defStyle.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableRadioButton,
				0);
	}

}
