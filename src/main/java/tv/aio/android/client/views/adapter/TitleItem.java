/*
 * A section-header list item whose row is a FontableButton showing the stored title.
 */
package tv.aio.android.client.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableButton;

public class TitleItem implements Item {

    private String mText;

    public TitleItem(String title) {
        setText(title);
    }

    @Override
    public boolean isSection() {
        // Always true, so SectionedListAdapter disables these rows.
        return true;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already a FontableButton; otherwise it inflates
        // layout_list_button, whose root the cast below expects to be one.
        if (!(convertView instanceof FontableButton)) {
            convertView = inflater.inflate(R.layout.layout_list_button, parent, false);
        }

        FontableButton titleButton = (FontableButton) convertView;
        if (titleButton != null) {
            titleButton.setText(getText());
        }

        return convertView;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }
}
