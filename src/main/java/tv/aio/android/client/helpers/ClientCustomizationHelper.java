package tv.aio.android.client.helpers;

import tv.aio.android.client.handlers.CustomProprietaryPlayerHandler;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.ProprietaryPlayerHandler;

/**
 * This custom client customization helper should be used to override handlers defined in tv.aio.android.client
 */
public class ClientCustomizationHelper {

    /**
     * Registers the custom player under the ProprietaryPlayerHandler key, so lookups for that
     * class get the custom one.
     */
    public static void init(HandlerRegister handlerRegister) {
        handlerRegister.setHandler(ProprietaryPlayerHandler.class, new CustomProprietaryPlayerHandler());
    }
}
