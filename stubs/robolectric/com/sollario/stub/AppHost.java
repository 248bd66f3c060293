/*
 * The host of the start command: Robolectric stands in for the device. It launches the app's
 * launcher activity, runs the main looper as a device would, starts each activity the app starts,
 * prints it, and saves a PNG of each screen under target/screens/.
 */
package com.sollario.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.sollario.teacher.service.XXService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	private int screens;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		runServices(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> current = launch(intent);
		long end = System.currentTimeMillis() + Long.getLong("host.seconds", 20) * 1000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			deliverStarts(app);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && resolve(app, next) != null) {
				save(current.get());
				if (!current.get().isFinishing()) {
					current.pause().stop();
				}
				current = launch(next);
			} else if (next != null) {
				System.out.println("[host] started outside the app: " + next);
			}
		}
		save(current.get());
	}

	private static final Map<String, Service> services = new HashMap<String, Service>();
	/** What each service's onBind gave, handed to every connection to it. */
	private static final Map<String, IBinder> binders = new HashMap<String, IBinder>();

	/** As a device does: the app's services are created when first started or bound. */
	public static void runServices(Application app) {
		services.clear();
		binders.clear();
		bindings.clear();
		rebind.clear();
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** As a device does when it resets: the app's services end. */
	public static void stopServices() {
		for (Service service : services.values()) {
			service.onDestroy();
		}
		services.clear();
	}

	/** The running instance of one of the app's services. */
	public static <T extends Service> T service(Class<T> type) {
		return type.cast(serviceFor(new Intent(RuntimeEnvironment.getApplication(), type)));
	}

	/**
	 * Hands each startService call of the app to its running service. Robolectric records each
	 * bindService as a started service too, which a device does not pass to onStartCommand; the app
	 * binds with the plain intent, without extras, so such records are left out.
	 */
	public static void deliverStarts(Application app) {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getExtras() != null) {
				Service service = serviceFor(started);
				if (service != null) {
					service.onStartCommand(started, 0, 1);
				}
			}
		}
	}

	/** The Intent each open connection bound with (ShadowBindingContext reports binds and unbinds). */
	private static final Map<ServiceConnection, Intent> bindings = new HashMap<ServiceConnection, Intent>();
	/** Intents bound before, and whether their service asked for onRebind when they were unbound. */
	private static final Map<Intent.FilterComparison, Boolean> rebind = new HashMap<Intent.FilterComparison, Boolean>();

	/**
	 * As a device does, before Robolectric's bindService hands the connection its binder: the
	 * service is created if it is not running, and an Intent's first connection brings onBind, or
	 * onRebind if onUnbind asked for it.
	 */
	static void bound(Intent intent, ServiceConnection conn) {
		Intent.FilterComparison key = new Intent.FilterComparison(intent);
		boolean first = !isOpen(key);
		bindings.put(conn, intent);
		Service service = serviceFor(intent);
		if (service == null) {
			return;
		}
		if (first) {
			Boolean again = rebind.put(key, false);
			if (again == null) {
				IBinder binder = service.onBind(intent);
				if (!binders.containsKey(service.getClass().getName())) {
					binders.put(service.getClass().getName(), binder);
				}
			} else if (again) {
				service.onRebind(intent);
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service.getClass()), binders.get(service.getClass().getName()));
	}

	/** An Intent's last connection going brings onUnbind; false where the connection was not bound. */
	static boolean unbound(ServiceConnection conn) {
		Intent intent = bindings.remove(conn);
		Service service = intent == null ? null : serviceFor(intent);
		if (service != null && !isOpen(new Intent.FilterComparison(intent))) {
			rebind.put(new Intent.FilterComparison(intent), service.onUnbind(intent));
		}
		return intent != null;
	}

	private static boolean isOpen(Intent.FilterComparison key) {
		for (Intent open : bindings.values()) {
			if (key.equals(new Intent.FilterComparison(open))) {
				return true;
			}
		}
		return false;
	}

	/** The running service an Intent names, created on first use. */
	static Service serviceFor(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		if (info == null) {
			return null;
		}
		Service service = services.get(info.serviceInfo.name);
		if (service == null) {
			try {
				service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class),
						intent).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(info.serviceInfo.name, service);
		}
		return service;
	}

	private ActivityController<? extends Activity> launch(Intent intent) {
		Class<? extends Activity> type = resolve(RuntimeEnvironment.getApplication(), intent);
		System.out.println("[host] start " + type.getName() + " " + intent);
		return Robolectric.buildActivity(type, intent).setup();
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> resolve(Application app, Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private void save(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d-%s.png", ++screens,
				activity.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[host] screen " + file);
	}
}
