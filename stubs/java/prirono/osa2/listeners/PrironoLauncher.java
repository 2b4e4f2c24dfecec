package prirono.osa2.listeners;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: starts the streaming service, which is then reached through the connector. */
public interface PrironoLauncher {
	void launchPrironoClient(Connector connector);
}
