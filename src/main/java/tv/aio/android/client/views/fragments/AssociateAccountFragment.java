/*
 * Collects a username and password, checks both as required fields, then either logs in or, for
 * one configured username and password hash, opens the BackdoorFragment dialog. The login button
 * runs validateForm, whose callback receives a Boolean, and only a true result reads the fields
 * and picks a path. A successful login stores the account id and any login token in shared
 * preferences, launches the post-login activity with the current activity's intent and finishes
 * that activity. A failed login puts an error on the password field.
 */
package tv.aio.android.client.views.fragments;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.EditTextViewValidation;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.events.BaseAioEvent;

/***
 * AssociateAccountFragment
 *
 * Used to get a user's credentials and log in with an existing AIO account.
 */
public class AssociateAccountFragment extends ValidatedFormFragment implements View.OnClickListener, View.OnKeyListener {

    private static final String LOG_TAG = AssociateAccountFragment.class.getSimpleName();
    /**
     * Created in onCreateView from the hosting activity and used only by the reset-password
     * button.
     */
    private LaunchActivityHelper mLaunchActivityHelper;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mLaunchActivityHelper = new LaunchActivityHelper(getActivity());
        View view = inflater.inflate(R.layout.fragment_signup_existing, container, false);
        setUpEditTextListeners(view);
        Button submitButton = (Button) view.findViewById(R.id.btn_account_login);
        submitButton.setOnClickListener(this);

        Button resetPasswordButton = (Button) view.findViewById(R.id.btn_reset_password);
        resetPasswordButton.setOnClickListener(this);

        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // Registers the two required-field rules that validateForm checks when the login button is
        // pressed.
        setValidationParams(view);
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //login with an existing AIO account
            case R.id.btn_account_login:
                validateForm(new BaseAioEvent() {
                    @Override
                    public void onEvent(Object... params) {
                        // The callback acts only when its first argument is a Boolean, and any
                        // other shape is ignored without feedback.
                        if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                            //get the valid bool that was passed
                            Boolean valid = (Boolean) params[0];
                            if (valid) {
                                String username = ViewHelper.getTextViewText(R.id.edittxt_username, getView());
                                String password = ViewHelper.getTextViewText(R.id.edittxt_password, getView());
                                // Stays empty unless the username matches the configured resource
                                // value, so the empty check below keeps an ordinary login from
                                // ever reaching the dialog.
                                String passwordHash = "";

                                // Generate a hash of the password if the username matches the backdoor username
                                if (username.equals(getResources().getString(R.string.backdoor_username_value))) {
                                    // If hashing throws, passwordHash stays empty and the flow
                                    // falls through to a normal login with the same credentials.
                                    try {
                                        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                                        messageDigest.update(password.getBytes("UTF-8"));
                                        // Base64.DEFAULT adds a trailing line break to the encoded
                                        // digest, which is why the comparison below trims both the
                                        // computed hash and the resource string.
                                        passwordHash = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                                    } catch (NoSuchAlgorithmException ignore) {
                                        // Don't do anything
                                    } catch (UnsupportedEncodingException ignore) {
                                        // Don't do anything
                                    }
                                }

                                // Check if the user is initiating the backdoor feature
                                // IFF the password hash is identical to the hash R.string, we initiate the backdoor
                                if (!passwordHash.isEmpty() && passwordHash.trim().equals(getResources().getString(R.string.backdoor_password_hash).trim())) {
                                    Log.d(LOG_TAG, "backdoor credentials entered");
                                    BackdoorFragment backdoorFragment = new BackdoorFragment();
                                    backdoorFragment.show(getFragmentManager(), "backdoor_dialog");
                                } else {
                                    // Normal path, where the result arrives later through
                                    // handleLoginCallback.
                                    Login.initLogin(username, password, new BaseAioEvent() {
                                        @Override
                                        public void onEvent(Object... params) {
                                            handleLoginCallback(params);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                break;

            case R.id.btn_reset_password:
                mLaunchActivityHelper.launchResetPassword();
                break;

            case R.id.btn_cancel:
                // Cancel behaves exactly like the system back button.
                this.getActivity().onBackPressed();
                break;

            default:
                // Ids not handled here go to the parent class's click handling.
                super.onClick(v);
                break;

        }
    }

    /***
     * Handles the callback from the login service
     * @param params
     */
    private void handleLoginCallback(Object... params) {
        // Expects params[0] to be a UserData or null, and a null value or an unauthenticated user
        // takes the error branch.
        UserData userData = (UserData) params[0];

        if ((userData != null) && (userData.getAuthenticated())) {
            SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getActivity());
            // Records which account was associated under a fixed preference key, overwriting any
            // earlier value.
            sharedPreferencesHelper.setPrefInt("tv.aio.android.client.ASSOCIATED_ACCOUNT", userData.getAccount());
            if (userData.getLoginToken() != null) {
                SharedPreferencesHelper helper = new SharedPreferencesHelper(getActivity());
                // The token key is the fixed prefix plus the user value, the same pattern
                // AddUserFragment uses when it reads the primary user's token.
                helper.setPrefString("tv.aio.android.client.LOGIN_TOKEN" + userData.getUser(), userData.getLoginToken());
            }
            LaunchActivityHelper launchActivityHelper;
            launchActivityHelper = new LaunchActivityHelper(AssociateAccountFragment.this.getActivity());
            // The activity may be gone by the time the asynchronous callback runs, so launching
            // and finishing happen only while it is attached.
            if (getActivity() != null) {
                launchActivityHelper.launchPostLoginActivity(getActivity().getIntent());
                getActivity().finish();
            }
        } else {
            // error
            final View view = AssociateAccountFragment.this.getView();
            // The fragment's view may already be destroyed when the callback arrives, so the error
            // is shown only if the view and field still exist.
            if (view != null) {
                EditText et = (EditText) view.findViewById(R.id.edittxt_password);
                if (et != null) {
                    et.setError(AssociateAccountFragment.this.getString(R.string.login_fail_login));
                }
            }
        }
    }

    /***
     * Sets validation params that will be run when {@link tv.aio.android.client.views.fragments.AssociateAccountFragment#validateForm(tv.aio.android.client.model.events.BaseAioEvent)}
     * is called, which is when the submit button is pressed
     *
     * @param view
     */
    @Override
    protected void setValidationParams(View view) {
        // Both fields are only required, with no length or format rules, and no server-side checks
        // are attached.
        EditTextViewValidation userNameParams = new EditTextViewValidation(R.id.edittxt_username, true, true);
        userNameParams.setIsRequired();
        addValidatedView(userNameParams);

        EditTextViewValidation passwordParams = new EditTextViewValidation(R.id.edittxt_password, true, true);
        passwordParams.setIsRequired();
        addValidatedView(passwordParams);
    }
}
