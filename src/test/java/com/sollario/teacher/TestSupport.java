package com.sollario.teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sollario.stub.AppHost;
import com.sollario.stub.StubServer;
import com.sollario.teacher.im.manager.XmppConnectionManager;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.util.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Each test gets its own stand-in HTTP server, fresh from the seed, and the app pointed at it. */
public abstract class TestSupport {

	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, StubServer.DEFAULT_SEED);
		app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "base_url", server.baseUrl());
		RestClient.init(app);
		RestClient.sUserId = "";
		AppHost.runServices(app);
	}

	@After
	public void stopServer() throws InterruptedException {
		AppHost.stopServices();
		// the XMPP session closes on the service's own thread; the screens get no more messages
		long end = System.currentTimeMillis() + 20000;
		while (XmppConnectionManager.getInstance().getConnection().isConnected()
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		server.stop();
	}

	/**
	 * The app's state after a sign-in as this account (password 123456), as LoginActivity leaves
	 * it; the XMPP session, where a test needs one, is XXService's Login.
	 */
	protected void signedIn(String mobile) {
		PreferenceUtils.setPrefString(app, "real_account", mobile);
		PreferenceUtils.setPrefString(app, "account", mobile);
		PreferenceUtils.setPrefString(app, "password", "123456");
		PreferenceUtils.setPrefBoolean(app, "islogout", false);
		// an XMPP resource of its own keeps the session apart from other clients of the account
		PreferenceUtils.setPrefString(app, "account_resource", getClass().getSimpleName());
		RestClient.sUserId = mobile;
	}

	/** Another XMPP client on prosody, signed in as this account (password 123456) under this resource. */
	protected static XMPPConnection client(String mobile, String resource) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(XmppConnectionManager.DEFAULT_HOST, XmppConnectionManager.DEFAULT_PORT, "im.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection client = new XMPPConnection(config);
		client.connect();
		client.login(mobile, "123456", resource);
		return client;
	}

	/** Runs the main looper as a device would until the condition holds (20 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			AppHost.deliverStarts(RuntimeEnvironment.getApplication());
		}
	}

	/** The next activity the app starts. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Starts prosody (stubs/xmpp) once for the test run; it stops when the JVM ends. One already
	 * listening is used as it is, and left running.
	 */
	protected static synchronized void startProsody() throws Exception {
		if (System.getProperty("test.prosody") != null) {
			return;
		}
		try (Socket listening = new Socket(XmppConnectionManager.DEFAULT_HOST, XmppConnectionManager.DEFAULT_PORT)) {
			System.setProperty("test.prosody", "running");
			return;
		} catch (IOException e) {
			// none yet
		}
		if (new ProcessBuilder("bash", "stubs/xmpp/start.sh").inheritIO().start().waitFor() != 0) {
			fail("prosody did not start");
		}
		System.setProperty("test.prosody", "started");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				new ProcessBuilder("sh", new File("stubs/xmpp/stop.sh").getPath()).inheritIO().start().waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
	}
}
