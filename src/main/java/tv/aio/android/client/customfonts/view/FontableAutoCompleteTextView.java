package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link AutoCompleteTextView} to set a custom font.
 * 
 */
public class FontableAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableAutoCompleteTextView(final Context context) {
		// Code-built instances get no attributes, so neither the custom font nor the user size
		// modifier is applied.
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
	public FontableAutoCompleteTextView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		// Runs after super so the XML text size is in place before the modifier is added; index 0
		// is the font attribute.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableAutoCompleteTextView, 0);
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
	public FontableAutoCompleteTextView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableAutoCompleteTextView, 0);
	}

}
