/*
 * Describes a content rating whose details can be filled lazily from an id. A Rating built with
 * only an id takes its scheme, text, level, minimum age and adult and default flags from
 * RatingsHelper the first time one of those getters runs. equals, hashCode and toString read the
 * fields directly and never start that fill.
 */
package tv.aio.android.client.model;

import tv.aio.android.client.helpers.RatingsHelper;

public class Rating extends BaseAioModel {
	private Integer mId;
	private RatingScheme mScheme;
	private String mText;
	private Integer mMinimumAge;
	private Integer mRatingLevel;
	private boolean mIsAdult;
	private boolean mIsDefault;

    public Rating(){};
    public Rating(Integer ratingId) {
        this.setRatingId(ratingId);
    }

	public Integer getRatingId() {
		return mId;
	}

	public void setRatingId(Integer id) {
		mId = id;
	}

	public RatingScheme getScheme() {
        // The lazy fill runs in the getters for scheme, text, minimum age, level, adult and default flags.
        updateIfNotInitialized();
		return mScheme;
	}

	public void setScheme(RatingScheme scheme) {
		mScheme = scheme;
	}

	public String getText() {
        updateIfNotInitialized();
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public Integer getMinimumAge() {
        updateIfNotInitialized();
		return mMinimumAge;
	}

	public void setMinimumAge(Integer minimumAge) {
		mMinimumAge = minimumAge;
	}

	public Integer getRatingLevel() {
        updateIfNotInitialized();
		return mRatingLevel;
	}

	public void setRatingLevel(Integer ratingLevel) {
		mRatingLevel = ratingLevel;
	}

	public boolean getIsAdult() {
		updateIfNotInitialized();
		return mIsAdult;
	}

	public void setIsAdult(boolean isAdult) {
		mIsAdult = isAdult;
	}

	public boolean getIsDefault() {
		updateIfNotInitialized();
		return mIsDefault;
	}

	public void setIsDefault(boolean isDefault) {
		mIsDefault = isDefault;
	}

	@Override
	public String toString() {
		return "Rating{" +
				"mId=" + mId +
				", mScheme=" + mScheme +
				", mText='" + mText + '\'' +
				", mMinimumAge=" + mMinimumAge +
				", mRatingLevel=" + mRatingLevel +
				", mIsAdult=" + mIsAdult +
				", mIsDefault=" + mIsDefault +
				'}';
	}

    private void updateIfNotInitialized() {
        // The fill runs only when an id is set and at least one of text, scheme, minimum age or
        // level is still null; the two flags are not checked. If the lookup returns null nothing
        // changes, so the lookup repeats on each later getter call.
        if (mId != null && (mText == null || mScheme == null || mMinimumAge == null || mRatingLevel == null)) {
            Rating r = RatingsHelper.getRatingFromId(mId);
            initFromObject(r);
        }
    }

    /**
     * Reads the other object's fields directly rather than through its getters, so copying never
     * starts a lookup on that object. The id is not copied.
     */
    private void initFromObject(Rating obj) {
        if (obj != null) {
            this.setScheme(obj.mScheme);
            this.setText(obj.mText);
            this.setRatingLevel(obj.mRatingLevel);
            this.setMinimumAge(obj.mMinimumAge);
            this.setIsAdult(obj.mIsAdult);
            this.setIsDefault(obj.mIsDefault);
        }
    }

	@Override
	public boolean equals(Object rhs) {
		if (this == rhs) return true;
		if (rhs == null || getClass() != rhs.getClass()) return false;

		Rating rating = (Rating) rhs;

		// Because fields are compared as stored, a Rating holding only id 3 is not equal to a
		// filled Rating with id 3 until one of its getters has filled it.
		if (mIsAdult != rating.mIsAdult) return false;
		if (mIsDefault != rating.mIsDefault) return false;
		if (!mId.equals(rating.mId)) return false;
		if (mMinimumAge != null ? !mMinimumAge.equals(rating.mMinimumAge) : rating.mMinimumAge != null) return false;
		if (mRatingLevel != null ? !mRatingLevel.equals(rating.mRatingLevel) : rating.mRatingLevel != null)
			return false;
		if (mScheme != null ? !mScheme.equals(rating.mScheme) : rating.mScheme != null) return false;
		if (mText != null ? !mText.equals(rating.mText) : rating.mText != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// mId is used without a null check here and in equals, so both need the id set. The other
		// fields are folded in by multiplying by 31, over the same fields that equals compares.
		int result = mId.hashCode();
		result = 31 * result + (mScheme != null ? mScheme.hashCode() : 0);
		result = 31 * result + (mText != null ? mText.hashCode() : 0);
		result = 31 * result + (mMinimumAge != null ? mMinimumAge.hashCode() : 0);
		result = 31 * result + (mRatingLevel != null ? mRatingLevel.hashCode() : 0);
		result = 31 * result + (mIsAdult ? 1 : 0);
		result = 31 * result + (mIsDefault ? 1 : 0);
		return result;
	}
}
