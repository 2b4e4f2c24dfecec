/*
 * Offers two buttons, one for active rentals and one for rental history, and reports a click to
 * the host activity as a VodRentedParameters object. onAttach stores the activity as the listener
 * only when it implements OnMyRentedItemSelected. onClick then builds fresh parameters, sets
 * active to true only for the active button, and leaves the history case at the object's defaults.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.aio.android.client.R;
import tv.aio.android.client.parameters.VodRentedParameters;

public class VodMenuMyRentedFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG = VodMenuMyRentedFragment.class.getSimpleName();

    private OnMyRentedItemSelected mListener;

    public interface OnMyRentedItemSelected {
        void onMyRentedItemSelect(VodRentedParameters vodRentedParameters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.list_vod_myrented, container, false);

        Button active = (Button)v.findViewById(R.id.list_button_myrented_active);
        active.setOnClickListener(this);
        // The active button takes initial focus when the view is created.
        active.requestFocus();

        Button history = (Button)v.findViewById(R.id.list_button_myrented_history);
        history.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnMyRentedItemSelected) {
            mListener = (OnMyRentedItemSelected) activity;
        }
    }

    @Override
    public void onClick(View v) {
        Log.i(LOG_TAG, "onItemClick");
        // A new parameters object is made for each click, so no earlier choice carries over.
        VodRentedParameters vodRentedParameters = new VodRentedParameters();

        switch (v.getId()) {
            case R.id.list_button_myrented_active: {
                Log.i(LOG_TAG, "active clicked");
                vodRentedParameters.setActive(true);
                break;
            }
            case R.id.list_button_myrented_history: {
                Log.i(LOG_TAG, "history clicked");
                break;
            }
            default:
                break;
        };

        // Called for every click, including ids that match neither button. The host must implement
        // OnMyRentedItemSelected, since mListener stays null otherwise.
        mListener.onMyRentedItemSelect(vodRentedParameters);
    }
}
