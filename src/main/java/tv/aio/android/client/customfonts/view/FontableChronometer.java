package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link Chronometer} to set a custom font.
 * 
 */
public class FontableChronometer extends Chronometer {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableChronometer(final Context context) {
		// No attributes, so the default typeface and size stay.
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
	public FontableChronometer(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Called after super so the XML text size exists before the user modifier is added once;
		// attribute index 0 holds the font name.
		UiUtil.setCustomFont(
				this,
				context,
				attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableChronometer,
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
	public FontableChronometer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// As above, with defStyle passed to super first.
		UiUtil.setCustomFont(
				this,
				context,
				attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableChronometer,
				0);
	}

}
