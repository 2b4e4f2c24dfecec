/*
 * Edits the account email in a form with an address field and a confirmation field.
 * setValidationParams registers the address as required, email-formatted and checked by a server
 * call whose post data carries the action validateEmail and maps the key email to the address
 * field. A reply with valid set to false has its error codes placed on the address field. On
 * submit, the two fields must match ignoring case; UserProfileHelper.validateEmail then decides
 * whether OnEditEmailListener receives the address or the field shows an invalid-email error. Host
 * interfaces are optional and used only when the activity implements them.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.customfonts.view.FontableButton;
import tv.aio.android.client.customfonts.view.FontableEditText;
import tv.aio.android.client.helpers.AioErrorCodes;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.EditTextViewValidation;
import tv.aio.android.client.model.ValidationPostData;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.model.helper.UserProfileHelper;
import tv.aio.android.client.views.KeyboardView;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class SettingsAccountEmailFragment extends ValidatedFormFragment {

	OnEditEmailListener mListener;
	SettingsItemActionListener mItemActionListener;
	FontableEditText mEmailEditText;
	FontableEditText mEmailConfirmationEditText;
	FontableButton mSubmitEditButton;

	private static final String LOG_TAG = SettingsAccountEmailFragment.class.getSimpleName();

	public SettingsAccountEmailFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_editemail,
				container, false);
		mEmailEditText = (FontableEditText) view.findViewById(R.id.edittxt_emailaddress);
		mEmailConfirmationEditText = (FontableEditText) view.findViewById(R.id.edittxt_confirmemail);
		mSubmitEditButton = (FontableButton) view.findViewById(R.id.btn_account_login);
		setUpEditTextListeners(view);
		// Only the address field gets a validator; the confirmation field is checked solely by the
		// submit listener.
		setValidationParams(view);
		// One listener instance serves both fields and both event kinds, because it takes the
		// field id from the view it is given.
		PopulateSettingsInputListener populateSettingsInputListener = new PopulateSettingsInputListener();
		mEmailEditText.setOnClickListener(populateSettingsInputListener);
		mEmailEditText.setOnTouchListener(populateSettingsInputListener);
		mEmailConfirmationEditText.setOnClickListener(populateSettingsInputListener);
		mEmailConfirmationEditText.setOnTouchListener(populateSettingsInputListener);
		mSubmitEditButton.setOnClickListener(new SubmitButtonListener());
		View cancelButton = view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelButtonListener());
		mEmailEditText.requestFocus();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnEditEmailListener) {
			mListener = (OnEditEmailListener) activity;
		}

		if (activity instanceof SettingsItemActionListener) {
			mItemActionListener = (SettingsItemActionListener) activity;
		}
	}

	@Override
	protected void setValidationParams(View view) {
		EditTextViewValidation emailValidator = new EditTextViewValidation(R.id.edittxt_emailaddress, true, true);
		emailValidator.setIsRequired();
		emailValidator.setIsEmail();
		// The server check combines the task from validateEmailTask, an AioJSONObjectFactory for
		// its reply and the post data from emailTaskPostData.
		emailValidator.setIsWebTask(validateEmailTask(), new AioJSONObjectFactory(), emailTaskPostData(view));
		addValidatedView(emailValidator);
	}

	private WebTaskDetails validateEmailTask() {
		WebTaskListener callback = new WebTaskListener(new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
				// Replies that are missing or not an AioJSONObject are ignored, and the field
				// keeps its current state.
				if(params != null && params.length > 0 && params[0] instanceof AioJSONObject) {
					AioJSONObject obj = (AioJSONObject) params[0];
					// set errors
					Boolean success = JsonHelper.getBoolean(obj, "valid");
					// A missing valid key gives null and, like true, sets no errors; only an
					// explicit false reaches handleErrors.
					if(success != null && !success) {
						handleErrors(obj);
					}
				}
			}
		});
		WebTaskDetails task = new WebTaskDetails(AioConfig.getActionWizardUrl(), null, callback);
		return task;
	}

	private void handleErrors(AioJSONObject response) {
		// Only INVALID_EMAIL is mapped, to the address field; how other codes appear depends on
		// handleServerErrorResponse.
		HashMap<Integer, int[]> codeMappings = new HashMap<Integer, int[]>();
		codeMappings.put(AioErrorCodes.INVALID_EMAIL.getCode(), new int[] { R.id.edittxt_emailaddress });
		handleServerErrorResponse(response, codeMappings);
	}

	private ValidationPostData emailTaskPostData(View view) {
		HashMap<String, Integer> uiDataMappings = new HashMap<String, Integer>();
		uiDataMappings.put("email", R.id.edittxt_emailaddress);
		RequestParams basePostData = new RequestParams();
		// The same action name goes with every validation request, alongside the email entry
		// mapped above.
		basePostData.put("action", "validateEmail");
		ValidationPostData postData = new ValidationPostData(view, basePostData, uiDataMappings);
		return postData;
	}

	public static interface OnEditEmailListener {
		public void onEditEmail(String email);
	}

	private class SubmitButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.i(LOG_TAG, "SubmitButtonListener.onClick");
			final String email = mEmailEditText.getText().toString();
			String confirmationEmail = mEmailConfirmationEditText.getText().toString();

			if (email.equalsIgnoreCase(confirmationEmail)) {
				UserProfileHelper.validateEmail(email, new BaseAioEvent() {
					@Override
					public void onEvent(Object... params) {
						// Any first result other than Boolean false counts as valid. A null or
						// empty result shows the invalid-email error, but only while the fragment
						// is still attached.
						if(params != null && params.length != 0 && !params[0].equals(false)) {
							if(mListener != null) {
								mListener.onEditEmail(email);
							}
						} else if (getActivity() != null) {
							// A page the user has already left shows no error.
							mEmailEditText.setError(getString(R.string.error_invalid_email));
						}
					}
				});
			} else {
				// The mismatch message goes on the confirmation field, and no server check is
				// made.
				mEmailConfirmationEditText.setError(getResources().getString(R.string.error_email_mismatch));
			}
		}
	}

	private class CancelButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.d(LOG_TAG, "CancelButtonListener.onClick");
			if (mItemActionListener != null) {
				mItemActionListener.hideSettingsInput();
				mItemActionListener.goToPreviousSettingsMain();
			}

		}

	}

	private class PopulateSettingsInputListener implements View.OnClickListener, View.OnTouchListener {

		@Override
		public void onClick(View v) {
			if (mItemActionListener != null) {
				mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.KEYBOARD, v.getId());
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mItemActionListener != null) {
				mItemActionListener.populateSettingsInput(KeyboardView.KeyboardType.KEYBOARD, v.getId());
			}
			// Returning false lets the edit text still handle the touch itself, for example to
			// take focus.
			return false;
		}

	}
}
