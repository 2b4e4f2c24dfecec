package prirono.osa2.listeners;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: connects the system to the streaming service at an address. */
public interface Connector {
	void connect(String host, int port);
}
