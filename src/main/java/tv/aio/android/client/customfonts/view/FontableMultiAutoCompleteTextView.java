package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link MultiAutoCompleteTextView} to set a custom font.
 * 
 */
public class FontableMultiAutoCompleteTextView extends
		MultiAutoCompleteTextView {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableMultiAutoCompleteTextView(final Context context) {
		// A code-built view keeps its default typeface and size.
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
	public FontableMultiAutoCompleteTextView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		// Runs after super: the user size modifier is added to the text size already read from
		// XML, and index 0 gives the font name.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableMultiAutoCompleteTextView,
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
	public FontableMultiAutoCompleteTextView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Same steps, after the defStyle-aware super call.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableMultiAutoCompleteTextView,
				0);
	}

}
