/*
 * Holds the state of a user's login: user and account ids, token values, authentication and
 * login-failure flags, provider, display details and a watch list. The constructor starts the
 * watch list empty. The helper methods walk it in order, either by id to remove an entry or by
 * type text and title to test for an entry or find its id. getAuthenticated turns a missing flag
 * into false, while the other wrapper getters can return null.
 */
package tv.aio.android.client.model;

import java.util.LinkedList;

public class UserData extends BaseAioModel
{
	private Integer        mUserId;
	private Boolean        mAuthenticated;
	private Boolean        mHasFlash;
	private Boolean        mTooManyLoginAttempts;
	private Boolean        mShowHulu;
	private Boolean        mIsPrimary;
	private String         mToken;
	private String         mUser;
	private String         mBrowser;
	private Integer        mAccount;
	private String         mMessage;
	private String         mRedirect;
	private String         mProvider;
	private Integer        mProviderId;
	private String         mLoginToken;
	private Boolean        mIsGuest;
	private String         mLoginTime;
	private String         mDisplayName;
	private String         mExternalId;
	private boolean        mRequirePassword;
	private String         mYoutubeUsername;
	private Boolean        mLoginFailed;
	/**
	 * Non-null after construction, but setWatchList may replace it with any list, including null,
	 * after which the watch-list helpers throw NullPointerException.
	 */
	private LinkedList<WatchList> mWatchlist;

	public UserData()
	{
		super();
		mWatchlist = new LinkedList<WatchList>();
	}

	// Utility methods for adding and checking if the user has a watchlist item
	public void addToWatchList(WatchList watchList)
	{
		mWatchlist.add(watchList);
	}

	/**
	 * Removes only the first entry whose id matches, so a duplicate with the same id stays; an
	 * unknown id changes nothing.
	 */
	public void removeFromWatchList(int watchListId)
	{
		WatchList toRemove = null;
		for(WatchList watchList : mWatchlist)
		{
			if(watchList.getId() == watchListId)
			{
				toRemove = watchList;
				break;
			}
		}
		if(toRemove != null)
		{
			mWatchlist.remove(toRemove);
		}
	}

	/**
	 * Matches on type text and title, not on id: an entry of the same type whose title equals the
	 * query's counts as present even with a different id. Entries or queries without a type never
	 * match, and an empty list gives false.
	 */
	public boolean watchListItemExists(WatchList watchList)
	{
		boolean returnVal = false;
		for(WatchList listItem : mWatchlist)
		{
			if(listItem.getType() != null && watchList.getType() != null &&
					listItem.getType().toString().equals(watchList.getType().toString()) &&
					listItem.getTitle().equals(watchList.getTitle()))
			{
				returnVal = true;
				break;
			}
		}

		return returnVal;
	}

	/**
	 * Returns the id of the first entry that matches on type text and title, or null when none
	 * does. The null checks cover only the stored entry's fields, so the query must carry a type.
	 */
	public Integer watchListIdFromWatchList(WatchList watchList)
	{
		Integer watchListId = null;
		for(WatchList listItem : mWatchlist)
		{
			if(listItem.getType() != null && listItem.getTitle() != null &&
					listItem.getType().toString().equals(watchList.getType().toString()) &&
					listItem.getTitle().equals(watchList.getTitle()))
			{
				watchListId = listItem.getId();
				break;
			}
		}

		return watchListId;
	}
	
	// getters & setters
	public Boolean getTooManyLoginAttempts()
	{
		return mTooManyLoginAttempts;
	}

	public void setTooManyLoginAttempts(Boolean tooManyLoginAttempts)
	{
		this.mTooManyLoginAttempts = tooManyLoginAttempts;
	}

	public Integer getUserId()
	{
		return mUserId;
	}

	public void setUserId(Integer userId)
	{
		this.mUserId = userId;
	}

	public Integer getAccount()
	{
		return mAccount;
	}
	public void setAccount(Integer account)
	{
		this.mAccount = account;
	}
	/**
	 * Never returns null: a flag that was never set, or was set to null, reads as false.
	 */
	public Boolean getAuthenticated() {
		return (mAuthenticated != null && mAuthenticated == true);
	}
	public void setAuthenticated(Boolean authenticated) {
		this.mAuthenticated = authenticated;
	}
	public Boolean getLoginFailed()
	{
		return mLoginFailed;
	}
	public void setLoginFailed(Boolean loginFailed)
	{
		this.mLoginFailed = loginFailed;
	}
	public String getProvider()
	{
		return mProvider;
	}
	public void setProvider(String provider)
	{
		this.mProvider = provider;
	}
	public Integer getProviderId()
	{
		return mProviderId;
	}
	public void setProviderId(Integer providerId)
	{
		this.mProviderId = providerId;
	}
	public String getToken()
	{
		return mToken;
	}
	public void setToken(String token)
	{
		this.mToken = token;
	}
	public String getUser()
	{
		return mUser;
	}
	public void setUser(String user)
	{
		this.mUser = user;
	}
	public String getBrowser()
	{
		return mBrowser;
	}
	public void setBrowser(String browser)
	{
		this.mBrowser = browser;
	}
	public Boolean getHasFlash() {
		return mHasFlash;
	}
	public void setHasFlash(Boolean hasFlash)
	{
		this.mHasFlash = hasFlash;
	}
	public Boolean getShowHulu()
	{
		return mShowHulu;
	}
	public void setShowHulu(Boolean showHulu)
	{
		this.mShowHulu = showHulu;
	}
	/**
	 * Overrides the superclass accessors so the message is kept in this class's own field.
	 */
	@Override
	public String getMessage()
	{
		return mMessage;
	}
	@Override
	public void setMessage(String message)
	{
		this.mMessage = message;
	}
	public String getRedirect()
	{
		return mRedirect;
	}
	public void setRedirect(String redirect)
	{
		this.mRedirect = redirect;
	}
	public String getLoginToken()
	{
		return mLoginToken;
	}
	public void setLoginToken(String loginToken)
	{
		this.mLoginToken = loginToken;
	}

	public Boolean getIsGuest() {
		return mIsGuest;
	}
	public void setIsGuest(Boolean mIsGuest) {
		this.mIsGuest = mIsGuest;
	}

	public Boolean getIsPrimary() {
		return mIsPrimary;
	}

	public void setIsPrimary(Boolean mIsPrimary) {
		this.mIsPrimary = mIsPrimary;
	}

	public String getLoginTime() {
		return mLoginTime;
	}

	public void setLoginTime(String mLoginTime) {
		this.mLoginTime = mLoginTime;
	}

	public String getYoutubeUsername()
	{
		return mYoutubeUsername;
	}

	public void setYoutubeUsername(String youtubeUsername)
	{
		this.mYoutubeUsername = youtubeUsername;
	}

	public LinkedList<WatchList> getWatchList()
	{
		return mWatchlist;
	}

	public void setWatchList(LinkedList<WatchList> watchList)
	{
		this.mWatchlist = watchList;
	}

	/**
	 * A primitive flag, so it reads false until a setter changes it.
	 */
	public boolean getRequirePassword()
	{
		return mRequirePassword;
	}
	
	public void setRequirePassword(boolean requirePassword)
	{
		mRequirePassword = requirePassword;
	}

	public String getDisplayName() {
		return this.mDisplayName;
	}
	
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getExternalId() {
		return mExternalId;
	}

	public void setExternalId(String externalId) {
		mExternalId = externalId;
	}
	
}
