package tv.aio.android.client.helpers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Used as a convenience class for dealing with Views.
 * 
 */
public class ViewHelper
{
	public enum Direction
	{
		UP,
		DOWN,
		LEFT,
		RIGHT
	}

	private final static String LOG_TAG = "ViewHelper";
	/**
	 * AtomicInteger lets threads draw distinct ids without a lock.
	 */
	private final static AtomicInteger mNextGeneratedId = new AtomicInteger(1); //Started at 1 so we don't use viewId of 0 which doesn't exist

	/**
	 * Request focus of a given stationFeedItemView at a given key
	 * 
	 * @param viewId - Id of a view
	 * @param stationFeedItemView - Current view
	 */
	public static void requestViewFocus(int viewId, View stationFeedItemView)
	{
		View actionButton = stationFeedItemView.findViewById(viewId);
		// The id must exist under the given view: findViewById returns null otherwise, and this
		// call then throws.
		actionButton.requestFocus();
	}

	/**
	 * Set text with a given id in a given view
	 * 
	 * @param viewId - Id of a view
	 * @param displayText - What to be disply
	 * @param parentView - Current view
	 */
	public static void setTextViewText(int viewId, String displayText, View parentView)
	{
		if(parentView != null)
		{
			View textViewUncast = parentView.findViewById(viewId);

			if(textViewUncast != null && textViewUncast instanceof TextView)
			{
				TextView textView = (TextView)textViewUncast;
				textView.setText(displayText);
			}
			else
			{
				Log.e(LOG_TAG, "Could not find TextView with id of " + viewId);
			}
		}
	}

	/**
	 * If a TextView's text is empty
	 * 
	 * @param textView
	 * @return whether it is empty
	 */
	public static boolean isTextEmpty(TextView textView)
	{
		// Text that is only whitespace counts as not empty.
		return textView.getText().toString().length() == 0;
	}

	/**
	 * Get text of a given TextView
	 * 
	 * @param id - An Id of a TextView
	 * @param parentView - A view to check
	 * @return a text from the text view.
	 */
	public static String getTextViewText(int id, View parentView)
	{
		String textViewText = null;

		// parentView must not be null here, unlike in setTextViewText.
		View textViewUncast = parentView.findViewById(id);

		if(textViewUncast != null && textViewUncast instanceof TextView)
		{
			TextView textView = (TextView)textViewUncast;
			textViewText = textView.getText().toString();
		}
		else
		{
			Log.e(LOG_TAG, "Could not find TextView with id of " + id);
		}

		// Null means no TextView was found, which callers can tell apart from an empty string.
		return textViewText;
	}

	/**
	 * Change visibility of a window component by XML id
	 * 
	 * @param viewId the view id
	 * @param visibilityValue the visibility value to set
	 * @param parentView - Current visible view
	 */
	public static void changeVisibility(int viewId, int visibilityValue, View parentView)
	{
		// Proceed with changing visibility only if it's a valid visibility value
		if(isValidVisibility(visibilityValue))
		{
			View viewToChange = parentView.findViewById(viewId);
			changeVisibility(viewToChange, visibilityValue);
		}
		else
		{
			Log.e(LOG_TAG, "Invalid visibility value " + viewId);
		}
	}

	/**
	 * Change Visibility of a UI element
	 * 
	 * @param viewId An id of a window component to change visibility for.
	 * @param visibilityValue A value of a visibility, it can be View.VISIBLE, View.INVISIBLE or View.GONE.
	 * @param parentActivity - Current visible activity
	 */
	public static void changeVisibility(int viewId, int visibilityValue, Activity parentActivity)
	{
		// Proceed with changing visibility only if it's a valid visibility value
		if(isValidVisibility(visibilityValue))
		{
			View viewToChange = parentActivity.findViewById(viewId);
			changeVisibility(viewToChange, visibilityValue);
		}
		else
		{
			Log.e(LOG_TAG, "Invalid visibility value " + viewId);
		}
	}

