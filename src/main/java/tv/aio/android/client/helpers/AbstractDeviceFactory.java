/*
 * Picks, once per process, the factory that hands out infrared transmitter and receiver objects
 * for the box the app runs on. getInstance builds the singleton lazily with double-checked locking
 * on the class, so the field is set only once even when threads race. The choice is made by
 * probing: HuaweiDeviceFactory is tried first, then GeniatechDeviceFactory, and DummyDeviceFactory
 * is used when neither probe reports true. Subclasses only supply the two getters.
 */
package tv.aio.android.client.helpers;

import android.os.Build;
import android.util.Log;

import tv.aio.ir.IrReceiverInterface;
import tv.aio.ir.IrTransmitterInterface;

public abstract class AbstractDeviceFactory {
    private static final String LOG_TAG = AbstractDeviceFactory.class
            .getSimpleName();

    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully built factory.
     */
    private static volatile AbstractDeviceFactory mInstance = null;

    public abstract IrTransmitterInterface getIRTransmitter();

    public abstract IrReceiverInterface getIrReceiver();

    protected AbstractDeviceFactory() {
    }

    public static AbstractDeviceFactory getInstance() {
        createInstanceIfNeeded();
        return mInstance;
    }

    private static void createInstanceIfNeeded() {
        if (mInstance == null) {
            synchronized (AbstractDeviceFactory.class) {
                // Second check inside the lock: a thread that waited here finds the factory
                // another thread already built and keeps it.
                if (mInstance == null) {
                    String modelName = Build.MODEL;
                    if (isHuawei(modelName)) {
                        mInstance = new HuaweiDeviceFactory();
                    } else if (isGeniatech(modelName)) {
                        mInstance = new GeniatechDeviceFactory();
                    } else {
                        Log.e(LOG_TAG,
                                "Could not figure out who makes this box. Using the "
                                        + DummyDeviceFactory.class
                                        .getSimpleName());
                        mInstance = new DummyDeviceFactory();
                    }
                }
            }
        }
    }

    public static boolean isGeniatech(String manufacturerName) {
        return isAbstractDeviceFactoryNativeLibraryAvailable(GeniatechDeviceFactory.class);
    }

    public static boolean isHuawei(String manufacturerName) {
        return isAbstractDeviceFactoryNativeLibraryAvailable(HuaweiDeviceFactory.class);
    }

    @SuppressWarnings( { "unchecked" })
    public static boolean isAbstractDeviceFactoryNativeLibraryAvailable(Class clazz) {
        boolean isAvailable = false;

        try {
            Object abstractDeviceFactoryObject = clazz.newInstance();
            AbstractDeviceFactory abstractDeviceFactory = (AbstractDeviceFactory) abstractDeviceFactoryObject;

            IrTransmitterInterface irTransmitter = abstractDeviceFactory.getIRTransmitter();
            isAvailable = irTransmitter.isAvailable();
        } catch (Throwable t) {
            // The native library may be missing, in which case an UnsatisfiedLinkError is thrown.
        }

        return isAvailable;
    }
}
