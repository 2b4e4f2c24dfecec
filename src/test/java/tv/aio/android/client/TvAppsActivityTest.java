/*
 * Checks the partner apps screen against the tvApps groups on the stub server.
 * linear_layout_tv_apps is a vertical list in which each group adds a label view, then rows of up
 * to three TVAppButton. A click starts the installed app's launcher activity, or, when the app is
 * not installed, opens its launch URL with ACTION_VIEW; when nothing can be started the screen
 * stays open. Tests reach buttons by row and index in that list, and label views count as rows.
 */
package tv.aio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;

import tv.aio.android.client.model.TVAppButton;

/**
 * The partner apps' screen: the apps grouped under their labels, three to a row, with their
 * images; a click launches the app.
 */
public class TvAppsActivityTest extends AppTestBase {

	@Test
	public void browsesTheAppsGroupedThreeToARowWithTheirImages() {
		// Two more streaming apps, so that the group's four apps take two rows.
		JSONArray streaming = (JSONArray) ((JSONObject) mServer.getState().tvApps.get(0)).get("apps");
		// The streaming group has two apps in the stub data. With the two copies it has four,
		// which take a row of three and a row of one.
		for (int i = 0; i < 2; i++) {
			// The copy is a new map, so the new display_name leaves the first app's name
			// unchanged.
			JSONObject copy = new JSONObject((JSONObject) streaming.get(0));
			copy.put("display_name", "More " + i);
			streaming.add(copy);
		}
		signIn("demo", "demo1234");
		TvAppsActivity activity = launch(TvAppsActivity.class);

		LinearLayout grid = activity.findViewById(R.id.linear_layout_tv_apps);
		// Streaming label, row of 3, row of 1, Games label, then the games row: 5 children.
		assertEquals(5, grid.getChildCount());
		assertEquals("Streaming", ((TextView) grid.getChildAt(0)).getText().toString());
		assertEquals(3, ((ViewGroup) grid.getChildAt(1)).getChildCount());
		assertEquals(1, ((ViewGroup) grid.getChildAt(2)).getChildCount());
		assertEquals("Games", ((TextView) grid.getChildAt(3)).getText().toString());
		// Puzzle Park is the first button of the Games row, the last child.
		TVAppButton puzzle = (TVAppButton) ((ViewGroup) grid.getChildAt(4)).getChildAt(0);
		assertEquals("Puzzle Park", puzzle.getThirdPartyApp().getDisplayName());
		// The images load in the background, so waitUntil polls until the button's drawable has
		// become a StateListDrawable.
		waitUntil(() -> puzzle.getDrawable() instanceof StateListDrawable);
	}

	@Test
	public void launchesAnInstalledAppByItsPackage() {
		// A launcher activity is registered for the package, so the app counts as installed.
		ComponentName main = new ComponentName("com.example.tuneradio", "com.example.tuneradio.Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		// An activity only counts as a launcher when it has the MAIN action and the LAUNCHER
		// category.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
		TvAppsActivity activity = launchSignedIn();

		// Without the extra apps, row 1 is the streaming row with both apps; index 1 is the radio
		// app registered above.
		appButton(activity, 1, 1).performClick();

		assertEquals(main, nextStarted(activity).getComponent());
	}

	@Test
	public void opensTheLaunchUrlOfAnAppThatIsNotInstalled() {
		TvAppsActivity activity = launchSignedIn();

		// Index 0 of that row is an app that is not installed, so its launch URL is opened
		// instead.
		appButton(activity, 1, 0).performClick();

		Intent next = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("movievault://home", next.getDataString());
	}

	@Test
	public void staysWhenNothingCanLaunchTheApp() {
		// With checkActivities on, starting an intent that no activity handles throws, as on a
		// device; the screen must survive it.
		shadowOf(app()).checkActivities(true);
		TvAppsActivity activity = launchSignedIn();

		// Row 3 is the Games row, since the streaming group takes only rows 1 and 2 here.
		appButton(activity, 3, 0).performClick();

		assertFalse(activity.isFinishing());
	}

	/**
	 * The stub server's data is left as it is, so the grid has four children: label, streaming
	 * row, label, games row.
	 */
	private TvAppsActivity launchSignedIn() {
		signIn("demo", "demo1234");
		return launch(TvAppsActivity.class);
	}

	private static TVAppButton appButton(TvAppsActivity activity, int row, int index) {
		// row is a child index in the grid, and label views count, so app rows are 1 and 3 with
		// the stub data.
		ViewGroup grid = activity.findViewById(R.id.linear_layout_tv_apps);
		return (TVAppButton) ((ViewGroup) grid.getChildAt(row)).getChildAt(index);
	}
}
