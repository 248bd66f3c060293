package com.sollario.teacher.oprate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.sollario.teacher.model.Jobs;
import com.sollario.teacher.service.IUploadAffixServer;
import com.sollario.teacher.service.UploadAffixServer;

import java.util.ArrayList;

/**
 * Starts UploadAffixServer for a publish with an attachment and passes its upload progress to the
 * screen: what 16 with the percent as an Integer, each time it changes, until 100. The outcome of
 * the publish comes as the service's broadcast; the screen's receiver then calls
 * terminateAffixService.
 * <p>
 * One instance for the app; each get hands it the calling screen's handler. It may be called
 * from a worker thread: the polling runs on the main thread.
 */
public class PublishOprate {

	/** Message to the screen's handler: obj is the upload percent (Integer). */
	public static final int MSG_PROGRESS = 16;
	private static final long POLL_INTERVAL = 300;

	private static PublishOprate instance;

	private Context context;
	private Handler screenHandler;
	private final Handler poller = new Handler(Looper.getMainLooper());
	private IUploadAffixServer server;
	private boolean bound;
	private boolean polling;
	private int lastProgress = -1;

	private PublishOprate() {
	}

	public static synchronized PublishOprate getPublishOprateInstance(Handler handler,
			Activity activity) {
		if (instance == null) {
			instance = new PublishOprate();
		}
		instance.screenHandler = handler;
		instance.context = activity.getApplicationContext();
		return instance;
	}

	/**
	 * Uploads jobs.get(0).filePath, then publishes the job with the returned file id as
	 * publishType says: 1 homework, 2 notice, 3 answer, 4 class post, 5 comment, 6 class cover.
	 * token is not used: the service takes the signed-in user.
	 */
	public synchronized void startPulishJob(String token, ArrayList<Jobs> jobs, int publishType) {
		Intent intent = new Intent(context, UploadAffixServer.class);
		intent.putParcelableArrayListExtra("affix", jobs);
		intent.putExtra("publishType", publishType);
		context.startService(intent);
		if (!bound) {
			bound = context.bindService(new Intent(context, UploadAffixServer.class), connection,
					Context.BIND_AUTO_CREATE);
		}
		poller.post(new Runnable() {
			@Override
			public void run() {
				lastProgress = -1;
				if (!polling) {
					polling = true;
					poller.post(pollTask);
				}
			}
		});
	}

	/** Stops the progress reports and the service. */
	public synchronized void terminateAffixService() {
		poller.removeCallbacks(pollTask);
		polling = false;
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
		server = null;
		context.stopService(new Intent(context, UploadAffixServer.class));
	}

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			server = IUploadAffixServer.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			server = null;
		}
	};

	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (!polling) {
				return;
			}
			if (server != null) {
				try {
					int progress = server.getUploadProgress();
					if (progress != lastProgress) {
						lastProgress = progress;
						if (screenHandler != null) {
							screenHandler.obtainMessage(MSG_PROGRESS, Integer.valueOf(progress))
									.sendToTarget();
						}
					}
					if (progress >= 100) {
						polling = false;
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			poller.postDelayed(this, POLL_INTERVAL);
		}
	};
}
