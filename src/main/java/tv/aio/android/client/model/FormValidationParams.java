package tv.aio.android.client.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import tv.aio.android.client.R;
import tv.aio.android.client.model.events.BaseAioEvent;

/**
 * Collects form field validators, runs them together and reports one combined result once every
 * field has answered.
 */
public class FormValidationParams {

	private volatile static HashMap<BaseFormViewValidation.ValidationTypes, String> mDefaultErrorMessages;
	private BaseAioEvent mOnFormValidationCompleteCallback;
	private ArrayList<Integer> mValidationViews;
	private boolean mIsFormValid;
	private Activity mActivity;
	
	private LinkedList<BaseFormViewValidation> mParams = new LinkedList<BaseFormViewValidation>();
	
	public FormValidationParams(Activity activity) {
		mActivity = activity;
		setDefaultErrorMessages(activity);
	}

	/**
	 * Double-checked locking on the volatile field. The messages are read once, from the first
	 * Activity passed in, and are shared by every later instance.
	 */
	private static void setDefaultErrorMessages(Activity activity) {
		if (mDefaultErrorMessages == null) {
			synchronized (FormValidationParams.class) {
				if (mDefaultErrorMessages == null) {
					mDefaultErrorMessages = new HashMap<BaseFormViewValidation.ValidationTypes, String>();
					mDefaultErrorMessages.put(BaseFormViewValidation.ValidationTypes.REQUIRED, activity.getString(R.string.error_field_required));
					mDefaultErrorMessages.put(BaseFormViewValidation.ValidationTypes.EMAIL, activity.getString(R.string.error_invalid_email));
					mDefaultErrorMessages.put(BaseFormViewValidation.ValidationTypes.COMPARE_TEXT, activity.getString(R.string.error_compare_text));
					mDefaultErrorMessages.put(BaseFormViewValidation.ValidationTypes.MINIMUM_CHARACTERS, activity.getString(R.string.error_minimum_characters));
				}
			}
		}
	}
	
	/**
	 * Provides the associated validation error for the ValidationTypes
	 * enum represented by the type.
	 * @param type The enum to return an error message for.
	 * @return The error message defined for the ValidationTypes enum, if it is defined.
	 */
	public static String getDefaultError(BaseFormViewValidation.ValidationTypes type) {
		// Returns an empty string when no instance has been created yet or when the type has no
		// message.
		return (mDefaultErrorMessages != null) && mDefaultErrorMessages.containsKey(type) ?
				mDefaultErrorMessages.get(type) : "";
	}
	
	public static HashMap<BaseFormViewValidation.ValidationTypes, String> getDefaultValidationErrors() {
		return mDefaultErrorMessages;
	}
	
	/**
	 * Initiates all validation classes that were added to this instance
	 * of FormValidationParams.
	 * @param onFormValidationCompleteCallback A callback that will be
	 * 	the result of the form validation.  Returns a boolean value (true or
	 * false).
	 */
	public void validateForm(BaseAioEvent onFormValidationCompleteCallback) {
		mOnFormValidationCompleteCallback = onFormValidationCompleteCallback;
		mIsFormValid = true;
		// A fresh list per run. It holds one entry per validator still pending. With no validators
		// added, no callback ever fires and the completion callback is never called.
		mValidationViews =  new ArrayList<Integer>();
		
		//this loop needs to be separated from the last because
		//if the first view has finished before all views are added
		//to the list it would trigger completion
		for (BaseFormViewValidation param : mParams) {
			Integer viewId = param.getViewId();
			mValidationViews.add(viewId);
		}
		
		for (BaseFormViewValidation param : mParams) {
			Integer viewId = param.getViewId();
			param.validate(mActivity, true, getFormValidationCallback(viewId));
		}
	}
	
	/**
	 * Runs every validator whose view id matches, passing false instead of true. The result goes
	 * straight to the caller's callback. The return value is always true.
	 */
	public boolean validateFormView(int id, BaseAioEvent onFormValidationCompleteCallback) {
		for (BaseFormViewValidation view : mParams) {
			if (view.getViewId() == id) 
				{
				view.validate(mActivity, false, onFormValidationCompleteCallback);
				}
		}
		
		return true;
	}
	
	public void addValidatedView(BaseFormViewValidation validatedView) {
		mParams.add(validatedView);
	}
	
	private BaseAioEvent getFormValidationCallback(final Integer viewId) {
		return new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {
				// viewId is an Integer, so this removes the matching element rather than the
				// element at that index. Duplicate ids are removed one per callback.
				mValidationViews.remove(viewId);
				
				// Only an explicit false marks the form invalid. A missing or non-Boolean result
				// leaves the validity unchanged.
				if (params != null && params.length > 0 && params[0] instanceof Boolean) {
					Boolean result = (Boolean)params[0];
					if (!result) {
						mIsFormValid = false;
					}
				}
				
				if (mValidationViews.size() == 0) {
					mOnFormValidationCompleteCallback.onEvent(mIsFormValid);
				}
			}
		};
	}
}
