package tv.aio.android.client.parameters;

/**
 * Paging state shared by scrolling bars; every field defaults to 0 and no range is checked here.
 */
public abstract class PagingHorizontalScrollViewParameters extends BaseAioParameters {

    private int mPageSize;
    private int mCurrentPage;
    private int mOnPageLoadedSelectedIndex;

    public PagingHorizontalScrollViewParameters() {
    }

    /**
     * Creates a PagingHorizontalScrollViewParameters that is filled with the parameters from the PagingHorizontalScrollViewParameters that are passed in
     *
     * @param p The PagingHorizontalScrollViewParameters to copy over into this. May be null
     */
    public PagingHorizontalScrollViewParameters(PagingHorizontalScrollViewParameters p) {
        // The id is copied by the base class, which also tolerates null.
        super(p);
        if (p != null) {
            // The setters are plain assignments, so the copy order does not matter.
            setCurrentPage(p.getCurrentPage());
            setPageSize(p.getPageSize());
            setOnPageLoadedSelectedIndex(p.getOnPageLoadedSelectedIndex());
        }
    }

    /**
     * Gets the current page that is being viewed
     *
     * @return The current page viewed
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Sets the current page that is being viewed
     *
     * @param currentPage The current page viewed
     */
    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    /**
     * Gets the page size.
     *
     * @return The page size
     */
    public int getPageSize() {
        return mPageSize;
    }

    /**
     * Sets the page size
     *
     * @param pageSize The page size to use
     */
    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    /**
     * Gets the index on the page that has to be put into view.
     *
     * @return index on the page that has to be put into view.
     */
    public int getOnPageLoadedSelectedIndex() {
        return mOnPageLoadedSelectedIndex;
    }

    /**
     * Sets the index on the page that has to be put into view.
     *
     * @param onPageLoadedSelectedIndex index on the page that has to be put into view.
     */
    public void setOnPageLoadedSelectedIndex(int onPageLoadedSelectedIndex) {
        this.mOnPageLoadedSelectedIndex = onPageLoadedSelectedIndex;
    }
}
