/*
 * Hands out a new GeniatechIRHelper on every call, so transmitter and receiver are separate
 * instances; AbstractDeviceFactory probes it through the transmitter's isAvailable.
 */
package tv.aio.android.client.helpers;

import tv.aio.ir.GeniatechIRHelper;
import tv.aio.ir.IrReceiverInterface;
import tv.aio.ir.IrTransmitterInterface;

public class GeniatechDeviceFactory extends AbstractDeviceFactory {

    @Override
    public IrTransmitterInterface getIRTransmitter() {
        return new GeniatechIRHelper();
    }

    @Override
    public IrReceiverInterface getIrReceiver() {
        return new GeniatechIRHelper();
    }
}
