/*
 * Rating scheme record with an id, a description and a default flag. Two schemes are equal only
 * when all three match, and Rating depends on this when it compares schemes.
 */
package tv.aio.android.client.model;

public class RatingScheme extends BaseAioModel {
	private Integer mId;
	private String mDescription;
	private boolean mIsDefault;

    public RatingScheme() {};
    public RatingScheme(Integer id, String description, Boolean isDefault) {
        this.setSchemeId(id);
        this.setDescription(description);
        this.setIsDefault(isDefault);
    }

    public Integer getSchemeId() {
		return mId;
	}

	public void setSchemeId(Integer id) {
		mId = id;
	}

	@Override
	public boolean equals(Object rhs) {
		if (this == rhs) return true;
		if (rhs == null || getClass() != rhs.getClass()) return false;

		RatingScheme that = (RatingScheme) rhs;

		if (mIsDefault != that.mIsDefault) return false;
		if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null) return false;
		if (!mId.equals(that.mId)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, combined by multiplying by 31, so
		// equal schemes hash alike. mId must be set before either method is called.
		int result = mId.hashCode();
		result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
		result = 31 * result + (mIsDefault ? 1 : 0);
		return result;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public boolean getIsDefault() {
		return mIsDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		mIsDefault = isDefault;
	}
}
