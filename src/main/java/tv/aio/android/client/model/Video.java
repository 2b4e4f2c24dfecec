/*
 * Abstract model for display metadata that its video subclasses share: title, episode name and
 * number, run time, genre, rating, description, date added and like count. Title, description and
 * episode name pass through StringUtils.cleanTextField when set, so their getters return the
 * cleaned text rather than the raw input. The other fields are stored as given. Each subclass
 * decides how getChannelId finds a channel.
 */
package tv.aio.android.client.model;

import tv.aio.android.client.helpers.StringUtils;

/**
 * Base class for videos of different types.
 */
public abstract class Video extends BaseAioVideo {

    private String mTitle;

    private String mEpisodeName;

    private String mEpisodeNumber;

    private String mRunTime;

    private String mGenre;

    private Rating mRating;

    private String mDescription;

    private String mDateAdded;

    private int mVideoLikes;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        // Title is cleaned with an extra false argument, unlike description and episode name,
        // which use the one-argument form.
        mTitle = StringUtils.cleanTextField(title, false);
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(final String description) {
        mDescription = StringUtils.cleanTextField(description);
    }

    public String getEpisodeName() {
        return mEpisodeName;
    }

    public void setEpisodeName(final String episodeName) {
        mEpisodeName = StringUtils.cleanTextField(episodeName);
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(final String mGenre) {
        this.mGenre = mGenre;
    }

    public Rating getRating() {
        return mRating;
    }

    public void setRating(final Rating mRating) {
        this.mRating = mRating;
    }

    public String getEpisodeNumber() {
        return mEpisodeNumber;
    }

    public void setEpisodeNumber(final String episodeNumber) {
        mEpisodeNumber = episodeNumber;
    }

    public String getDateAdded() {
        return mDateAdded;
    }

    public void setDateAdded(final String dateAdded) {
        mDateAdded = dateAdded;
    }

    public String getRunTime() {
        return mRunTime;
    }

    public void setRunTime(final String runTime) {
        mRunTime = runTime;
    }

    public int getVideoLikes() {
        return mVideoLikes;
    }

    public void setVideoLikes(int videoLikes) {
        mVideoLikes = videoLikes;
    }

    /**
     * Subclasses may return null when they have no channel, so callers must handle a null id.
     */
    public abstract Integer getChannelId();
}
