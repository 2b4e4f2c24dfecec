package prirono.p.android.osa;

import prirono.j.util.HashMap;
import prirono.osa2.PrironoSystem;
import prirono.osa2.listeners.PrironoLauncher;

/**
 * Stand-in for the Prirono streaming SDK, which no registry here serves: the system on Android. The problem message files and the device
 * properties would go to the service's stream servers; there are none here.
 */
public class AndroidPrironoSystem extends PrironoSystem {

	public AndroidPrironoSystem(PrironoLauncher launcher, String dynfilesPath, HashMap properties) {
		super(launcher);
	}
}
