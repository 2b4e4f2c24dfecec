/*
 * Video-on-demand model holding asset, pricing, licensing, royalty and rental fields. toJsonString
 * serializes them by reading each getter, including those inherited from Video and the base video
 * class, and writes each value under a fixed JSON key. requiresPayment combines the price with the
 * rented flag to decide whether payment is needed. isPaid returns true for every instance whatever
 * the price, and getChannelId always returns null.
 */
package tv.aio.android.client.model;

import android.util.Log;

import java.math.BigDecimal;

import net.minidev.json.JSONObject;

/**
 * Used for VoD videos.
 * 
 */
public class VodVideo extends Video {

    /**
     * Log identifier.
     */
    private static final String LOG_TAG = VodVideo.class.getSimpleName();

    /**
     * Creates a JSON string of this instance.
     * 
     * @return JSON string describing this video.
     */
    public String toJsonString() {
        // JSONObject is a map, so the order of the put calls does not fix the key order in the
        // output, and each key appears once.
        JSONObject jsonObj = new JSONObject();
        // Int fields such as id, asset id and feed source id read 0 when never set, so 0 is
        // written rather than left out.
        jsonObj.put("id", getId());
        jsonObj.put("assetid", getAssetId());
        jsonObj.put("dateAdded", getDateAdded());
        jsonObj.put("dateCreated", getDateCreated());
        jsonObj.put("url", getUrl());
        // The thumbnail url goes out under the posterURL key, so readers of this JSON must look
        // for posterURL.
        jsonObj.put("posterURL", getThumbUrl());
        jsonObj.put("previewURL", getPreviewUrl());
        jsonObj.put("title", getTitle());
        jsonObj.put("year", getYear());
        jsonObj.put("genre", getGenre());
        // The rating key is written only when a rating is present. The other null values are put
        // with a null value, so their keys still appear.
        if (getRating() != null) {
            jsonObj.put("rating", getRating().getRatingId());
        }
        jsonObj.put("runTime", getRunTime());
        jsonObj.put("price", getPrice());
        jsonObj.put("studio", getStudio());
        jsonObj.put("director", getDirector());
        jsonObj.put("actors", getActors());
        // The description goes out under the shortSummary key.
        jsonObj.put("shortSummary", getDescription());
        // The category is sent as its server value, for example TV_SHOW becomes "tv". A missing
        // category writes null.
        jsonObj.put("category", getCategory() == null ? null : getCategory().getServerValue());
        jsonObj.put("closedCaptioning", getClosedCaptioning());
        jsonObj.put("contractName", getContractName());
        jsonObj.put("distributorRoyaltyMinimum", getDistributorRoyaltyMinimum());
        jsonObj.put("distributorRoyaltyPercent", getDistributorRoyaltyPercent());
        jsonObj.put("licensingWindowStart", getLicensingWindowStart());
        jsonObj.put("licensingWindowEnd", getLicensingWindowEnd());
        jsonObj.put("feedSourceID", getFeedSourceID());
        // The type key carries the inherited getVideoType value, not this class's type or VoD
        // video type fields.
        jsonObj.put("type", getVideoType());
        // The rentalDuration value is a count of seconds, 0 when never set.
        jsonObj.put("rentalDuration", getRentalDurationSeconds());
        return jsonObj.toJSONString();
    }

    private String mActors;

    /**
     * Reads 0 until set, which cannot be told apart from a real 0.
     */
    private int mAssetId;

    private VodCategory mCategory;

    private String mClosedCaptioning;

    private String mContractName;

    private String mDateCreated;

    private String mDirector;

    private boolean mDisplayAsNew;

    private boolean mDisplayAsLastChange;

    /**
     * Null until set, and then written to JSON as null.
     */
    private BigDecimal mDistributorRoyaltyMinimum;

    private BigDecimal mDistributorRoyaltyPercent;

    private String mEpisode;

    private int mFeedSourceID;

    private String mLicensingWindowEnd;

    private String mLicensingWindowStart;

    private String mPreviewUrl;

    /**
     * Null until set, and requiresPayment treats a null price as requiring payment.
     */
    private BigDecimal mPrice;

    private String mStudio;

    private String mType;

    private int mVodPackageId;

    /**
     * Integer type code, kept apart from the serialized type key.
     */
    private int mVodVideoType;

    private String mYear;

    private long mRentalDurationSeconds;

    /**
     * Read by requiresPayment: a rented video with a positive price needs no payment.
     */
    private boolean mRented;

    public String getActors() {
        return mActors;
    }

    public void setActors(String actors) {
        mActors = actors;
    }

    public int getAssetId() {
        return mAssetId;
    }

    public void setAssetId(int assetId) {
        mAssetId = assetId;
    }

    public VodCategory getCategory() {
        return mCategory;
    }

    /**
     * @param category The VodCategory for the video
     */
    public void setCategory(VodCategory category) {
        mCategory = category;
    }

