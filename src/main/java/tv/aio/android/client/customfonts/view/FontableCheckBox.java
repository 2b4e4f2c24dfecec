package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;

/**
 * Overrides {@link CheckBox} to set a custom font.
 * 
 */
public class FontableCheckBox extends CheckBox {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableCheckBox(final Context context) {
		// Without attributes no custom font or user size change is applied.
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
	public FontableCheckBox(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// After super, so the modifier adds to the XML text size, once per construction; index 0
		// names the font attribute.
		UiUtil.setCustomFont(this, context, attrs, R.styleable.tv_aio_android_client_customfonts_view_FontableCheckBox,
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
	public FontableCheckBox(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		UiUtil.setCustomFont(this, context, attrs, R.styleable.tv_aio_android_client_customfonts_view_FontableCheckBox,
				0);
	}

}
