package tv.aio.android.client.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row that builds its own view and reports whether it is a section header.
 */
public interface Item {
    boolean isSection();
    View getView(LayoutInflater inflater, View convertView, ViewGroup parent);
}
