package tv.aio.android.client.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableTextView;

/**
 * A setting option represented using arrows left and right
 */
public class SettingsItemValueSelectorArrows extends FontableTextView implements SettingsItemValueActionListener {

    private static final String LOG_TAG = "SETTINGS_ITEM_VALUE_SELECTOR_ARROWS";

    /* Stores the array of settings options */
    private ArrayList<String> mValueList;

    /* Current option index */
    private int mValueIndex;

    private boolean mIsSelected = false;

    public SettingsItemValueSelectorArrows(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        Log.i(LOG_TAG, "constructor");

        /* Init list */
        setValueList(new ArrayList<String>());

        /* Get the custom attributes specified in the layout XML */
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tv_aio_android_client_library_SettingsItemValueSelector);
        // Assign values
        int arrayResourceId = a.getResourceId(0, -1);
        a.recycle();

        // The layout must supply the array attribute. The -1 default is not a resource
        // getStringArray can load.
        loadValuesFromArrayResource(arrayResourceId);
        // Display the first item (index = 0)
        mValueIndex = 0;
        displayItemByIndex(mValueIndex);
    }

    public SettingsItemValueSelectorArrows(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemValueSelectorArrows(Context context) {
        this(context, null, 0);
    }

    public ArrayList<String> getValueList() {
        return mValueList;
    }

    /**
     * Does not reset mValueIndex or redisplay. A shorter list can leave the index out of range.
     */
    public void setValueList(ArrayList<String> valueList) {
        this.mValueList = valueList;
    }

    private void loadValuesFromArrayResource(int arrayResourceId) {
        String[] valueArray = getResources().getStringArray(arrayResourceId);
        // Copied into a new ArrayList so the list is mutable, unlike the fixed-size Arrays.asList
        // view.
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
            // Show arrows if the parent is selected
            if (mIsSelected) {
                // For example, "Off" shows as "< Off >" while the row is selected.
                displayText = "< " + displayText + " >";
            }
            // Update text
            if (displayText != null) {
                setText(displayText);
            }
        }
    }

    /**
     * Displays the next item
     */
    public void displayNextItem() {
        mValueIndex++;
        // Loop around if reached end
        if (mValueIndex >= mValueList.size()) {
            mValueIndex = 0;
        }
        displayItemByIndex(mValueIndex);
    }

    /**
     * Displays the previous item
     */
    public void displayPreviousItem() {
        mValueIndex--;
        // Loop around if reached start
        if (mValueIndex < 0) {
            // With 3 values, index 0 steps back to 2. On an empty list this gives -1, which
            // displayItemByIndex ignores.
            mValueIndex = mValueList.size() - 1;
        }
        displayItemByIndex(mValueIndex);
    }

    @Override
    public void onSelectedChange(boolean selected) {
        mIsSelected = selected;
        // Redisplays so the arrows appear or disappear at once.
        displayItemByIndex(mValueIndex);
    }

    @Override
    public boolean onKeyAction(int keyCode) {
        boolean isHandled = false;
        // If this is already in focus
        if (mIsSelected) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                displayPreviousItem();
                isHandled = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                displayNextItem();
                isHandled = true;
            }
        }
        return isHandled;
    }

    @Override
    public Object getItemValue() {
        // Throws IndexOutOfBoundsException when mValueIndex is outside the list, for example when
        // the list is empty.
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
