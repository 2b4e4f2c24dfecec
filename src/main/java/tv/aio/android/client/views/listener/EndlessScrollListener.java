package tv.aio.android.client.views.listener;

import android.widget.AbsListView;

/**
 * Asks for the next page of a list once the user scrolls within visibleThreshold rows of its end.
 * The caller loads page 1 itself, so the first onLoadMore asks for page 2. No further page is asked
 * for until the last one has added rows, so a page that adds none ends the loading.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int mVisibleThreshold;
    private int mCurrentPage = 1;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = true;

    public EndlessScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    /**
     * Loads the given page.
     *
     * @param page            the page to load, 1-based
     * @param totalItemsCount the number of rows the list has now
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A list that shrank was cleared or reloaded: start again from page 1.
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 1;
            mPreviousTotalItemCount = totalItemCount;
            mLoading = totalItemCount == 0;
        }

        // The page asked for has arrived once the list has grown.
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }

        if (!mLoading && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mCurrentPage++;
            mLoading = true;
            onLoadMore(mCurrentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
