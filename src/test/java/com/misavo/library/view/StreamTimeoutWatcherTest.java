/*
 * Calls the watcher's run directly rather than after its delay, and counts the lines logged under
 * the Misavo tag that start with "Video stream error". A stream not marked stopped adds one such
 * line, naming LinearFileTimeout, the timeout, the source and the url. A stopped stream adds none.
 */
package com.misavo.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The watcher the library schedules for a linear ad file: a stream still running when it fires has timed out. */
@RunWith(RobolectricTestRunner.class)
public class StreamTimeoutWatcherTest {

	private static long errorsLogged() {
		// The count covers everything logged in the test, so expecting 1 again at the end shows
		// the stopped stream logged nothing.
		return ShadowLog.getLogsForTag("Misavo").stream().filter(item -> item.msg.startsWith("Video stream error")).count();
	}

	@Test
	public void aRunningStreamReportsItsTimeoutAndAStoppedOneDoesNot() {
		VideoStream stream = new VideoStream();
		stream.url = "http://127.0.0.1/media/ad190.mp4";
		stream.source = "linear file";
		new StreamTimeoutWatcher(stream).run();
		assertEquals(1, errorsLogged());
		String reported = ShadowLog.getLogsForTag("Misavo").get(ShadowLog.getLogsForTag("Misavo").size() - 1).msg;
		assertTrue(reported, reported.contains("LinearFileTimeout") && reported.contains("timeout=10000ms linear file url=http://127.0.0.1/media/ad190.mp4"));

		stream.stopped = true;
		new StreamTimeoutWatcher(stream).run();
		assertEquals(1, errorsLogged());
	}
}
