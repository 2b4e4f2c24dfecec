package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link TextView} to set a custom font.
 * 
 */
public class FontableDigitalClock extends TextView {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableDigitalClock(final Context context) {
		// No attributes, so no custom font or size change.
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
	public FontableDigitalClock(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// After super, so the user modifier is added to the XML text size; index 0 holds the font.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableDigitalClock,
				0);
	}

}
