/*
 * Fallback factory whose getters each return a new DummyIRHelper, used when no device-specific
 * probe succeeds.
 */
package tv.aio.android.client.helpers;

import tv.aio.ir.IrReceiverInterface;
import tv.aio.ir.IrTransmitterInterface;

public class DummyDeviceFactory extends AbstractDeviceFactory {

    @Override
    public IrTransmitterInterface getIRTransmitter() {
        return new DummyIRHelper();
    }

    @Override
    public IrReceiverInterface getIrReceiver() {
        return new DummyIRHelper();
    }
}
