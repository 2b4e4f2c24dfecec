package tv.aio.android.client.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.aio.android.client.R;

/**
 * Selectable row that shows a label and carries the object it stands for, such as a VOD type or
 * genre, for the click handler to read back.
 */
public class ObjectItem implements Item {

    private String mLabel;
    private Object mObject;

    public ObjectItem(String label, Object object) {
        mLabel = label;
        mObject = object;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A recycled view may belong to another Item type, so only a list row with its text view
        // is reused.
        if (convertView == null || convertView.findViewById(R.id.settings_item_list_textview) == null) {
            convertView = inflater.inflate(R.layout.layout_list_item, parent, false);
        }

        TextView labelText = (TextView) convertView.findViewById(R.id.settings_item_list_textview);
        labelText.setText(mLabel);

        return convertView;
    }

    public Object getObject() {
        return mObject;
    }
}
