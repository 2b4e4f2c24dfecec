package tv.aio.android.client.model;

/**
 * Base class for the video models
 */
public class BaseAioVideo extends BaseAioModel {
    /**
     * Current stream Url
     */
	private String mUrl;
	
	/**
	 * Stream specific image relating to show
	 */
	private String mThumbUrl;
	
	/**
	 * Stream type of the current content, this is included when building a stream
	 */
	private String mVideoType;

	/**
     * Boolean to check if the current video is a live channel
     */
    private boolean mIsLive = false;

    /**
	 * Boolean stating whether this is video is a paid stream or not
	 */
	private boolean mIsPaid = false;
	
	/**
	 * Returns the current streaming URL
	 */
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * Sets the current streaming URL
	 */
	public void setUrl(String url) {
		// Stored as given; null or empty values are not rejected.
		this.mUrl = url;
	}
	
	/**
	 * Returns the stream specific thumbnail url
	 */
	public String getThumbUrl() {
		return mThumbUrl;
	}

	/**
	 * Sets the stream specific thumbnail url
	 */
	public void setThumbUrl(String thumbUrl) {
		this.mThumbUrl = thumbUrl;
	}

	/**
	 * Get the streaming type of currently playing video
	 */
	public String getVideoType() {
		return mVideoType;
	}

	/**
	 * Set the streaming type of currently playing video
	 */
	public void setVideoType(String videoType) {
		this.mVideoType = videoType;
	}

	/**
	 * Checks if the current stream is a live channel
	 */
	public boolean isLive() {
		// Both flags start false, so a video whose live state was never set reads as not live.
		return mIsLive;
	}

	/**
	 * Set whether the current stream is a live channel
	 */
	public void setIsLive(boolean isLive) {
		this.mIsLive = isLive;
	}
	
	/**
	 * Get whether the current stream is a paid stream
	 */
	public boolean isPaid() {
		// Defaults to false until setIsPaid is called.
		return mIsPaid;
	}

	/**
	 * Set whether the current stream is a paid stream
	 */
	public void setIsPaid(boolean isPaid) {
		this.mIsPaid = isPaid;
	}

}
