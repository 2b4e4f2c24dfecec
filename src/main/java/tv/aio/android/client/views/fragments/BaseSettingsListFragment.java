package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tv.aio.android.client.R;

/**
 * BaseSettingsListFragment
 * <p/>
 * Base class for settings fragments that show a list in the global settings frame layout.
 */
public abstract class BaseSettingsListFragment extends Fragment {

    public final static String ARGS_SETTINGS_TITLE = "FRAGMENT_ARGS_SETTINGS_TITLE";
    protected OnSettingItemSelectedListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Grab correct layout file and return
        View v = inflater.inflate(R.layout.fragment_settings_list, container, false);

        Bundle args = getArguments();

        //Set title if exist
        TextView title = (TextView) v.findViewById(R.id.settings_global_title);
        if (title != null && args != null && args.containsKey(ARGS_SETTINGS_TITLE)) {
            title.setText(args.getString(ARGS_SETTINGS_TITLE));
        }

        //Populate settings list
        populateList(v);

        return v;
    }

    /***
     * Assigns a listener for when a item in the list is clicked
     *
     * @param listener
     */
    public void setOnSettingItemSelectedListener(OnSettingItemSelectedListener listener) {
        this.mListener = listener;
    }

    /***
     * Overrides populate list in order to fill in the list
     *
     * @param v
     */
    public abstract void populateList(View v);

    /**
     * OnSettingItemSelectedListener
     * <p/>
     * interface for callbacks to the parent when a item has been selected
     * in a list
     */
    public interface OnSettingItemSelectedListener {
    }

    /***
     * Class used to populate a list of settings fragments
     *
     * @param <BaseAioModel>
     */
    public static class BaseArrayAdapter<BaseAioModel> extends ArrayAdapter<BaseAioModel> {

        //resource layout id
        int mLayoutResourceId;
        //context parent
        Context mContext;
        //list of models
        List<BaseAioModel> mModelList = null;

        public BaseArrayAdapter(Context mContext, int layoutResourceId, List<BaseAioModel> data) {
            super(mContext, layoutResourceId, data);
            this.mLayoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.mModelList = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                //do not attach the row to the parent
                row = inflater.inflate(mLayoutResourceId, parent, false);
            }

            //set the title of the textview
            TextView titleText = (TextView) row.findViewById(R.id.settings_item_list_textview);
            //get the model
            BaseAioModel model = mModelList.get(position);
            //set the title text
            titleText.setText(model.toString());
            return row;
        }
    }
}
