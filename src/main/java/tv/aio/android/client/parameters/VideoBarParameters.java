package tv.aio.android.client.parameters;

/**
 * Base for every video bar; each subclass must implement copy() and pass the new instance to
 * copyFields.
 */
public abstract class VideoBarParameters extends PagingHorizontalScrollViewParameters {
    private int mPreviousArrowIndex;
    private String mTitle;
    /**
     * Any object or null; its type is decided by the caller.
     */
    private Object mResource;
    private ChannelBarParameters mChannelBarParameters;

    /**
     * Gets the previous arrow index to the detail view.
     *
     * @return the index
     */
    public int getPreviousArrowIndex() {
        return mPreviousArrowIndex;
    }

    /**
     * Sets the previous arrow index to the detail view.
     *
     * @param previousArrowIndex to index.
     */
    public void setPreviousArrowIndex(int previousArrowIndex) {
        mPreviousArrowIndex = previousArrowIndex;
    }

    /**
     * Gets the title of the screen.
     *
     * @return The title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets the title of the screen.
     *
     * @param title The title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Used to get the resource.
     *
     * @return The resource. Can be null
     */
    public Object getResource() {
        return mResource;
    }

    /**
     * Used to set the resource.
     *
     * @param resource The resource. Can be null
     */
    public void setResource(Object resource) {
        mResource = resource;
    }

    /**
     * Gets the channel select bar parameters. Can be null.
     *
     * @return The channel select bar parameters
     */
    public ChannelBarParameters getChannelBarParameters() {
        return mChannelBarParameters;
    }

    /**
     * Sets the channel select bar parameters. Can be null.
     *
     * @param channelBarParameters The channel select bar parameters
     */
    public void setChannelBarParameters(ChannelBarParameters channelBarParameters) {
        mChannelBarParameters = channelBarParameters;
    }

    /**
     * Abstract method that MUST be overridden to create a copy.
     *
     * @return A VideoBarParameters with the same data. Must not be null.
     */
    public abstract VideoBarParameters copy();

    /**
     * Copies this object's fields into the given VideoBarParameters.
     *
     * @param other A VideoBarParameters that will be filled with values
     */
    public void copyFields(VideoBarParameters other) {
        // Shallow copy: the channel bar parameters and the resource are shared by reference, so
        // later changes to them show in both objects.
        other.setChannelBarParameters(getChannelBarParameters());
        other.setResource(getResource());
        other.setTitle(getTitle());
        other.setPreviousArrowIndex(getPreviousArrowIndex());
        other.setCurrentPage(getCurrentPage());
        other.setOnPageLoadedSelectedIndex(getOnPageLoadedSelectedIndex());
        other.setPageSize(getPageSize());
        // The id from BaseAioParameters is copied here explicitly; a field added to any superclass
        // needs its own line here, or copies will lose it.
        other.setId(getId());
    }
}
