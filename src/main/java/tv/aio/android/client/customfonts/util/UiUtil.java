package tv.aio.android.client.customfonts.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;

/**
 * Utility class to make it easy for the {@link android.widget.TextView} derivatives to get custom font loading
 * 
 */
public class UiUtil {

	/** Default constructor - not intended to be used. */
	protected UiUtil() {
	}

	/**
	 * Static variable for cached font objects.
	 */
	private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();

	/**
	 * Logging tag.
	 */
	public static final String LOG_TAG = "AIO_CUSTOMFONTS_UIUTIL";

	/**
	 * Create a new font, and set the font size relevant to the user defined size over the normal font size.
	 * 
	 * @param textView
	 *            Is tied to a TextView to retrive settings
	 * @param attrs
	 *            The attributes of the view
	 * @param attributeSet
	 *            Is the styleable settings
	 * @param fontIndex
	 *            The font tied to the {@link TextView}
	 */
	public static void setCustomFont(TextView textView, Context context, AttributeSet attrs, int[] attributeSet, int fontIndex) {
		// The array is recycled last, once the font name has been read.
		TypedArray array = context.obtainStyledAttributes(attrs, attributeSet);
		String customFont = array.getString(fontIndex);
		// Without a font attribute the regular font resource is used.
		if (customFont == null) {
			customFont = context.getString(R.string.font_regular);
		}
		// Typeface first, then size; the size step adds to the text size already set from XML.
		setCustomFont(textView, context, customFont);
		setCustomFontSize(textView, context);
		array.recycle();
	}

	/**
	 * Set a custom font.
	 * 
	 * @param textView
	 *            be tied to a TextView to retrive settings
	 * @param context
	 *            relevant to the Activity
	 * @param asset
	 *            The {@link Typeface} of the font
	 * @return boolean returns a value of a successful font application
	 */
	private static boolean setCustomFont(TextView textView, Context context, String asset) {
		// Null or empty names apply nothing; a load failure is only logged and the view keeps its
		// typeface.
		boolean result = false;
		if (!TextUtils.isEmpty(asset)) {
			try {
				Typeface typeface = getFont(context, asset);
				textView.setTypeface(typeface);
				result = true;
			} catch (Exception e) {
				Log.e(LOG_TAG, "Unable to set TypeFace: " + asset + ", and we threw an exception.");
			}
		}
		return result;
	}

	/**
	 * Retreives the default text size and sets a new value. If the user sets the font size of above zero, then we will increase
	 * the font size relevant to the user defined size. Likewise, we lower the font size when the user defines a value below
	 * zero.
	 */
	private static void setCustomFontSize(TextView textView, Context context) {
		// Sizes are in pixels: 24 px, increment 2 px, modifier -3 gives 18 px. Zero leaves the
		// size unchanged.
		float textSize = textView.getTextSize();
		float fontUnit = context.getResources().getDimension(R.dimen.font_size_increment);
		int modifier = UserSession.getInstance(context).getFontSize();
		if (modifier != 0) {
			float newTextSize = textSize + (modifier * fontUnit);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
		}
	}

	/**
	 * Retrieve the font, with improvement of caching the font files.
	 * 
	 * @param context
	 *            relevant to the calling Activity
	 * @param name
	 *            Is the name of the font
	 * @return {@link Typeface} that will be appiled to the text
	 */
	public static Typeface getFont(Context context, String name) {
		// The lock keeps lookup and load together, so one font isn't loaded twice at once.
		synchronized (fontCache) {
			if (fontCache.get(name) != null) {
				SoftReference<Typeface> ref = fontCache.get(name);
				if (ref.get() != null) {
					return ref.get();
				}
			}

			// A cleared soft reference ends up here too; the font is reloaded and stored again.
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/" + name);
			fontCache.put(name, new SoftReference<Typeface>(typeface));
			return typeface;
		}
	}

}
