/*
 * Base class for settings pages that tracks at most one selected SettingsItem and routes input to
 * it. A click selects an item, a second click on the same item saves it through the subclass's
 * saveView, and clicking another item moves the selection without saving. Losing focus drops the
 * selection unless the item uses a value-selector popup. Enter or D-pad center acts as a click,
 * and other key-down events go to the selected item. Subclasses provide saveView and viewSelect,
 * and saveItemValue sets the flag that makes the subclass save the selected item again on its next
 * value initialization.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.SettingsConfigHelper;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.library.SettingsItemForm;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;

public abstract class SettingsMenuPageFragment extends Fragment implements SettingsItemForm,View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener
{
    /**
     * The currently selected item, or null when nothing is selected; onClick and onFocusChange are
     * the only places that change it.
     */
    private SettingsItem mSelectedSettingsItem;

    public static final String LOG_TAG = SettingsMenuPageFragment.class.getSimpleName();
    
    private SettingsItemActionListener mItemAction;
    
    private boolean mSaveViewInSettingsOptions = false;

 
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // The activity is kept as the action listener only if it implements the interface;
        // otherwise getItemAction returns null.
        if (activity instanceof SettingsItemActionListener)
        {
            setItemAction((SettingsItemActionListener) activity);
        }     
    }



    /**
     * Returns the SettingsItem corresponding to the specified id, or null if there is none.
     */
    protected SettingsItem getSettingsItemById(View v, int id)
    {
        View item;
        item = v.findViewById(id);
        if (item instanceof SettingsItem)
        {
            item = (SettingsItem) item;
        }
        else
        {
            item = null;
        }
        return (SettingsItem) item;
    }

    /**
     * Walks the view tree recursively and attaches this fragment's click, focus and key listeners
     * to every SettingsItem. It does not descend into a SettingsItem, even one that is a
     * ViewGroup, so views nested inside an item get no listeners.
     */
    protected void initializeSettingsItemsEvents(View view)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup layout = (ViewGroup)view;
            for (int i = 0; i < layout.getChildCount(); i++)
            {
                View v = layout.getChildAt(i);
                if (v instanceof ViewGroup && !(v instanceof SettingsItem))
                {
                    initializeSettingsItemsEvents(v);
                }
                else if (v instanceof SettingsItem)
                {
                    v.setOnClickListener(this);
                    v.setOnFocusChangeListener(this);
                    v.setOnKeyListener(this);
                }
            }
        }
    }

    /*
     * hides views or makes them read only based on config
     */
    protected void handleSettingsConfig(View view) {

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);

                if (child instanceof SettingsItem) {

                    // The server settings config decides visibility and read-only state for each
                    // item by its view id.
                    SettingsConfigHelper configHelper = AioConfig.getServerConfig().getSettingsConfigHelper();

                    SettingsItem item = (SettingsItem) child;

                    boolean visible = configHelper.viewIsVisible(item.getId());
                    boolean readOnly = configHelper.viewIsReadOnly(item.getId());

                    // A hidden item keeps its current editable state, because only visible items
                    // have it set.
                    if (!visible) {
                        item.setVisibility(View.GONE);
                    } else {
                        if (readOnly) {
                            item.setIsEditable(false);
                        } else {
                            item.setIsEditable(true);
                        }
                    }

                   // The subuser check runs after the server config, so it can make an item
                   // read-only even when the config allows editing.
                   if(isSubUser()) {
                       handleItemForSubuser(item);
                   }

                } else if (child instanceof ViewGroup) {
                    handleSettingsConfig(child);
                }
            }
        }
    }

    /*
     * Some settings must be read only for subuser. Makes the item read only if its id is listed in the subuser read only array.
     */
    private void handleItemForSubuser(SettingsItem item) {
        // The array holds resource ids of the items a subuser may not edit; an entry that is not a
        // resource reads as 0 and matches no item.
        TypedArray subuserReadonlyArray = getResources().obtainTypedArray(R.array.settings_subuser_readonly);
        for (int i = 0; i < subuserReadonlyArray.length(); i++) {

            int resource = subuserReadonlyArray.getResourceId(i, 0);

            if (resource == item.getId()) {
                item.setIsEditable(false);
            }
        }

        // TypedArray must be recycled once reading is done.
        subuserReadonlyArray.recycle();
    }

    @Override
    public void onClick(View v)
    {
        // Clicking the selected item again saves it and then leaves nothing selected. Clicking
        // another item deselects the current one without saving and selects the new one. With
        // nothing selected, a click selects.
        if (mSelectedSettingsItem != null)
        {
            if (mSelectedSettingsItem == v)
                saveView(mSelectedSettingsItem);
            selectSettingsItem(mSelectedSettingsItem, false);
        }
        if (mSelectedSettingsItem != v)
        {
            if (selectSettingsItem(v, true))
            {
                if (v instanceof SettingsItem)
                    mSelectedSettingsItem = (SettingsItem) v;
                else
                    Log.e(LOG_TAG, v.toString() + " doesn't implement SettingsItem");
            }
        }
        else
            mSelectedSettingsItem = null;
    }

    /**
     * Non-editable items still get the view's selected state and focus, but skip the item's own
     * selection and the viewSelect call. The result is always true.
     */
    public boolean selectSettingsItem(View v, boolean selected)
    {
        if (v instanceof SettingsItem)
        {
            SettingsItem item = (SettingsItem) v;
            if (item.isEditable())
            {
                item.setIsSelected(selected);
            }
        }
        else
        {
            Log.e(LOG_TAG, v.toString() + " doesn't implement SettingsItem");
        }
        v.setSelected(selected);
        if (selected)
        {
            if (v instanceof SettingsItem)
            {

                if (((SettingsItem) v).isEditable())
                {
                    viewSelect(v);
                }
            }

            if (!v.hasFocus())
                v.requestFocus();
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (v == mSelectedSettingsItem)
        {
            if (!hasFocus)
            {
                SettingsItem item = (SettingsItem) v;
                // For popup-style items, focus can leave without ending the selection, so the
                // popup's choice can still be applied to the selected item.
                if (!item.isValueSelectorPopup())
                {
                    selectSettingsItem(mSelectedSettingsItem, false);
                    mSelectedSettingsItem = null;
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Enter or D-pad center on an unselected item clicks it, which selects it, so the
            // check below then passes the key to that item. On the selected item, the click saves
            // it and clears the selection, so the method returns false.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
            {
              v.performClick();
            }
            if (v == mSelectedSettingsItem)
            {
                return mSelectedSettingsItem.onKeyDown(keyCode, event);
            }
        }
        return false;
    }


    protected boolean isSubUser()
    {
        // Missing user details count as a subuser, so those settings stay read-only.
        return UserSession.getInstance().getUserDetails() == null || !UserSession.getInstance().getUserDetails().getIsPrimary();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    protected SettingsItemActionListener getItemAction() {
        return mItemAction;
    }
    
    private void setItemAction(SettingsItemActionListener itemAction) {
        this.mItemAction = itemAction;
    }
    
    public abstract void saveView(View v);
    
    public abstract void viewSelect(View v);
    
    public SettingsItem getSelectedSettingsItem()
    {
        return mSelectedSettingsItem;
    }

    public boolean getSaveViewInSettingsOptions()
    {
        return mSaveViewInSettingsOptions;
    }

    public void setSaveViewInSettingsOptions(boolean flag)
    {
        mSaveViewInSettingsOptions = flag;
    }

    @Override
    public void saveItemValue(SettingsItem item, String value)
    {
        // Values for any item other than the selected one are ignored.
        if (item == getSelectedSettingsItem())
        {
            /* the selected item is saved again when the item values are reinitialized */
            setSaveViewInSettingsOptions(true);
            item.setItemValue(value);
        }
    }
}
