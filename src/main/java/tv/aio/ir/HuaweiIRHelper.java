/*
 * Sends IR codes on Huawei devices by passing the code string unchanged to a HuaweiSystemAPI
 * instance created at construction. Receiving is not supported. Availability is a static check on
 * whether that API's library is loaded.
 */
package tv.aio.ir;

import com.huawei.sbox.systemAPI.HuaweiSystemAPI;

/**
 * Implementation for Huawei TV devices
 * 
 */
public class HuaweiIRHelper implements IrTransmitterInterface {

    private HuaweiSystemAPI mHuaweiSystemAPI;

    // PUBLIC ----------------------------------------------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------------------------------

    public HuaweiIRHelper() {
        mHuaweiSystemAPI = new HuaweiSystemAPI();
    }

    public boolean sendIRCode(String code) {

        return mHuaweiSystemAPI.sendIRCode(code);
    }

    public boolean isAvailable() {

        return HuaweiSystemAPI.libLoaded();
    }
}
