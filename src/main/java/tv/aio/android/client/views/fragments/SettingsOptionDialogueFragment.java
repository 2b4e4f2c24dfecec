/*
 * Shows a header and a focusable list of options taken from a string-array resource named in the
 * arguments, with a cancel button at the end. Each option row carries its index as a tag. A click
 * reports either the index with the option array, or a cancel, to the host activity, but only if
 * the host implements SettingsOptionSelectedListener. The SettingsItem set by the caller is passed
 * back unchanged with the selection, so the host knows which row to update.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.aio.android.client.R;
import tv.aio.android.client.library.SettingsItem;

public class SettingsOptionDialogueFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys: the string-array resource id (an int) and the header text.
     */
    public static final String ARG_OPTION_ARRAY =            "ARGUMENTS_OPTION_ARRAY";
    public static final String ARG_OPTION_ARRAY_NAME =  "ARGUMENTS_OPTION_ARRAY_NAME";
    
    private static final String LOG_TAG = "AIO_FRAGMENT_SETTINGS_OPTION_DIALOGUE";
    
    private String[] valueArray;
    
    private SettingsItem mSettingsItem;
    
    public interface SettingsOptionSelectedListener {
        public void onOptionSelected(SettingsItem settingsItem, String[] optionArray, int optionIndex);
        public void onCancel();
    }
    
    private SettingsOptionSelectedListener mListener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        View view = inflater.inflate(R.layout.fragment_settings_option_dialogue, container, false);
        
        Bundle arguments = getArguments();
        // The caller must set arguments holding both keys before the view is created.
        int arrayReference = arguments.getInt(ARG_OPTION_ARRAY);
        String arrayName = arguments.getString(ARG_OPTION_ARRAY_NAME);
        
        TextView header = (TextView) view.findViewById(R.id.txt_option_header_name);
        header.setText(arrayName);
        
        valueArray = getResources().getStringArray(arrayReference);
        
        if (valueArray != null)
            initializeOptionList(view);
    
        return view;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener leaves mListener null, and onClick then
        // ignores every click.
        if (activity instanceof SettingsOptionSelectedListener) {
            mListener = (SettingsOptionSelectedListener) activity;
        }
    }
    
    private void initializeOptionList(View view) {
        final View cancelButton = view.findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
            cancelButton.setFocusable(true);
        }

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        
        if (view.findViewById(R.id.layout_option_list) instanceof ViewGroup) {
            
            ViewGroup vg = (ViewGroup)view.findViewById(R.id.layout_option_list);

            // Each option is added after its own divider. Its tag is its position in valueArray,
            // which onClick reads back.
            for (int i = 0; i < valueArray.length; i ++) {
                TextView option = (TextView) inflater.inflate(R.layout.layout_settings_option, vg, false);
                option.setText(valueArray[i]);
                option.setTag(i);
                option.setOnClickListener(this);
                option.setFocusable(true);
                
                View divider = inflater.inflate(R.layout.layout_settings_option_divider, vg, false);
                vg.addView(divider);
                vg.addView(option);
                
                if (i == 0) {
                    // Focus starts on the first option.
                    option.requestFocus();
                }
                
                // Links the last option and the cancel button for D-pad moves. Cancel's down
                // target is itself, so pressing down stops there.
                if (i == valueArray.length - 1) {
                    option.setNextFocusDownId(cancelButton.getId());
                    cancelButton.setNextFocusUpId(option.getId());
                    
                    //keep focus on the cancel button when moving down
                    cancelButton.setNextFocusDownId(cancelButton.getId());
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (v.getId() == R.id.btn_cancel) {
                mListener.onCancel();
            } else {
                // The tag is the Integer set in initializeOptionList. For example, the third
                // option has tag 2 and reports valueArray[2].
                int index = Integer.parseInt(v.getTag().toString());
                mListener.onOptionSelected(getSettingsItem(), valueArray, index);
            }
        }
    }

    public SettingsItem getSettingsItem() {
        return mSettingsItem;
    }

    public void setSettingsItem(SettingsItem settingsItem) {
        this.mSettingsItem = settingsItem;
    }
}
