package prirono.osa2.listeners;

import prirono.osa2.StreamPlayer;

/**
 * Stand-in for the Prirono streaming SDK, which no registry here serves: asked for the authorization of a stream; it answers through
 * StreamPlayer.setAuthorization.
 */
public interface StreamingAuthenticator {
	void authenticateId(String authId, StreamPlayer streamPlayer);
}
