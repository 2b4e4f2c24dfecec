/*
 * Shows a developer dialog that lists servers from BackdoorServerListHandler, copies the chosen
 * server's URL into a text field, and on Save restarts the app pointed at that URL. Save clears
 * all shared preferences, writes the new base URL, starts WelcomeActivity in a fresh task, shows a
 * toast and schedules System.exit after a delay. The view inflated in onCreateDialog is kept in
 * mFragmentView and read by both the Save handler and the spinner listener. With a null or empty
 * server list the dialog is built without that view.
 */
package tv.aio.android.client.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import tv.aio.android.client.R;
import tv.aio.android.client.WelcomeActivity;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.handlers.BackdoorServerListHandler;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.helpers.ViewHelper;

/**
 * BackdoorFragment
 * <p/>
 * Fragment used for testing purposes. Enables developers to select different servers
 * and restart the app.
 */
public class BackdoorFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = BackdoorFragment.class.getSimpleName();
    // Time delay for closing the app
    private static final int APP_CLOSE_TOAST_DURATION = 2500;
    /**
     * Maps a server name to its URL, and as a TreeMap its keys come out in ascending order for the
     * spinner.
     */
    private TreeMap<String, String> mServers;
    private View mFragmentView;

    // Task for closing the app after the toast duration
    private static class ApplicationExitTask extends TimerTask {
        @Override
        public void run() {
            Log.i(LOG_TAG, "Closing app, URL changes will take effect on next app run");
            System.exit(0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the builder for our fragment
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Configuration")
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Get URL
                        String newServerUrl = ViewHelper.getTextViewText(R.id.backdoor_new_server, mFragmentView);
                        // A null or empty URL does nothing, and the dialog still closes because it
                        // is a positive button.
                        if (newServerUrl != null && !newServerUrl.isEmpty()) {
                            // Restart the app
                            Intent loginPageIntent = new Intent(getActivity(), WelcomeActivity.class);
                            // Together these flags start WelcomeActivity as the root of a new task
                            // and clear the existing back stack.
                            loginPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginPageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            loginPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(loginPageIntent);
                            // Reset shared preferences and ...
                            SharedPreferencesHelper.getEditorInstance(getActivity().getApplicationContext()).clear().commit();
                            // ... Set the new URL in the shared preferences file
                            (new SharedPreferencesHelper(getActivity().getApplicationContext())).setPrefString("tv.aio.android.client.BASE_URL", newServerUrl);

                            Toast.makeText(getActivity(), "Applying settings and closing app..", Toast.LENGTH_LONG).show();

                            // Close the app, give time for the app to be (re)started
                            (new Timer()).schedule(new ApplicationExitTask(), APP_CLOSE_TOAST_DURATION);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelled.
                    }
                });
        // Set the layout
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies one when the view is set on the
        // builder.
        mFragmentView = layoutInflater.inflate(R.layout.fragment_backdoor, null);

        // Check for available servers
        populateServers();

        if (mServers != null && !mServers.isEmpty()) {
            // Set the current server URL
            ViewHelper.setTextViewText(R.id.backdoor_current_server, AioConfig.getBaseUrl().toString(), mFragmentView);

            // Set the spinner data and listener
            Spinner spinner = (Spinner) mFragmentView.findViewById(R.id.backdoor_spinner);
            // Spinner entries are the map keys, and onItemSelected maps a selection back to its
            // URL by key rather than by position.
            ArrayAdapter<Object> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mServers.keySet().toArray());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            // Only set the layout if we have data populated
            builder.setView(mFragmentView);
        }
        Dialog dialog = builder.create();
        // Requests the soft keyboard on show so the URL field can be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        return dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner serverSpinner = (Spinner) mFragmentView.findViewById(R.id.backdoor_spinner);
        // Reads the spinner's current item, and only a known non-empty key overwrites the
        // new-server field, replacing anything typed there.
        String selectedItem = serverSpinner.getSelectedItem().toString();
        if (!selectedItem.isEmpty() && mServers != null && mServers.containsKey(selectedItem)) {
            ViewHelper.setTextViewText(R.id.backdoor_new_server, mServers.get(selectedItem), mFragmentView);
        }
    }

    /**
     * No selection leaves the new-server field unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Null handler
    }

    /**
     * Populate the list of available servers, defined in the handler
     */
    private void populateServers() {
        // Asks the registered handler for the server map with the activity as context, and the
        // caller handles a null result.
        mServers = HandlerRegister.getInstance().getHandler(BackdoorServerListHandler.class).getServers(getActivity());
    }
}
