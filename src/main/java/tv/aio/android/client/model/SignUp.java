package tv.aio.android.client.model;

import android.util.Log;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.parameters.SignUpParameters;
import tv.aio.android.client.parameters.SubUserParameters;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * A singleton responsible for sign up operations.
 */
public class SignUp {
    private final static String LOG_TAG = "AIO_MODEL_SIGNUP";
    private final static String ACTION_CREATE_ACCOUNT = "createAccountShort";
    private final static String ACTION_CREATE_USER = "createUser";

    /**
     * Only the latest callback of each kind is kept. Because this is a singleton, a second
     * createAccount before the first finishes sends both results to the second caller.
     */
    private BaseAioEvent mCreateAccountCallback;
    private BaseAioEvent mCreateUserCallback;

    /**
     * Protected rather than private, so subclasses can exist; other code should go through
     * getInstance.
     */
    protected SignUp() {
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @return The instance of this class.
     */
    public static SignUp getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Attempts to sign up a user & log them in.
     *
     * @param callback - BaseAioEvent
     */
    public void createAccount(final SignUpParameters signUpParameters, final BaseAioEvent callback) {
        Log.i(LOG_TAG, "Create Account");

        mCreateAccountCallback = callback;

        Security security = new Security();
        // The request is built inside the hash callback, so nothing is posted until Security
        // returns the hashed password. A null hash ends the flow, and is passed on to the
        // caller's callback.
        BaseAioEvent saltCallback = new BaseAioEvent() {
            @Override
            public void onEvent(Object... eventParams) {
                if (eventParams[0] != null) {
                    final String password = eventParams[0].toString();

                    final RequestParams postData = new RequestParams();
                    postData.put("action", SignUp.ACTION_CREATE_ACCOUNT);
                    postData.put("username", signUpParameters.getUsername());
                    // Sends the hash produced by Security, not the plain password.
                    postData.put("password", password);
                    postData.put("display_name", signUpParameters.getDisplayName());
                    postData.put("email", signUpParameters.getEmail());
                    postData.put("country", signUpParameters.getCountry());


                    WebTaskListener webRequestCallback = new WebTaskListener(new BaseAioEvent() {
                        @Override
                        public void onEvent(Object... eventParams) {
                            // On success log the new account in, otherwise report the error response.
                            if (eventParams[0] instanceof AioJSONObject) {
                                AioJSONObject responseAioJSONObject = (AioJSONObject) eventParams[0];

                                // A response that lacks a success property, or is not an
                                // AioJSONObject, is passed on to the caller as an error.
                                if (ValidationHelper.JSONPropertySetNotNull(responseAioJSONObject, "success")) {
                                    final boolean success = JsonHelper.getBoolean(responseAioJSONObject, "success");

                                    if (success) {
                                        Log.i(LOG_TAG, "username: " + signUpParameters.getUsername());
                                        // Login is given the plain password from the parameters,
                                        // not the hash that was sent above. Any login outcome
                                        // other than UserData is passed to the caller as is.
                                        Login.initLogin(signUpParameters.getUsername(), signUpParameters.getPassword(), new BaseAioEvent() {
                                            @Override
                                            public void onEvent(Object... eventParams) {
                                                if (eventParams[0] instanceof UserData) {
                                                    UserData userData = (UserData) eventParams[0];
                                                    onSignUpComplete(userData);
                                                } else {
                                                    mCreateAccountCallback.onEvent(eventParams);
                                                }
                                            }
                                        });
                                    } else {
                                        onSignupError(responseAioJSONObject);
                                    }
                                } else {
                                    onSignupError(responseAioJSONObject);
                                }
                            } else {
                                mCreateAccountCallback.onEvent(eventParams);
                            }
                        }
                    });

                    WebTaskDetails webRequestDetails = new WebTaskDetails(AioConfig.getActionWizardUrl(), postData, webRequestCallback);

                    AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SIGN_UP, webRequestDetails, new AioJSONObjectFactory());
                } else {
                    mCreateAccountCallback.onEvent(eventParams);
                }
            }
        };

        // Starts the asynchronous flow; this method returns before any request is made.
        security.getPublicPasswordHash(signUpParameters.getPassword(), saltCallback);
    }

