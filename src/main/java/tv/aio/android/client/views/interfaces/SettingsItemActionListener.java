/*
 * Callbacks a settings screen uses to swap its main fragment, step back to an earlier one, show or
 * hide keyboard input, and save.
 */
package tv.aio.android.client.views.interfaces;

import android.app.Fragment;

import tv.aio.android.client.views.KeyboardView;

public interface SettingsItemActionListener {
    public void populateSettingsMain(Fragment f, boolean animateTransition);
    public void goToPreviousSettingsMain(String fName);
    public void goToPreviousSettingsMain();

    public void populateSettingsInput(KeyboardView.KeyboardType keyboardType, int maxLength);
    public void hideSettingsInput();
    public void onUserSave();
}
