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
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.AioErrorCodes;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.EditTextViewValidation;
import tv.aio.android.client.model.SignUp;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.ValidationPostData;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.parameters.SignUpParameters;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * A fragment for signing up.
 */
public class SignUpFragment extends ValidatedFormFragment
                            implements View.OnClickListener,
                                       View.OnKeyListener {
    private static final String LOG_TAG = "AIO_FRAGMENT_SIGNUP";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signup, container, false);

        // wire edittext on focus events (for highlighting border of parent)
        setUpEditTextListeners(view);

        // find button widgets and attach listeners
        Button confirmButton = (Button) view.findViewById(R.id.btn_signup_confirm);
        confirmButton.setOnClickListener(this);

        Button backButton = (Button) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        //setup the form validation parameters for this layout
        setValidationParams(view);
        return view;

    }

    @Override
    public void onClick(View v) {

        Log.i(LOG_TAG, "onClick");

        // which button was clicked?
        switch(v.getId()) {
            case R.id.btn_signup_confirm:
                // "validateForm" validates the content of each form field and reports
                // the result through the "BaseAioEvent" event handler.
                // fields that are validated via web services are validated asynchronously.
                validateForm(new BaseAioEvent() {

                    @Override
                    public void onEvent(Object... arguments) {

                        // do we have args, and..
                        if ((arguments != null)
                                && (arguments.length > 0)
                                // are the arguments the expected type?
                                && (arguments[0] instanceof  Boolean))  {

                            Boolean allValid = (Boolean) arguments[0];

                            if (allValid) {
                                // all Edit text's Validated true ..so go attempt to sign up
                                attemptSignUp();
                            }
                        }
                    }
                });
                break;
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            default:
                // Other views fall back to ValidatedFormFragment's click handling.
                super.onClick(v);
                break;
        }
    }

    /**
     *
     *     @param view - this is the View in the layout from which to access the EditText
     *
     * Sets up the editexts required by the signup form for validation
     * Add a validator to an EditText using the addValidatedView and
     * pass in params for which validation you like to have conducted
     */
    @Override
    protected void setValidationParams(View view) {
        final EditTextViewValidation displayName = new EditTextViewValidation(R.id.edittxt_displayname, true, true);
        displayName.setIsRequired();
        addValidatedView(displayName);

        final EditTextViewValidation username = new EditTextViewValidation(R.id.edittxt_username, true, true);
        username.setIsRequired();
        // 'setIsWebTask' takes the 'WebTaskDetails' of the validating service call,
        // the factory used to build the response object, and the post data to send
        username.setIsWebTask (validateUsernameTaskDetails(), new AioJSONObjectFactory(), userNameTaskPostData(view));
        addValidatedView(username);

        final EditTextViewValidation email = new EditTextViewValidation(R.id.edittxt_email, true, true);
        email.setIsRequired();
        email.setIsEmail();
        // Email gets a local format check and a server check. Both server email error codes are
        // shown on this field.
        email.setIsWebTask(validateEmailTask(), new AioJSONObjectFactory(), emailTaskPostData(view));
        addValidatedView(email);

        final EditTextViewValidation password = new EditTextViewValidation(R.id.edittxt_password, true, true);
        password.setIsRequired();
        // The 6 in the rule and the 6 in the message must change together, or the message will
        // state a different minimum from the one enforced.
        password.setIsMinimumChars(6, String.format(getString(R.string.signup_txt_password_too_short), 6));
        addValidatedView(password);
    }

    /**
     * we are setting up a WebTaskDetails to denote the URL of the service.
     * The URL is retrieved from the AioConfig class
     *
     * we are also adding a callback to handle the response that is retrieved from the service call
     */
    private WebTaskDetails validateUsernameTaskDetails () {
        WebTaskListener callback = new WebTaskListener (new BaseAioEvent() {
                    @Override
                    public void onEvent(Object... arguments) {
                        // Errors are shown only for an explicit false in "valid". A missing or
                        // null value, or true, leaves the field alone in this callback.
                        if ((arguments != null) && (arguments.length > 0) && (arguments[0] instanceof AioJSONObject)) {
                        AioJSONObject obj = (AioJSONObject)arguments[0];
                        // important to pull the boolean value to denote if the service call return is valid or not
                        Boolean callResponse = JsonHelper.getBoolean(obj, "valid");
                        //if we have a response and if the response is false, handle the errors
                        if (callResponse != null && !(callResponse)) {
                            handleErrors(obj);
                        }
                    }
                }
        });
        // the Url comes from the Config values
        return new WebTaskDetails(AioConfig.getActionWizardUrl(), null, callback);
    }

     /**
     * Put in all the post data parameters required for the URL service call to validate username
     */
    private ValidationPostData userNameTaskPostData(View view) {
        //map the ui inputs to request param keys
        HashMap<String, Integer> keyMap = new HashMap<String, Integer>();
        // The key is the request parameter name, and the value is the id of the EditText whose
        // text is sent under it.
        keyMap.put("username", R.id.edittxt_username);
        //define fixed request params
        RequestParams params = new RequestParams();
        // Fixed parameter sent with every username check to choose the server-side validation.
        params.put("action", "validateUsername");

        ValidationPostData validationPostData = new ValidationPostData(view, params, keyMap);
        return validationPostData;
    }

    /**
     * Put in all the post data parameters required for the URL service call to validate email
     */
    private ValidationPostData emailTaskPostData(View view) {
        //map the ui inputs to request param keys
        HashMap<String, Integer> keyMap = new HashMap<String, Integer>();
        keyMap.put("email", R.id.edittxt_email);
        //define fixed request params
        RequestParams params = new RequestParams();
        // Same URL as the username check. Only this action value tells the server to validate an
        // email.
        params.put("action", "validateEmail");

        ValidationPostData validationPostData = new ValidationPostData(view, params, keyMap);
        return validationPostData;
    }

    /**
     * we are setting up a WebTaskDetails to denote the URL of the service.
     * The URL is retrieved from the AioConfig class
     *
     * we are also adding a callback to handle the response that is retrieved from the service call
     */
    private WebTaskDetails validateEmailTask () {
        WebTaskListener callback = new WebTaskListener (new BaseAioEvent() {
                    @Override
                    public void onEvent(Object... arguments) {
                        if ((arguments != null) && (arguments.length > 0) && (arguments[0] instanceof AioJSONObject)) {
                           AioJSONObject obj = (AioJSONObject)arguments[0];
                            // important to pull the boolean value to denote if the service call return is valid or not
                            Boolean callResponse = JsonHelper.getBoolean(obj, "valid");
                            if (callResponse != null && !(callResponse)) {
                                handleErrors(obj);
                            }
                        }
                    }
                });

        return new WebTaskDetails(AioConfig.getActionWizardUrl(), null, callback);
    }

    /**
     * Handle and Display any Sign Up form Error codes from an unsuccessful request.
     *
     * @param json - the JSON response sent back from the API.
     */
    private void handleErrors(AioJSONObject json) {

        // Maps server error codes to the fields that display them. Two different codes point at
        // the email field. The map is rebuilt on every call.
        HashMap<Integer, int[]> errorMap = new HashMap<Integer, int[]>();
        errorMap.put(AioErrorCodes.USERNAME_NOT_AVAILABLE.getCode(), new int[]{R.id.edittxt_username});
        errorMap.put(AioErrorCodes.EMAIL_NOT_AVAILABLE.getCode(), new int[]{R.id.edittxt_email});
        errorMap.put(AioErrorCodes.INVALID_EMAIL.getCode(), new int[]{R.id.edittxt_email});
        handleServerErrorResponse(json, errorMap);
    }

    /**
     * Attempt to create an account with the username, display name, email and
     * password entered in the form's EditText fields.
     * <p/>
     * On success the account and login token are stored and the post login
     * activity is launched; on error the returned error codes are displayed.
     */
    private void attemptSignUp() {

        SignUpParameters params = new SignUpParameters();
        // fetch data from username text field
        EditText usernameEditText = (EditText) getActivity().findViewById(R.id.edittxt_username);
        params.setUsername(usernameEditText.getText().toString());

        // fetch data from displayname text field
        EditText displayNameEditText = (EditText) getActivity().findViewById(R.id.edittxt_displayname);
        params.setDisplayName(displayNameEditText.getText().toString());

        // fetch data from email text field
        EditText emailEditText = (EditText) getActivity().findViewById(R.id.edittxt_email);
        params.setEmail(emailEditText.getText().toString());

        // fetch data from password text field
        EditText passwordEditText = (EditText) getActivity().findViewById(R.id.edittxt_password);
        params.setPassword(passwordEditText.getText().toString());

        SignUp signUp = SignUp.getInstance();

        // createAccount reports either UserData on success or AioJSONObject with error codes. Any
        // other argument is ignored.
        signUp.createAccount(params, new BaseAioEvent() {

            @Override
            public void onEvent(Object... arguments) {
                // do we have args, and..
                if ((arguments != null)
                        && (arguments.length > 0)
                        // are the arguments the expected type?
                        && (arguments[0] instanceof UserData))  {
                    UserData userData = (UserData)arguments[0];
                    // An unauthenticated UserData does nothing. No preferences are written and the
                    // user stays on the form.
                    if(userData.getAuthenticated()) {
                        //setup the sharedpreference helper
                        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getActivity());
                        //log the details to shared preferences
                        sharedPreferencesHelper.setPrefInt("tv.aio.android.client.ASSOCIATED_ACCOUNT", userData.getAccount());
                        //we have a login token so store it away
                        if (userData.getLoginToken() != null) {
                            SharedPreferencesHelper helper = new SharedPreferencesHelper(getActivity());
                            // The login token key ends with the user value, so each user's token
                            // is stored under its own key.
                            helper.setPrefString("tv.aio.android.client.LOGIN_TOKEN" + userData.getUser(), userData.getLoginToken());
                        }

                        LaunchActivityHelper launchActivityHelper = new LaunchActivityHelper(getActivity());
                        // Launching and finishing happen only while the fragment is still attached
                        // to an activity.
                        if(getActivity() != null) {
                            // Start the next activity here.
                            launchActivityHelper.launchPostLoginActivity(getActivity().getIntent());
                            // finish this activity so it is removed from the stack
                            getActivity().finish();
                        }
                    }
                } else if ((arguments != null) && (arguments.length > 0) && (arguments[0] instanceof AioJSONObject))  {
                    AioJSONObject json = (AioJSONObject)arguments[0];
                    // On the "bad path."
                    handleErrors(json);
                }
            }
        });
    }
}
