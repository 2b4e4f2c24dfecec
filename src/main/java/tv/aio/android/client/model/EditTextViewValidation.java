/*
 * Validates one EditText found by id in an Activity against the rules registered in the base
 * class. Each failing rule marks the field with its error message. The outcome reaches the
 * caller's callback either at once or, when a web task rule is present, only after the server
 * replies, through the cached listener and handleWebTaskResults.
 */
package tv.aio.android.client.model;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.web.WebTaskListener;

public class EditTextViewValidation extends BaseFormViewValidation {

	/**
	 * Kept so the asynchronous server reply can reach the callback given to validate.
	 */
	private BaseAioEvent mValidationCallback;
	/**
	 * Reset to true at the start of each validate; the local checks and the server reply can only
	 * set it to false.
	 */
	private boolean mIsValid;
	protected int mCompareTextId;
	protected int mMinumumCharacters;
	private WebTaskListener mWebTaskListener;
	
	public EditTextViewValidation(int viewId) {
		super(viewId);
	}
	
	public EditTextViewValidation(int viewId, boolean onSubmit, boolean loseFocus) {
		super(viewId, onSubmit, loseFocus);
	}

	@Override
	protected void validate(Activity parent, boolean isSubmit, BaseAioEvent validationCallback) {
		mIsValid = true;
		boolean hasWebTask = false;
		EditText editText = (EditText) parent.findViewById(mViewId);
		// When this trigger is not enabled, no rule runs and the callback receives true at once.
		if (shouldValidate(isSubmit)) {
			// The checks do not stop at the first failure; each failing rule calls setError again,
			// so the last failing rule's message is the one shown.
			if (isRequired() && ViewHelper.isTextEmpty(editText)) {
				editText.setError(getErrorMessage(ValidationTypes.REQUIRED));
				mIsValid = false;
			} 
			if (isEmail() && !ValidationHelper.validEmail(editText.getText().toString())){
				editText.setError(getErrorMessage(ValidationTypes.EMAIL));
				mIsValid = false;
			}
			// For example, with a minimum of 6, "abc" has length 3 and fails.
			if (isMinimumChars() && editText.getText().length() < mMinumumCharacters) {
				editText.setError(getErrorMessage(ValidationTypes.MINIMUM_CHARACTERS));
				mIsValid = false;
			}
			if (isCompareText()) {
				TextView otherText = (TextView) parent.findViewById(this.mCompareTextId);
				// Exact, case-sensitive comparison against the other view's text.
				if (!otherText.getText().toString().equals(editText.getText().toString())) {
					editText.setError(getErrorMessage(ValidationTypes.COMPARE_TEXT));
					mIsValid = false;
				}
			}
			// The callback is deferred to handleWebTaskResults, which reports the local result
			// combined with the server's verdict.
			if (isWebTask()) {
				hasWebTask = true;
				mValidationCallback = validationCallback;
				executeWebTask(getWebTaskListener());
			}
		}
		if (!hasWebTask) {
			validationCallback.onEvent(mIsValid);
		}
	}
	
	public void setIsCompareText(int id) {
		setIsCompareText(id, FormValidationParams.getDefaultError(ValidationTypes.COMPARE_TEXT));
	}
	
	public void setIsCompareText(int id, String errorMessage) {
		addValidationType(ValidationTypes.COMPARE_TEXT, errorMessage);
		setCompareTextId(id);
	}
	
	public boolean isCompareText() {
		return hasValue(ValidationTypes.COMPARE_TEXT);
	}
	
	public void setIsMinimumChars(int minimumChars) {
		setIsMinimumChars(minimumChars, FormValidationParams.getDefaultError(ValidationTypes.MINIMUM_CHARACTERS));
	}

	public void setIsMinimumChars(int minimumChars, String errorMessage) {
		addValidationType(ValidationTypes.MINIMUM_CHARACTERS, errorMessage);
		setMinumumCharacters(minimumChars);
	}
	
	public boolean isMinimumChars() {
		return hasValue(ValidationTypes.MINIMUM_CHARACTERS);
	}

	public void setCompareTextId(int compareTextId) {
		this.mCompareTextId = compareTextId;
	}
	
	protected int getMinumumCharacters() {
		return mMinumumCharacters;
	}

	protected void setMinumumCharacters(int minumumCharacters) {
		this.mMinumumCharacters = minumumCharacters;
	}
	

	/**
	 * Created once and reused, so executeWebTask recognises it and does not add it to the task
	 * details again.
	 */
	private WebTaskListener getWebTaskListener() {
		if (mWebTaskListener == null) {
			mWebTaskListener = new WebTaskListener(new BaseAioEvent() {
				@Override
				public void onEvent(Object... parameters) {
					handleWebTaskResults(parameters);
				}
			});
		}
		return mWebTaskListener;
	}
	
	/**
	 * If the first parameter is not an AioJSONObject, the callback is never called. A missing or
	 * false "valid" value marks the field invalid, while true keeps the local result.
	 */
	private void handleWebTaskResults(Object... parameters) {
		if (parameters != null && parameters.length > 0 && parameters[0] instanceof AioJSONObject) {
			Boolean isValid = JsonHelper.getBoolean((AioJSONObject) parameters[0], "valid");
			if (isValid == null || !isValid) {
				mIsValid = false;
			}
			mValidationCallback.onEvent(mIsValid);
		}
	}
}
