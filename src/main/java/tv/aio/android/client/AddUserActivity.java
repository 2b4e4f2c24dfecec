/*
 * Shows the add-user screen. It reads an associated account id and a primary username from its
 * launching intent and, only when both are present, adds an AddUserFragment that carries them as
 * arguments. Form fields selected on the screen get the on-screen keyboard when the layout has a
 * keyboard container and the session enables it.
 */
package tv.aio.android.client;

import android.content.Intent;
import android.os.Bundle;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.views.fragments.AddUserFragment;
import tv.aio.android.client.views.fragments.FormFragment;
import tv.aio.android.client.views.helpers.KeyboardHelper;

public class AddUserActivity extends BaseActivity implements FormFragment.OnFormActionListener
{
    public static final String AGRS_ASSOCIATED_ACCOUNT = "ACTIVITY_ADD_USER_AGRS_ASSOCIATED_ACCOUNT";
    public static final String AGRS_PRIMARY_USERNAME   = "ACTIVITY_ADD_USER_AGRS_PRIMARY_USERNAME";

    private KeyboardHelper mKeyboardHelper; // current on screen keyboard

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add);

        // Without a keyboard container the helper stays null, so onEditTextSelected does nothing
        // and onScreenKeyboardShown reports false.
        if (findViewById(R.id.container_keyboard) != null) {
            mKeyboardHelper = new KeyboardHelper(this);
        }

        Intent intent = getIntent();
        // -1 marks a missing account id, so an id of -1 passed by a caller is also treated as
        // absent.
        int associatedAccount = intent.getIntExtra(AGRS_ASSOCIATED_ACCOUNT, -1);
        String primaryUsernamename = intent.getStringExtra(AGRS_PRIMARY_USERNAME);

        // If either extra is missing, no fragment is added and the add-user container stays empty.
        if(associatedAccount != -1 && primaryUsernamename != null){
            AddUserFragment addUserFragment = new AddUserFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("FRAGMENT_ADD_USER_ACCOUNT_ID", associatedAccount);
            bundle.putString("FRAGMENT_ADD_USER_PRIMARY_USERNAME", primaryUsernamename);
            addUserFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .add(R.id.container_add_user, addUserFragment)
                    .commit();
        }
    }

    @Override
    public void onEditTextSelected(int editTextId)
    {
        if (mKeyboardHelper != null && UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard())
        {
            mKeyboardHelper.attach(editTextId);
        }
    }

	@Override
	public boolean onScreenKeyboardShown()
	{
		return mKeyboardHelper != null && mKeyboardHelper.isOnScreen();
	}
}
