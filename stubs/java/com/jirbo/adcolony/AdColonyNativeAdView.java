package com.jirbo.adcolony;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the AdColony 2.x SDK, which no registry here serves: a native ad in a view of the given width. No zone serves
 * native ads here, so it is never ready and holds no ad: its texts and image are null.
 */
public class AdColonyNativeAdView extends FrameLayout {
	private final String mZoneId;

	public AdColonyNativeAdView(Activity activity, String zoneId, int widthPx) {
		super(activity);
		mZoneId = zoneId;
		setLayoutParams(new LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public boolean isReady() {
		return AdColony.isZoneNative(mZoneId) && "active".equals(AdColony.statusForZone(mZoneId));
	}

	public String getAdvertiserName() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public ImageView getAdvertiserImage() {
		return null;
	}

	/** There is no sound to mute here. */
	public void setMuted(boolean muted) {
	}
}