    /**
     * Get the close caption string for the video.
     * 
     * @return the close caption url string
     */
    public String getClosedCaptioning() {
        return mClosedCaptioning;
    }

    /**
     * Set the close caption string for the video.
     * 
     * @param closedCaptioning the close caption url string
     */
    public void setClosedCaptioning(String closedCaptioning) {
        mClosedCaptioning = closedCaptioning;
    }

    /**
     * Get the contract name. Will be null if not set.
     * 
     * @return the contract name
     */
    public String getContractName() {
        return mContractName;
    }

    /**
     * Set the contract name.
     * 
     * @param contractName the contract name
     */
    public void setContractName(String contractName) {
        mContractName = contractName;
    }

    public String getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(String dateCreated) {
        mDateCreated = dateCreated;
    }

    public String getDirector() {
        return mDirector;
    }

    public void setDirector(String director) {
        mDirector = director;
    }

    public boolean isDisplayAsLastChange() {
        return mDisplayAsLastChange;
    }

    public void setDisplayAsLastChange(boolean displayAsLastChange) {
        mDisplayAsLastChange = displayAsLastChange;
    }

    public boolean isDisplayAsNew() {
        return mDisplayAsNew;
    }

    public void setDisplayAsNew(boolean displayAsNew) {
        mDisplayAsNew = displayAsNew;
    }

    public BigDecimal getDistributorRoyaltyMinimum() {
        return mDistributorRoyaltyMinimum;
    }

    public void setDistributorRoyaltyMinimum(BigDecimal distributorRoyaltyMinimum) {
        mDistributorRoyaltyMinimum = distributorRoyaltyMinimum;
    }

    public BigDecimal getDistributorRoyaltyPercent() {
        return mDistributorRoyaltyPercent;
    }

    public void setDistributorRoyaltyPercent(BigDecimal distributorRoyaltyPercent) {
        mDistributorRoyaltyPercent = distributorRoyaltyPercent;
    }

    public String getEpisode() {
        return mEpisode;
    }

    public void setEpisode(String episode) {
        mEpisode = episode;
    }

    public int getFeedSourceID() {
        return mFeedSourceID;
    }

    public void setFeedSourceID(int feedSourceID) {
        mFeedSourceID = feedSourceID;
    }

    public String getLicensingWindowEnd() {
        return mLicensingWindowEnd;
    }

    public void setLicensingWindowEnd(String licensingWindowEnd) {
        mLicensingWindowEnd = licensingWindowEnd;
    }

    public String getLicensingWindowStart() {
        return mLicensingWindowStart;
    }

    public void setLicensingWindowStart(String licensingWindowStart) {
        mLicensingWindowStart = licensingWindowStart;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        mPreviewUrl = previewUrl;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public void setPrice(BigDecimal price) {
        mPrice = price;
    }

    /**
     * Determines if the price of this VoD video is greater than zero and it isn't rented, and
     * therefore requires payment to proceed. A missing price counts as requiring payment.
     * 
     * @return true if payment is required, otherwise false
     */
    public boolean requiresPayment() {
        // A null price is logged as an error and counted as requiring payment.
        if (mPrice == null) {
            Log.e(LOG_TAG, "requiresPayment() called on " + "object with null price");
            return true;
        } else {
            // compareTo ignores scale, so a price of 0.00 counts as zero. For example, 2.99 not
            // rented gives true, 2.99 rented gives false, and 0 gives false either way.
            return mPrice.compareTo(BigDecimal.ZERO) > 0 && !isRented();
        }
    }

    private String mCurrency;

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(final String currency) {
        this.mCurrency = currency;
    }

    public String getStudio() {
        return mStudio;
    }

    public void setStudio(String studio) {
        mStudio = studio;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getVodVideoType() {
        return mVodVideoType;
    }

    public void setVodVideoType(int vodVideoType) {
        mVodVideoType = vodVideoType;
    }

    public int getVodPackageId() {
        return mVodPackageId;
    }

    public void setVodPackageId(int vodPackageId) {
        mVodPackageId = vodPackageId;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        mYear = year;
    }

    public long getRentalDurationSeconds() {
        return mRentalDurationSeconds;
    }

    public void setRentalDurationSeconds(long rentalDurationSeconds) {
        mRentalDurationSeconds = rentalDurationSeconds;
    }

    public boolean isRented() {
        return mRented;
    }

    public void setRented(boolean rented) {
        mRented = rented;
    }

    @Override
    public Integer getChannelId() {
        // VoD videos never belong to a channel.
        return null;
    }

    @Override
    public String toString() {
        // Printing the object shows its title.
        return getTitle();
    }

    @Override
    public boolean isPaid() {
        // True for every VoD video, even one with a zero price; requiresPayment gives the answer
        // based on price.
        return true;
    }
}
