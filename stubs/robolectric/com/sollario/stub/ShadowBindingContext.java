/*
 * Part of the start host: binding as on a device. Robolectric hands each bindService the binder
 * AppHost registered up front; this shadow also tells AppHost, which calls the running service's
 * onBind/onRebind for each Intent bound and onUnbind when that Intent's last connection goes.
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
		boolean bound = super.bindService(service, conn, flags);
		if (bound) {
			AppHost.bound(service, conn);
		}
		return bound;
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		AppHost.unbound(conn);
	}
}
