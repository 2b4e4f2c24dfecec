/*
 * Walks the user through a password reset inside one form container: reset request, code-sent
 * notice, code entry, then success. Each step puts its fragment in container_form and records its
 * tag in mActiveFragment, so a step already showing is not rebuilt, and the first step is added
 * rather than replaced because the container is empty. Data passes forward through fields: the
 * usernameOrEmail from the reset response goes to the code entry fragment, and the username and
 * password from the code response go to the success fragment. The keyboard helper exists only when
 * the layout has a keyboard container.
 */
package tv.aio.android.client;

import android.os.Bundle;
import android.util.Log;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.views.fragments.FormFragment;
import tv.aio.android.client.views.fragments.PassiveMessageFragment;
import tv.aio.android.client.views.fragments.ResetCodeSentFragment;
import tv.aio.android.client.views.fragments.ResetEnterCodeFragment;
import tv.aio.android.client.views.fragments.ResetPasswordFragment;
import tv.aio.android.client.views.fragments.ResetSuccessFragment;
import tv.aio.android.client.views.helpers.KeyboardHelper;

public class ResetPasswordActivity extends BaseActivity implements FormFragment.OnFormActionListener, KeyboardHelper.KeyboardInputListener, ResetPasswordFragment.ResetPasswordListener, ResetCodeSentFragment.ResetCodeSentListener, ResetEnterCodeFragment.ResetEnterCodeListener, KeyboardHelper.KeyboardEventListener {
    private static final String LOG_TAG = ResetPasswordActivity.class.getSimpleName();

    /**
     * Tags are compared by reference with != below, which works because mActiveFragment is only
     * ever assigned these constants.
     */
    private static final String FRAGMENT_TAG_RESET_USER = "FRAGMENT_TAG_RESET_USER";
    private static final String FRAGMENT_TAG_EMAIL_SENT = "FRAGMENT_TAG_EMAIL_SENT";
    private static final String FRAGMENT_ENTER_CODE = "FRAGMENT_ENTER_CODE";
    private static final String FRAGMENT_RESET_SUCCESS = "FRAGMENT_RESET_SUCCESS";

    /**
     * Null when the layout has no container_keyboard; every use checks for null first.
     */
    private KeyboardHelper mKeyboardHelper;

