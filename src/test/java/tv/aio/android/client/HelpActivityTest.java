/*
 * Drives the help screen through its topic buttons and checks with assertShown that each click
 * leaves exactly one panel under container_help_menu_items visible and the rest gone. One test
 * puts a custom HelpActivityHandler into the shared HandlerRegister for the launch and puts a
 * plain one back in a finally block. The licence test follows the licence button into
 * LicenseActivity, then advances the main Looper by fixed spans to see whether the scroll buttons
 * keep scrolling while held and stop once the key or touch is released.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import java.time.Duration;

import org.junit.Test;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.HelpActivityHandler;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;

/**
 * Help: its topics, one panel at a time, the client's topics and the getting-started video; and
 * the licences it opens.
 */
public class HelpActivityTest extends AppTestBase {

	@Test
	public void opensOneTopicAtATimeAndPlaysTheGettingStartedVideo() {
		// Signs in first, so the first-login flag checked at the end belongs to the demo user's
		// session.
		signIn("demo", "demo1234");
		HelpActivity help = launch(HelpActivity.class);
		// The getting-started panel is the one shown at launch, before any topic is clicked.
		assertShown(help, R.id.container_help_menu_getting_started);

		click(help, R.id.btn_help_menu_parental);
		assertShown(help, R.id.container_help_menu_rating);

		click(help, R.id.btn_help_menu_getting_started);
		assertShown(help, R.id.container_help_menu_getting_started);
		// The player fragment is looked up by id through the activity's fragment manager; its
		// video must carry the URL from the help_video_url resource.
		VideoPlayerFragment player = (VideoPlayerFragment) help.getFragmentManager().findFragmentById(R.id.fragment_video_player);
		assertEquals(help.getString(R.string.help_video_url), player.getVideo().getUrl());
		assertFalse(UserSession.getInstance().isFirstLogin());
	}

	@Test
	public void showsTheClientsOwnTopics() {
		// The overriding handler adds one topic built from the fragment_help_share layout and the
		// list_help_share title.
		HandlerRegister.getInstance().setHandler(HelpActivityHandler.class, new HelpActivityHandler() {
			@Override
			public boolean addCustomHelpItems(ViewGroup navLayout, ViewGroup viewPager, HelpActivity helpActivity) {
				addCustomHelpItem(navLayout, viewPager, helpActivity, R.layout.fragment_help_share, R.string.list_help_share);
				return true;
			}
		});
		// The register comes from getInstance and lives on past this test, so the finally block
		// restores a plain handler whether the assertions pass or fail.
		try {
			HelpActivity help = launch(HelpActivity.class);
			ViewGroup menu = help.findViewById(R.id.list_help_menu_buttons);
			ViewGroup panels = help.findViewById(R.id.container_help_menu_items);
			// The client's button and panel are taken as the last children of their containers, so
			// the added topic must come after the built-in ones in both.
			Button clientButton = (Button) menu.getChildAt(menu.getChildCount() - 1);
			View clientPanel = panels.getChildAt(panels.getChildCount() - 1);
			assertEquals(help.getString(R.string.list_help_share), clientButton.getText().toString());

			clientButton.performClick();
			assertShown(help, clientPanel.getId());
			assertEquals(View.VISIBLE, clientPanel.getVisibility());

			click(help, R.id.btn_help_menu_search);
			assertShown(help, R.id.container_help_menu_search);
			// Choosing a built-in topic sets the client's panel back to GONE.
			assertEquals(View.GONE, clientPanel.getVisibility());
		} finally {
			HandlerRegister.getInstance().setHandler(HelpActivityHandler.class, new HelpActivityHandler());
		}
	}

	@Test
	public void readsTheLicencesScrollingWithTheButtons() {
		HelpActivity help = launch(HelpActivity.class);
		click(help, R.id.btn_help_menu_license);
		LicenseActivity licenses = follow(help, LicenseActivity.class);
		ScrollView text = licenses.findViewById(R.id.scroll_more_licenses);

		// Choosing a licence shows its container and hides the terms-of-use one.
		click(licenses, R.id.btn_help_licenses_apache);
		assertEquals(View.VISIBLE, licenses.findViewById(R.id.container_help_menu_licenses_apache).getVisibility());
		assertEquals(View.GONE, licenses.findViewById(R.id.container_help_menu_licenses_termsofuse).getVisibility());

		// A focused scroll button keeps scrolling until its key is released, OK held on it too.
		click(licenses, R.id.btn_help_licenses_termsofuse);
		View down = licenses.findViewById(R.id.btn_licenses_scroll_down);
		// Focus alone starts the scrolling; after 500 ms of Looper time the text must have moved
		// down.
		down.requestFocus();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int scrolled = text.getScrollY();
		assertTrue(scrolled > 0);
		down.performLongClick();
		// Releasing OK after a long click stops the scroll: another 500 ms leaves the position
		// unchanged.
		down.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(scrolled, text.getScrollY());

		// A held one too, until it is let go.
		View up = licenses.findViewById(R.id.btn_licenses_scroll_up);
		up.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(text.getScrollY() < scrolled);
		// The position is read again only after the touch is released, since the scroll moves
		// until then.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		scrolled = text.getScrollY();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(scrolled, text.getScrollY());

		// The back button finishes the licence screen.
		click(licenses, R.id.btn_licenses_back);
		assertTrue(licenses.isFinishing());
	}

	/** The panel is the only one of help's panels that shows. */
	private static void assertShown(HelpActivity help, int panelId) {
		// Every child panel is checked: the one whose id equals panelId must be VISIBLE and every
		// other must be GONE, so an INVISIBLE panel also fails.
		ViewGroup panels = help.findViewById(R.id.container_help_menu_items);
		for (int i = 0; i < panels.getChildCount(); i++) {
			View panel = panels.getChildAt(i);
			assertEquals(panel.getId() == panelId ? View.VISIBLE : View.GONE, panel.getVisibility());
		}
	}
}
