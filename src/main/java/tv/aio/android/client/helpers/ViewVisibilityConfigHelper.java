package tv.aio.android.client.helpers;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;

/**
 * Configures the visibility based on the TypedArray
 * in order to add support for having specific views
 * hidden based on the product (without having to write
 * much code).
 */
public class ViewVisibilityConfigHelper
{
	/**
	 * Hides views configured based on the configArrayId.
	 *
	 * @param activity
	 * @param configArrayId
	 */
	public static void hideViewsBasedOnConfig(final Activity activity, int configArrayId)
	{
		hideViewsBasedOnConfig(activity, configArrayId, null);
	}

	/**
	 * Hides views configured based on the configArrayId.
	 *
	 * @param activity
	 * @param configArrayId - TypedArray of views to hide
	 * @param rootView - Root view that should be searched
	 */
	public static void hideViewsBasedOnConfig(final Activity activity, int configArrayId, final View rootView)
	{
		// The TypedArray is recycled at the end of this method, so nothing here may keep a
		// reference to it.
		TypedArray itemsToHide = activity.getResources().obtainTypedArray(configArrayId);

		for(int i = 0; i < itemsToHide.length(); i++)
		{
			// Entries that are not resource references return the default 0 and are skipped.
			int hideId = itemsToHide.getResourceId(i, 0);

			if (hideId != 0)
			{
				// With a rootView, only that subtree is searched; without one, the whole activity
				// is searched.
				if (rootView != null)
				{
					ViewHelper.changeVisibility(hideId, View.GONE, rootView);
				}
				else
				{
					ViewHelper.changeVisibility(hideId, View.GONE, activity);
				}
			}
		}

		itemsToHide.recycle();
	}
}
