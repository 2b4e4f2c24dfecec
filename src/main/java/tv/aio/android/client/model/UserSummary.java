/*
 * Minimal user identity holding a username, a display name and whether a password is needed, and
 * User extends it with more fields.
 */
package tv.aio.android.client.model;

public class UserSummary extends BaseAioModel
{
	private String    mUsername;
	private String    mDisplayName;
	/**
	 * Primitive, so it reads false until it is set.
	 */
	private boolean   mRequirePassword;

	
	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}
	
	public boolean getRequirePassword() {
		return mRequirePassword;
	}

	public void setRequirePassword(boolean requirePassword) {
		mRequirePassword = requirePassword;
	}

}
