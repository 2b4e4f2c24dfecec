/*
 * Supplies a new HuaweiIRHelper as transmitter, which AbstractDeviceFactory also uses to probe
 * availability, while getIrReceiver returns null.
 */
package tv.aio.android.client.helpers;

import tv.aio.ir.HuaweiIRHelper;
import tv.aio.ir.IrReceiverInterface;
import tv.aio.ir.IrTransmitterInterface;

public class HuaweiDeviceFactory extends AbstractDeviceFactory {

    @Override
    public IrTransmitterInterface getIRTransmitter() {
        return new HuaweiIRHelper();
    }

    @Override
    public IrReceiverInterface getIrReceiver() {
        return null;
    }

}
