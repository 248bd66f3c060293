/*
 * Stand-in for the device's download service behind android.app.DownloadManager: a Robolectric
 * shadow (Robolectric's own only queues the request). Named per test with
 * @Config(shadows = {ShadowDownloadService.class, ShadowDownloadService.LegacyRequest.class}).
 * An enqueued request is fetched over HTTP into its destination file on a worker thread, its byte
 * counts following; at the end, on the main thread, its status turns successful (or failed) and
 * ACTION_DOWNLOAD_COMPLETE with its id is sent to the app, as the system does.
 */
package com.sollario.stub;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class ShadowDownloadService extends ShadowDownloadManager {

	@Resetter
	public static void reset() {
		ShadowDownloadManager.reset();
	}

	@Override
	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		final long id = super.enqueue(request);
		final ShadowRequest r = Shadow.extract(request);
		final Context app = RuntimeEnvironment.getApplication();
		r.setStatus(DownloadManager.STATUS_PENDING);
		new Thread(() -> {
			r.setStatus(DownloadManager.STATUS_RUNNING);
			int status = DownloadManager.STATUS_FAILED;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
				File to = new File(r.getDestination().getPath());
				try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(to)) {
					r.setTotalSize(c.getContentLengthLong());
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						r.setBytesSoFar(r.getBytesSoFar() + n);
					}
				}
				status = DownloadManager.STATUS_SUCCESSFUL;
			} catch (Exception e) {
				e.printStackTrace();
			}
			final int end = status;
			new Handler(Looper.getMainLooper()).post(() -> {
				r.setStatus(end);
				app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
						.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			});
		}, "download-" + id).start();
		return id;
	}

	/**
	 * A public folder of any name, as for an app whose target is below Android 10 (legacy external
	 * storage); Robolectric's own refuses all but the standard folders whatever the target. The folder
	 * is under the external storage directory, as on a device (Robolectric puts its public folders
	 * elsewhere).
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowRequest {

		@RealObject
		private DownloadManager.Request request;

		@Override
		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
			}
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}
}
