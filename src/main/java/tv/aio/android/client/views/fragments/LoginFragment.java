/*
 * Shows the password form for a user whose username and display name arrive as fragment arguments,
 * and reports the login result to the hosting activity, which must implement
 * OnLoginAttemptListener. The login button reads the password field and passes it with the stored
 * username to Login.initLogin; when the result event's first parameter is UserData it is handed to
 * the activity. Cancel acts as Back, reset-password launches a separate screen, and other clicks
 * go to FormFragment. While resumed, server config updates show or hide the reset-password button
 * by the password-edit flag.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.LoginHandler;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.events.BaseAioEvent;

public class LoginFragment extends FormFragment implements View.OnClickListener,
        ServerConfig.OnServerConfigUpdatedEventListener {

    /**
     * Argument keys read in onCreateView; callers put the username and display name under them.
     */
    public static final String ARGS_USERNAME = "FRAGMENT_LOGIN_ARGS_USERNAME";
    public static final String ARGS_DISPLAY_NAME = "FRAGMENT_LOGIN_ARGS_DISPLAY_NAME";

    private static final String LOG_TAG = "AIO_FRAGMENT_LOGIN";

    /**
     * Sent with the password in login(String); stays null when no arguments were supplied.
     */
    private String mUsername;
    /**
     * Used only as the label of the user tile.
     */
    private String mDisplayName;

    /**
     * Hosting activity, set in onAttach; receives the UserData of each login result.
     */
    private OnLoginAttemptListener mCallback;

    /**
     * The activity implements this to receive the outcome of a login attempt.
     */
    public interface OnLoginAttemptListener {
        public void onLoginAttempt(UserData userData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without arguments both fields stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUsername = arguments.getString(ARGS_USERNAME);
            mDisplayName = arguments.getString(ARGS_DISPLAY_NAME);
        }

        View rootView = inflater.inflate(R.layout.fragment_login, container,
                false);

        // FormFragment setup for the edit texts of this layout.
        setUpEditTextListeners(rootView);

        Button userTileButton = (Button) rootView
                .findViewById(R.id.btn_user_tile);
        userTileButton.setText(mDisplayName);

        Button resetPasswordButton = (Button) rootView
                .findViewById(R.id.btn_reset_password);
        resetPasswordButton.setOnClickListener(this);

        Button cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        Button loginButton = (Button) rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        // The registered LoginHandler adjusts the freshly inflated layout before it is returned.
        LoginHandler loginHandler = HandlerRegister
                .getInstance().getHandler(LoginHandler.class);
        loginHandler.setClientCustomizationsFromView(rootView);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_cancel:
                // Cancel behaves like the activity's Back key.
                getActivity().onBackPressed();
                break;
            case R.id.btn_reset_password:
                LaunchActivityHelper launchActivityHelper = new LaunchActivityHelper(
                        getActivity());
                launchActivityHelper.launchResetPassword();
                break;
            default:
                // Ids not handled here fall through to FormFragment.
                super.onClick(v);
                break;
        }
    }

    /**
     * Register ourselves as listener for the server config updates so we can
     * adjust visibility of the buttons if needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so only the fragment in front reacts to
        // updates.
        AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);
    }

    /**
     * Stop listening for server config updates while we are not in front.
     */
    @Override
    public void onPause() {
        AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);
        super.onPause();
    }

    /**
     * Callback used when config data has been updated.
     */
    @Override
    public void onServerConfigUpdated() {
        // Hidden by default; shown only when the server allows password editing.
        int visibility = View.GONE;
        if (AioConfig.getServerConfig().getPasswordEditEnabled()) {
            visibility = View.VISIBLE;
        }

        // The button is looked up through the activity rather than this fragment's view.
        ViewHelper.changeVisibility(R.id.btn_reset_password, visibility,
                getActivity());
    }

    /**
     * Public so a password can be supplied without the form; the private login() reads it from the
     * edit text and calls this.
     */
    public void login(String password) {
		Log.i(LOG_TAG, "username: " + mUsername);

        // The login runs asynchronously and answers through onEvent; only a first parameter of
        // type UserData reaches the activity, while null, empty or other results are ignored.
        Login.initLogin(mUsername, password, new BaseAioEvent() {

            @Override
            public void onEvent(Object... params) {
                // Verify we got a result.
                if (params != null && params.length > 0) {

                    // Verify and set calling object.
                    if (params[0] instanceof UserData) {

                        UserData userData = (UserData) params[0];
                        mCallback.onLoginAttempt(userData);
                    }
                }
            }
        });
    }

    /**
     * Reads the password field from this fragment's view and delegates.
     */
    private void login() {
        String password = ViewHelper.getTextViewText(R.id.edittxt_password,
                getView());
		login(password);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A missing interface makes the cast throw; it is logged and rethrown so attaching
            // fails at once.
            mCallback = (OnLoginAttemptListener) activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.toString()
				+ " must implement OnLoginAttemptListener");
            throw new ClassCastException(activity.toString()
					+ " must implement OnLoginAttemptListener");
        }
    }

}
