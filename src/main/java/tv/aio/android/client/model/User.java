/*
 * Full user record that extends UserSummary with email, PIN, account, content-rating, location and
 * external id fields. It also has a static call that asks the server whether a PIN is valid.
 * verifyPin posts the CheckUserPIN action with the PIN and the session token to the settings
 * action URL. The callback is handed only the "valid" value read from the JSON reply. The date
 * added is cloned on the way in and out, so no Date object is shared with callers.
 */
package tv.aio.android.client.model;

import java.util.Date;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class User extends UserSummary
{
	/* ================================*
	 *     Private constants           *
	 * ================================*/

	private static final String ACTION_CHECK_PIN = "CheckUserPIN";

	private static final String PARAMETER_ACTION = "action";
	private static final String PARAMETER_PIN    = "pin";
	private static final String PARAMETER_TOKEN  = "token";



	/* ================================*
	 *         Static methods          *
	 * ================================*/

	public static void verifyPin (final String pin, final BaseAioEvent callback)
	{
		// Create the postdata for the request
		RequestParams postData = new RequestParams();
		// Works without any User instance: the token comes from the current UserSession, whose
		// user details must already be set.
		postData.put(PARAMETER_ACTION, ACTION_CHECK_PIN);
		postData.put(PARAMETER_PIN,    pin);
		postData.put(PARAMETER_TOKEN,  UserSession.getInstance().getUserDetails().getToken());

		WebTaskListener webCallback =
			new WebTaskListener(new BaseAioEvent() {
				@Override
				public void onEvent(Object... params) {
					// A reply that is missing or not an AioJSONObject ends here, so the caller's
					// callback is not called at all in that case.
					if (params == null || params.length <= 0 || !(params[0] instanceof AioJSONObject)) { return; }

					AioJSONObject json = (AioJSONObject) params[0];

					// The callback receives the result of JsonHelper.getBoolean on the "valid"
					// key, not the JSON object.
					callback.onEvent(JsonHelper.getBoolean(json, "valid"));
				}
			});

		WebTaskDetails details =
			new WebTaskDetails(AioConfig.getActionSettings(), postData, webCallback);

		// Queued under the VERIFY_PIN tag, apart from other tasks, with a factory that yields the
		// AioJSONObject checked above.
		AsyncTaskManager.getInstance().executeNewWebTask(
			WebTaskItemTags.VERIFY_PIN,
			details,
			new AioJSONObjectFactory());
	}



	/* ================================*
	 *          Public members         *
	 * ================================*/

	// Getters and setters
	// -------------------

	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		this.mEmail = email;
	}

	/**
	 * The PIN is a String here, while UserProfile stores its PIN as an int.
	 */
	public String getPin() {
		return mPin;
	}
	public void setPin(String pin) {
		this.mPin = pin;
	}

	/**
	 * Both accessors clone the date, so changing a returned or passed-in Date leaves this user
	 * unchanged; with no date set the getter throws NullPointerException, as does the setter when
	 * given null.
	 */
	public Date getDateAdded() {
		return (Date) mDateAdded.clone();
	}
	public void setDateAdded(Date dateAdded) {
		mDateAdded = (Date) dateAdded.clone();
	}

	public Integer getAccount() {
		return mAccount;
	}
	public void setAccount(Integer account) {
		this.mAccount = account;
	}

	public Boolean getAdultContent() {
		return mAdultContent;
	}
	public void setAdultContent(Boolean adultContent) {
		this.mAdultContent = adultContent;
	}

	public Rating getRatingLevel() {
		return mRatingLevel;
	}
	public void setRatingLevel(Rating ratingLevel) {
		this.mRatingLevel = ratingLevel;
	}

	public Boolean getIsPrimary() {
		return mIsPrimary;
	}
	public void setIsPrimary(Boolean isPrimary) {
		this.mIsPrimary = isPrimary;
	}

	public Integer getAgeRangeId() {
		return mAgeRangeId;
	}
	public void setAgeRangeId(Integer ageRangeId) {
		this.mAgeRangeId = ageRangeId;
	}

	public String getPrefTemp() {
		return mPrefTemp;
	}
	public void setPrefTemp(String prefTemp) {
		this.mPrefTemp = prefTemp;
	}

	public String getUserLocation() {
		return mUserLocation;
	}
	public void setUserLocation(String userLocation) {
		this.mUserLocation = userLocation;
	}

	public Float getGeoLat() {
		return mGeoLat;
	}
	public void setGeoLat(Float geoLat) {
		this.mGeoLat = geoLat;
	}

	public Float getGeoLong() {
		return mGeoLong;
	}
	public void setGeoLong(Float geoLong) {
		this.mGeoLong = geoLong;
	}

	public String getExternalId() {
		return mExternalId;
	}
	public void setExternalId(String externalId) {
		this.mExternalId = externalId;
	}

	/* ================================*
	 *         Private members         *
	 * ================================*/

	private String  mEmail;
	private String  mPin;
	/**
	 * Only ever holds a clone made in setDateAdded, never the caller's own object.
	 */
	private Date    mDateAdded;
	private Integer mAccount;
	private Boolean mAdultContent;
	private Rating  mRatingLevel;
	private Boolean mIsPrimary;
	private Integer mAgeRangeId;
	private String  mPrefTemp;
	private String  mUserLocation;
	private Float   mGeoLat;
	private Float   mGeoLong;
	private String  mExternalId;
}
