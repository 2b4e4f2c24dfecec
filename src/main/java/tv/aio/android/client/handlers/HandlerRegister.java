package tv.aio.android.client.handlers;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import tv.aio.android.client.helpers.ClientCustomizationHelper;

/**
 * The HandlerRegister is the mediator between the os.aio code and client code. Client specific code is implemented
 * in what is called handlers (which are just java classes extending a predefined class for each handler).  These
 * handlers can be registered to a handler register which os.aio code accesses to determine if the handler should be
 * called. This class should only be accessed by Client Customization code and os.aio code
 */
public class HandlerRegister
{
    /**
     * Keyed by handler base class. The value is either the registered subclass instance or a
     * lazily created default.
     */
    private Map<Class<?>, Object> mHandlers;
    private boolean mClientCustomized;

    private HandlerRegister()
    {
        mHandlers = new HashMap<>();
        mClientCustomized = false;
    }

    private static class SingletonHolder
    {
        /**
         * The JVM initializes this holder on the first getInstance call, so the singleton is
         * created lazily and only once.
         */
        public static final HandlerRegister INSTANCE = new HandlerRegister();
    }

    /**
     * Gets the singleton instance
     * @return The singleton
     */
    public static HandlerRegister getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Gets the handler for the specified class type. Will create handler if null
     * @param handlerType the handler type
     * @return instance of the handler
     */
    public <T> T getHandler(Class<T> handlerType)
    {
        if (handlerType == null)
        {
            throw new NullPointerException("Handler Type is null");
        }

        Exception invalidReflectionException = null;

        if (!mClientCustomized)
        {
            // Set before init so a getHandler call made during init does not re-enter it. Init
            // never runs twice, even if it throws.
            mClientCustomized = true;

            //this call will register any defined handlers
            ClientCustomizationHelper.init(this);
        }

        // This runs after init, so client registrations take precedence over defaults. A type
        // mapped to null stays null.
        if (!mHandlers.containsKey(handlerType))
        {
            try
            {
                // Requires a public no-argument constructor. The default is cached and returned on
                // later calls.
                mHandlers.put(handlerType, handlerType.getConstructor(new Class<?>[0]).newInstance());
            }
            catch (InvocationTargetException e)
            {
                invalidReflectionException = e;
            }
            catch (NoSuchMethodException e)
            {
                invalidReflectionException = e;
            }
            catch (InstantiationException e)
            {
                invalidReflectionException = e;
            }
            catch (IllegalAccessException e)
            {
                invalidReflectionException = e;
            }

            if (invalidReflectionException != null)
            {
                // Construction failure is rethrown unchecked with the cause attached.
                throw new RuntimeException("Unable to create default handler for type: " + handlerType.getSimpleName(), invalidReflectionException);
            }
        }

        return handlerType.cast(mHandlers.get(handlerType));
    }

    /**
     * Sets or overrides the handler. It will prevent assignment of an incompatible handler.
     * @param handlerType type used to access handler
     * @param handler class that extends handler
     * @param <T> handler class type
     */
    public <T> void setHandler(Class<T> handlerType, T handler)
    {
        if (handlerType == null)
        {
            throw new NullPointerException("Handler Type is null");
        }

        // Replaces any existing entry, including a cached default. Anything init stores for the
        // same type on the first getHandler replaces a handler set earlier.
        mHandlers.put(handlerType, handler); //java erasure prevents matching types from being checked at compile
    }
}
