/*
 * Video bar parameters that carry a list of show history strings and hand it out one page at a
 * time.
 */
package tv.aio.android.client.parameters;

import java.util.ArrayList;
import java.util.List;

public class VideoBarShowHistoryParameters extends VideoBarParameters {
    private List<String> mShowHistoryList;

    public List<String> getShowHistoryList() {
        return mShowHistoryList;
    }

    public void setShowHistoryList(List<String> showHistoryList) {
        this.mShowHistoryList = showHistoryList;
    }

    public List<String> getShowHistoryList(int page, int pageSize) {
        List<String> list;
        // With 25 entries and page size 10, page 2 gives start 20 and end 30, clamped to 25, so
        // five entries. Page 3 starts at 30, past the size, and gives an empty list, as does a
        // negative page. A non-empty result is a subList view of the stored list.
        if (page >= 0 && (pageSize * page) <= mShowHistoryList.size()) {
            int start = pageSize * page;
            int end = start + pageSize;
            if (start >= mShowHistoryList.size()) {
                list = new ArrayList<>();
            } else {
                if (end > mShowHistoryList.size()) {
                    end = mShowHistoryList.size();
                }
                list = mShowHistoryList.subList(start, end);
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }


    @Override
    public VideoBarParameters copy() {
        VideoBarShowHistoryParameters videoBarShowHistoryParameters = new VideoBarShowHistoryParameters();
        videoBarShowHistoryParameters.setShowHistoryList(getShowHistoryList());

        super.copyFields(videoBarShowHistoryParameters);

        return videoBarShowHistoryParameters;
    }
}
