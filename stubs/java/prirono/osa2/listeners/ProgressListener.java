package prirono.osa2.listeners;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: hears how far the system has started. */
public interface ProgressListener {
	void gotProgress(int percent);
}
