package com.sollario.teacher.im.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.teacher.util.PreferenceConstants;
import com.sollario.teacher.util.PreferenceUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Holds the one XMPP connection of the app. init() builds it from the settings: host
 * "account_customserver" (default 127.0.0.1), port "account_port" (default 15222), XMPP domain
 * "server" (default im.example), "require_tls" and "reconnect".
 */
public class XmppConnectionManager {
	private static final String TAG = XmppConnectionManager.class.getSimpleName();

	public static final String DEFAULT_HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 15222;

	private static XmppConnectionManager sInstance;
	private static Context sContext;

	private XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (sInstance == null) {
			sInstance = new XmppConnectionManager();
		}
		return sInstance;
	}

	/** The context whose settings init() reads; XXService sets it when it is created. */
	public static void setContext(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Builds a new, not yet connected connection from the settings and makes it the current one.
	 * Without a context the defaults are used.
	 */
	public synchronized XMPPConnection init() {
		String host = DEFAULT_HOST;
		int port = DEFAULT_PORT;
		String domain = PreferenceConstants.SERVER;
		boolean requireTls = false;
		boolean reconnect = true;
		if (sContext != null) {
			host = PreferenceUtils.getPrefString(sContext, PreferenceConstants.CUSTOM_SERVER, DEFAULT_HOST);
			port = readPort(sContext);
			domain = PreferenceUtils.getPrefString(sContext, PreferenceConstants.Server, PreferenceConstants.SERVER);
			requireTls = PreferenceUtils.getPrefBoolean(sContext, PreferenceConstants.REQUIRE_TLS, false);
			reconnect = PreferenceUtils.getPrefBoolean(sContext, PreferenceConstants.AUTO_RECONNECT, true);
		}
		if (TextUtils.isEmpty(host)) {
			host = DEFAULT_HOST;
		}
		if (TextUtils.isEmpty(domain)) {
			domain = PreferenceConstants.SERVER;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
		// smack 3.2.1 shares only SASL PLAIN with the server; TLS only when the settings ask for it
		config.setSecurityMode(requireTls ? ConnectionConfiguration.SecurityMode.required
				: ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		config.setReconnectionAllowed(reconnect);
		config.setRosterLoadedAtLogin(true);
		// login (and a re-login after a reconnect) announces us as available; SmackImpl then
		// sends the presence chosen in the settings
		config.setSendPresence(true);
		Log.i(TAG, "xmpp " + host + ":" + port + " domain " + domain);
		connection = new XMPPConnection(config);
		return connection;
	}

	/** The current connection; built by init() when there is none yet, so it is never null. */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			init();
		}
		return connection;
	}

	/** "account_port" may be stored as text (an EditTextPreference) or as a number. */
	private static int readPort(Context context) {
		Object value = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
				.getAll().get(PreferenceConstants.PORT);
		if (value instanceof Integer) {
			return (Integer) value;
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				Log.w(TAG, "bad port setting: " + value);
			}
		}
		return DEFAULT_PORT;
	}
}
