package prirono.osa2;

import java.util.ArrayList;
import java.util.List;

import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProgressListener;

/**
 * Stand-in for the Prirono streaming SDK, which no registry here serves: the system that streams go through. open() has the launcher start the streaming
 * service, which connects the system to its loopback port; the stream players made before that
 * wait for the connection. It resolves no stream itself: each player hands back its own URL.
 */
public abstract class PrironoSystem {
	private final PrironoLauncher mLauncher;
	private final List<StreamPlayer> mWaitingPlayers = new ArrayList<StreamPlayer>();
	private ProgressListener mStartupListener;
	private boolean mConnected;
	private boolean mClosed;

	protected PrironoSystem(PrironoLauncher launcher) {
		mLauncher = launcher;
	}

	/** Problem messages here are in English only. */
	public void setProblemMessageLanguage(String language) {
	}

	public void setStartupListener(ProgressListener listener) {
		mStartupListener = listener;
	}

	/** The service would tell the stream servers of the player; this one has none to tell. */
	public void addPlayerNameAndVersion(String name, String playerId, String version) {
	}

	public void open() {
		if (mStartupListener != null) mStartupListener.gotProgress(0);
		mLauncher.launchPrironoClient(new Connector() {
			@Override
			public void connect(String host, int port) {
				connected();
			}
		});
	}

	public StreamPlayer createStreamPlayer(String url) {
		return new StreamPlayer(this, url);
	}

	/** Closes the system: its players get no stream once it is closed. */
	public synchronized void close() {
		mClosed = true;
		mWaitingPlayers.clear();
	}

	/** Tells whether the service is connected; if not, the player waits for it. */
	synchronized boolean connectedOrWait(StreamPlayer player) {
		if (mClosed) return false;
		if (!mConnected && !mWaitingPlayers.contains(player)) mWaitingPlayers.add(player);
		return mConnected;
	}

	private void connected() {
		List<StreamPlayer> waiting;
		synchronized (this) {
			if (mClosed) return;
			mConnected = true;
			waiting = new ArrayList<StreamPlayer>(mWaitingPlayers);
			mWaitingPlayers.clear();
		}
		if (mStartupListener != null) mStartupListener.gotProgress(100);
		for (StreamPlayer player : waiting) {
			player.play();
		}
	}
}
