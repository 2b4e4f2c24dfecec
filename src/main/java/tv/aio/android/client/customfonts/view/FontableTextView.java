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
public class FontableTextView extends TextView {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableTextView(final Context context) {
		// Created in code, this view keeps the platform typeface and size.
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
	public FontableTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// After super, so the user modifier is added to the XML text size; index 0 names the font.
		UiUtil.setCustomFont(this, context, attrs, R.styleable.tv_aio_android_client_customfonts_view_FontableTextView,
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
	public FontableTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		// Same as above with defStyle.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableTextView,
				0);
	}

}
