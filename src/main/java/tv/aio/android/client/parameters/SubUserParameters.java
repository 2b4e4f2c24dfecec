package tv.aio.android.client.parameters;

import tv.aio.android.client.model.Rating;

/**
 * What the add and edit user forms collect for a sub-user: the sign-up fields, its rating level
 * (may be null) and, when editing, the user's id.
 */
public class SubUserParameters extends SignUpParameters {
    private Rating mRatingLevel;
    private int mUserId;

    public Rating getRatingLevel() {
        return mRatingLevel;
    }

    public void setRatingLevel(Rating ratingLevel) {
        mRatingLevel = ratingLevel;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }
}
