package com.prirono.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: the callback, an AIDL interface, that hears the service shut down. */
public interface IErrorCallback extends IInterface {
	void didShutdown() throws RemoteException;

	abstract class Stub extends Binder implements IErrorCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
