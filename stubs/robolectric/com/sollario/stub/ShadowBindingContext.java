/*
 * Part of the start host: binding as on a device. Each bindService first tells AppHost, which
 * creates the service if it is not running, calls its onBind/onRebind for each Intent bound and
 * registers its binder for Robolectric to hand on; a bind from another thread is done on the main
 * thread, where a device creates services and calls connections back. onUnbind comes when that
 * Intent's last connection goes; unbinding calls no onServiceDisconnected (a device does that only
 * when the service's process dies), and a connection that is not bound can't be unbound.
 */
package com.sollario.stub;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowBindingContext extends ShadowContextImpl {

	@Implementation
	@Override
	protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> bindService(service, conn, flags));
			return RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0) != null;
		}
		AppHost.bound(service, conn);
		return super.bindService(service, conn, flags);
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection conn) {
		if (!AppHost.unbound(conn)) {
			throw new IllegalArgumentException("Service not registered: " + conn);
		}
		super.unbindService(conn);
	}
}
