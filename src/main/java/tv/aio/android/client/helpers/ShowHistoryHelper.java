/*
 * Keeps an in-memory, insertion-ordered list of show history strings built from ShowHistoryItem
 * objects, skipping null and already held strings and dropping the oldest once more than 25 are
 * kept.
 */
package tv.aio.android.client.helpers;

import java.util.ArrayList;
import java.util.List;

import tv.aio.android.client.model.interfaces.ShowHistoryItem;

public class ShowHistoryHelper {
    private static final int MAX_NUMBER_OF_HISTORY_ITEMS = 25;

    private List<String> mShowHistoryList = new ArrayList<>();

    public void addToShowHistory(ShowHistoryItem showHistoryItem){
        String historyString = showHistoryItem.createShowHistoryString();
        // A repeated string is ignored rather than moved to the end, so an entry keeps its
        // original age and is dropped on its old schedule.
        if(historyString == null || mShowHistoryList.contains(historyString)){
            return;
        }

        mShowHistoryList.add(historyString);

        // Drop the oldest entries once the limit is exceeded
        while(mShowHistoryList.size() > MAX_NUMBER_OF_HISTORY_ITEMS){
            mShowHistoryList.remove(0);
        }
    }

    public void clearShowHistory(){
        mShowHistoryList.clear();
    }

    public int getShowHistorySize(){
        return mShowHistoryList.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getShowHistoryStringList(){
        return mShowHistoryList;
    }
}
