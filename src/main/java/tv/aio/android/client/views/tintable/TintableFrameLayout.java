/*
 * A FrameLayout whose background FocusTintHelper tints on focus, configured from layout
 * attributes. Only the constructors that receive an AttributeSet install the tinter, so one built
 * from a Context alone gets none.
 */
package tv.aio.android.client.views.tintable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.aio.android.client.views.helpers.FocusTintHelper;

public class TintableFrameLayout extends FrameLayout {

  public TintableFrameLayout(Context context) {
    super(context);
  }

  public TintableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    FocusTintHelper.addBackgroundFocusTinter(this, context, attrs);
  }

  public TintableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    FocusTintHelper.addBackgroundFocusTinter(this, context, attrs);
  }
}
