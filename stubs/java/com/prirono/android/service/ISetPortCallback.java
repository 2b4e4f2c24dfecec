package com.prirono.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: the callback, an AIDL interface, that hears the service's port. */
public interface ISetPortCallback extends IInterface {
	void setPort(int port) throws RemoteException;

	abstract class Stub extends Binder implements ISetPortCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
