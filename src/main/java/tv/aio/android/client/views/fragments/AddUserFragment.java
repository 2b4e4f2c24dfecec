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
import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.EditTextViewValidation;
import tv.aio.android.client.model.Rating;
import tv.aio.android.client.model.SignUp;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.ValidationPostData;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.parameters.SubUserParameters;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/***
 * <class>AddUserFragment</class>
 * <p/>
 * Allows adding a user to the currently logged in account
 */
public class AddUserFragment extends ValidatedFormFragment {

    private static final String LOG_TAG = "AIO_FRAGMENT_ADD_USER";

    public final static String ARGS_ACCOUNT_ID = "FRAGMENT_ADD_USER_ACCOUNT_ID";
    public final static String ARGS_PRIMARY_USERNAME = "FRAGMENT_ADD_USER_PRIMARY_USERNAME";
    private int mAccountId;
    private String mUsername;

    /***
     * Inflates layout and set listeners
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return The newly created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        //Grab the fragment arguments in order to extract all params
        View view = inflater.inflate(R.layout.fragment_signup_add_user, container, false);
        Bundle extras = getArguments();
        if (extras != null) {
            this.mAccountId = extras.getInt(ARGS_ACCOUNT_ID);
            this.mUsername = extras.getString(ARGS_PRIMARY_USERNAME);
        }
        setUpEditTextListeners(view);
        Button submitButton = (Button) view.findViewById(R.id.btn_signup_confirm);
        submitButton.setOnClickListener(this);

        Button backButton = (Button) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        setValidationParams(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        Log.i(LOG_TAG, "onClick");

        switch (v.getId()) {
            case R.id.btn_back:
                this.getActivity().onBackPressed();
            break;

            case R.id.btn_signup_confirm:
                validateForm(new BaseAioEvent() {
                    @Override
                    public void onEvent(Object... params) {
                        if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                            //get the valid bool that was passed
                            Boolean valid = (Boolean) params[0];
                            if (valid) {
                                //attempt to add the user
                                attemptAddUser();
                            }
                        }
                    }
                });
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /***
     * Sets validation params that will be run when {@link tv.aio.android.client.views.fragments.AddUserFragment#validateForm}
     * is called, which is when the submit button is pressed
     *
     * @param view
     */
    @Override
    protected void setValidationParams(View view) {
        //add display name and validate from there
        EditTextViewValidation displayNameParams = new EditTextViewValidation(R.id.edittxt_displayname, true, true);
        displayNameParams.setIsRequired();
        addValidatedView(displayNameParams);

        //add username and email
        EditTextViewValidation usernameParams = new EditTextViewValidation(R.id.edittxt_username, true, true);
        usernameParams.setIsRequired();
        usernameParams.setIsWebTask(validateUsernameTaskDetails(), new AioJSONObjectFactory(), userNameTaskPostData(view));
        addValidatedView(usernameParams);

        EditTextViewValidation emailParams = new EditTextViewValidation(R.id.edittxt_email, true, true);
        emailParams.setIsRequired();
        emailParams.setIsEmail();
        emailParams.setIsWebTask(validateEmailTask(), new AioJSONObjectFactory(), emailTaskPostData(view));
        addValidatedView(emailParams);

        EditTextViewValidation passwordParams = new EditTextViewValidation(R.id.edittxt_password, true, true);
        passwordParams.setIsRequired();
        passwordParams.setIsMinimumChars(5);
        addValidatedView(passwordParams);
    }

