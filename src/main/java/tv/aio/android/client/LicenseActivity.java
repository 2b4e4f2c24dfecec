/*
 * Shows a licenses screen in which a menu of buttons swaps which of six license panels is visible
 * inside one scroll view, and two scroll buttons move that view. A tap on a scroll button scrolls
 * one step, while gaining focus or a long click starts a repeating scroll loop run on a Handler. A
 * key release or touch release on either scroll button ends the loop and sends focus to the back
 * button, and losing focus or destroying the activity only ends the loop. The handler and runnable
 * fields hold the one live loop, which each start replaces.
 */
package tv.aio.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

public class LicenseActivity extends BaseActivity
        implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener, View.OnFocusChangeListener, View.OnTouchListener {

	private static final String LOG_TAG = "AIO_ACTIVITY_LICENSE_ACTIVITY";

	/**
	 * Pixels moved per step; with SCROLL_DELAY of 100 ms the auto-scroll covers about 10 steps ×
	 * 50 = 500 px per second.
	 */
	private final int SCROLL_RATE = 50;
	private final int SCROLL_DELAY = 100;

	/**
	 * Both fields stay null until the first auto-scroll starts, which is why removeAutoScrolling
	 * checks them.
	 */
	private Handler mScrollingHandler;
	private Runnable mScrollingRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);

		findViewById(R.id.btn_licenses_back).setOnClickListener(this);

		// Every child of the menu group is routed to onClick; a child whose id has no case there
		// only logs a warning.
		ViewGroup menu = (ViewGroup) findViewById(R.id.list_help_licenses_fontablebuttons);
		for (int i = 0; i < menu.getChildCount(); i++) {
			menu.getChildAt(i).setOnClickListener(this);
		}

		// The scroll buttons get five listeners because tap, long press, key release, touch
		// release and focus each drive a different part of the scroll loop.
		Button scrollUpButton = (Button) findViewById(R.id.btn_licenses_scroll_up);
		scrollUpButton.setOnClickListener(this);
		scrollUpButton.setOnKeyListener(this);
		scrollUpButton.setOnFocusChangeListener(this);
		scrollUpButton.setOnLongClickListener(this);
		scrollUpButton.setOnTouchListener(this);
		Button scrollDownButton = (Button) findViewById(R.id.btn_licenses_scroll_down);
		scrollDownButton.setOnClickListener(this);
		scrollDownButton.setOnKeyListener(this);
		scrollDownButton.setOnFocusChangeListener(this);
		scrollDownButton.setOnLongClickListener(this);
		scrollDownButton.setOnTouchListener(this);

		// set focus on back button
		getBackButton().requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_licenses_back:
				finish();
				break;
			case R.id.btn_licenses_scroll_up:
				scrollUp();
				break;
			case R.id.btn_licenses_scroll_down:
				scrollDown();
				break;
			case R.id.btn_help_licenses_termsofuse:
				// Each menu case hides all panels first, resets the scroll position so the new
				// text starts at its top, shows its own panel and puts focus back on the back
				// button, so exactly one panel is visible after a menu click.
				hidePanels();
				scrollToTop();
				findViewById(R.id.container_help_menu_licenses_termsofuse).setVisibility(View.VISIBLE);
				getBackButton().requestFocus();
				break;
			case R.id.btn_help_licenses_apache:
				hidePanels();
				scrollToTop();
				findViewById(R.id.container_help_menu_licenses_apache).setVisibility(View.VISIBLE);
				getBackButton().requestFocus();
				break;
			case R.id.btn_help_licenses_jsonsmart:
				hidePanels();
				scrollToTop();
				findViewById(R.id.container_help_menu_licenses_jsonsmart).setVisibility(View.VISIBLE);
				getBackButton().requestFocus();
				break;
			case R.id.btn_help_licenses_imageloader:
				hidePanels();
				scrollToTop();
				findViewById(R.id.container_help_menu_licenses_imageloader).setVisibility(View.VISIBLE);
				getBackButton().requestFocus();
				break;
			case R.id.btn_help_licenses_openfont:
				hidePanels();
				scrollToTop();
				findViewById(R.id.container_help_menu_licenses_openfont).setVisibility(View.VISIBLE);
				getBackButton().requestFocus();
				break;
			case R.id.btn_help_licenses_creativecommons:
				hidePanels();
				scrollToTop();
				findViewById(R.id.container_help_menu_licenses_creativecommons).setVisibility(View.VISIBLE);
				getBackButton().requestFocus();
				break;
			default:
				Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
				break;
		}
	}

	/**
	 * Jumps without animation, unlike the smooth single steps of scrollUp and scrollDown.
	 */
	private void scrollToTop() {
		ScrollView mainScrollView = (ScrollView) findViewById(R.id.scroll_more_licenses);
		mainScrollView.scrollTo(0, 0);
	}

	private void scrollUp() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_more_licenses);
		if (scrollView != null) {
			// Negative y scrolls toward the top; smoothScrollBy stops at the content edge, so
			// repeated steps at the top or bottom do nothing.
			scrollView.smoothScrollBy(0, -SCROLL_RATE);
		}
	}

	private void scrollDown() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_more_licenses);
		scrollView.smoothScrollBy(0, SCROLL_RATE);
	}

	private void hidePanels() {
		findViewById(R.id.container_help_menu_licenses_termsofuse).setVisibility(View.GONE);
		findViewById(R.id.container_help_menu_licenses_apache).setVisibility(View.GONE);
		findViewById(R.id.container_help_menu_licenses_jsonsmart).setVisibility(View.GONE);
		findViewById(R.id.container_help_menu_licenses_imageloader).setVisibility(View.GONE);
		findViewById(R.id.container_help_menu_licenses_openfont).setVisibility(View.GONE);
		findViewById(R.id.container_help_menu_licenses_creativecommons).setVisibility(View.GONE);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus alone, such as D-pad navigation onto the button, starts auto-scroll. Losing focus,
		// or a key release or touch release in onKey or onTouch, stops it.
		if (hasFocus) {
			if (v.getId() == R.id.btn_licenses_scroll_up) {
				Log.d(LOG_TAG, "Focus changed - scroll up");
				startAutoScrolling(true);
			} else if (v.getId() == R.id.btn_licenses_scroll_down) {
				Log.d(LOG_TAG, "Focus changed - scroll down");
				startAutoScrolling(false);
			}
		} else {
			removeAutoScrolling();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the release of a key on a scroll button is consumed; key presses and other views
		// fall through to default handling.
		boolean rtn = false;

		if (v.getId() == R.id.btn_licenses_scroll_down || v.getId() == R.id.btn_licenses_scroll_up) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				stopAutoScrolling();
				rtn = true;
			}
		}

		return rtn;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true marks the long press as handled so the button does not also fire a click,
		// which would add an extra single step.
		boolean rtn = true;

		switch (v.getId()) {
			case R.id.btn_licenses_scroll_up:
				Log.d(LOG_TAG, "Long scroll up");
				startAutoScrolling(true);
				break;
			case R.id.btn_licenses_scroll_down:
				startAutoScrolling(false);
				Log.d(LOG_TAG, "Long scroll down");
				break;
			default:
				rtn = false;
		}

		return rtn;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false so the button's own touch handling still runs and can recognise the
		// tap or long press.
		boolean rtn = false;
		if (event.getAction() == MotionEvent.ACTION_UP
				&& (v.getId() == R.id.btn_licenses_scroll_up || v.getId() == R.id.btn_licenses_scroll_down)) {
			Log.d(LOG_TAG, "On touch release");
			stopAutoScrolling();
		}
		return rtn;
	}

	/**
	 * The runnable runs one step at once and then reposts itself every SCROLL_DELAY ms. It keeps
	 * going until it is removed, as by stopAutoScrolling, focus loss, onDestroy or the next start.
	 */
	private void startAutoScrolling(final boolean up) {
		Log.d(LOG_TAG, "Start auto scroll");
		// Clearing any earlier runnable first keeps a single loop running, so focus followed by a
		// long click does not double the scroll speed.
		removeAutoScrolling();
		// The Handler binds to the calling thread's looper, here the UI thread, so the steps can
		// touch the scroll view.
		mScrollingHandler = new Handler();
		mScrollingRunnable = new Runnable() {
			@Override
			public void run() {
				if (up) {
					scrollUp();
					Log.d(LOG_TAG, "Scrolling up");
				} else {
					Log.d(LOG_TAG, "Scrolling down");
					scrollDown();
				}
				mScrollingHandler.postDelayed(this, SCROLL_DELAY);
			}
		};
		// The first step runs as soon as the queue allows; later steps wait SCROLL_DELAY each.
		mScrollingHandler.post(mScrollingRunnable);
	}

	private void stopAutoScrolling() {
		removeAutoScrolling();
		//set focus on back button
		Button back = (Button) findViewById(R.id.btn_licenses_back);
		// Moving focus off the scroll button means the next D-pad move onto it is a new focus
		// gain, which starts scrolling again.
		back.requestFocus();
	}

	/** Removes the scroll runnable, if one was started, without moving focus. */
	private void removeAutoScrolling() {
		if (mScrollingHandler != null && mScrollingRunnable != null) {
			mScrollingHandler.removeCallbacks(mScrollingRunnable);
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before super so no queued step runs against the views of a destroyed activity.
		removeAutoScrolling();
		super.onDestroy();
	}

	private Button getBackButton() {
		return (Button) findViewById(R.id.btn_licenses_back);
	}
}