	/**
	 * Change visibility of a window component
	 * 
	 * @param view A view to change visibility for.
	 * @param visibilityValue A value of a visibility, it can be View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public static void changeVisibility(View view, int visibilityValue)
	{
		if(view != null)
		{
			view.setVisibility(visibilityValue);
		}
		else
		{
			Log.e(LOG_TAG, "Could not change visibility of a null view");
		}
	}

	/**
	 * Gets a UTF-8 URL Encoded string version of the text in a text view
	 * with a given id from a given view
	 * 
	 * @param id - An Id of a TextView
	 * @param parentView - A view to check
	 * @return a UTF-8 URL Encoded string version of the text in a text view
	 */
	public static String getUrlEncodedTextViewText(int id, View parentView)
	{
		String textViewText = getTextViewText(id, parentView);

		// Null and empty text are returned as they are, without encoding.
		if(textViewText != null && textViewText.length() > 0)
		{
			textViewText = WebHelper.urlEncodeString(textViewText);
		}

		return textViewText;
	}

	/**
	 * Genreate a unique view id.
	 * 
	 * @return an id of a view.
	 */
	public static int generateViewId()
	{
		for (;;)
		{
			// Compare-and-set loop: if another thread changed the counter in between, the loop
			// reads it again and retries.
			final int result = mNextGeneratedId.get();

			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			// Ids stay in 1..0x00FFFFFF. Example: the call that returns 0x00FFFFFF sets the next
			// id to 1.
			if (newValue > 0x00FFFFFF)
			{
				newValue = 1; // Roll over to 1, not 0.
			}

			if (mNextGeneratedId.compareAndSet(result, newValue))
			{
				return result;
			}
		}
	}

	/**
	 * Set next focus for views under a given parent view.
	 * @param parentView A parent view
	 * @param nextFocusId An id of the view to set as next focus
	 * @param direction A direction in which
	 */
	public static void setNextFocusIdForViewGroup(ViewGroup parentView, int nextFocusId, Direction direction)
	{
		if(parentView != null)
		{
			final ArrayList<View> focusablesList = parentView.getFocusables(View.FOCUS_FORWARD);

			for (View v : focusablesList)
			{
				setNextFocusIdForView(v, nextFocusId, direction);
			}
		}
	}

	/**
	 * Set next in a given direction for a given view
	 * @param view A view to set next focus for
	 * @param nextFocusId Id of the view to set as next 
	 * @param direction A direction
	 */
	public static void setNextFocusIdForView(View view, int nextFocusId, Direction direction)
	{
		if(view != null)
		{
			// direction must not be null, because a switch on a null enum throws
			// NullPointerException.
			switch (direction)
			{
				case UP:
					view.setNextFocusUpId(nextFocusId);
					break;

				case DOWN:
					view.setNextFocusDownId(nextFocusId);
					break;

				case LEFT:
					view.setNextFocusLeftId(nextFocusId);
					break;

				case RIGHT:
					view.setNextFocusRightId(nextFocusId);
					break;
			}
		}
	}

	/**
	 * Recursively unbind drawables of a view and all it's views
	 * 
	 * @param view
	 */
	public static void unbindDrawables(View view)
	{
		//unbinds images
		if(view.getBackground() != null)
		{
			// Clearing the callback means the drawable no longer refers back to this view.
			view.getBackground().setCallback(null);
		}

		if(view instanceof ViewGroup)
		{
			// Children are unbound before removeAllViews; after removal getChildCount would be 0
			// and they would be skipped.
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			//remove views
			((ViewGroup)view).removeAllViews();
		}
	}

	/**
	 * Validating a visibility value. There is three valid visibility constant
	 * that can be applied to views: View.VISIBLE, View.INVISIBLE and View.GONE
	 * 
	 * @param visibilityConstant - A value that we attempt to check if it's valid
	 *             visibility constant.
	 * @return A flag indicating whether a value checked is a valid visibility
	 *         constant.
	 */
	private static boolean isValidVisibility(int visibilityConstant)
	{
		return visibilityConstant == View.INVISIBLE || visibilityConstant == View.VISIBLE || visibilityConstant == View.GONE;
	}
}
