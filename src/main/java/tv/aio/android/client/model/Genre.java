package tv.aio.android.client.model;

/**
 * Genre of VoD videos, with a label. Kept apart from VodVideoType, as the filters tell the two
 * apart.
 */
public class Genre extends BaseAioModel {
	private String mLabel;

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
	}
}
