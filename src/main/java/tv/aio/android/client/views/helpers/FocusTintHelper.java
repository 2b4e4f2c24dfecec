package tv.aio.android.client.views.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import tv.aio.android.client.R;

/**
 * Provide methods to implement default focus tinting via overriding the filters on the background color.  Will also check,
 * if requested, another view by ID and if focus on the first view then also filter on the second.
 */
public class FocusTintHelper {

    /**
     * Get the tint other style value.  If it is true then we should apply tinting to another view, based off of the ID
     * WithStyle.
     *
     * @param context Context
     * @param attrs attributes
     * @param def default
     * @return true or false
     */
    public static boolean getTintOtherStyle(Context context, AttributeSet attrs, boolean def) {
        // If the attribute is absent, def is returned unchanged.
        boolean ret = def;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.tintable);
        if (attributes != null) {
            // Indices 0, 1 and 2 are positions within R.styleable.tintable. Reordering that
            // styleable changes which attribute each getter here reads.
            if (attributes.hasValue(2)) {
                ret = attributes.getBoolean(2, def);
            }
            // Once recycled, the TypedArray goes back to the pool and must not be read again.
            attributes.recycle();
        }
        return ret;
    }


    /**
     * Get the background color selector style value.
     *
     * @param context Context
     * @param attrs attributes
     * @param def default
     * @return color id or default
     */
    public static int getBackgroundTintStyle(Context context, AttributeSet attrs, int def) {
        int ret = def;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.tintable);
        if (attributes != null) {
            if (attributes.hasValue(0)) {
                ret = attributes.getColor(0, R.color.transparent);
            }
            attributes.recycle();
        }
        return ret;
    }

    /**
     * Get the second element tint style value.
     *
     * @param context Context
     * @param attrs attributes
     * @return id or -1
     */
    public static int getTintWithStyle(Context context, AttributeSet attrs) {
        // -1 means no second view is configured. addBackgroundFocusTinter checks for exactly this
        // value.
        int ret = -1;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.tintable);
        if (attributes != null) {
            if (attributes.hasValue(1)) {
                ret = attributes.getResourceId(1, R.color.transparent);
            }
            attributes.recycle();
        }
        return ret;
    }

    /**
     * Helper to apply dynamic color filter onto a drawable.
     *
     * @param drawable drawable
     * @param color color to apply
     */
    public static void applyTint(Drawable drawable, int color) {
        // MULTIPLY scales each colour channel of the drawable by the tint. For example, a white
        // pixel becomes the tint colour, and a channel at 255 with a tint of 128 becomes 128.
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Add the tinter to a view.  The color that looks for an attribute set to the tint for the focus.  Will also affect a
     * second element.
     *
     * @param view view to add listener to
     * @param context context
     * @param attrs attributes
     * @return if the implementation is successful
     */
    public static boolean addBackgroundFocusTinter(final View view, Context context, AttributeSet attrs) {
        // check for default tint
        final int tint = FocusTintHelper.getBackgroundTintStyle(context, attrs, R.color.transparent);
        // R.color.transparent is passed as the default, so it serves as the "no tint" marker.
        // Listeners are installed only when a tint attribute differs from it.
        if (tint != R.color.transparent) {
            // need to check for tinting another view
            final int with = FocusTintHelper.getTintWithStyle(context, attrs);
            final boolean tintOther = FocusTintHelper.getTintOtherStyle(context, attrs, false);

            final ViewTreeObserver vto = view.getViewTreeObserver();
            // A second view id needs a global listener, because focus moving to either view must
            // tint. Otherwise a plain focus listener on this view is enough.
            if ((with != -1) && (vto != null)) {
                vto.addOnGlobalFocusChangeListener(new TintOnGlobalFocusChangeListener(view, with, tint, tintOther));
            } else {
                // This replaces any OnFocusChangeListener already set on the view.
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            applyTint(view.getBackground(), tint);
                        } else {
                            if (view.getBackground() != null) {
                                view.getBackground().clearColorFilter();
                            }
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Add the tinter to an image view.  Looks for an attribute set to the tint for the focus and applies it to the
     * image drawable.
     *
     * @param imageView imageView to add listener to
     * @param context context
     * @param attrs attributes
     * @return if the implementation is successful
     */
    public static boolean addImageViewFocusTinter(final ImageView imageView, Context context, AttributeSet attrs) {
        // check for default tint
        final int tint = FocusTintHelper.getBackgroundTintStyle(context, attrs, R.color.transparent);
        if (tint != R.color.transparent) {
            // This replaces any OnFocusChangeListener already set on the image view.
            imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ImageView innerImageView = (ImageView)view;
                    if (innerImageView != null && innerImageView.getDrawable() != null) {
                        if (hasFocus) {
                            applyTint(innerImageView.getDrawable(), tint);
                        } else {
                            // Clearing removes any colour filter on the drawable, whatever set it.
                            innerImageView.getDrawable().clearColorFilter();
                        }
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Simple listener to apply the tints.  There is also some light checking that if either of the views possibly has an
     * invalid reference that we do not crash.
     */
    private static class TintOnGlobalFocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
        /**
         * Weak references keep the observer's listener list from holding the view alive.
         */
        private WeakReference<ViewTreeObserver> mTreeObserver;
        private WeakReference<View> mView;
        private int mWith;
        private int mTint;
        private boolean mTintOther;
        private boolean mAlive;

        public TintOnGlobalFocusChangeListener(View view, int with, int tint, boolean tintOther) {
            super();
            // The observer is captured now. A view's ViewTreeObserver can later stop being alive,
            // after which it must not be used.
            this.mTreeObserver = new WeakReference<ViewTreeObserver>(view.getViewTreeObserver());
            this.mView = new WeakReference<View>(view);
            this.mWith = with;
            this.mTint = tint;
            this.mTintOther = tintOther;
            this.mAlive = true;
        }

        @Override
        public void onGlobalFocusChanged(View from, View to) {
            if (mAlive) {
                ViewTreeObserver vto = mTreeObserver.get();
                View mainView = mView.get();
                // Once mAlive is false, this instance ignores every later event. The replacement
                // registered below takes over from then on.
                mAlive = (mainView != null) && (vto != null) && vto.isAlive();
                boolean alive = mAlive;

                // The old observer died: hand over to a new listener on the view's current observer.
                if (!alive) {
                    if (mainView != null) {
                        vto = mainView.getViewTreeObserver();
                        if (vto != null && vto.isAlive()) {
                            // This registers a fresh listener on the view's current observer. The
                            // old instance stays on the dead observer but no longer acts.
                            vto.addOnGlobalFocusChangeListener(new TintOnGlobalFocusChangeListener(mainView, mWith, mTint, mTintOther));
                            alive = true;
                        }
                    }
                }

                // findViewById searches mainView and its descendants only, so the second view must
                // sit inside the main view.
                View withView = (mainView == null) ? null : mainView.findViewById(mWith);
                // The tint applies while focus is on the main view or the second view. Focus
                // moving anywhere else clears it.
                if (alive && (to != null) && ((to == withView) || (to == mainView))) {
                    if (mainView != null) {
                        applyTint(mainView.getBackground(), mTint);
                    }
                    // The second view is tinted only when tintOther is set. Otherwise it only acts
                    // as a focus trigger.
                    if (mTintOther && (withView != null)) {
                        applyTint(withView.getBackground(), mTint);
                    }
                } else {
                    if ((mainView != null) && (mainView.getBackground() != null)) {
                        mainView.getBackground().clearColorFilter();
                    }
                    if (mTintOther && (withView != null) && (withView.getBackground() != null)) {
                        withView.getBackground().clearColorFilter();
                    }
                }
            }
        }
    }
}
