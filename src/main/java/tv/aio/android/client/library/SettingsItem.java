package tv.aio.android.client.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a title and a value view. The value view is the direct child that implements
 * {@link SettingsItemValueActionListener} (a subclass may be its own, as SettingsItemToggle is);
 * the title is the first other direct child that is a TextView. Either may be absent. The row
 * hands its value, selection and keys on to the value view.
 */
public class SettingsItem extends LinearLayout {

	private SettingsItemValueActionListener mItemValueActionListener;

	private TextView mTitleView;

	/* Read only items are not put into their selected state */
	private boolean mIsEditable = true;

	/* Whether the row is selected for editing, apart from the View's selected state */
	private boolean mIsSelected = false;

	public SettingsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Rows are reached with the remote, so each one takes focus.
		setFocusable(true);
	}

	public SettingsItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof SettingsItemValueActionListener) {
				if (mItemValueActionListener == null) {
					mItemValueActionListener = (SettingsItemValueActionListener) child;
				}
			} else if (mTitleView == null && child instanceof TextView) {
				mTitleView = (TextView) child;
			}
		}
	}

	public void setItemValueActionListener(SettingsItemValueActionListener listener) {
		mItemValueActionListener = listener;
	}

	/**
	 * @return the value of the value view, or null when the row has none
	 */
	public Object getItemValue() {
		if (mItemValueActionListener != null) {
			return mItemValueActionListener.getItemValue();
		}
		return null;
	}

	public void setItemValue(Object itemValue) {
		if (mItemValueActionListener != null) {
			mItemValueActionListener.setItemValue(itemValue);
		}
	}

	/**
	 * @return the title text, or null when the row has no title
	 */
	public String getSettingsTitle() {
		if (mTitleView != null) {
			return mTitleView.getText().toString();
		}
		return null;
	}

	public void setSettingsTitle(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	public boolean isEditable() {
		return mIsEditable;
	}

	public void setIsEditable(boolean isEditable) {
		mIsEditable = isEditable;
	}

	public boolean isIsSelected() {
		return mIsSelected;
	}

	/**
	 * Puts the row into or out of its selected state and tells the value view, which then shows
	 * its arrows, its hint or its option list.
	 */
	public void setIsSelected(boolean isSelected) {
		mIsSelected = isSelected;
		if (mItemValueActionListener != null) {
			mItemValueActionListener.onSelectedChange(isSelected);
		}
	}

	/**
	 * @return true when the value is chosen from a popup option list
	 */
	public boolean isValueSelectorPopup() {
		return mItemValueActionListener instanceof SettingsItemValueSelectorPopup;
	}

	/**
	 * Keys go to the value view only. The View's own handling is not used: the pages' key
	 * listeners already click the row on Enter and D-pad center, and it would click it a second
	 * time on key up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mItemValueActionListener != null && mItemValueActionListener.onKeyAction(keyCode);
	}
}
