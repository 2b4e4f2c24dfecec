package tv.aio.android.client.views.helpers;

import android.content.Context;

import java.math.BigDecimal;

import tv.aio.android.client.R;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.PriceDisplayHandler;
import tv.aio.android.client.model.VodVideo;

/**
 * Provides methods to display aspects of the VodVideo model as text.
 */
public class VodVideoDisplayHelper extends VideoDisplayHelper {

	public VodVideoDisplayHelper(Context context) {
		super(context);
	}

	/**
	 * Displays the price associated with this video, unless it is free or
	 * currently rented.
	 * 
	 * @param video
	 *            - the video to get the price tag of
	 * @return a string displaying the video price
	 */
	public String getDisplayPrice(VodVideo video) {
		String displayText;

		if (video.isRented()) {
			displayText = getContext().getString(R.string.vod_rented);
		} else if (video.getPrice().compareTo(BigDecimal.ZERO) <= 0) {
			displayText = getContext().getString(R.string.vod_video_status_free);
		} else {
			PriceDisplayHandler handler = HandlerRegister.getInstance()
					.getHandler(PriceDisplayHandler.class);
			BigDecimal displayPrice = handler.getPriceToDisplay(video
					.getPrice());

			// The currency goes directly before the price with no separator.
			displayText = video.getCurrency() + displayPrice;
		}

		return displayText;
	}

	private static final double TWO_DIGIT_TOLERANCE = 0.01;
	private static final int SINGULAR = 1;
	private static final int PLURAL = 2;

	/**
	 * Translates the rental duration into a display string
	 * 
	 * @param video
	 *            - the video to get the duration of
	 * @return a string displaying the duration of the rental period
	 */
	public String getDisplayDuration(VodVideo video) {
		// Seconds to hours, e.g. 7200 gives 2.0 and 5400 gives 1.5.
		double rentalDurationHours = (double) video.getRentalDurationSeconds() / 60 / 60;
		// Values within 0.01 of one hour count as singular, e.g. 3590 s gives about 0.997.
		boolean isSingular = (Math.abs(rentalDurationHours - 1) < TWO_DIGIT_TOLERANCE);
		int sizeQuantity = isSingular ? SINGULAR : PLURAL;
		// The quantity only picks the plural form. The text is formatted with the hours value
		// itself.
		String displayText = getContext().getResources().getQuantityString(
				R.plurals.vod_rent_duration, sizeQuantity,
				rentalDurationHours);

		return displayText;
	}
}
