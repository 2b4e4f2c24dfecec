/*
 * Shows an edit box for a new display name and reports a non-empty entry to the host through
 * OnEditDisplayNameListener. Tapping or touching the box asks the host to show its on-screen
 * keyboard for that field. Cancel hides that input and returns to the main settings screen. Both
 * host interfaces are optional: onAttach keeps whichever ones the activity implements, and each
 * use is guarded against null.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableButton;
import tv.aio.android.client.customfonts.view.FontableEditText;
import tv.aio.android.client.views.KeyboardView;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;

public class SettingsAccountDisplayNameFragment extends Fragment {

	/**
	 * Null when the host does not implement the interface; submitting then only sets or clears the
	 * field error.
	 */
	OnEditDisplayNameListener mListener;
	FontableEditText mDisplayName;
	FontableButton mSubmitEditButton;
	private static final String LOG_TAG = SettingsAccountDisplayNameFragment.class.getSimpleName();
	SettingsItemActionListener mItemActionListener;

	public SettingsAccountDisplayNameFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_settings_editdisplayname,
				container, false);
		mDisplayName = (FontableEditText)v.findViewById(R.id.edittxt_displayname);

		mDisplayName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mItemActionListener != null)
				{
					mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.KEYBOARD, v.getId());
				}

			}

		});

		mDisplayName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mItemActionListener != null)
				{
					mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.KEYBOARD, v.getId());
				}
				// Returning false leaves the touch unconsumed, so the edit text keeps its normal
				// touch handling. This listener fires for each motion event of a touch, so the
				// host can be asked more than once per tap.
				return false;
			}

		});

		mSubmitEditButton = (FontableButton) v.findViewById(R.id.btn_account_login);
		mSubmitEditButton.setOnClickListener(new SubmitButtonListener());
		View cancelButton = v.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelButtonListener());
		mDisplayName.requestFocus();

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnEditDisplayNameListener) {
			mListener = (OnEditDisplayNameListener) activity;
		}

		if (activity instanceof SettingsItemActionListener) {
			mItemActionListener = (SettingsItemActionListener) activity;
		}

	}

	public static interface OnEditDisplayNameListener {
		public void onEditDisplayName(String displayName);
	}

	private class SubmitButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.i(LOG_TAG, "SubmitButtonListener.onClick");
			// Clears the error from an earlier attempt first, so a valid name no longer shows the
			// old message.
			mDisplayName.setError(null);
			String displayName = mDisplayName.getText().toString();
			// Only the empty string is rejected; a name made of spaces is accepted and sent as is.
			if(displayName.isEmpty()) {
				mDisplayName.setError(getString(R.string.error_field_required));
			} else {
				if(mListener != null) {
					mListener.onEditDisplayName(displayName);
				}
			}
		}

	}

	private class CancelButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.d(LOG_TAG, "CancelButtonListener.onClick");
			if(mItemActionListener != null) {
				// Hides the keyboard input before navigating back to the main settings screen.
				mItemActionListener.hideSettingsInput();
				mItemActionListener.goToPreviousSettingsMain();
			}

		}

	}

}
