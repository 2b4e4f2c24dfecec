package tv.aio.android.client.handlers;

import java.math.BigDecimal;

/**
 * Allows client to adjust price of VOD content displayed to user
 */

public class PriceDisplayHandler
{
    /**
     * Allows the client to adjust prices
     * @param priceToAdjust the price that will be adjusted
     * @return the adjusted price
     */
    public BigDecimal getPriceToDisplay(BigDecimal priceToAdjust)
    {
        // Identity by default: the displayed price is the input, unchanged and unrounded.
        return priceToAdjust;
    }

}
