/*
 * Describes the validation rules for one form view: its id, whether it is checked on submit or on
 * losing focus, the rule types with their error messages, and optional server-side validation
 * details. Setters such as setIsRequired, setIsEmail and setIsWebTask register rules, and hasValue
 * is how rule checks ask whether one was registered. Subclasses implement validate and call
 * shouldValidate to pick the matching trigger flag. executeWebTask relies on setIsWebTask having
 * stored the task details, factory and post data first.
 */
package tv.aio.android.client.model;

import android.app.Activity;

import java.util.HashMap;
import java.util.LinkedList;

import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.BaseAioModelFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;

public abstract class BaseFormViewValidation {
	 protected int mViewId;
	 protected boolean validateOnSubimit;
	 protected boolean validateOnLoseFocus;
	 protected WebTaskDetails mWebTaskDetails;
	 protected BaseAioModelFactory mWebTaskFactory;
	 protected ValidationPostData mValidationPostData;
	 /**
	  * Rules are appended, so adding the same type twice stores it twice; hasValue only checks
	  * membership.
	  */
	 protected LinkedList<ValidationTypes> mValidationTypes;
	 /**
	  * Holds one message per type, so registering a type again replaces its earlier message.
	  */
	 protected HashMap<ValidationTypes, String> mErrorMessages;
		
	 public BaseFormViewValidation(int viewId) {
		 // Defaults to checking on submit only, not on losing focus.
		 this(viewId, true, false);
	 }
	 
	 public BaseFormViewValidation(int viewId, boolean onSubmit, boolean loseFocus) {
		 setViewId(viewId);
		 setValidateOnSubimit(onSubmit);
		 setValidateOnLoseFocus(loseFocus);
		 mValidationTypes = new LinkedList<ValidationTypes>();
		 mErrorMessages = new HashMap<ValidationTypes, String>();
	 }
	 
	 /**
	  * Adds the listener only once, so repeated validations do not register it again. Post vars
	  * are re-read from the post data source on every call so the request carries the current form
	  * values.
	  */
	 public void executeWebTask(WebTaskListener listener) {
		 if (!mWebTaskDetails.hasTaskListener(listener)) {
			 mWebTaskDetails.addTaskListener(listener);
		 }
		 mWebTaskDetails.setPostVars(mValidationPostData.getPostData());
		 AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.VALIDATION, mWebTaskDetails, mWebTaskFactory);
	 }
	 
	 /**
	  * Stores no message, so getErrorMessage returns an empty string for this type (as for
	  * WEB_TASK).
	  */
	 protected void addValidationType(ValidationTypes filter) {
		 mValidationTypes.add(filter);
	 }
	 
	 protected void addValidationType(ValidationTypes filter, String errorMessage) {
		 mValidationTypes.add(filter);
		 mErrorMessages.put(filter, errorMessage);
	 }
	 
	 protected String getErrorMessage(ValidationTypes filter) {
		 // Returns an empty string for any type registered without a message.
		 return mErrorMessages.containsKey(filter) ? mErrorMessages.get(filter) : "";
	 }
	 
	 protected abstract void validate(Activity parent, boolean isSubmit, BaseAioEvent validationEvent);
	 
	 public boolean isRequired() {
		 return hasValue(ValidationTypes.REQUIRED);
	 }
	 
	 public void setIsRequired() {
		 setIsRequired(FormValidationParams.getDefaultError(ValidationTypes.REQUIRED));
	 }
	 
	 public void setIsRequired(String errorMessage) {
		 addValidationType(ValidationTypes.REQUIRED, errorMessage);
	 }
	 
	 public boolean isEmail() {
		 return hasValue(ValidationTypes.EMAIL);
	 }
	 
	 public void setIsEmail() {
		 setIsEmail(FormValidationParams.getDefaultError(ValidationTypes.EMAIL));
	 }
	 
	 public void setIsEmail(String errorMessage) {
		 addValidationType(ValidationTypes.EMAIL, errorMessage);
	 }
	 
	 public void setIsWebTask(WebTaskDetails webTaskDetails, BaseAioModelFactory webTaskFactory, ValidationPostData postData) {
		 addValidationType(ValidationTypes.WEB_TASK);
		 mWebTaskDetails = webTaskDetails;
		 mWebTaskFactory = webTaskFactory;
		 mValidationPostData = postData;
	 }
	 
	 public boolean isWebTask() {
		 return hasValue(ValidationTypes.WEB_TASK);
	 }
	 
	 public boolean hasValue(ValidationTypes filter) {
		 return mValidationTypes.contains(filter);
	 }

	 /**
	  * With the default flags, a submit gives true and a focus loss gives false.
	  */
	 protected boolean shouldValidate(boolean isSubmit) {
		 return isSubmit ? isValidateOnSubimit() : isValidateOnLoseFocus();
	 }
	 
	protected int getViewId() {
		return mViewId;
	}

	protected void setViewId(int view_id) {
		this.mViewId = view_id;
	}
	
	protected boolean isValidateOnSubimit() {
		return validateOnSubimit;
	}

	public void setValidateOnSubimit(boolean validateOnSubimit) {
		this.validateOnSubimit = validateOnSubimit;
	}

	protected boolean isValidateOnLoseFocus() {
		return validateOnLoseFocus;
	}

	public void setValidateOnLoseFocus(boolean validateOnLoseFocus) {
		this.validateOnLoseFocus = validateOnLoseFocus;
	}
	
	protected enum ValidationTypes {
		REQUIRED, EMAIL, PASSWORD, USERNAME, COMPARE_TEXT, WEB_TASK, MINIMUM_CHARACTERS
	}
	
}
