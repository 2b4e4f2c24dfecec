package prirono.p.android.osa;

import prirono.j.util.HashMap;
import prirono.osa2.PrironoSystem;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.p.android.OctoLogMessageReceiver;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: makes the system that the launcher's service serves. */
public class AndroidPrironoCreator {

	private AndroidPrironoCreator() {
	}

	/** The close task runs when the system is closed. */
	public static PrironoSystem create(PrironoLauncher launcher, OctoLogMessageReceiver logger, final Runnable closeTask,
			String dynfilesPath, HashMap properties) {
		logger.log("AndroidPrironoCreator", "Creating the system, dynfiles: " + dynfilesPath);
		return new AndroidPrironoSystem(launcher, dynfilesPath, properties) {
			@Override
			public void close() {
				super.close();
				closeTask.run();
			}
		};
	}
}
