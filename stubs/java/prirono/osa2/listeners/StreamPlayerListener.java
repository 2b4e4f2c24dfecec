package prirono.osa2.listeners;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: hears what a stream player resolved, first of all the URL to play. */
public interface StreamPlayerListener {
	void gotNewOnDemandStreamDuration(long durationMs);

	void gotUrl(String url, long seekOffset, boolean playAfterBuffer);

	void resolvedNativeSeek(boolean isLive, String playerId);

	void resolvedNoSeek(boolean isLive, String playerId);

	void resolvedOsaSeek(boolean isLive, long durationTimeMs, String playerId);
}
