package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import tv.aio.android.client.R;
import tv.aio.android.client.model.Country;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.SettingsHelper;

/**
 * Lists the countries returned by SettingsHelper with localized names and preselects and centers
 * the code passed in the arguments.
 */
public class SettingsCountryFragment extends BaseSettingsListFragment implements AdapterView.OnItemClickListener
{
    public static final String ARGS_SELECTED_COUNTRY_CODE = "FRAGMENT_ARGS_COUNTRY_CODE";
    
    private String mInitialCountryCode = null;
    
    public interface OnCountrySelectedListener extends OnSettingItemSelectedListener
    {
        void onCountrySelected(Country item);
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof OnCountrySelectedListener)
        {
            mListener = (OnCountrySelectedListener)activity;
        }
    }
    
    @Override
    public void populateList(final View v)
    {
        SettingsHelper helper = new SettingsHelper();
        BaseAioEvent callback = new BaseAioEvent()
        {
            @Override
            public void onEvent(Object... params)
            {
                if (params != null)
                {
                    // The varargs array itself is cast, so the helper must pass a Country[] as the
                    // whole argument array; a plain Object[] would throw ClassCastException.
                    Country[] countries = (Country[]) params;
                    for (Country country : countries) {
                        country.setName(resolveCountryName(country));
                    }
                    ListView listView = (ListView) v.findViewById(R.id.layout_list_settings_item_list);
                    initializeListView(listView, Arrays.asList(countries));
                }
            }
        };
        helper.getCountries(callback);
    }
    
    private void initializeListView(final ListView listView, List<Country> countries)
    {
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            mInitialCountryCode = arguments.getString(ARGS_SELECTED_COUNTRY_CODE);
        }

        BaseArrayAdapter adapter = new BaseArrayAdapter<Country>(getActivity(),
                R.layout.layout_list_item, countries);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.requestFocus();
        
        // If no code matches, no selection is set and the list keeps its default position.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equals(mInitialCountryCode)) {
                listView.setSelection(i);
                break;
            }
        }

        // use a ViewTreeObserver to detect when the layout has finished to center the selected item within the ListView's bounds.
        final ViewTreeObserver vto = listView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int listViewHeight = listView.getMeasuredHeight();
                int selectedItemPosition = listView.getSelectedItemPosition();
                
                // Don't use setSelection() as this always puts the selected View at the top (or bottom). Instead use the newer 
                // setSelectionFromTop() to provide an offset to the View and center the View instead.
                listView.setSelectionFromTop(selectedItemPosition, listViewHeight / 2);
                
                // The listener is removed after the first pass so later layouts do not move the
                // list back to the selection. Before Jelly Bean only the older method name exists.
                ViewTreeObserver obs = listView.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    obs.removeGlobalOnLayoutListener(this);
                }
                else
                {
                    obs.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
    
    private String resolveCountryName(Country country) {
        String countryName;
        try {
            Class res = R.string.class; // Use the class for the string to ensure a NoSuchFieldException will be thrown if it doesn't exist
            // The resource field name is built from the code, for example "DE" gives
            // R.string.country_DE. With no such field, the service name is kept.
            int resId = res.getField("country_" + country.getCode()).getInt(null); // Get the value of the string as an int (id)
            countryName = getResources().getString(resId);
        } catch(NoSuchFieldException e) {
            // Something went wrong resolving a proper resource (missing resource). In this case use the name provided by the service
            countryName = country.getName();
        } catch(IllegalAccessException e) {
            // IllegalAccessException is rethrown unchecked rather than falling back to the service
            // name.
            throw new RuntimeException(e);
        }
        return countryName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Country item = (Country)parent.getItemAtPosition(position);
        // mListener is set only when the activity implements OnCountrySelectedListener. Any other
        // listener gets no callback.
        if (mListener != null && mListener instanceof OnCountrySelectedListener)
        {
            ((OnCountrySelectedListener)mListener).onCountrySelected(item);
        }
    }
}
