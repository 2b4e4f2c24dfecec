/*
 * Groups third-party apps under a label, and its getter returns copies of the entries rather than
 * the stored ones.
 */
package tv.aio.android.client.model;

public class ThirdPartyAppGroup extends BaseAioModel
{
	private String mLabel;
	private ThirdPartyApp[] mThirdPartyApps;

	public String getLabel()
	{
		return mLabel;
	}

	public void setLabel(String label)
	{
		mLabel = label;
	}

	/**
	 * Never returns null: with no apps set it returns an empty array, and otherwise a new array of
	 * copies, so two stored entries give two fresh ThirdPartyApp objects.
	 */
	public ThirdPartyApp[] getThirdPartyApps()
	{
		ThirdPartyApp[] thirdPartyApps;
		if (mThirdPartyApps == null) {
			thirdPartyApps = new ThirdPartyApp[] {};
		} else {
			thirdPartyApps = new ThirdPartyApp[mThirdPartyApps.length];
			for (int i = 0; i < thirdPartyApps.length; i++) {
				thirdPartyApps[i] = new ThirdPartyApp(mThirdPartyApps[i]);
			}
		}
		
		return thirdPartyApps;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show up in later getter
	 * results.
	 */
	public void setThirdPartyApps(ThirdPartyApp[] thirdPartyApps)
	{
		mThirdPartyApps = thirdPartyApps;
	}

}
