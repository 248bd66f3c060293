/*
 * Starts the app from its launcher intent and checks the splash screen's version check. With the
 * fixture's version, the splash asks the server for the latest version and goes on to login. When
 * the server's version is raised to 2.0, it opens the download screen instead, whose update button
 * fetches the package and hands it to the installer.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

	@Test
	public void launcherChecksTheVersionThenOpensLogin() {
		// The launcher intent is asserted to name the splash, so the manifest entry is checked as
		// well.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();

		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.requests.contains("GET /api/app/apply/get_apk_latest_version.json"));
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() {
		// Raising the first version record on the server to 2.0 makes it newer than the app, so
		// the splash takes the update path.
		server.state().getAsJsonArray("app_versions").get(0).getAsJsonObject()
				.addProperty("app_version_name", "2.0");
		Robolectric.buildActivity(SplashActivity.class).setup();

		Intent update = nextStarted();
		assertEquals(DownLoadActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(server.fileUrl("teacher.apk"), update.getStringExtra("downloadUrl"));

		DownLoadActivity download = Robolectric.buildActivity(DownLoadActivity.class, update).setup().get();
		assertEquals("新版本：2.0", ((TextView) download.findViewById(R.id.text_version)).getText().toString());
		download.findViewById(R.id.btn_update).performClick();

		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "teacher.apk");
		// The file on external storage has the server's byte length, so the whole package was
		// written before the installer was started.
		assertEquals(server.file("teacher.apk").length, apk.length());
		assertTrue(download.isFinishing());
	}
}
