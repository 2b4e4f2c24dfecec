/*
 * Holds one third-party app entry: display name, identifier code, two image URLs, a launch URL, an
 * active flag, a sort order and its provider, kept both as an id and as an object. Each field is a
 * nullable reference with a plain getter and setter. The copy constructor lets other model classes
 * hand out separate instances of an entry.
 */
package tv.aio.android.client.model;

public class ThirdPartyApp extends BaseAioModel
{
	private String mDisplayName;
	private String mIdentifierCode;
	private String mImageUrl;
	private String mImageNegUrl;
	private String mLaunchUrl;
	private Boolean mIsActive;
	private Integer mSortOrder;
	/**
	 * Set on its own by its setter, so nothing here keeps this id in step with
	 * mThirdPartyAppProvider.
	 */
	private Integer mThirdPartyAppProviderId;
	private ThirdPartyAppProvider mThirdPartyAppProvider;

	public ThirdPartyApp()
	{
		super();
	}

	/**
	 * Copies the nine fields declared here by reference, so the copy shares its strings and the
	 * provider object, and with it the provider's JSON, with the source. BaseAioModel state comes
	 * from the implicit no-argument super() call, not from the source, and a null argument throws
	 * NullPointerException.
	 */
	public ThirdPartyApp(ThirdPartyApp thirdPartyApp)
	{
		mDisplayName				= thirdPartyApp.mDisplayName;
		mIdentifierCode				= thirdPartyApp.mIdentifierCode;
		mIsActive					= thirdPartyApp.mIsActive;
		mImageNegUrl				= thirdPartyApp.mImageNegUrl;
		mImageUrl					= thirdPartyApp.mImageUrl;
		mLaunchUrl					= thirdPartyApp.mLaunchUrl;
		mSortOrder					= thirdPartyApp.mSortOrder;
		mThirdPartyAppProvider		= thirdPartyApp.mThirdPartyAppProvider;
		mThirdPartyAppProviderId	= thirdPartyApp.mThirdPartyAppProviderId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public void setDisplayName(String displayName)
	{
		mDisplayName = displayName;
	}

	public String getIdentifierCode()
	{
		return mIdentifierCode;
	}

	public void setIdentifierCode(String identifierCode)
	{
		mIdentifierCode = identifierCode;
	}

	public String getImageUrl()
	{
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		mImageUrl = imageUrl;
	}

	public String getImageNegUrl()
	{
		return mImageNegUrl;
	}

	public void setImageNegUrl(String imageNegUrl)
	{
		mImageNegUrl = imageNegUrl;
	}

	public String getLaunchUrl()
	{
		return mLaunchUrl;
	}

	public void setLaunchUrl(String launchUrl)
	{
		mLaunchUrl = launchUrl;
	}

	/**
	 * Returns the wrapper as stored, which may be null, and unboxing null into a boolean throws.
	 */
	public Boolean getIsActive()
	{
		return mIsActive;
	}

	public void setIsActive(Boolean isActive)
	{
		mIsActive = isActive;
	}

	public Integer getSortOrder()
	{
		return mSortOrder;
	}

	public void setSortOrder(Integer sortOrder)
	{
		mSortOrder = sortOrder;
	}

	public Integer getThirdPartyAppProviderId()
	{
		return mThirdPartyAppProviderId;
	}

	public void setThirdPartyAppProviderId(Integer thirdPartyAppProviderId)
	{
		this.mThirdPartyAppProviderId = thirdPartyAppProviderId;
	}

	public ThirdPartyAppProvider getThirdPartyAppProvider()
	{
		return mThirdPartyAppProvider;
	}

	public void setThirdPartyAppProvider(ThirdPartyAppProvider thirdPartyAppProvider)
	{
		this.mThirdPartyAppProvider = thirdPartyAppProvider;
	}

}
