package tv.aio.android.client.model;

/**
 * Most flags are boxed Booleans that stay null until set, so their getters can return null. Only
 * isLocked maps null to false.
 */
public class Channel extends BaseAioModel { 
	/**
     * Channel number used by user
     */
	private Integer mChannelNumber;
	
	/**
	 * Channel number used by server
	 */
	private String mChannelId;
	
	/**
	 * Name of the channel provided by server
	 */
	private String mDisplayName;
	
	/**
	 * Color channel logo
	 */
	private String mImageURL;
	
	/**
	 * Negative channel logo
	 */
	private String mImageNegativeUrl;
	
	/**
	 * Determines if the channel can be edited by user
	 */
	private Boolean mEditable;
	
	/**
	 * Determines if the channel is active or not
	 */
	private Boolean mIsActive;
	
	/**
	 * Determines if the channel can be sorted in the current preferences
	 */
	private Boolean mIsSortable;
	
	/**
	 * Determines if the channel is one of the users favorite channels
	 */
	private Boolean mUserFavorite;
	
	/**
	 * Determines if the user has disabled this channel
	 */
	private Boolean mUserDisabled;

	/**
	 * Provider which the channel comes from
	 */
	private String mProvider;

	/**
	 * External identifier of the channel
	 */
	private String mExternalId;
	
	/**
	 * Determine if a channel contains adult material
	 */
	private Boolean mIsAdult;
	
	/**
	 * Determines if a channel is available to a guest user
	 */
	private Boolean mShowToGuest;
	
	/**
	 * Determines if we need to show a lock over the channel
	 */
	private Boolean mLocked;
	
	/**
	 * Returns the user set channel number
	 */
	public Integer getChannelNumber() {
		return mChannelNumber;
	}

	/**
	 * Sets the user set channel number
	 */
	public void setChannelNumber(Integer channelNumber) {
		this.mChannelNumber = channelNumber;
	}
	
	/**
	 * Returns the server set channel Id
	 */
	public String getChannelId() {
		return mChannelId;
	}

	/**
	 * Sets the server set channel Id
	 */
	public void setChannelId(String channelId) {
		this.mChannelId = channelId;
	}


	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageURL = imageUrl;
	}

	public String getImageNegativeUrl() {
		return mImageNegativeUrl;
	}

	/**
	 * Pairs with getImageNegativeUrl; both use mImageNegativeUrl.
	 */
	public void setImageNeg(String imageNegativeUrl) {
		this.mImageNegativeUrl = imageNegativeUrl;
	}
	
	public Boolean getEditable() {
		return mEditable;
	}

	public void setEditable(Boolean editable) {
		this.mEditable = editable;
	}

	public Boolean getIsActive() {
		return mIsActive;
	}

	public void setIsActive(Boolean isActive) {
		this.mIsActive = isActive;
	}

	public String getProvider() {
		return mProvider;
	}

	public void setProvider(String provider) {
		this.mProvider = provider;
	}

	public String getExternalId() {
		return mExternalId;
	}

	public void setExternalId(String externalId) {
		this.mExternalId = externalId;
	}

	/**
	 * Returns null when never set, so unboxing it directly in a condition throws.
	 */
	public Boolean isAdult() {
		return mIsAdult;
	}

	public void setIsAdult(Boolean isAdult) {
		this.mIsAdult = isAdult;
	}

	public Boolean getIsSortable() {
		return mIsSortable;
	}

	public void setIsSortable(Boolean isSortable) {
		this.mIsSortable = isSortable;
	}

	public Boolean getUserFavorite() {
		return mUserFavorite;
	}

	public void setUserFavorite(Boolean userFavorite) {
		this.mUserFavorite = userFavorite;
	}

	public Boolean getUserDisabled() {
		return mUserDisabled;
	}

	public void setUserDisabled(Boolean userDisabled) {
		this.mUserDisabled = userDisabled;
	}

	public Boolean getShowToGuest() {
		return mShowToGuest;
	}

	public void setShowToGuest(Boolean showToGuest) {
		this.mShowToGuest = showToGuest;
	}

	public boolean isLocked() {
		// An unset lock state is reported as unlocked.
		return mLocked == null ? false : mLocked;
	}

	public void setLocked(Boolean locked) {
		this.mLocked = locked;
	}
}
