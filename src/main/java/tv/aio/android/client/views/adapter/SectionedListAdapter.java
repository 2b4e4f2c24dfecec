/*
 * Shows a list of Item rows, letting each item build its own view and making section headers
 * unselectable.
 */
package tv.aio.android.client.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SectionedListAdapter extends ArrayAdapter<Item> {

	private LayoutInflater mInflater;
	private ArrayList<Item> mItems;

	public SectionedListAdapter(Context context, ArrayList<Item> items) {
		// One list backs both ArrayAdapter and mItems, so counts and lookups agree. Resource 0
		// goes unused because getView is overridden.
		super(context, 0, items);
		mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item i = mItems.get(position);
        if (i != null) {
            return i.getView(mInflater, convertView, parent);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        Item i = mItems.get(position);
        // Section rows are disabled, so they can't be clicked; null entries count as enabled.
        return i == null || !i.isSection();
    }
}
