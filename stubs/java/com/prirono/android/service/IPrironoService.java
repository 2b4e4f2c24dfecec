package com.prirono.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Prirono streaming SDK, which no registry here serves: the streaming service's AIDL interface. The service runs in the
 * app's own process here, so its binder is the interface itself.
 */
public interface IPrironoService extends IInterface {
	/** Starts the streaming client; its port comes back through portCallback. */
	void startPrironoClient(ISetPortCallback portCallback, IErrorCallback errorCallback) throws RemoteException;

	abstract class Stub extends Binder implements IPrironoService {
		private static final String DESCRIPTOR = "com.prirono.android.service.IPrironoService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPrironoService asInterface(IBinder binder) {
			return binder == null ? null : (IPrironoService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
