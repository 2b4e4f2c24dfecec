package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link ExtractEditText} to set a custom font.
 * 
 */
public class FontableExtractEditText extends ExtractEditText {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableExtractEditText(final Context context) {
		// Without attributes neither the custom font nor the user size change is applied.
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
	public FontableExtractEditText(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		// Follows super so the modifier is added to the XML text size, once per construction;
		// index 0 is the font attribute.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableExtractEditText,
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
	public FontableExtractEditText(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Same as the two-argument form.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableExtractEditText,
				0);
	}

}
