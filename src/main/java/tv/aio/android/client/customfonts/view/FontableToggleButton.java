package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link ToggleButton} to set a custom font.
 * 
 */
public class FontableToggleButton extends ToggleButton {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableToggleButton(final Context context) {
		// No attributes, so no custom font or user size change here.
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
	public FontableToggleButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Placed after super so the modifier adds to the text size set from XML; attribute index 0
		// is the font.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableToggleButton,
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
	public FontableToggleButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		// Same steps after the defStyle super call.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableToggleButton,
				0);
	}

}