    /**
     * Null until the first step is shown, which decides between add and replace.
     */
    private String mActiveFragment;
    private String mUsernameOrEmail;
    private String mUsername;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        if (findViewById(R.id.container_keyboard) != null) {
            mKeyboardHelper = new KeyboardHelper(this);
            mKeyboardHelper.setKeyboardInputListener(this);
            mKeyboardHelper.setKeyboardEventListener(this);
        }
        showResetForm();
    }

    @Override
    public void onEditTextSelected(int editTextId) {
        // The keyboard is attached only when the user session asks for the on-screen keyboard.
        if (mKeyboardHelper != null && UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard()) {
            mKeyboardHelper.attach(editTextId);
        }
    }

    @Override
    public void onEmailSent(Object... params) {
        AioJSONObject jsonObject = null;

        // Only an AioJSONObject in the first parameter counts; anything else is treated as a
        // failed request.
        if (params != null && params.length > 0 && params[0] instanceof AioJSONObject) {
            jsonObject = (AioJSONObject)params[0];
        }
        if (jsonObject == null || !jsonObject.getSuccess()) {
            // The reset form stays up, with the error on its field or in the passive message.
            showResetError();
            return;
        }
        if (mKeyboardHelper != null) {
            // The keyboard is closed before the form is replaced by the code-sent step.
            mKeyboardHelper.close();
        }

        // Kept for showEnterCode, which passes it to the code entry fragment.
        mUsernameOrEmail = jsonObject.getValue("usernameOrEmail");

        showEmailSent();
    }

    @Override
    public void onKeyboardInput(String text, int editTextId) {

    }

    @Override
    public void onKeyboardInputComplete(String text, int editTextId, boolean cancelled) {

    }

    @Override
    public boolean onScreenKeyboardShown() {
        // False whenever the layout has no keyboard helper.
        return mKeyboardHelper != null && mKeyboardHelper.isOnScreen();
    }

    @Override
    public void onGotoEnterCode() {
        // Both this and the launch-enter press lead to the code entry step.
        showEnterCode();
    }

    @Override
    public void onLaunchEnterPress() {
        showEnterCode();
    }

    @Override
    public void onCodeSubmit(Object... params) {
        // Only a successful JSON response stores the credentials and moves to the success step; a
        // failed response leaves the code entry screen as it is.
        if (params[0] instanceof AioJSONObject) {
            AioJSONObject obj = (AioJSONObject)params[0];
            Boolean success = JsonHelper.getBoolean(obj, "success");
            if (success) {
                mUsername = obj.getValue("username");
                mPassword = obj.getValue("password");
                showResetSuccess();
            }
        }
    }

    private void showResetForm() {
        if (mActiveFragment != FRAGMENT_TAG_RESET_USER) {
            ResetPasswordFragment resetFragment = new ResetPasswordFragment();
            resetFragment.setResetPasswordListener(this);
            if (mActiveFragment == null) {
                // The first step is added to the empty container, and later steps replace whatever
                // is there.
                getFragmentManager().beginTransaction().add(R.id.container_form, resetFragment, FRAGMENT_TAG_RESET_USER).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container_form, resetFragment, FRAGMENT_TAG_RESET_USER).commit();
            }
            mActiveFragment = FRAGMENT_TAG_RESET_USER;
        }
    }

    private void showEmailSent() {
        if (mActiveFragment != FRAGMENT_TAG_EMAIL_SENT) {
            ResetCodeSentFragment fragment = new ResetCodeSentFragment();
            if (mActiveFragment == null) {
                getFragmentManager().beginTransaction().add(R.id.container_form, fragment, FRAGMENT_TAG_EMAIL_SENT).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container_form, fragment, FRAGMENT_TAG_EMAIL_SENT).commit();
            }
            mActiveFragment = FRAGMENT_TAG_EMAIL_SENT;
        }
    }

    private void showResetError() {

    }

    private void showEnterCode() {
        if (mActiveFragment != FRAGMENT_ENTER_CODE) {
            ResetEnterCodeFragment fragment = new ResetEnterCodeFragment();
            Bundle bundle = new Bundle();
            // mUsernameOrEmail is null here if this activity has not yet received a successful
            // send response.
            bundle.putString("usernameOrEmail", mUsernameOrEmail);
            fragment.setArguments(bundle);
            if (mActiveFragment == null) {
                getFragmentManager().beginTransaction().add(R.id.container_form, fragment, FRAGMENT_ENTER_CODE).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container_form, fragment, FRAGMENT_ENTER_CODE).commit();
            }
        }
        // Unlike the other steps, the tag is set even when the step is already active, which
        // leaves it unchanged.
        mActiveFragment = FRAGMENT_ENTER_CODE;
    }

    private void showResetSuccess() {
        if (mActiveFragment != FRAGMENT_RESET_SUCCESS) {
            ResetSuccessFragment fragment = new ResetSuccessFragment();
            Bundle bundle;
            // The launching intent's extras are used as the base, so they reach the success
            // fragment along with the username and password.
            if (getIntent() != null && getIntent().getExtras() != null) {
                bundle = getIntent().getExtras();
            } else {
                bundle = new Bundle();
            }
            bundle.putString("username", mUsername);
            bundle.putString("password", mPassword);
            fragment.setArguments(bundle);
            if (mActiveFragment == null) {
                getFragmentManager().beginTransaction().add(R.id.container_form, fragment, FRAGMENT_RESET_SUCCESS).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container_form, fragment, FRAGMENT_RESET_SUCCESS).commit();
            }
        }
        mActiveFragment = FRAGMENT_RESET_SUCCESS;
    }

    @Override
    public void onPasswordResetError(String error) {
        Log.i(LOG_TAG, "onPasswordResetError");
        // The error text goes to the passive-message fragment in the layout, and the current form
        // step stays as it is.
        PassiveMessageFragment passiveMessageFragment = (PassiveMessageFragment) getFragmentManager().findFragmentById(R.id.container_passive_message);
        passiveMessageFragment.setPassiveMessage(error);
    }

    @Override
    public boolean onKeyboardSpatnavRightWrap() {
        // Always false, for any keyboard state.
        return false;
    }
}
