package com.prirono.android.client;

/**
 * Stand-in for the Prirono streaming SDK, which no registry here serves. This interface is part of the SDK's client code, like
 * the files beside it in src/main/java: it hears the loopback port the streaming service listens
 * on, once the system is connected to it.
 */
public interface PrironoPortListener {
	void onPortBound(int port);
}
