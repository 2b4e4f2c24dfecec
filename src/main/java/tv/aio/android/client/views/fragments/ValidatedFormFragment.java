package tv.aio.android.client.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.BaseFormViewValidation;
import tv.aio.android.client.model.FormValidationParams;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.views.helpers.FormValidationHelper;

/**
 * Abstract class to be used as a base to provide validation functionality to forms. It provides
 * an implementation of OnFocusChangeListener that validates fields when they lose focus, and adds
 * several methods to make query for fields easier. There is one abstract method that *must* be
 * implemented, setValidationParams. In order to support validation on a per-view basic with a
 * callback on the subview when an invalid form is found, the OnFocusChangeListener is applied to
 * every EditText view in the view tree. setUpEditTextListeners is thus overridden in this fragment
 * to support automatically setting up listeners on every EditText view in the view tree that
 * descends from the view passed to setUpEditTextListeners.
 *
 */
public abstract class ValidatedFormFragment extends FormFragment implements View.OnFocusChangeListener {

    private static final String LOG_TAG = "ValidatedFormFragment";

    protected FormValidationParams mFormValidationParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "Created");
        // Created in onCreate, so addValidatedView and validateForm must not be called before
        // onCreate runs.
        mFormValidationParams = new FormValidationParams(getActivity());
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // Validate only when the field loses focus, a form callback is set, and that callback
        // reports no on-screen keyboard. Any old error is cleared first, so only this validation
        // can show one again.
        if (!hasFocus && mFormActionCallback != null && !mFormActionCallback.onScreenKeyboardShown()) {
            if ((v instanceof TextView)) {
                ((TextView)v).setError(null);
            }
            // This fragment ignores the result callback. Whatever validateFormView reports goes no
            // further here.
            mFormValidationParams.validateFormView(v.getId(), new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {

                }
            });
        }
    }

    /**
     * Override of FormFragment's setUpEditTextListeners. Calls the superclass implementation and
     * then calls setUpEditTextListeners on every child View of the View passed in
     * @param v The View to set listeners upon
     */
    @Override
    protected void setUpEditTextListeners(View v) {
        super.setUpEditTextListeners(v);
        // Walks the tree depth first. Only leaf EditTexts get this fragment as focus listener,
        // replacing any focus listener they already had.
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                setUpEditTextListeners(viewGroup.getChildAt(idx));
            }
        } else if (v instanceof EditText) {
            EditText editText = (EditText) v;
            editText.setOnFocusChangeListener(this);
        }
    }

    public void addValidatedView(BaseFormViewValidation validationView) {
        mFormValidationParams.addValidatedView(validationView);
    }

    protected void validateForm(BaseAioEvent callback) {
        mFormValidationParams.validateForm(callback);
    }

    /**
     * Errors are placed on views under this fragment's current root view, so call this only while
     * that view exists.
     */
    protected void handleServerErrorResponse(AioJSONObject responseJSON, HashMap<Integer, int[]> errorCodeViewMappings) {
        FormValidationHelper formValidationHelper = new FormValidationHelper();
        formValidationHelper.setErrorsFromServerResponse(responseJSON, errorCodeViewMappings, getActivity(), this.getView());
    }

    /**
     * Configure form validation in this method
     * @param view The root view of the fragment
     */
    protected abstract void setValidationParams(View view);
}
