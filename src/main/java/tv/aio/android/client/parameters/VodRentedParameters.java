package tv.aio.android.client.parameters;

import net.minidev.json.JSONObject;

/*
    Parameters for requesting rented VOD items
    (if the current list is active or not)
 */
public class VodRentedParameters extends BaseSearchParameters {
    private boolean mActive;
    private boolean mAdult;

    /***
     * Describes whether we are requesting active (not expired) items
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * sets if we are requesting active.
     * So setting to false means requesting those expired
     * while setting it to true means requesting those not expired.
     */
    public void setActive(boolean active) {
        this.mActive = active;
    }

    public boolean isAdult() {
        return mAdult;
    }

    /**
     * sets if we are requesting adult shows or not
     */
    public void setAdult(boolean adult) {
        this.mAdult = adult;
    }

    /**
     * Both flags are always added, false included; active false requests expired items.
     */
    public String toJSONString() {
        JSONObject json = getJSONObject();
        json.put("active", isActive());
        json.put("adult", isAdult());
        return json.toJSONString();
    }
}