    /**
     * Attempts to create a user.
     *
     * @param callback - BaseAioEvent
     */
    public void createUser(final int accountId, final String loginToken, final SubUserParameters subUserParameters, final BaseAioEvent callback) {
        Log.i(LOG_TAG, "Create User");

        mCreateUserCallback = callback;

        subUserParameters.setEmail(subUserParameters.getEmail());

        Security security = new Security();
        BaseAioEvent saltCallback = new BaseAioEvent() {
            @Override
            public void onEvent(Object... eventParams) {
                if (eventParams[0] != null) {
                    final String password = eventParams[0].toString();

                    final RequestParams postData = new RequestParams();
                    postData.put("action", SignUp.ACTION_CREATE_USER);
                    postData.put("login_token", loginToken);
                    postData.put("account_id", accountId);
                    postData.put("username", subUserParameters.getUsername());
                    postData.put("password", password);
                    postData.put("display_name", subUserParameters.getDisplayName());
                    postData.put("email", subUserParameters.getEmail());

                    // rating_level is optional and is omitted when no rating is chosen.
                    if (subUserParameters.getRatingLevel() != null) {
                        postData.put("rating_level", subUserParameters.getRatingLevel().getRatingId());
                    }

                    WebTaskListener webRequestCallback = new WebTaskListener(new BaseAioEvent() {
                        @Override
                        public void onEvent(Object... eventParams) {
                            // On success log the new user in, otherwise report the error response.
                            if (eventParams[0] instanceof AioJSONObject) {
                                AioJSONObject responseAioJSONObject = (AioJSONObject) eventParams[0];

                                if (ValidationHelper.JSONPropertySetNotNull(responseAioJSONObject, "success")) {
                                    final boolean success = JsonHelper.getBoolean(responseAioJSONObject, "success");

                                    if (success) {
                                        Log.i(LOG_TAG, "username: " + subUserParameters.getUsername());
                                        Login.initLogin(subUserParameters.getUsername(), subUserParameters.getPassword(), new BaseAioEvent() {
                                            @Override
                                            public void onEvent(Object... eventParams) {
                                                if (eventParams[0] instanceof UserData) {
                                                    UserData userData = (UserData) eventParams[0];
                                                    onCreateUserComplete(userData);
                                                } else {
                                                    mCreateUserCallback.onEvent(eventParams);
                                                }
                                            }
                                        });
                                    } else {
                                        onCreateUserError(responseAioJSONObject);
                                    }
                                } else {
                                    onCreateUserError(responseAioJSONObject);
                                }
                            } else {
                                mCreateUserCallback.onEvent(eventParams);
                            }
                        }
                    });

                    WebTaskDetails webRequestDetails = new WebTaskDetails(AioConfig.getActionWizardUrl(), postData, webRequestCallback);

                    // Uses the same SIGN_UP tag and wizard URL as createAccount; only the action
                    // field tells the two requests apart.
                    AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SIGN_UP, webRequestDetails, new AioJSONObjectFactory());
                } else {
                    mCreateUserCallback.onEvent(eventParams);
                }
            }
        };

        security.getPublicPasswordHash(subUserParameters.getPassword(), saltCallback);
    }

    /**
     * Internal method that executes after a successful sign up and login.
     *
     * @param userData - The user data returned by the server.
     */
    private void onSignUpComplete(final UserData userData) {
        mCreateAccountCallback.onEvent(userData);
    }

    /**
     * Handles an error during sign up attempt.
     *
     * @param errorJSONObject - The JSON object representing the error.
     */
    private void onSignupError(AioJSONObject errorJSONObject) {
        mCreateAccountCallback.onEvent(errorJSONObject);
    }

    /**
     * Handle successful sub user creation.
     *
     * @param userData - The user data returned by the server.
     */
    private void onCreateUserComplete(final UserData userData) {
        mCreateUserCallback.onEvent(userData);
    }

    /**
     * Handles an error during creating user attempt.
     *
     * @param errorJSONObject - The JSON object representing the error.
     */
    private void onCreateUserError(AioJSONObject errorJSONObject) {
        mCreateUserCallback.onEvent(errorJSONObject);
    }

    /**
     * The singleton holder class, which creates the instance when it is referenced.
     */
    private static class SingletonHolder {
        /**
         * The JVM initialises this holder on first use in getInstance, so the instance is created
         * lazily and exactly once.
         */
        public final static SignUp INSTANCE = new SignUp();
    }
}
