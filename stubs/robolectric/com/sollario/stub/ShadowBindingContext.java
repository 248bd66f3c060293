/*
 * Part of the start host: binding as on a device. Each bindService first tells AppHost, which
 * creates the service if it is not running, calls its onBind/onRebind for each Intent bound and
 * registers its binder for Robolectric to hand on; onUnbind comes when that Intent's last
 * connection goes.
 */
package com.sollario.stub;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowBindingContext extends ShadowContextImpl {

	@Implementation
	@Override
	protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
		AppHost.bound(service, conn);
		return super.bindService(service, conn, flags);
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		AppHost.unbound(conn);
	}
}
