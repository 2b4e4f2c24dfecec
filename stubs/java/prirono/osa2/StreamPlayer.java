package prirono.osa2;

import java.util.UUID;

import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.StreamPlayerListener;
import prirono.osa2.listeners.StreamingAuthenticator;

/**
 * Stand-in for the Prirono streaming SDK, which no registry here serves: the player of one stream. After requestPlay() it waits for the system's
 * connection and, when an authenticator is set, for the authorization it asks for; then it hands
 * the stream's URL back through gotUrl.
 */
public class StreamPlayer {
	private final PrironoSystem mSystem;
	private final String mUrl;
	private final String mAuthId = UUID.randomUUID().toString();
	private ProblemListener mProblemListener;
	private StreamingAuthenticator mAuthenticator;
	private StreamPlayerListener mListener;
	private String mToken;
	private boolean mPlayRequested;
	private boolean mClosed;

	StreamPlayer(PrironoSystem system, String url) {
		mSystem = system;
		mUrl = url;
	}

	public void setProblemListener(ProblemListener listener) {
		mProblemListener = listener;
	}

	public void setStreamingAuthenticator(StreamingAuthenticator authenticator) {
		mAuthenticator = authenticator;
	}

	public void setAuthorization(String authInfo, String token) {
		mToken = token;
		play();
	}

	public void setListener(StreamPlayerListener listener) {
		mListener = listener;
	}

	public void requestPlay() {
		mPlayRequested = true;
		play();
	}

	public void requestPlayAbort() {
		mPlayRequested = false;
	}

	/** Closes the player; a problem given as the reason reaches its problem listener. */
	public void close(Problem reason) {
		mClosed = true;
		mPlayRequested = false;
		if (reason != null && mProblemListener != null) mProblemListener.gotProblem(reason);
	}

	void play() {
		if (!mPlayRequested || mClosed || !mSystem.connectedOrWait(this)) return;
		if (mAuthenticator != null && mToken == null) {
			mAuthenticator.authenticateId(mAuthId, this);
			return;
		}
		mPlayRequested = false;
		if (mListener != null) mListener.gotUrl(mUrl, 0, true);
	}
}
