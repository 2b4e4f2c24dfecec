package com.prirono.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Stand-in for the Prirono streaming SDK, which no registry here serves: the streaming service. Asked to start the client, it listens on a free
 * loopback port and hands that port back; it serves nothing through it, as the stream players
 * play their streams' own URLs. When it is destroyed it closes the port and says it shut down.
 */
public class StreamService extends Service {
	private static final String LOG_TAG = "StreamService";

	private ServerSocket mServerSocket;
	private IErrorCallback mErrorCallback;

	private final IPrironoService.Stub mBinder = new IPrironoService.Stub() {
		@Override
		public void startPrironoClient(ISetPortCallback portCallback, IErrorCallback errorCallback)
				throws RemoteException {
			mErrorCallback = errorCallback;
			try {
				if (mServerSocket == null) mServerSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				Log.e(LOG_TAG, "Could not listen on loopback", e);
				errorCallback.didShutdown();
				return;
			}
			portCallback.setPort(mServerSocket.getLocalPort());
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		try {
			if (mServerSocket != null) mServerSocket.close();
			if (mErrorCallback != null) mErrorCallback.didShutdown();
		} catch (IOException | RemoteException e) {
			Log.w(LOG_TAG, "Shutting down", e);
		}
		super.onDestroy();
	}
}
