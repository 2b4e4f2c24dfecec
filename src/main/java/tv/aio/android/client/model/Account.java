/*
 * Holds account data as plain mutable fields read and written through getters and setters, with no
 * checks between them. The Integer fields may be null when never set, while the primitive active
 * flag starts as false.
 */
package tv.aio.android.client.model;

public class Account extends BaseAioModel {
	private static final String LOG_TAG = "AIO_MODEL_ACCOUNT";

	private boolean mIsActive;

	private Integer mPrimaryUser;

	private String mCountry;

	private Integer mProvider;

	private User mCurrentUser;

	public boolean getIsActive() {
		return mIsActive;
	}

	public void setIsActive(boolean isActive) {
		this.mIsActive = isActive;
	}

	public Integer getPrimaryUser() {
		return mPrimaryUser;
	}

	public void setPrimaryUser(Integer primaryUser) {
		this.mPrimaryUser = primaryUser;
	}

	public String getCountry() {
		return this.mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public Integer getProvider() {
		return this.mProvider;
	}

	public void setProvider(Integer provider) {
		this.mProvider = provider;
	}

	public User getCurrentUser() {
		return mCurrentUser;
	}

	public void setCurrentUser(User user) {
		this.mCurrentUser = user;
	}

}
