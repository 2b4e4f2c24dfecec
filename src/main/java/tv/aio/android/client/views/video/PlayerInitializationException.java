/*
 * Checked exception signalling that a player adapter could not be initialized; SmitPlayerAdapter
 * wraps in it the errors thrown while creating its hlsPlayer.
 */
package tv.aio.android.client.views.video;

public class PlayerInitializationException extends Exception {
	public PlayerInitializationException() {
		super();
	}

	public PlayerInitializationException(String detailMessage) {
		super(detailMessage);
	}

	public PlayerInitializationException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public PlayerInitializationException(Throwable throwable) {
		super(throwable);
	}
}
