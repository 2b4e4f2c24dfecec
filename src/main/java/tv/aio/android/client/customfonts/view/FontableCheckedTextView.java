package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link CheckedTextView} to set a custom font.
 * 
 */
public class FontableCheckedTextView extends CheckedTextView {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableCheckedTextView(final Context context) {
		// A view made in code keeps the default typeface and size; only XML construction applies
		// them.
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
	public FontableCheckedTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Must follow super: the size modifier is added on top of the text size read from XML.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableCheckedTextView,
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
	public FontableCheckedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableCheckedTextView,
				0);
	}

}
