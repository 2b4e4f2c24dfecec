/*
 * Lists the default ratings from RatingsHelper in the list view supplied by
 * BaseSettingsListFragment. A tapped row hands its Rating to mListener, but only when that
 * listener is an OnRatingSelectedListener. The listener may be set by the caller through
 * setOnSettingItemSelectedListener, as SettingsMenuProfile does. If the host activity implements
 * OnRatingSelectedListener, onAttach replaces that listener with the activity.
 * ARGS_SELECTED_RATING is the key callers use to pass a preselected rating id.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.model.Rating;

public class SettingsRatingFragment extends BaseSettingsListFragment implements AdapterView.OnItemClickListener {   

    public static final String ARGS_SELECTED_RATING = "FRAGMENT_ARGS_RATING";
    
    public interface OnRatingSelectedListener extends OnSettingItemSelectedListener {
        public void onRatingSelected(Rating rating);
    }
    
    /**
     * The type parameter named BaseAioModel is a type variable, not the model class. getView casts
     * every item to Rating, so the list must hold only Ratings.
     */
    private static final class RatingsArrayAdapter<BaseAioModel> extends BaseArrayAdapter<BaseAioModel> {

        public RatingsArrayAdapter(Context context, int layoutResourceId, List<BaseAioModel> data) {
            super(context, layoutResourceId, data);
        }
        
        @Override
        public View getView(int position, View cacheView, ViewGroup parent) {
            final View row;
            
            // A recycled row is reused as is, and only its text is reset for the new position.
            if (cacheView == null) {
                LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
                row = inflater.inflate(mLayoutResourceId, parent, false);
            } else {
                row = cacheView;
            }

            TextView titleText = (TextView)row.findViewById(R.id.settings_item_list_textview);
            Rating model = (Rating) mModelList.get(position);
            titleText.setText(model.getText());

            return row;
        }
    
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,  container, savedInstanceState);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnRatingSelectedListener) {
            // Assigning here replaces any listener set earlier, whenever the activity implements
            // the interface.
            mListener = (OnRatingSelectedListener)activity;
        }
    }
    
    @Override
    public void populateList(View v) {
        ArrayList<Rating> ratings = RatingsHelper.getAllDefaultRatings();
        
        // A null or empty list leaves the list view with no adapter and no click handling.
        if (ratings != null && !ratings.isEmpty()) {
            ListView listView = (ListView) v.findViewById(R.id.layout_list_settings_item_list);
            RatingsArrayAdapter<Rating> adapter = new RatingsArrayAdapter<Rating>(getActivity(), R.layout.layout_list_item, ratings);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.requestFocus();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds Rating objects, so the cast matches what populateList supplied.
        Rating item = (Rating) parent.getItemAtPosition(position);
        if (mListener != null && mListener instanceof OnRatingSelectedListener) {
            ((OnRatingSelectedListener) mListener).onRatingSelected(item);
        }
    }

}
