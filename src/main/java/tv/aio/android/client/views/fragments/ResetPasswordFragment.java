/*
 * First step of a password reset: the user enters a username or email, and submit validates it and
 * asks ResetPassword to send the reset email. An optional listener, set through
 * setResetPasswordListener, gets three kinds of calls. It receives onEmailSent for every response,
 * onPasswordResetError for a general server error, and onGotoEnterCode when the user chooses to
 * enter a code they already have. Other server errors are marked on the input field through
 * handleServerErrorResponse.
 */
package tv.aio.android.client.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.AioErrorCodes;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.EditTextViewValidation;
import tv.aio.android.client.model.ResetPassword;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.JsonHelper;

public class ResetPasswordFragment extends ValidatedFormFragment implements View.OnClickListener  {
    private static final String LOG_TAG = "ResetPasswordFragment";

    /**
     * Optional; every use checks it for null. Without it the form still validates and sends, but
     * no navigation or error message reaches a host.
     */
    private ResetPasswordListener mResetPasswordListener;

    public void setResetPasswordListener(ResetPasswordListener resetPasswordListener) {
        this.mResetPasswordListener = resetPasswordListener;
    }

    public interface ResetPasswordListener {
        void onPasswordResetError(String message);
        void onEmailSent(Object... params);
        void onGotoEnterCode();
    }

    /**
     * Returns the current text of the username-or-email field, read through the activity at call
     * time.
     */
    public String getUsernameOrPassword() {
        EditText text = (EditText) this.getActivity().findViewById(R.id.edittxt_username_or_email);
        return text.getText().toString();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_reset_user, container, false);
        this.setUpEditTextListeners(view);

        Button resetButton = (Button) view.findViewById(R.id.btn_reset_password);
        resetButton.setOnClickListener(this);
        Button cancelButton = (Button) view.findViewById(R.id.btn_reset_password_cancel);
        cancelButton.setOnClickListener(this);
        Button enterCodeButton = (Button) view.findViewById(R.id.btn_reset_password_enter_code);
        enterCodeButton.setOnClickListener(this);

        this.setValidationParams(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_password:
                // Only a Boolean true from validation leads to sendEmail; any other result leaves
                // the form as it is.
                this.validateForm(new BaseAioEvent() {
                    public void onEvent(Object... params) {
                        if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                            Boolean valid = (Boolean) params[0];
                            if (valid) {
                                sendEmail();
                            }
                        }
                    }
                });
                break;
            case R.id.btn_reset_password_cancel:
                this.getActivity().onBackPressed();
                break;
            case R.id.btn_reset_password_enter_code:
                // Without a listener this button does nothing.
                if (this.mResetPasswordListener != null) {
                    this.mResetPasswordListener.onGotoEnterCode();
                }
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;

        }
    }


    private void sendEmail() {
        ResetPassword reset = new ResetPassword();

        BaseAioEvent callback = new BaseAioEvent() {
            public void onEvent(Object... params) {
                if (params != null && params.length > 0 && params[0] instanceof AioJSONObject) {
                    AioJSONObject obj = (AioJSONObject) params[0];

                    Boolean success = JsonHelper.getBoolean(obj, "success");
                    // Errors are handled only when "success" is explicitly false; a missing value
                    // is not treated as a failure.
                    if (success != null && success == false) {
                        handleErrors(obj);
                    }

                }

                if (mResetPasswordListener != null) {
                    // Called for both success and failure, after any field errors have been shown.
                    mResetPasswordListener.onEmailSent(params);
                }
            }
        };

        // The field is read when the request is sent, not when the form was validated.
        reset.sendResetEmail(this.getUsernameOrPassword(), callback);

    }

    private void handleErrors(AioJSONObject obj) {

        // A general server error is reported to the listener instead of a form field
        if (ValidationHelper.JSONPropertySetNotNull(obj, "errorNo") && obj.getValue("errorNo").equals(Integer.toString(AioErrorCodes.GENERAL_SERVER_ERROR.getCode()))) {
            if (mResetPasswordListener != null) {
                // Compares errorNo with the decimal text of the code. The message passed on is the
                // error code's own text built with the activity.
                mResetPasswordListener.onPasswordResetError(AioErrorCodes.getByCode(AioErrorCodes.GENERAL_SERVER_ERROR.getCode()).toString(this.getActivity()));
            }
        }
        else {
            HashMap<Integer, int[]> codeMappings = new HashMap<Integer, int[]>();
            // Only USERNAME_OR_EMAIL_NOT_FOUND is tied to the input field.
            codeMappings.put(AioErrorCodes.USERNAME_OR_EMAIL_NOT_FOUND.getCode(),    new int [] {R.id.edittxt_username_or_email});
            handleServerErrorResponse(obj, codeMappings);
        }
    }

    @Override
    protected void setValidationParams(View view) {
        // The single validated field; it must not be empty.
        EditTextViewValidation usernameOrPasswordValidator = new EditTextViewValidation(R.id.edittxt_username_or_email, true, true);
        usernameOrPasswordValidator.setIsRequired();
        this.addValidatedView(usernameOrPasswordValidator);
    }

}
