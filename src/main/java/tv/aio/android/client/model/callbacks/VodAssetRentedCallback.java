/*
 * Abstract callback receiving either a VodVideo on success or an Error on failure.
 */
package tv.aio.android.client.model.callbacks;

import tv.aio.android.client.model.VodVideo;

public abstract class VodAssetRentedCallback {

    public abstract void onSuccess(VodVideo response);
    public abstract void onFailure(tv.aio.android.client.model.returnobjects.Error error);
}
