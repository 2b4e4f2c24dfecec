package tv.aio.android.client.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableTextView;
import tv.aio.android.client.views.fragments.SettingsOptionDialogueFragment;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;

/**
 * A setting option whose values are chosen from a popup option list
 */
public class SettingsItemValueSelectorPopup extends FontableTextView implements SettingsItemValueActionListener {

    private static final String LOG_TAG = "SETTINGS_ITEM_VALUE_SELECTOR_POPUP";

    /* Stores the array of settings options */
    private ArrayList<String> mValueList;

    /* Stores the resource id of the array so it can be passed to fragment */
    private int mArrayResourceId;

    /* Current option index */
    private int mValueIndex;

    /* Settings item reference */
    private SettingsItem mSettingsItem;

    public SettingsItemValueSelectorPopup(Context context) {
        this(context, null, 0);
    }

    public SettingsItemValueSelectorPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemValueSelectorPopup(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        Log.i(LOG_TAG, "constructor");

        /* Init list */
        setValueList(new ArrayList<String>());

        /* Get the custom attributes specified in the layout XML */
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tv_aio_android_client_library_SettingsItemValueSelector);
        // Assign values
        mArrayResourceId = a.getResourceId(0, -1);
        a.recycle();

        // The layout must supply the array attribute. The id is also kept so it can be handed to
        // the option dialog.
        loadValuesFromArrayResource(mArrayResourceId);
        // Display the first item (index = 0)
        mValueIndex = 0;
        displayItemByIndex(mValueIndex);
    }

    public ArrayList<String> getValueList() {
        return mValueList;
    }

    public void setValueList(ArrayList<String> valueList) {
        // Does not reset mValueIndex or redisplay, and the dialog still receives mArrayResourceId
        // rather than this list.
        this.mValueList = valueList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mSettingsItem is set only when the direct parent is a SettingsItem. onSelectedChange
        // dereferences it, so this view must be attached inside one before it is selected.
        if (getParent() instanceof SettingsItem) {
            mSettingsItem = (SettingsItem) getParent();
        }
    }

    private void loadValuesFromArrayResource(int arrayResourceId) {
        String[] valueArray = getResources().getStringArray(arrayResourceId);
        this.mValueList = new ArrayList<String>(Arrays.asList(valueArray));
    }

    /**
     * Displays a setting option based on the given index
     *
     * @param index index of the setting option
     */
    public void displayItemByIndex(int index) {
        // Out-of-range indexes, including any index on an empty list, leave the text unchanged.
        if ((index >= 0) && (index < mValueList.size())) {
            String displayText = mValueList.get(index);
            // Update text
            if (displayText != null) {
                setText(displayText);
            }
        }
    }

    @Override
    public void onSelectedChange(boolean selected) {
        // Opens the dialog only on selection, and only when the hosting Context implements
        // SettingsItemActionListener. Deselection does nothing.
        if (selected && getContext() instanceof SettingsItemActionListener) {
            SettingsItemActionListener actionListener = ((SettingsItemActionListener) getContext());

            // Create option dialogue fragment
            SettingsOptionDialogueFragment settingsOptionDialogueFragment = new SettingsOptionDialogueFragment();
            // Pass the array resource id
            Bundle bundle = new Bundle();
            // The dialog gets the array resource id, not mValueList, plus the row's title under
            // these keys.
            bundle.putInt("ARGUMENTS_OPTION_ARRAY", mArrayResourceId);
            bundle.putString("ARGUMENTS_OPTION_ARRAY_NAME", mSettingsItem.getSettingsTitle());
            settingsOptionDialogueFragment.setArguments(bundle);
            settingsOptionDialogueFragment.setSettingsItem(mSettingsItem);
            // Create new menu
            actionListener.populateSettingsMain(settingsOptionDialogueFragment, true);
        }
    }

    @Override
    public boolean onKeyAction(int keyCode) {
        // No keys are consumed here. Selection alone opens the option dialog.
        return false;
    }

    @Override
    public Object getItemValue() {
        // Throws IndexOutOfBoundsException when mValueIndex is outside the list, for example when
        // it is empty.
        return mValueList.get(mValueIndex);
    }

    @Override
    public void setItemValue(Object itemValue) {
        if (itemValue instanceof String) {
            // Only update if value exists
            int itemValueIndex = mValueList.indexOf(itemValue);
            if (itemValueIndex > -1) {
                // Update current index and display the
                // selected item
                mValueIndex = itemValueIndex;
                displayItemByIndex(mValueIndex);
            }
        }
    }
}
