/*
 * Hosts the add-account form and, when the layout has a keyboard container, an on-screen keyboard
 * helper that selected text fields attach to. The activity reports whether that keyboard is
 * showing and closes it on pause. Typed-text and completion callbacks are accepted but ignored,
 * and right wrap of spatial navigation is refused.
 */
package tv.aio.android.client;

import android.os.Bundle;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.views.fragments.FormFragment;
import tv.aio.android.client.views.helpers.KeyboardHelper;

public class AddAccountActivity extends BaseActivity implements FormFragment.OnFormActionListener,
		KeyboardHelper.KeyboardInputListener,
		KeyboardHelper.KeyboardEventListener
{
	/* current on screen keyboard */
	private KeyboardHelper mKeyboardHelper;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_account);
        
        // The helper is created only when the layout provides a keyboard container, so every later
        // use checks it for null.
        if (findViewById(R.id.container_keyboard) != null)
        {
        	mKeyboardHelper = new KeyboardHelper(this);
        	mKeyboardHelper.setKeyboardInputListener(this);
        	mKeyboardHelper.setKeyboardEventListener(this);
        }
    }

    @Override
    public void onEditTextSelected(int editTextId)
    {
        // Attaches only when the helper exists and the user session has the on-screen keyboard
        // turned on.
        if (mKeyboardHelper != null && UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard())
        {
        	mKeyboardHelper.attach(editTextId);
        }
    }

	@Override
	public void onKeyboardInput(String text, int editTextId) { }

	@Override
	public void onKeyboardInputComplete(String text, int editTextId, boolean timedOut) { }
	
	@Override
	protected void onPause()
	{
		if (mKeyboardHelper != null)
		{
			if (mKeyboardHelper.isOnScreen())
			{
				mKeyboardHelper.close();
			}
		}
		super.onPause();
	}
	
	@Override
	public boolean onScreenKeyboardShown()
	{
		return mKeyboardHelper != null && mKeyboardHelper.isOnScreen();
	}
	
	@Override
	public boolean onKeyboardSpatnavRightWrap()
	{
		// do nothing, no spatnav to right for add account screen
		return false;
	}
}
