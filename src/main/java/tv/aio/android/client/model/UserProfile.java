/*
 * Holds a user's profile settings and decides which content that profile may see. showAdult needs
 * an adult profile rating, a default rating scheme and the adult-content setting all at once.
 * isAllowedToView compares a video's rating level with the profile's, and for adult-rated videos
 * it also needs the adult-content setting. isAllowedToView needs both the profile's rating level
 * and the video's rating to be set.
 */
package tv.aio.android.client.model;

public class UserProfile extends BaseAioModel
{
	private String    mDisplayName;
	private String    mUsername;
	private String	  mEmail;
	/**
	 * An int here, so an unset PIN reads as 0, unlike the String PIN in User.
	 */
	private int       mPin;
	private boolean	  mShowAdultContent;
	private String    mCountry;
	private int       mAgeRange;
	private String    mUserLocation;
	private Rating    mRatingLevel;
	private boolean   mRequirePassword;
	private String    mExternalId;
	
	/**
	 * Returns false when the profile has no rating or the rating has no scheme, and otherwise only
	 * when all three conditions hold.
	 */
	public boolean showAdult()
	{
		boolean showAdult = false;
		// Get the rating from the profile
		Rating userProfileRating	= getRatingLevel();
		if (userProfileRating != null) {
			// Get the scheme
			RatingScheme thisScheme	= userProfileRating.getScheme();
			
			if (thisScheme != null) {
				boolean isAdultRating = userProfileRating.getIsAdult();
				boolean isDefaultScheme = thisScheme.getIsDefault();
				boolean adultContentSetting = getShowAdultContent();
				
				// Adult content is shown only if the profile rating is adult, its scheme
				// is the default one and the user has chosen to show adult content
				if (isAdultRating && isDefaultScheme && adultContentSetting)
				{
					showAdult = true;
				}
			}
		}
		
		return showAdult;
	}
	
	/**
	 * With a profile level of 3, an adult video at level 2 is viewable only if adult content is
	 * enabled, while a non-adult video at level 4 is refused either way.
	 */
	public boolean isAllowedToView(Video video)
	{
		boolean canView;
		if(video.getRating().getIsAdult())
		{
            canView = mShowAdultContent && isRatingSufficient(video);
        }
        else
		{
            canView = isRatingSufficient(video);
        }
		
		return canView;
	}
	
	/**
	 * A higher profile level admits videos of equal or lower level, and an unset profile rating
	 * throws NullPointerException here.
	 */
	private boolean isRatingSufficient(Video video)
	{
		return mRatingLevel.getRatingLevel() >= video.getRating().getRatingLevel();
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public int getPin() {
		return mPin;
	}

	public void setPin(int mPin) {
		this.mPin = mPin;
	}

	public boolean getShowAdultContent() {
		return mShowAdultContent;
	}

	public void setShowAdultContent(boolean mShowAdultContent) {
		this.mShowAdultContent = mShowAdultContent;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String mCountry) {
		this.mCountry = mCountry;
	}

	public int getAgeRange() {
		return mAgeRange;
	}

	public void setAgeRange(int mAgeRange) {
		this.mAgeRange = mAgeRange;
	}

	public String getUserLocation() {
		return mUserLocation;
	}

	public void setUserLocation(String mUserLocation) {
		this.mUserLocation = mUserLocation;
	}

	public Rating getRatingLevel() {
		return mRatingLevel;
	}

	public void setRatingLevel(Rating mRatingLevel) {
		this.mRatingLevel = mRatingLevel;
	}
	
	public boolean getRequirePassword() {
		return mRequirePassword;
	}

	public void setRequirePassword(boolean requirePassword) {
		mRequirePassword = requirePassword;
	}

	public String getExternalId() {
		return mExternalId;
	}

	public void setExternalId(String externalId) {
		this.mExternalId = externalId;
	}

}
