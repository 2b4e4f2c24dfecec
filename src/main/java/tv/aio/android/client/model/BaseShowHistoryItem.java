/*
 * Keeps a ready-made show history string given at construction and returns it unchanged as its
 * history string.
 */
package tv.aio.android.client.model;

import tv.aio.android.client.model.interfaces.ShowHistoryItem;

public class BaseShowHistoryItem extends BaseAioModel implements ShowHistoryItem {
	private String mShowHistoryString;

	public BaseShowHistoryItem(String showHistoryString) {
		mShowHistoryString = showHistoryString;
	}

	@Override
	public String createShowHistoryString() {
		return mShowHistoryString;
	}

}
