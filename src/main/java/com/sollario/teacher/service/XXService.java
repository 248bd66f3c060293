package com.sollario.teacher.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.teacher.CilentAppApplication;
import com.sollario.teacher.exception.XXException;
import com.sollario.teacher.im.manager.XmppConnectionManager;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.provider.RosterProvider;
import com.sollario.teacher.smack.SmackImpl;
import com.sollario.teacher.util.NetUtil;
import com.sollario.teacher.util.PreferenceUtils;
import com.sollario.teacher.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The XMPP service: signs in through SmackImpl (on its own worker thread, one job at a time),
 * tells the bound screen the result through IConnectionStatusCallback (0 = signed in, otherwise
 * -1 with the reason), sends chat and group messages, joins and leaves group rooms, and shows a
 * notification for each new message unless that conversation's ChatActivity is bound (it binds
 * with the chat jid as the Intent data).
 */
public class XXService extends BaseService {
	private static final String TAG = XXService.class.getSimpleName();

	public static final int CONNECTED = 0;
	public static final int DISCONNECTED = -1;

	/** How often AlarmReceiver checks that this service still runs. */
	private static final long CHECK_SERVICE_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	private final IBinder mBinder = new XXBinder(this);
	private IConnectionStatusCallback mConnectionStatusCallback;
	private volatile SmackImpl mSmackable;
	/** The SmackImpl whose connection already has our invitation listener. */
	private SmackImpl mInvitationsListened;
	private volatile boolean mLoggingIn;

	private HandlerThread mWorkerThread;
	private Handler mWorker;
	private Handler mMainHandler;
	/** Jids of the conversations whose ChatActivity is bound now. */
	private final Set<String> mOpenChats = new HashSet<String>();

	/** What onBind hands to the screens: getService() is this service. */
	public static class XXBinder extends Binder {
		private final XXService mService;

		XXBinder(XXService service) {
			mService = service;
		}

