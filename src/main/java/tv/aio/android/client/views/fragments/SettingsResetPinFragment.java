/*
 * Shows a page for creating or changing the user's PIN, confirmed with the account password.
 * setupPage picks the title and button text from the session profile's PIN, where -1 means no PIN
 * yet, and runs again after a successful save. The change button checks the PIN text with
 * ValidationHelper, then sends the username, password and parsed PIN through UpdateUserHandler, or
 * through SettingsHelper when the handler declines. The callback reads "success" from an
 * AioJSONObject reply. On success it notifies the listeners and stores the new PIN in the profile;
 * on failure it marks the password field or the PIN field.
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
import android.widget.Button;
import android.widget.EditText;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.UpdateUserHandler;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.UserProfile;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.model.helper.SettingsHelper;
import tv.aio.android.client.views.KeyboardView;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskItemTags;

/**
 * Settings change pin page.
 */
public class SettingsResetPinFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	private static final String LOG_TAG = SettingsResetPinFragment.class.getSimpleName();

	/**
	 * Set in onAttach only when the host activity implements OnResetPinListener; stays null
	 * otherwise.
	 */
	private OnResetPinListener mListener;

	private SettingsItemActionListener mItemActionListener;

	private SettingsHelper mHelper;

	/**
	 * The field views are cached in setupPage so the async callback can set errors and focus
	 * without looking the views up again.
	 */
	private EditText mEditTextNewPin;

	private Button mBtnNewPin;

	private EditText mEditTextPassword;

	public SettingsResetPinFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_settings_resetpin, container, false);

		mHelper = new SettingsHelper();

		setupPage(v);

		initializeEvents(v);

		// Runs after the listeners are wired, hiding any views listed in the
		// settings_misc_items_to_hide config array.
		ViewVisibilityConfigHelper.hideViewsBasedOnConfig(
				getActivity(), R.array.settings_misc_items_to_hide, v);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof OnResetPinListener) {
			mListener = (OnResetPinListener) activity;
		}

		if (activity instanceof SettingsItemActionListener) {
			mItemActionListener = (SettingsItemActionListener) activity;
		}

		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the async web tasks registered under this fragment's tag once it detaches from
		// its activity.
		AsyncTaskManager.getInstance().clearTasksByTag(WebTaskItemTags.SETTINGS_RESET_PIN_FRAGMENT);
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
			// Each field click first hides any open input, then shows a PIN pad for the PIN field
			// or a full keyboard for the password field.
			case R.id.edittxt_newpin:
				if (mItemActionListener != null) {
					mItemActionListener.hideSettingsInput();
					mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.PIN_CODE, v.getId());
				}
				break;
			case R.id.edittxt_reset_pin_password:
				if (mItemActionListener != null) {
					mItemActionListener.hideSettingsInput();
					mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.KEYBOARD, v.getId());
				}
				break;
			case R.id.btn_change_pin:
				validateFragment();
				break;
			default:
				Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(LOG_TAG, "onTouch");
		switch (v.getId()) {
			// Only the PIN field is handled on touch; the password field has no touch listener.
			case R.id.edittxt_newpin:
				if (mItemActionListener != null) {
					mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.PIN_CODE, v.getId());
				}
				break;
			default:
				Log.w(LOG_TAG, "onTouch called with unhandled view: " + v.getId());
				break;
		}

		// Returning false leaves the touch for the EditText's own handling.
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// hide keyboard input
		if (mItemActionListener != null) {
			mItemActionListener.hideSettingsInput();
		}
	}

	private void setupPage(View v) {
		mEditTextNewPin = (EditText) v.findViewById(R.id.edittxt_newpin);
		mBtnNewPin = (Button) v.findViewById(R.id.btn_change_pin);
		mEditTextPassword = (EditText) v.findViewById(R.id.edittxt_reset_pin_password);

		String pageTitle;
		String newPinButtonText;

		UserProfile userProfile = UserSession.getInstance(getActivity()).getUserProfile();

		// A PIN of -1 means none exists yet, giving create wording; any other value gives change
		// wording. The title and the button share one string.
		if (userProfile.getPin() == -1) {
			pageTitle = getString(R.string.settings_create_pin);
			newPinButtonText = getString(R.string.settings_create_pin);
		} else {
			pageTitle = getString(R.string.settings_change_pin);
			newPinButtonText = getString(R.string.settings_change_pin);
		}

		ViewHelper.setTextViewText(R.id.txt_fragment_reset_pin_title, pageTitle, v);

		mBtnNewPin.setText(newPinButtonText);
		mEditTextNewPin.requestFocus();
	}

	private void validateFragment() {
		// An invalid PIN stops here, before any request is sent.
		if (!ValidationHelper.validPIN(mEditTextNewPin.getText().toString())) {
			mEditTextNewPin.requestFocus();
			mEditTextNewPin.setError(getString(R.string.settings_pin_invalid));
			return;
		}

		// Stays null when the session has no profile, and the request is still sent with a null
		// username.
		String username = null;

		UserProfile userProfile = UserSession.getInstance(getActivity()).getUserProfile();
		if (userProfile != null) {
			username = userProfile.getUsername();
		}

		BaseAioEvent callback = new BaseAioEvent() {
			@Override
			public void onEvent(Object... objects) {
				// check for null context
				if (getActivity() == null) {
					Log.e(LOG_TAG, "getActivity() returned null");
					return;
				}

				// check for empty params
				if (objects == null || objects.length <= 0 || objects[0] instanceof AioJSONObject == false) {
					return;
				}

				AioJSONObject json = (AioJSONObject)objects[0];
				boolean success = JsonHelper.getBoolean(json, "success");

				// if pin was saved
				if (success) {
					// execute the listener
					if (mListener != null) {
						mListener.onPinChanged(getNewPin());
					}

					if (mItemActionListener != null) {
						mItemActionListener.hideSettingsInput();
						mItemActionListener.goToPreviousSettingsMain(getResources().getString(R.string.settings_pinsaved));
					}

					// Storing the new PIN makes the setupPage call below see a value other than
					// -1; e.g. after creating PIN 1234 the page switches to change wording.
					UserProfile userProfile = UserSession.getInstance(getActivity()).getUserProfile();
					if (userProfile != null) {
						userProfile.setPin(getNewPin());
					}

					// refresh the page for the new pin
					setupPage(getView());
				} else {
					// A non-empty "message" is taken as a wrong password; an empty or missing
					// message is treated as a PIN error.
					if (json.getValue("message") != null &&
							json.getValue("message").toString().length() > 0) {
						mEditTextPassword.requestFocus();
						mEditTextPassword.setError(getString(R.string.settings_password_incorrect));
					} else {
						mEditTextNewPin.requestFocus();
						mEditTextNewPin.setError(getString(R.string.settings_pin_error));
					}
				}
			}
		};

		UpdateUserHandler handler = HandlerRegister.getInstance().getHandler(UpdateUserHandler.class);
		// Only the handler path gets the activity. The helper runs only when the handler returns
		// false.
		if (!handler.handleResetPin(username, mEditTextPassword.getText().toString(),
				getNewPin(), callback, getActivity())) {
			// handler did not take the request, update through the settings helper
			mHelper.updatePin(username, mEditTextPassword.getText().toString(),
					getNewPin(), callback);
		}
	}

	private int getNewPin() {
		return getPin(R.id.edittxt_newpin);
	}

	/**
	 * Returns -1 for empty or unparsable text, the same value setupPage treats as no PIN; e.g.
	 * "1234" gives 1234, and "" or "12a" gives -1.
	 */
	private int getPin(int id) {
		int newPin = -1;
		View v = getView().findViewById(id);
		if (v instanceof EditText) {
			EditText edittxtNewPin = (EditText) v;
			String pinText = edittxtNewPin.getText().toString();

			try {
				newPin = Integer.parseInt(pinText);
			} catch (NumberFormatException nfe) {
				// no pin number provided or bad format
			}
		}
		return newPin;
	}

	private void initializeEvents(View v) {
		// listener for new pin edittext
		v.findViewById(R.id.edittxt_newpin).setOnClickListener(this);
		v.findViewById(R.id.edittxt_newpin).setOnTouchListener(this);

		// The password field gets a click listener here but no touch listener.
		v.findViewById(R.id.edittxt_reset_pin_password).setOnClickListener(this);
		// listener for new pin button
		v.findViewById(R.id.btn_change_pin).setOnClickListener(this);
		// listener for cancel button
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/**
	 * Interface for listening when pin is changed.
	 */
	public interface OnResetPinListener {
		/**
		 * Called with the parsed PIN only after the reply reports success, before the page
		 * navigates back.
		 */
		public void onPinChanged(int newPin);
	}
}
