/*
 * An image view that also carries a ThirdPartyApp reference, stored and read through a plain
 * setter and getter; each constructor only passes its arguments on to ImageView.
 */
package tv.aio.android.client.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TVAppButton extends ImageView {
    public TVAppButton(Context context) {
        super(context);
    }

    public TVAppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVAppButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThirdPartyApp getThirdPartyApp() {
        return mThirdPartyApp;
    }

    public void setThirdPartyApp(ThirdPartyApp mThirdPartyApp) {
        this.mThirdPartyApp = mThirdPartyApp;
    }

    /**
     * Null until setThirdPartyApp is called, so getThirdPartyApp on a new button returns null.
     */
    private ThirdPartyApp mThirdPartyApp;

}
