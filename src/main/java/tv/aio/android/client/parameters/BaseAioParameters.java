package tv.aio.android.client.parameters;

/**
 * Contains the very basic info needed to set up an element for aio
 */
public abstract class BaseAioParameters {
    /**
     * Defaults to 0 until set or copied.
     */
    private int mId;

    /**
     * Gets the element's id
     *
     * @return the id
     */
    public int getId() {
        return mId;
    }

    /**
     * Sets the element's id
     *
     * @param id new id to use
     */
    public void setId(int id) {
        mId = id;
    }

    public BaseAioParameters() {
    }

    /**
     * Creates a BaseAioParameters with all the fields members set are copied over
     *
     * @param b BaseAioParameters to copy over set field values from
     */
    public BaseAioParameters(BaseAioParameters b) {
        // A null source is allowed and leaves the id at 0 instead of throwing.
        if (b != null) {
            setId(b.getId());
        }
    }
}
