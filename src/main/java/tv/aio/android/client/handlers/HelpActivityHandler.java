package tv.aio.android.client.handlers;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.aio.android.client.HelpActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableButton;

/**
 * Allows the client a method to add additional help items
 * within the help activity
 */
public class HelpActivityHandler
{
    /**
     * Called from the help activity.  Can be used to add client specific tabs to the navigation
     * pane and fragments for view pager
     * @param navLayout Linear Layout group that has all the navigation buttons
     * @param viewPager View group that has all of the help fragments
     * @return true if a tab was added to the activity
     */
    public boolean addCustomHelpItems(ViewGroup navLayout, ViewGroup viewPager,
                                      final HelpActivity helpActivity)
    {
        // The base adds no tabs. Overrides call addCustomHelpItem once per tab and return true.
        return false;
    }

    /**
     * Adds one hidden page to viewPager and a nav button that reveals it. Both resource IDs must
     * exist: a layout and a string.
     */
    protected void addCustomHelpItem(ViewGroup navLayout, ViewGroup viewPager,
                                     final HelpActivity helpActivity, int fragmentLayoutResID,
                                     int labelResID)
    {
        final LinearLayout helpSection = new LinearLayout(helpActivity);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        helpSection.setLayoutParams(layoutParams);
        // The section starts hidden, and only its nav button makes it visible.
        helpSection.setVisibility(View.GONE);

        viewPager.addView(helpSection);

        // Inflated with helpSection as root, so the layout's content is attached inside it.
        LayoutInflater.from(helpActivity).inflate(fragmentLayoutResID, helpSection);

        // Passing false for attachToRoot gives the button navLayout's layout params without adding
        // it twice. The layout root must be a FontableButton, or the cast fails.
        FontableButton button =
                (FontableButton) LayoutInflater.from(helpActivity).inflate(R.layout.layout_list_custom_button, navLayout, false);
        button.setText(helpActivity.getText(labelResID));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hidePanels runs first so it cannot hide the section that is about to be shown.
                helpActivity.hidePanels();
                helpSection.setVisibility(View.VISIBLE);
            }
        });
        navLayout.addView(button);
    }
}