		public XXService getService() {
			return mService;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		XmppConnectionManager.setContext(this);
		mMainHandler = new Handler(Looper.getMainLooper());
		mWorkerThread = new HandlerThread("XXService");
		mWorkerThread.start();
		mWorker = new Handler(mWorkerThread.getLooper());
		scheduleServiceCheck();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// restarted by the system (null intent) or by AlarmReceiver: sign in again if the user
		// has not logged out
		if (intent == null || AlarmReceiver.BOOT_COMPLETED_ACTION.equals(intent.getAction())) {
			autoLogin();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		super.onBind(intent);
		addOpenChat(intent);
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		addOpenChat(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		if (intent != null && intent.getDataString() != null) {
			synchronized (mOpenChats) {
				mOpenChats.remove(intent.getDataString().toLowerCase());
			}
		}
		// so that the next bind with this Intent calls onRebind
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// SmackImpl keeps the service it was made with: close the session with this service
		logout();
		mWorkerThread.quitSafely();
	}

	private void addOpenChat(Intent intent) {
		if (intent != null && intent.getDataString() != null) {
			synchronized (mOpenChats) {
				mOpenChats.add(intent.getDataString().toLowerCase());
			}
		}
	}

	/** Repeating alarm for AlarmReceiver, which restarts this service when it is gone. */
	private void scheduleServiceCheck() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (am == null) {
			return;
		}
		Intent check = new Intent(this, AlarmReceiver.class);
		check.setAction(AlarmReceiver.ALARM_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, check,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + CHECK_SERVICE_INTERVAL,
				CHECK_SERVICE_INTERVAL, pi);
	}

	private void autoLogin() {
		if (PreferenceUtils.getPrefBoolean(this, "islogout", true) || isAuthenticated()) {
			return;
		}
		String account = PreferenceUtils.getPrefString(this, "real_account", "");
		String password = PreferenceUtils.getPrefString(this, "password", "");
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			Login(account, password);
		}
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
		mConnectionStatusCallback = callback;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	/**
	 * Signs in with the account (the mobile number) and password off the UI thread; the callback
	 * then gets 0, or -1 with the reason. While a sign-in runs, further calls are ignored (the
	 * running one reports). Already signed in as this account reports 0 at once.
	 */
	public void Login(final String account, final String password) {
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			postConnectionFailed("账号或密码为空");
			return;
		}
		if (NetUtil.getNetworkState(this) == 0) {
			postConnectionFailed(NetUtil.NO_NET_WORK);
			return;
		}
		if (mLoggingIn) {
			Log.i(TAG, "login already running");
			return;
		}
		if (isAuthenticated() && account.equalsIgnoreCase(
				XMPPHelper.splitJidAndServer(XmppConnectionManager.getInstance().getConnection().getUser()))) {
			postConnectionStatus(CONNECTED, null);
			return;
		}
		// the per-user chat database is named after RestClient.sUserId (a restart by the system
		// signs in before any screen has set it)
		if (TextUtils.isEmpty(RestClient.sUserId)) {
			RestClient.sUserId = account;
		}
		mLoggingIn = true;
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mSmackable != null && XmppConnectionManager.getInstance().getConnection().isAuthenticated()) {
						// signed in as another account: close that session, the new one gets a new
						// connection
						mSmackable.logout();
					}
					SmackImpl smack = SmackImpl.getInstance(XXService.this);
					mSmackable = smack;
					if (smack.login(account, password)) {
						joinRooms(smack, account);
						postConnectionStatus(CONNECTED, null);
					} else {
						postConnectionFailed("登录失败");
					}
				} catch (XXException e) {
					Log.e(TAG, "login failed", e);
					String reason = e.getLocalizedMessage();
					if (e.getCause() != null && e.getCause().getLocalizedMessage() != null) {
						reason = reason + "\n" + e.getCause().getLocalizedMessage();
					}
					postConnectionFailed(reason);
				} catch (RuntimeException e) {
					Log.e(TAG, "login failed", e);
					postConnectionFailed(e.toString());
				} finally {
					mLoggingIn = false;
				}
			}
		});
	}

	/** Listens for room invitations and rejoins the known group rooms under our nickname. */
	private void joinRooms(SmackImpl smack, String nick) {
		if (mInvitationsListened != smack) {
			smack.addInvitationListener(nick);
			mInvitationsListened = smack;
		}
		if (getApplication() instanceof CilentAppApplication) {
			List<String> rooms = ((CilentAppApplication) getApplication()).getGroupList();
			if (rooms != null && !rooms.isEmpty()) {
				smack.initMultiUserChat(new ArrayList<String>(rooms), nick);
			}
		}
	}

	/** Signed in now (no network traffic; a sign-in still running counts as not signed in). */
	public boolean isAuthenticated() {
		if (mSmackable == null || mLoggingIn) {
			return false;
		}
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		return connection.isConnected() && connection.isAuthenticated();
	}

	/** Sends (or, while signed out, queues) a chat message; store keeps it in the chat history. */
	public void sendMessage(String user, String message, int msgType, boolean store) {
		SmackImpl.getInstance(this).sendMessage(user, message, msgType, store);
	}

	public void sendGroupMessage(String room, String message, int msgType, boolean store) {
		SmackImpl.getInstance(this).sendGroupMessage(room, message, msgType, store);
	}

	/** Joins the group room as nick (after a sign-in that is still running). */
	public void createMultiUserChat(final String room, final String nick) {
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				SmackImpl.getInstance(XXService.this).createMultiUserChat(room, nick);
			}
		});
	}

	/** Leaves the group room and drops its local history. */
	public void leaveRoom(final String room, final String nick) {
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				SmackImpl.getInstance(XXService.this).leaveRoom(room, nick);
			}
		});
	}

	/** Signs out and closes the connection; a later Login starts a new one. */
	public void logout() {
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				SmackImpl smack = mSmackable;
				mSmackable = null;
				if (smack != null && !smack.logout()) {
					// logout gave up early (the session never got its listeners): close it here
					XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
					if (connection.isConnected()) {
						connection.disconnect();
					}
				}
			}
		});
	}

	/** Removes this conversation's notification and its unread count. */
	public void clearNotifications(String jid) {
		if (jid == null) {
			return;
		}
		clearNotification(jid);
		resetNotificationCounter(jid);
	}

	/** A message from jid was stored (SmackImpl): list refresh and, unless its chat is open, a notification. */
	public void newMessage(final String from, final String message) {
		final boolean show;
		synchronized (mOpenChats) {
			show = !mOpenChats.contains(from.toLowerCase());
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyClient(from, XMPPHelper.splitJidAndServer(from), message, show);
			}
		});
	}

	/** The roster changed on the server: observers of the roster table refresh. */
	public void rosterChanged() {
		getContentResolver().notifyChange(RosterProvider.CONTENT_URI, null);
	}

	/** The connection failed or was closed with an error (reason from SmackImpl). */
	public void postConnectionFailed(String reason) {
		postConnectionStatus(DISCONNECTED, reason);
	}

	private void postConnectionStatus(final int status, final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				IConnectionStatusCallback callback = mConnectionStatusCallback;
				if (callback != null) {
					callback.connectionStatusChanged(status, reason);
				}
			}
		});
	}
}
