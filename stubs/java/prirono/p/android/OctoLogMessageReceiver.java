package prirono.p.android;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: takes the system's log messages. */
public interface OctoLogMessageReceiver {
	void log(String tag, String msg);
}
