package tv.aio.android.client.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.util.UiUtil;
import tv.aio.android.client.views.helpers.FocusTintHelper;

/**
 * Overrides {@link Button} to set a custom font.
 */
public class FontableButton extends Button {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public FontableButton(final Context context) {
		// No attributes here, so no focus tinter, custom font or size change.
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
	public FontableButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// The tinter is attached before the font; both read the same XML attributes.
		FocusTintHelper.addBackgroundFocusTinter(this, context, attrs);
		// Font index 0 of this styleable; the user size modifier is added to the size super
		// already set.
		UiUtil.setCustomFont(this, context, attrs, R.styleable.tv_aio_android_client_customfonts_view_FontableButton, 0);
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
	public FontableButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		FocusTintHelper.addBackgroundFocusTinter(this, context, attrs);
		UiUtil.setCustomFont(this, context, attrs, R.styleable.tv_aio_android_client_customfonts_view_FontableButton,
				0);
	}

}
