/*
 * Shows a form for changing the account password, with fields for the old and new password.
 * Clicking or touching either field asks the host activity, through SettingsItemActionListener, to
 * show its on-screen keyboard for that field. Save checks the new password's length, then submits
 * through UpdateUserHandler, or through SettingsHelper when the handler declines. A single
 * callback handles the reply: on success it returns to the settings main page with a message, and
 * on failure it puts an error on the old password field. Cancel and onStop both hide the keyboard
 * input.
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
import android.widget.EditText;

import tv.aio.android.client.R;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.UpdateUserHandler;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.SettingsHelper;
import tv.aio.android.client.views.KeyboardView;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;

/**
 * Settings change password page.
 */
public class SettingsResetPasswordFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private static final String LOG_TAG = SettingsResetPasswordFragment.class.getSimpleName();

	/**
	 * Set in onAttach only when the host activity implements the interface, and null otherwise, so
	 * every use is null-checked and cancel or success navigation then does nothing.
	 */
	private SettingsItemActionListener mItemActionListener;

	private SettingsHelper mHelper;

	public SettingsResetPasswordFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_settings_resetpassword, container, false);

		// A new helper is made on each view inflation and is used only as the fallback path in
		// validatePasswordAndSave.
		mHelper = new SettingsHelper();

		initializeEvents(v);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof SettingsItemActionListener) {
			mItemActionListener = (SettingsItemActionListener) activity;
		}

		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_cancel:
				if (mItemActionListener != null) {
					mItemActionListener.hideSettingsInput();
					mItemActionListener.goToPreviousSettingsMain();
				}
				break;
			case R.id.btn_account_login:
				validatePasswordAndSave();
				break;
			// Both password fields open the same full keyboard, keyed by the field id so the input
			// lands in the right field.
			case R.id.edittxt_oldpassword:
			case R.id.edittxt_newpassword:
				if (mItemActionListener != null) {
					mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.KEYBOARD, v.getId());
				}
				break;
			default:
				Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.edittxt_oldpassword:
			case R.id.edittxt_newpassword:
				if (mItemActionListener != null) {
					mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.KEYBOARD, v.getId());
				}
				break;
			default:
				Log.w(LOG_TAG, "onTouch called with unhandled view: " + v.getId());
				break;
		}

		// Returning false leaves the touch unconsumed, so the EditText still gets its normal touch
		// handling.
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// hide keyboard input
		if (mItemActionListener != null) {
			// Hides the keyboard so it is not left showing after this page stops.
			mItemActionListener.hideSettingsInput();
		}
	}

	private void validatePasswordAndSave() {
		// The callback is built before validation, and the same object goes to either submit path,
		// so both paths must deliver a BaseAioModel as the first argument.
		BaseAioEvent callback = new BaseAioEvent() {
			@Override
			public void onEvent(Object... objects) {
				// The reply can arrive after the user has left this page.
				if (getActivity() == null) {
					Log.e(LOG_TAG, "getActivity() returned null");
					return;
				}

				// Replies that are missing or of another type are ignored without any feedback.
				if (objects != null && objects.length > 0 && objects[0] instanceof BaseAioModel) {
					BaseAioModel baseAioModel = (BaseAioModel)objects[0];
					if (baseAioModel.getSuccess()) {
						if (mItemActionListener != null) {
							mItemActionListener.goToPreviousSettingsMain(getResources().getString(R.string.settings_passwordsaved));
						}
					} else {
						String errorText = getResources().getString(R.string.settings_password_error);
						// Only the exact message "RESET_PASSWORD_INCORRECT" picks the specific
						// text; any other failure gets the generic error.
						if (baseAioModel.getMessage().equals("RESET_PASSWORD_INCORRECT")) {
							errorText = getResources().getString(R.string.settings_password_incorrect);
						}
						EditText txtOldPwd = (EditText) getView().findViewById(R.id.edittxt_oldpassword);
						txtOldPwd.setError(errorText);
					}
				}
			}
		};

		if (isNewPasswordValid()) {
			UpdateUserHandler handler = HandlerRegister.getInstance().getHandler(UpdateUserHandler.class);
			// A false return means the handler did not take the request, and only then does the
			// helper run, so the request is never sent twice.
			if (!handler.handleResetPassword(getOldPassword(), getNewPassword(),callback)) {
				// handler did not take the request, update through the settings helper
				mHelper.updatePassword(getOldPassword(), getNewPassword(), callback);
			}
		} else {
			// isNewPasswordValid has already set the error text, so this step only moves focus to
			// the field.
			EditText edittxtNewPassword = (EditText) getView().findViewById(R.id.edittxt_newpassword);
			edittxtNewPassword.requestFocus();
		}
	}

	private String getNewPassword() {
		return getPassword(R.id.edittxt_newpassword);
	}

	private String getOldPassword() {
		return getPassword(R.id.edittxt_oldpassword);
	}

	private String getPassword(int id) {
		// Defaults to an empty string when the view is not an EditText, so the length check then
		// sees 0 and fails.
		String text = "";
		View v = getView().findViewById(id);
		if (v instanceof EditText) {
			EditText editText = (EditText) v;
			text = editText.getText().toString();
		}
		return text;
	}

	private boolean isNewPasswordValid() {
		boolean isValid = true;
		// The minimum is 6 characters: "abc12" (5) fails and "abc123" passes. The same 6 fills the
		// placeholder in the error message.
		if (getNewPassword().length() < 6) {
			isValid = false;
			// Field validation failed
			EditText edittxtNewPassword = (EditText) getView().findViewById(R.id.edittxt_newpassword);
			edittxtNewPassword.setError(String.format(
					getResources().getString(R.string.reset_txt_password_too_short), 6));
		}

		return isValid;
	}

	private void initializeEvents(View v) {
		v.findViewById(R.id.edittxt_oldpassword).setOnClickListener(this);
		v.findViewById(R.id.edittxt_oldpassword).setOnTouchListener(this);
		// The old password field gets focus first when the page opens.
		v.findViewById(R.id.edittxt_oldpassword).requestFocus();

		v.findViewById(R.id.edittxt_newpassword).setOnClickListener(this);
		v.findViewById(R.id.edittxt_newpassword).setOnTouchListener(this);

		v.findViewById(R.id.btn_account_login).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}
}
