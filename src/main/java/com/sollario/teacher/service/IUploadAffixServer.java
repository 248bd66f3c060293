package com.sollario.teacher.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.sollario.teacher.model.Jobs;

import java.util.List;
import java.util.Map;

/**
 * What UploadAffixServer reports to bound clients (PublishOprate polls the progress). The Java
 * form of an AIDL interface, for a service in this process.
 */
public interface IUploadAffixServer extends IInterface {

	int getUploadProgress() throws RemoteException;

	String getUploadingFile() throws RemoteException;

	int getUploadIndex() throws RemoteException;

	Map getProgerssMap() throws RemoteException;

	List<Jobs> getPublishFiles() throws RemoteException;

	abstract class Stub extends Binder implements IUploadAffixServer {
		private static final String DESCRIPTOR = "com.sollario.teacher.service.IUploadAffixServer";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service's binder: it runs in this process. */
		public static IUploadAffixServer asInterface(IBinder binder) {
			return binder == null ? null : (IUploadAffixServer) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