    /***
     * Set details for username validation task
     */
    private WebTaskDetails validateUsernameTaskDetails() {
        WebTaskListener callback = new WebTaskListener(new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                if (params != null && (params.length > 0 && params[0] instanceof AioJSONObject)) {
                    AioJSONObject obj = (AioJSONObject) params[0];

                    //get valid bool, it will either exist or be true/false
                    //if it doesn't exist (is null) we dont care anyway since theres no error so handle if it is false
                    Boolean success = JsonHelper.getBoolean(obj, "valid");
                    if (success != null) {
                        if (!success) {
                            handleErrors(obj);
                        }
                    }
                }
            }
        });

        return new WebTaskDetails(AioConfig.getActionWizardUrl(), null, callback);
    }

    private ValidationPostData userNameTaskPostData(View view) {
        //set up data mappings
        HashMap<String, Integer> uiDataMappings = new HashMap<String, Integer>();
        uiDataMappings.put("username", R.id.edittxt_username);

        RequestParams basePostData = new RequestParams();
        basePostData.put("action", "validateUsername");

        return new ValidationPostData(view, basePostData, uiDataMappings);
    }

    private ValidationPostData emailTaskPostData(View view) {
        //set up data mappings
        HashMap<String, Integer> uiDataMappings = new HashMap<String, Integer>();
        uiDataMappings.put("email", R.id.edittxt_email);

        RequestParams basePostData = new RequestParams();
        basePostData.put("action", "validateEmail");
        basePostData.put("userID", "-1");

        return new ValidationPostData(view, basePostData, uiDataMappings);
    }

    /***
     * Set details for email validation task
     */
    private WebTaskDetails validateEmailTask() {
        WebTaskListener callback = new WebTaskListener(new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                if (params != null && (params.length > 0 && params[0] instanceof AioJSONObject)) {
                    AioJSONObject obj = (AioJSONObject) params[0];

                    //get valid bool, it will either exist or be true/false
                    //if it doesn't exist (is null) we dont care anyway since theres no error so handle if it is false
                    Boolean success = JsonHelper.getBoolean(obj, "valid");
                    if (success != null) {
                        if (!success) {
                            handleErrors(obj);
                        }
                    }
                }
            }
        });

        return new WebTaskDetails(AioConfig.getActionWizardUrl(), null, callback);
    }


    /***
     * Handles errors that occurred on the server and renders
     * the errors in the UI
     *
     * @param response
     */
    private void handleErrors(AioJSONObject response) {
        //set up the mappings for each error code to properly render the info in the UI
        HashMap<Integer, int[]> codeMappings = new HashMap<>();
        codeMappings.put(AioErrorCodes.USERNAME_NOT_AVAILABLE.getCode(), new int[]{R.id.edittxt_username});
        codeMappings.put(AioErrorCodes.EMAIL_NOT_AVAILABLE.getCode(), new int[]{R.id.edittxt_email});
        codeMappings.put(AioErrorCodes.INVALID_EMAIL.getCode(), new int[]{R.id.edittxt_email});

        handleServerErrorResponse(response, codeMappings);
    }


    /****
     * Attempts to add the user via the {@link tv.aio.android.client.model.SignUp#createUser(int, String, tv.aio.android.client.parameters.SubUserParameters, tv.aio.android.client.model.events.BaseAioEvent)}
     * method.
     *
     * Assumes that all params are validated before calling this method.
     */
    private void attemptAddUser() {
        //extract params from form
        SubUserParameters params = new SubUserParameters();
        EditText usernameEditText = (EditText) getView().findViewById(R.id.edittxt_username);
        params.setUsername(usernameEditText.getText().toString());

        EditText displayNameEditText = (EditText) getView().findViewById(R.id.edittxt_displayname);
        params.setDisplayName(displayNameEditText.getText().toString());

        EditText emailEditText = (EditText) getView().findViewById(R.id.edittxt_email);
        params.setEmail(emailEditText.getText().toString());

        EditText passworEditText = (EditText) getView().findViewById(R.id.edittxt_password);
        params.setPassword(passworEditText.getText().toString());

        //TODO: make this selectable via the UI
        Rating defaultRating = RatingsHelper.getDefaultRating();
        if (defaultRating != null) {
            params.setRatingLevel(defaultRating);
        }

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getActivity());
        String token = sharedPreferencesHelper.getPrefString("tv.aio.android.client.LOGIN_TOKEN" + this.mUsername);
        SignUp signUp = SignUp.getInstance();

        BaseAioEvent callback = new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                if (params != null && (params.length > 0 && params[0] instanceof UserData)) {
                    UserData userData = (UserData) params[0];
                    if (userData.getAuthenticated()) {
                        if (userData.getLoginToken() != null) {
                            SharedPreferencesHelper helper = new SharedPreferencesHelper(getActivity());
                            helper.setPrefString("tv.aio.android.client.LOGIN_TOKEN" + userData.getUser(), userData.getLoginToken());
                        }
                        LaunchActivityHelper launchActivityHelper;
                        launchActivityHelper = new LaunchActivityHelper(AddUserFragment.this.getActivity());
                        if (getActivity() != null) {
                            launchActivityHelper.launchPostLoginActivity(getActivity().getIntent());
                            getActivity().finish();
                        }
                    }
                } else if (params != null && (params.length > 0 && params[0] instanceof AioJSONObject)) {
                    AioJSONObject response = (AioJSONObject) params[0];
                    handleErrors(response);
                }
            }
        };

        signUp.createUser(this.mAccountId, token, params, callback);
    }
}
