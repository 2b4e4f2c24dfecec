/*
 * Implements both infrared interfaces with no-ops: learning, closing and setListener do nothing,
 * the listener is never called back, and sendIRCode and isAvailable always report true.
 */
package tv.aio.android.client.helpers;

import tv.aio.ir.IrReceiverInterface;
import tv.aio.ir.IrTransmitterInterface;

public class DummyIRHelper implements IrTransmitterInterface, IrReceiverInterface {
    @Override
    public void learnIRCode(String buttonName, int timeout) {
    }

    @Override
    public void closeIRDevices() {
    }

    @Override
    public void setListener(IRHelperListener irHelperListener) {
    }

    @Override
    public boolean sendIRCode(String buttonName) {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
