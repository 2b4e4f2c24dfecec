/*
 * Form where the user enters the reset code, a username or email, and a new password twice.
 * onCreateView prefills the username from the "usernameOrEmail" argument, wires the buttons and
 * registers four validators. Submit runs validateForm, and only a true result leads to
 * submitNewPassword. That method offers the request to the registered UpdateUserHandler first and
 * falls back to ResetPassword.resetPasswordWithCode when the handler returns false. The response
 * callback marks the code field on INVALID_CODE and then always passes the response to the host's
 * onCodeSubmit.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import tv.aio.android.client.R;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.UpdateUserHandler;
import tv.aio.android.client.helpers.AioErrorCodes;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.EditTextViewValidation;
import tv.aio.android.client.model.ResetPassword;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.JsonHelper;

public class ResetEnterCodeFragment extends ValidatedFormFragment implements View.OnClickListener {

    private String LOG_TAG = "ResetEnterCodeFragment";

    /**
     * Null when the arguments lack the key; the username field is then left empty.
     */
    private String mUsernameOrEmail;

    private ResetEnterCodeListener mCallback;

    public interface ResetEnterCodeListener {
        public void onCodeSubmit(Object... params);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requires the fragment to have an arguments bundle. A missing bundle throws here, while a
        // bundle without the key only skips the prefill.
        Bundle args = getArguments();
        mUsernameOrEmail = args.getString("usernameOrEmail");

        View view = inflater.inflate(R.layout.fragment_reset_entercode, container, false);

        this.setUpEditTextListeners(view);

        Button submitButton = (Button) view.findViewById(R.id.btn_reset_entercode_submit);
        submitButton.setOnClickListener(this);
        Button cancelButton = (Button) view.findViewById(R.id.btn_reset_entercode_cancel);
        cancelButton.setOnClickListener(this);

        // If we got a username or emailaddresss prefill field.
        if (mUsernameOrEmail != null) {
            EditText usernameOrPassword = (EditText)view.findViewById(R.id.edittxt_enter_code_username_or_email);
            usernameOrPassword.setText(mUsernameOrEmail);
        }

        // Initial focus goes to the code field, even when the username field has been prefilled.
        ViewHelper.requestViewFocus(R.id.edittxt_entercode, view);

        // Validators are registered after inflation, against the field ids in this layout.
        this.setValidationParams(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (ResetEnterCodeListener) activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.toString() + " must implement ResetEnterCodeListener");
            throw new ClassCastException(activity.toString() + " must implement ResetEnterCodeListener");
        }
    }

    /**
     * Handle button clicks.
     *
     * @param v     view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_entercode_submit:
                // validateForm reports through a callback. Only a Boolean true in the first
                // parameter triggers the submit; false, null or any other type does nothing.
                this.validateForm(new BaseAioEvent() {
                    public void onEvent(Object... params) {
                    	if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                            Boolean valid = (Boolean) params[0];
                            if (valid) {
                                submitNewPassword();
                            }
                        }
                    }

                });
                break;
            case R.id.btn_reset_entercode_cancel:
                this.getActivity().onBackPressed();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    private void submitNewPassword() {
        ResetPassword reset = new ResetPassword();
        BaseAioEvent callback = new BaseAioEvent() {
            public void onEvent(Object... params) {
                // Field errors are shown only for a JSON response whose "success" is explicitly
                // false; a missing "success" value is not treated as an error here.
                if (params != null && params.length > 0 && params[0] instanceof AioJSONObject) {
                    AioJSONObject obj = (AioJSONObject) params[0];
                    Boolean success = JsonHelper.getBoolean(obj, "success");
                    if (success != null && success == false) {
                        handleErrors(obj);
                    }
                }

                // Called for every response, including failures and non-JSON results, with the raw
                // parameters; the host decides what to show next.
                mCallback.onCodeSubmit(params);
            }
        };

        // The registered handler gets the first chance; a false return means it did not take the
        // request, so the model class sends it.
        UpdateUserHandler handler = HandlerRegister.getInstance().getHandler(UpdateUserHandler.class);

        // The values are read from the views at submit time. The confirmation field is not sent;
        // it is only checked by its validator.
        if (!handler.handleResetPasswordWithCode(getUsernameOrEmail(), getPassword(), getCode(), callback )) {
            reset.resetPasswordWithCode(getUsernameOrEmail(), getPassword(), getCode(), callback);
        }
    }

    private void handleErrors(AioJSONObject response) {

        // Only INVALID_CODE is tied to a field here; handleServerErrorResponse decides how other
        // codes are shown.
        HashMap<Integer, int[]> codeMappings = new HashMap<Integer, int[]>();
        codeMappings.put(AioErrorCodes.INVALID_CODE.getCode(),    new int [] {R.id.edittxt_entercode});
        handleServerErrorResponse(response, codeMappings);
    }

    @Override
    protected void setValidationParams(View view) {
        EditTextViewValidation codeValidator = new EditTextViewValidation(R.id.edittxt_entercode, true, true);
        codeValidator.setIsRequired();
        this.addValidatedView(codeValidator);
        EditTextViewValidation emailOrUsernameValidator = new EditTextViewValidation(R.id.edittxt_enter_code_username_or_email, true, true);
        emailOrUsernameValidator.setIsRequired();
        this.addValidatedView(emailOrUsernameValidator);
        EditTextViewValidation passwordValidator = new EditTextViewValidation(R.id.edittxt_reset_entercode_new_password, true, true);
        passwordValidator.setIsRequired();
        // The 6 appears twice, once as the limit and once as the number formatted into the
        // message, so both must change together.
        passwordValidator.setIsMinimumChars(6, String.format(getString(R.string.reset_txt_password_too_short), 6));
        this.addValidatedView(passwordValidator);
        // Uses the one-argument constructor and is checked for equality with the new-password
        // field, so the two passwords must match before submitting.
        EditTextViewValidation confirmPasswordValidator = new EditTextViewValidation(R.id.edittxt_reset_entercode_new_password_confirm);
        confirmPasswordValidator.setIsRequired();
        confirmPasswordValidator.setIsCompareText(R.id.edittxt_reset_entercode_new_password, getString(R.string.reset_txt_password_confirm_mismatch));
        this.addValidatedView(confirmPasswordValidator);
    }

    /**
     * Read through the activity, so the fragment must be attached and its view must be in the
     * activity's hierarchy.
     */
    protected String getUsernameOrEmail() {
        EditText e = (EditText)this.getActivity().findViewById(R.id.edittxt_enter_code_username_or_email);
        return e.getText().toString();
    }

    protected String getCode() {
        EditText e = (EditText)this.getActivity().findViewById(R.id.edittxt_entercode);
        return e.getText().toString();
    }

    protected String getPassword() {
        EditText e = (EditText)this.getActivity().findViewById(R.id.edittxt_reset_entercode_new_password);
        return e.getText().toString();
    }

}
