package tv.aio.android.client.model;

/**
 * Status codes specific to AIO models
 */
public enum AioModelStatusCode {
    /**
	 * Returned when the users session has expired
	 */
	SESSION_EXPIRED,

	/**
	 * Returned when the webtask returned successfully
	 */
	OK
}
