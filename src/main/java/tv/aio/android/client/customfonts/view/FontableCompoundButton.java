package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link CompoundButton} to set a custom font.
 * 
 */
public class FontableCompoundButton extends CompoundButton {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableCompoundButton(final Context context) {
		// Code-created instances skip custom font and size handling.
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
	public FontableCompoundButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Super must run first: the size step adds the user modifier to the text size it set from
		// XML. Index 0 is the font attribute.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableCompoundButton,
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
	public FontableCompoundButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Same steps after the styled super call.
		UiUtil.setCustomFont(this, context, attrs,
				R.styleable.tv_aio_android_client_customfonts_view_FontableCompoundButton,
				0);
	}

}
