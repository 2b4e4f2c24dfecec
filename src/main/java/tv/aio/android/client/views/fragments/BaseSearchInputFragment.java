package tv.aio.android.client.views.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.LinkedList;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableButton;

/***
 * Base class for {@link FormFragment}s with a search input and search history buttons.
 *
 */
public abstract class BaseSearchInputFragment extends FormFragment {

    /***
     * Override that can perform a search
     *
     * @param v The view where the click occurred.
     */
    @Override
    public void onClick(View v) {
        if(v.getTag(R.string.key_button_search_history) != null) {
            //search button was pressed, so get text from textview and perform search
            if(v instanceof Button) {
                Button searchButton = (Button)v;
                performSearch(searchButton.getText().toString());
            }
        }
    }

    /***
     * Performs a search with a given search term
     * @param searchTerm
     */
    protected abstract void performSearch(String searchTerm);

    /***
     * Adds a search term to storage used for retreiving recent and unique search history
     *
     * @param searchTerm
     */
    protected abstract void addToSearchHistory(String searchTerm);

    /***
     * Fills a list with the most recent seraches and populates them in the search history
     *
     * @param view
     * @param history
     */
    protected void populateSearchHistory(View view, String[] history) {
        if (history.length > 0) {
            LinearLayout buttonHistoryLayout = (LinearLayout) view.findViewById(R.id.current_search_container);
            if (buttonHistoryLayout != null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                clearSearchHistory(buttonHistoryLayout);

                for (int i = 0; i < history.length; i++) {
                    String term = history[i];
                    FontableButton button = (FontableButton) inflater.inflate(R.layout.search_item, buttonHistoryLayout, false);

                    //set up text and listener
                    button.setText(term);
                    button.setOnClickListener(this);
                    //set as sarch history button
                    button.setTag(R.string.key_button_search_history, true);
                    buttonHistoryLayout.addView(button);
                }
            }
        }
    }

    /***
     * Clears the current search history from a linear layout.
     * @param layout
     */
    protected void clearSearchHistory(LinearLayout layout) {
        LinkedList<FontableButton> buttonsToRemove = new LinkedList<>();

        //iterate through all children in layout, and gather buttons to remove
        for(int i = 0; i < layout.getChildCount(); i++) {
            //get all search history buttons to remove
            if(layout.getChildAt(i) instanceof FontableButton) {
                FontableButton button = (FontableButton)layout.getChildAt(i);
                if(button.getTag(R.string.key_button_search_history) != null) {
                    if((Boolean)button.getTag(R.string.key_button_search_history)) {
                        buttonsToRemove.add(button);
                    }
                }
            }
        }

        //remove buttons
        for(FontableButton button : buttonsToRemove)
            layout.removeView(button);
    }
}
