/*
 * Screen shown once a reset code has been sent, with two buttons. One asks the host activity to
 * move on to code entry through ResetCodeSentListener. The other behaves like the back key. The
 * host must implement the listener; onAttach checks this and fails at attach time otherwise.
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

public class ResetCodeSentFragment extends FormFragment {

    private String LOG_TAG = "ResetCodeSentFragment";

    private ResetCodeSentListener mCallback;

    public interface ResetCodeSentListener {

        public void onLaunchEnterPress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_reset_codesent, container, false);

        Button btnLaunchEnterCode = (Button) view.findViewById(R.id.btn_reset_code_sent_enter);
        // Both buttons route into onClick, which tells them apart by view id.
        btnLaunchEnterCode.setOnClickListener(this);

        Button btnCancel = (Button) view.findViewById(R.id.btn_reset_code_sent_cancel);
        btnCancel.setOnClickListener(this);
        // Cancel holds the initial focus when the screen appears.
        btnCancel.requestFocus();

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
            case R.id.btn_reset_code_sent_enter:
                // mCallback is assigned in onAttach, so it is set whenever the fragment has been
                // attached.
                mCallback.onLaunchEnterPress();
                break;
            case R.id.btn_reset_code_sent_cancel:
                this.getActivity().onBackPressed();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface causes a ClassCastException here. It is
            // logged and rethrown with the activity's name, so the failure shows at attach time
            // rather than on the first click.
            mCallback = (ResetCodeSentListener) activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.toString() + " must implement ResetCodeSentListener");
            throw new ClassCastException(activity.toString() + " must implement ResetCodeSentListener");
        }
    }

}
