/*
 * Turns a button into a scroll control for a ScrollView. A click scrolls once by a fixed step,
 * while gaining focus or a long press starts repeating that step every SCROLL_DELAY ms through a
 * Handler. Releasing a key or a touch stops the repetition and moves focus to a default view, and
 * losing focus stops it too and clears the focus tint. Starting and stopping share one Handler and
 * Runnable, and each new start cancels the previous runnable first so only one loop runs.
 */
package tv.aio.android.client.views.listener;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import tv.aio.android.client.R;

public class ScrollButtonListener implements
        View.OnFocusChangeListener,
        View.OnClickListener,
        View.OnKeyListener,
        View.OnTouchListener,
        View.OnLongClickListener {

  public enum Direction {
    UP, DOWN
  }

  private static final int SCROLL_RATE = 25;
  private static final int SCROLL_DELAY = 100;

  private ScrollView mScrollView;
  private int mScrollRate;
  private View mDefaultFocus;

  private Handler mScrollingHandler;
  private Runnable mScrollingRunnable;

  public ScrollButtonListener(ScrollView scrollView, Direction direction,
                              View defaultFocus) {
    mScrollView = scrollView;
    // Pixels per step for smoothScrollBy's y offset: +25 for DOWN, -25 for UP.
    mScrollRate = (direction == Direction.DOWN) ? SCROLL_RATE
            : -SCROLL_RATE;
    mDefaultFocus = defaultFocus;
  }


  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      startAutoScrolling();

      int color = v.getContext().getResources().getColor(R.color.button_on);
      // MULTIPLY tints the background with the button_on colour for as long as the button keeps
      // focus.
      v.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    } else {
      if (mScrollingHandler != null && mScrollingRunnable != null) {
        mScrollingHandler.removeCallbacks(mScrollingRunnable);
      }
      if (v.getBackground() != null) {
        v.getBackground().clearColorFilter();
      }
    }
  }

  @Override
  public void onClick(View v) {
    scroll();
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only ACTION_UP is consumed, after stopping the loop; key-downs return false so normal key
    // handling still runs.
    boolean consumed = true;
    if (event.getAction() == KeyEvent.ACTION_UP) {
      stopAutoScrolling();
    } else {
      consumed = false;
    }

    return consumed;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      stopAutoScrolling();
    }

    // Returning false lets the view still handle the touch as a click or a long click.
    return false;
  }

  @Override
  public boolean onLongClick(View v) {
    startAutoScrolling();

    // Returning true consumes the long press, so no click follows when it is released.
    return true;
  }

  private void startAutoScrolling() {
    // Drop any scrolling already in progress so only one runnable is active
    if (mScrollingHandler != null && mScrollingRunnable != null) {
      mScrollingHandler.removeCallbacks(mScrollingRunnable);
    }

    mScrollingHandler = new Handler();

    mScrollingRunnable = new Runnable() {
      @Override
      public void run() {
        scroll();
        // Reposting itself keeps scrolling until removeCallbacks cancels it; for example, holding
        // for one second gives about ten steps of 25 px.
        mScrollingHandler.postDelayed(this, SCROLL_DELAY);
      }
    };

    mScrollingHandler.post(mScrollingRunnable);
  }

  private void stopAutoScrolling() {
    if (mScrollingHandler != null && mScrollingRunnable != null) {
      mScrollingHandler.removeCallbacks(mScrollingRunnable);
    }

    if (mDefaultFocus != null) {
      // If this button held focus, moving focus away also fires onFocusChange(false) on it, which
      // clears its tint.
      mDefaultFocus.requestFocus();
    }

  }

  private void scroll() {
    mScrollView.smoothScrollBy(0, mScrollRate);
  }
}
