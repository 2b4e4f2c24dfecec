/*
 * Final reset screen, whose Continue button logs in with the username and password passed as
 * arguments and then leaves the host activity. After an authenticated login it stores any login
 * token in shared preferences and launches the post-login activity with the host's intent. A
 * failed login, an unexpected result or missing credentials lead to the welcome screen with the
 * host's extras. Both launch paths finish the host activity, but the callback does nothing if the
 * activity is already gone.
 */
package tv.aio.android.client.views.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.events.BaseAioEvent;

public class ResetSuccessFragment extends Fragment implements View.OnClickListener {
    private String LOG_TAG = "ResetCodeSentFragment";

    /**
     * Read from the "username" and "password" arguments; if either is null, Continue skips the
     * login.
     */
    private String mUsername;
    private String mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_success, container, false);

        // Requires an arguments bundle; a missing bundle throws here.
        Bundle args = getArguments();
        mUsername = args.getString("username");
        mPassword = args.getString("password");

        Button continueButton = (Button) view.findViewById(R.id.btn_reset_success_continue);
        continueButton.setOnClickListener(this);
        continueButton.requestFocus();

        return view;
    }

    /**
     * Handle button clicks.
     *
     * @param v     view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_success_continue:
                successClick();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    private void successClick() {
        // The helper is built with the activity at click time, before the asynchronous login
        // starts.
        final LaunchActivityHelper helper = new LaunchActivityHelper(this.getActivity());
        if (mUsername != null && mPassword != null) {
            // Login completes asynchronously, so the callback can run after the host activity has
            // gone away.
            Login.initLogin(mUsername, mPassword, new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {
                    // A host that is already gone gets no launch and no finish.
                    if (getActivity() == null) {
                        return;
                    }
                    if (params != null && params.length > 0 && params[0] instanceof UserData) {
                        UserData data = (UserData) params[0];
                        if (data.getAuthenticated()) {
                            if (data.getLoginToken() != null) {
                                SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper(getActivity());
                                // The key is the fixed prefix followed by the user value. For
                                // example, user "u1" gives "tv.aio.android.client.LOGIN_TOKEN" +
                                // "u1", so each user keeps a separate token entry. No entry is
                                // written when the token is null.
                                preferencesHelper.setPrefString("tv.aio.android.client.LOGIN_TOKEN" + data.getUser(), data.getLoginToken());
                            }

                            // Let's launch intent after this activity
                            // The host's intent is passed on to the post-login activity.
                            helper.launchPostLoginActivity(getActivity().getIntent());
                        } else {
                            // An unauthenticated result goes to the welcome screen with only the
                            // host's extras.
                            helper.launchWelcome(getActivity().getIntent().getExtras());
                        }
                    } else {
                        // A result that is not UserData is handled the same way as a failed login.
                        helper.launchWelcome(getActivity().getIntent().getExtras());
                    }
                    // The host is finished after either launch, so it does not stay behind the
                    // next screen.
                    getActivity().finish();
                }
            });
        } else {
            // Without stored credentials no login is attempted.
            helper.launchWelcome(getActivity().getIntent().getExtras());
            getActivity().finish();
        }
    }
}
