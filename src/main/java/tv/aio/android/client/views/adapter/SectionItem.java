package tv.aio.android.client.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;

/**
 * Divider row between the sections of the list. isSection is always true, so the adapter disables
 * it.
 */
public class SectionItem implements Item {

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The divider shows nothing of its own, so a fresh one is inflated rather than telling a
        // recycled divider from the other rows.
        return inflater.inflate(R.layout.layout_list_divider, parent, false);
    }
}
