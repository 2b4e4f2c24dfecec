/*
 * Shows a form for creating a sub-user or editing an existing one, filled from the arguments
 * bundle, and saves it through SettingsHelper. onCreateView reads the arguments first, then wires
 * listeners and registers field validations, because the validations depend on mIsNew and mUserId.
 * The text fields ask the hosting activity for an on-screen keyboard. The rating row opens
 * SettingsRatingFragment, and the chosen rating is written both to the row and back into the
 * arguments. Confirm runs validateForm, and only a valid result reaches attemptSaveUser, which
 * either creates or updates the user depending on mIsNew.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import tv.aio.android.client.R;
import tv.aio.android.client.SettingsActivity;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.AioErrorCodes;
import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.library.SettingsItemForm;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.EditTextViewValidation;
import tv.aio.android.client.model.Rating;
import tv.aio.android.client.model.ValidationPostData;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.model.helper.SettingsHelper;
import tv.aio.android.client.parameters.SubUserParameters;
import tv.aio.android.client.views.KeyboardView;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * Implements SettingsItemForm so that saveItemValue can receive a rating value. The focus and key
 * listeners serve the rating row, which has to work with a D-pad as well as by touch.
 */
public class SettingsAddUserFragment extends ValidatedFormFragment implements SettingsItemForm, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    private static final String LOG_TAG = "AIO_FRAGMENT_SETTINGS_ADD_USERS";
    /**
     * Argument keys. The rating-level key holds the rating's display text, and it is also written
     * back by onRatingSelected and saveItemValue so that a rebuilt view shows the last choice.
     */
    public static final String ARGUMENTS_BUNDLE_USERID = "FRAGMENT_ADDUSER_ARGS_USERID";
    public static final String ARGUMENTS_BUNDLE_USERNAME = "FRAGMENT_ADDUSER_ARGS_USERNAME";
    public static final String ARGUMENTS_BUNDLE_DISPLAYNAME = "FRAGMENT_ADDUSER_ARGS_DISPLAYNAME";
    public static final String ARGUMENTS_BUNDLE_EMAIL = "FRAGMENT_ADDUSER_ARGS_EMAIL";
    public static final String ARGUMENTS_BUNDLE_RATINGLEVEL = "FRAGMENT_ADDUSER_ARGS_RATINGLEVEL";
    public static final String ARGUMENTS_BUNDLE_NEW_USER = "FRAGMENT_ADDUSER_ARGS_ISNEW";
    
    /**
     * True when creating a user. It decides whether a password validation is registered and
     * whether attemptSaveUser creates or updates; it stays false when no arguments bundle is
     * given.
     */
    public boolean mIsNew;
    /**
     * The hosting activity, set in onAttach only if it implements the listener interface;
     * otherwise it stays null.
     */
    SettingsItemActionListener mItemActionListener;
    /**
     * Id of the user being edited. It stays 0 for a new user, so the mUserId > 0 checks leave
     * userID out of the validation posts.
     */
    private int mUserId;
    /**
     * The rating row; its displayed text is converted back to a Rating when saving, so it must
     * match a rating's text.
     */
    private SettingsItem mRatingItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not by inflate.
        View v = inflater.inflate(R.layout.fragment_settings_edituser, container, false);
        Bundle arguments = getArguments();
        
        //We will always need the rating item.
        mRatingItem = (SettingsItem) v.findViewById(R.id.settings_item_edituser_ratinglevel);
        
        // Without arguments every field stays as the layout defines it, and no rating value is set
        // on the row.
        if (arguments != null) {
            mIsNew = arguments.getBoolean(ARGUMENTS_BUNDLE_NEW_USER);
            final TextView titleText = (TextView) v.findViewById(R.id.settings_edituser_title);  
            // Existing user: the fields are prefilled from the arguments, and mUserId is kept for
            // the validation posts and for updateSubUser.
            if (!mIsNew) {
                //This is an existing user - so populate the fields.
                mUserId = arguments.getInt(ARGUMENTS_BUNDLE_USERID);
                ((EditText)v.findViewById(R.id.edittxt_username)).setText(arguments.getString(ARGUMENTS_BUNDLE_USERNAME));
                ((EditText)v.findViewById(R.id.edittxt_displayname)).setText(arguments.getString(ARGUMENTS_BUNDLE_DISPLAYNAME));
                EditText emailEditText = (EditText)v.findViewById(R.id.edittxt_email);
                emailEditText.setText(arguments.getString(ARGUMENTS_BUNDLE_EMAIL));
                // Gives the email keyboard a Done action, since the password field below it is
                // hidden for an existing user.
                emailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // With no rating passed, the row falls back to the localized unrated text, which
                // attemptSaveUser later converts back through RatingsHelper.
                if (arguments.containsKey(ARGUMENTS_BUNDLE_RATINGLEVEL)) {
                    mRatingItem.setItemValue(arguments.getString(ARGUMENTS_BUNDLE_RATINGLEVEL));
                }
                else {
                    mRatingItem.setItemValue(getString(R.string.settings_ratinglevel_unrated));
                }
                
                //Since this user already exists, hide the password fields.
                v.findViewById(R.id.edittxt_password).setVisibility(View.GONE);
                // The password field and its required-hint text are both hidden; attemptSaveUser
                // still reads the hidden field's text.
                v.findViewById(R.id.settings_txt_password_required).setVisibility(View.GONE);
                
                // The edit title is set here; a new user gets the add title only on the return
                // from the rating selector, otherwise the layout's own title stays.
                titleText.setText(getResources().getString(R.string.settings_user_edituser));
            }
            else {
                // For a new user the rating key is present only after onRatingSelected or
                // saveItemValue has stored it, so a rebuilt view keeps the chosen rating instead
                // of resetting to the default.
                if (arguments.getString(ARGUMENTS_BUNDLE_RATINGLEVEL) != null) {
                    //This is a return from the rating selector dialog.
                    mRatingItem.setItemValue(arguments.getString(ARGUMENTS_BUNDLE_RATINGLEVEL));
                    titleText.setText(getResources().getString(R.string.settings_user_add));
                }
                else {
                    //A new user starts with the default rating.
                    mRatingItem.setItemValue(RatingsHelper.getDefaultRating().getText());
                }
            }
        }

        // The order matters: setValidationParams reads mIsNew and mUserId, which are set above
        // from the arguments.
        initializeEvents(v);
        setValidationParams(v);
        setUpEditTextListeners(v);
        return v;
    }
    
    @Override
    public void onAttach(Activity activity) {
        // The activity is kept only when it can act on settings items; otherwise
        // mItemActionListener stays null.
        if (activity instanceof SettingsItemActionListener) {
            mItemActionListener = (SettingsItemActionListener) activity;
        }
        super.onAttach(activity);
    }

    /**
     * Each of the four text fields asks the listener to show the keyboard for that field's id.
     * Returning false lets the touch continue to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i(LOG_TAG, "onTouch");
        switch (v.getId()) {
            case R.id.edittxt_password:
            case R.id.edittxt_displayname:
            case R.id.edittxt_username:
            case R.id.edittxt_email:
                if (mItemActionListener != null) {
                    mItemActionListener.populateSettingsInput(
                            KeyboardView.KeyboardType.KEYBOARD, v.getId());
                }
                break;
            default:
                Log.w(LOG_TAG, "onTouch called with unhandled view: " + v.getId());
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Log.i(LOG_TAG, "onClick");
        // Captured once as final so that the rating callback below can return to this form later.
        final Activity activity = getActivity();
        switch (v.getId()) {
            case R.id.edittxt_password:
            case R.id.edittxt_displayname:
            case R.id.edittxt_username:
            case R.id.edittxt_email:
                if (mItemActionListener != null) {
                    mItemActionListener.populateSettingsInput(
                            KeyboardView.KeyboardType.KEYBOARD, v.getId());
                }
                break;
            // Cancel returns to the previous settings screen without saving.
            case R.id.btn_cancel:
                mItemActionListener.goToPreviousSettingsMain();
                break;
            case R.id.settings_item_edituser_ratinglevel:
                // Opens the rating selector in the main settings pane; the chosen rating comes
                // back through onRatingSelected.
                final SettingsRatingFragment fragmentRating = new SettingsRatingFragment();

                fragmentRating.setOnSettingItemSelectedListener(new SettingsRatingFragment.OnRatingSelectedListener() {
                    @Override
                    public void onRatingSelected(Rating rating) {
                        mRatingItem.setItemValue(rating.getText());
                        // A new bundle copies the current arguments plus the rating, so that
                        // onCreateView, when it rebuilds this view, finds the choice under the
                        // rating-level key.
                        Bundle bundle = new Bundle();
                        bundle.putAll(getArguments());
                        bundle.putString(ARGUMENTS_BUNDLE_RATINGLEVEL, rating.getText());
                        setArguments(bundle);
                        // Only a SettingsActivity host is asked to go back from the selector to
                        // this form.
                        if (activity != null && activity instanceof SettingsActivity) {
                            ((SettingsActivity)activity).goToPreviousSettingsMain();
                        }
                    }
                });

                Bundle bundle = new Bundle();
                // The selector's title is passed under the key that the settings list fragments
                // read their title from.
                bundle.putString("FRAGMENT_ARGS_SETTINGS_TITLE",
                        getActivity().getString(R.string.settings_ratinglevel));
                fragmentRating.setArguments(bundle);
                
                mItemActionListener.populateSettingsMain(fragmentRating, true);
                break;
            case R.id.btn_signup_confirm:
                // Validation reports its result asynchronously as a Boolean in params[0]; any
                // other payload, or false, leaves the form unsaved.
                validateForm(new BaseAioEvent()
                {
                    @Override
                    public void onEvent(Object... params)
                    {
                        if (params != null && params.length > 0 && params[0] instanceof Boolean)
                        {
                            Boolean valid = (Boolean) params[0];
                            if (valid)
                            {
                                attemptSaveUser();   
                            }
                        }
                    }
                    
                });
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    /**
     * Username gets the initial focus. The rating row gets click, focus and key listeners so it
     * can be opened and operated with a remote.
     */
    private void initializeEvents(View v) {
        final View usernameEditText = v.findViewById(R.id.edittxt_username);
        usernameEditText.setOnClickListener(this);
        usernameEditText.requestFocus();
        
        v.findViewById(R.id.edittxt_displayname).setOnClickListener(this);
        v.findViewById(R.id.edittxt_email).setOnClickListener(this);
        v.findViewById(R.id.edittxt_password).setOnClickListener(this);

        // Looks up the same rating view again, so the field also refers to it when this method
        // runs.
        mRatingItem = (SettingsItem) v.findViewById(R.id.settings_item_edituser_ratinglevel);
        mRatingItem.setOnClickListener(this);
        mRatingItem.setOnFocusChangeListener(this);
        mRatingItem.setOnKeyListener(this);

        v.findViewById(R.id.btn_signup_confirm).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }
    
    @Override
    protected void setValidationParams(View view)
    {
        // Display name only has to be present; it has no server check.
        final EditTextViewValidation displayNameValidation = new EditTextViewValidation(R.id.edittxt_displayname, true, true);
        displayNameValidation.setIsRequired();
        addValidatedView(displayNameValidation);
        
        final EditTextViewValidation usernameValidation = new EditTextViewValidation(R.id.edittxt_username, true, true);
        usernameValidation.setIsRequired();
        // Username is both required and checked by a web task, whose post data is built from the
        // fields of this view.
        usernameValidation.setIsWebTask(validateUsernameTaskDetails(), new AioJSONObjectFactory(), userNameTaskPostData(view));
        addValidatedView(usernameValidation);
        
        final EditTextViewValidation emailValidation = new EditTextViewValidation(R.id.edittxt_email, true, true);
        emailValidation.setIsRequired();
        // Email is checked locally for format and then on the server for availability.
        emailValidation.setIsEmail();
        emailValidation.setIsWebTask(validateEmailTask(), new AioJSONObjectFactory(), emailTaskPostData(view));
        addValidatedView(emailValidation);
        
        // Only a new user has a password here: an existing user's password field is hidden.
        if (mIsNew) {
            final EditTextViewValidation passwordValidation = new EditTextViewValidation(R.id.edittxt_password, true, true);
            passwordValidation.setIsRequired();
            // A new password must have at least 5 characters.
            passwordValidation.setIsMinimumChars(5);
            addValidatedView(passwordValidation);
        }
    }
    
    /**
     * The callback acts only when the response has "valid" set to false, and then maps the
     * server's error codes onto fields. A true or missing "valid" does nothing here.
     */
    private WebTaskDetails validateUsernameTaskDetails()
    {
        WebTaskListener callback = new WebTaskListener(new BaseAioEvent()
        {
            @Override
            public void onEvent(Object... params)
            {
                if (params != null && params.length > 0 && params[0] instanceof AioJSONObject)
                {
                    AioJSONObject obj = (AioJSONObject) params[0];
                    Boolean success = JsonHelper.getBoolean(obj, "valid");
                    if (success != null && !success)
                    {
                        handleErrors(obj);
                    }
                }
            }
        });
        
        return new WebTaskDetails(AioConfig.getActionWizardUrl(), null, callback);
    }
    
    /**
     * Combines fixed post values with a map from post key to field id, so the username is taken
     * from the field when the request is sent. Editing user 7 gives action=validateUsername,
     * userID=7, username=the field's text; a new user gets no userID.
     */
    private ValidationPostData userNameTaskPostData(View view)
    {
        HashMap<String, Integer> uiDataMappings = new HashMap<String, Integer>();
        uiDataMappings.put("username", R.id.edittxt_username);
        
        RequestParams basePostData = new RequestParams();
        basePostData.put("action", "validateUsername");
        
        if (mUserId > 0) {
            // editing a user, so its id is sent along.
            basePostData.put("userID", mUserId);
        }
        return new ValidationPostData(view, basePostData, uiDataMappings);
    }
    
    /**
     * Same as the username post data but for the email field: action=validateEmail, email taken
     * from the field, and userID only when editing.
     */
    private ValidationPostData emailTaskPostData(View view)
    {
        HashMap<String, Integer> uiDataMappings = new HashMap<String, Integer>();
        uiDataMappings.put("email", R.id.edittxt_email);
        
        RequestParams basePostData = new RequestParams();
        basePostData.put("action", "validateEmail");
        
        if (mUserId > 0) {
            // editing a user, so its id is sent along.
            basePostData.put("userID", mUserId);
        }
        return new ValidationPostData(view, basePostData, uiDataMappings);
    }
    
    /**
     * Handles the response like the username check: only "valid" set to false leads to
     * handleErrors.
     */
    private WebTaskDetails validateEmailTask()
    {
        WebTaskListener callback = new WebTaskListener(new BaseAioEvent()
        {
            @Override
            public void onEvent(Object... params)
            {
                if (params != null && params.length > 0 && params[0] instanceof AioJSONObject)
                {
                    AioJSONObject obj = (AioJSONObject) params[0];
                    Boolean success = JsonHelper.getBoolean(obj, "valid");
                    if (success != null && !success)
                    {
                        handleErrors(obj);
                    }
                }
            }
        });
        
        return new WebTaskDetails(AioConfig.getActionWizardUrl(), null, callback);
    }
    
    /**
     * Maps each server error code to the fields it concerns: an unavailable username goes to the
     * username field, and an unavailable or invalid email goes to the email field. The base class
     * then shows the response against those fields.
     */
    private void handleErrors(AioJSONObject response)
    {
        HashMap<Integer, int[]> codeMappings = new HashMap<Integer, int[]>();
        codeMappings.put(AioErrorCodes.USERNAME_NOT_AVAILABLE.getCode(), new int[] { R.id.edittxt_username });
        codeMappings.put(AioErrorCodes.EMAIL_NOT_AVAILABLE.getCode(), new int[] { R.id.edittxt_email });
        codeMappings.put(AioErrorCodes.INVALID_EMAIL.getCode(), new int[] { R.id.edittxt_email });

        handleServerErrorResponse(response, codeMappings);
    }

    /**
     * Collects every field into SubUserParameters through getView(), so the view must still exist
     * when validation finishes.
     */
    private void attemptSaveUser() {
        final SubUserParameters params = new SubUserParameters();
        EditText usernameEditText = (EditText)getView().findViewById(R.id.edittxt_username);
        params.setUsername(usernameEditText.getText().toString());
        EditText displayNameEditText = (EditText)getView().findViewById(R.id.edittxt_displayname);
        params.setDisplayName(displayNameEditText.getText().toString());
        EditText emailEditText = (EditText)getView().findViewById(R.id.edittxt_email);
        params.setEmail(emailEditText.getText().toString());
        EditText passwordEditText = (EditText)getView().findViewById(R.id.edittxt_password);
        params.setPassword(passwordEditText.getText().toString());
        // The rating is recovered from the row's display text, not from a stored Rating object.
        Rating rating = RatingsHelper.getRatingFromText(mRatingItem.getItemValue().toString());
        params.setRatingLevel(rating);
        
        SettingsHelper settingsHelper = new SettingsHelper();
        // A BaseAioModel with success true tells the listener the user was saved; a failed result
        // or any other payload shows the same failure toast.
        BaseAioEvent callback = new BaseAioEvent()
        {
            @Override
            public void onEvent(Object... params)
            {
                if (params != null && params.length > 0 && params[0] instanceof BaseAioModel)
                {
                    if (((BaseAioModel) params[0]).getSuccess())
                    {
                        mItemActionListener.onUserSave();
                    }
                    else
                    {
                        // The qualified this is needed because getString and getActivity are
                        // called from inside the anonymous callback.
                        String message = SettingsAddUserFragment.this.getString(R.string.error_user_creation_failed);
                        Toast.makeText(SettingsAddUserFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    String message = SettingsAddUserFragment.this.getString(R.string.error_user_creation_failed);
                    Toast.makeText(SettingsAddUserFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        };
        
        // A new user is created. An existing user is updated with the id taken from the arguments.
        if (mIsNew)
        {
            settingsHelper.createSubUser(params, callback);
        }
        else
        {
            params.setUserId(mUserId);
            settingsHelper.updateSubUser(params, callback);
        }
    }

    /**
     * When the rating row loses focus, both its own selected flag and the View selected state are
     * cleared. Focus changes on other views go to the base class.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.i(LOG_TAG, "onFocusChange");
        
        if (v.getId() == R.id.settings_item_edituser_ratinglevel && !hasFocus) {
            if(v instanceof SettingsItem) {
                SettingsItem item = (SettingsItem) v;
                item.setIsSelected(false);
                item.setSelected(false);
            } else {
                Log.e(LOG_TAG, v.toString() + " doesn't implement SettingsItem");
            }
        }
        else {
            super.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Only key-down events count. Enter or D-pad center clicks the view; other keys are passed to
     * the rating item only while it is in its selected mode. Returning false leaves the event to
     * normal handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) ||
                (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                v.performClick();
            } else if (v instanceof SettingsItem) {
                SettingsItem item = (SettingsItem) v;
                
                if (item.isIsSelected()) {
                    v.onKeyDown(keyCode, event);
                }
            }
        }
        return false;
    }

    /**
     * Called with a rating chosen for the row. It stores the value both on the item and in the
     * arguments, so that onCreateView restores it when the view is rebuilt.
     */
    @Override
    public void saveItemValue(SettingsItem item, String value)
    {
        if (item.getId() == R.id.settings_item_edituser_ratinglevel)
        {
            item.setItemValue(value); 
            getArguments().putString(ARGUMENTS_BUNDLE_RATINGLEVEL, value);
        }
    }
}
