/*
 * Exercises the settings screen: the sound and vibration switches, the rows that open the points,
 * password and feedback screens, and logging out from the main tab screen. The XMPP server is
 * started once for the class for the tests that use the service. The signedIn override also stores
 * the login password, so the prefs look as they do after a real login. A row tap is checked by the
 * intent it starts, the target activity is then built from that intent, and server-side effects
 * are read from the server's lists after waiting for them.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollario.stub.AppHost;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and what its rows open: about, password, feedback; and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

	/**
	 * Started once for the whole class, because the password and logout tests sign in through the
	 * XMPP service.
	 */
	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	/** Signed in as LoginActivity leaves the prefs. */
	protected void signedIn(String mobile) {
		super.signedIn(mobile);
		// The update screen compares the old password against this value without any request, as
		// the wrong-old-password test shows. newTeacher gives the server and XMPP accounts the
		// same value.
		PreferenceUtils.setPrefString(app, "login_password", "123456");
	}

	/** Taps settings row i (0 class settings … 6 update check) and returns the screen it starts. */
	private Intent row(SettingActivity settings, int i) {
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.layout);
		// The click goes to the inner set_layout of a row, picked by its position in the layout.
		// The indices used here are 1 for password, 3 for feedback and 5 for points, so reordering
		// the rows changes them.
		rows.getChildAt(i).findViewById(R.id.set_layout).performClick();
		return nextStarted();
	}

	private static int shownIcon(ImageView view) {
		// Reads back the resource id the drawable was created from, so the assertions can tell
		// icon_on from icon_off.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private void waitForToast(String text) {
		// String.valueOf turns a missing toast into the text "null", so the check just stays false
		// until a toast with this text appears.
		waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void switchesShowTheirSettingsAndAboutShowsThePoints() {
		signedIn("13800000001");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ImageView sound = (ImageView) settings.findViewById(R.id.btn_set_sound);
		ImageView vibration = (ImageView) settings.findViewById(R.id.btn_set_vibration);
		// unset: no sound, and vibration on as the notification has it
		assertEquals(R.drawable.icon_off, shownIcon(sound));
		assertEquals(R.drawable.icon_on, shownIcon(vibration));
		// One tap each flips both the stored booleans and the shown icons: sound goes from off to
		// on, and vibration goes from on to off.
		sound.performClick();
		vibration.performClick();
		assertTrue(PreferenceUtils.getPrefBoolean(app, "ringtone", false));
		assertEquals(R.drawable.icon_on, shownIcon(sound));
		assertFalse(PreferenceUtils.getPrefBoolean(app, "vibration_list", true));
		assertEquals(R.drawable.icon_off, shownIcon(vibration));

		// Row 5 opens the points screen. The first points line fills in from the server after
		// setup, hence the wait, and the app points line is checked once that has arrived.
		UserScoreActivity about = Robolectric.buildActivity(UserScoreActivity.class, row(settings, 5)).setup().get();
		TextView points = (TextView) about.findViewById(R.id.text_sollario_score);
		waitUntil(() -> "积分：80".equals(points.getText().toString()));
		assertEquals("应用积分：120", ((TextView) about.findViewById(R.id.text_user_score)).getText().toString());
	}

	/** A teacher of this test's own, on the server and on prosody, so no other session's password changes. */
	private void newTeacher(String mobile) throws Exception {
		JsonObject user = new JsonObject();
		// nextId gives the new record a fresh id in the users list, so it does not clash with
		// fixture users.
		user.addProperty("id", server.nextId("users"));
		user.addProperty("mobile", mobile);
		user.addProperty("password", "123456");
		user.addProperty("name", "赵老师");
		user.addProperty("role", 3);
		user.addProperty("gender", "F");
		server.list("users").add(user);
		// The same mobile and password are registered with prosodyctl on the im.example domain.
		// The config comes from the stub.prosody.cfg system property or the default path, and a
		// non-zero exit code fails the test before any sign-in.
		Process register = new ProcessBuilder("prosodyctl", "--config",
				System.getProperty("stub.prosody.cfg", "stubs/xmpp/prosody.cfg.lua"), "register", mobile, "im.example",
				"123456").inheritIO().start();
		assertEquals(0, register.waitFor());
	}

	@Test
	public void aChangedPasswordIsTheOneTheNextSignInUses() throws Exception {
		newTeacher("13800000077");
		signedIn("13800000077");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Intent change = row(settings, 1);
		assertEquals(UpdatePasswordAcitvity.class.getName(),
				app.getPackageManager().resolveActivity(change, 0).activityInfo.name);
		UpdatePasswordAcitvity update = Robolectric.buildActivity(UpdatePasswordAcitvity.class, change).setup().get();
		((EditText) update.findViewById(R.id.edit_old_password)).setText("123456");
		((EditText) update.findViewById(R.id.edit_new_password)).setText("654321");
		((EditText) update.findViewById(R.id.edit_confirm_password)).setText("654321");
		update.findViewById(R.id.btn_sumbit).performClick();
		waitForToast(app.getString(R.string.update_password_success));
		// The server's user record now holding the new password proves the change was sent, not
		// just toasted.
		assertEquals("654321", server.find("users", "mobile", "13800000077").get("password").getAsString());

		// the app starts again and continues the remembered session, signing in with the new password
		PreferenceUtils.setPrefInt(app, "isupdate", 1);
		XXService service = AppHost.service(XXService.class);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(service::isAuthenticated);
		assertEquals(FragmentTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Logging out at the end keeps this authenticated session from carrying over into later
		// tests that fetch the same service.
		service.logout();
	}

	@Test
	public void aWrongOldPasswordOrAMismatchIsRefusedBeforeAnyRequest() {
		signedIn("13800000001");
		UpdatePasswordAcitvity update = Robolectric.buildActivity(UpdatePasswordAcitvity.class).setup().get();
		EditText old = (EditText) update.findViewById(R.id.edit_old_password);
		((EditText) update.findViewById(R.id.edit_new_password)).setText("654321");
		((EditText) update.findViewById(R.id.edit_confirm_password)).setText("654320");
		old.setText("123456");
		update.findViewById(R.id.btn_sumbit).performClick();
		// With the right old password, the mismatch between new and confirm is reported. The old
		// password is then made wrong, and that gets its own toast.
		assertEquals(app.getString(R.string.new_password_wrong), ShadowToast.getTextOfLatestToast());
		old.setText("111111");
		update.findViewById(R.id.btn_sumbit).performClick();
		assertEquals(app.getString(R.string.old_password_wrong), ShadowToast.getTextOfLatestToast());
		// server.requests still being empty shows that neither refusal reached the network.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void feedbackReachesTheServerAndEmptyIsRefused() {
		signedIn("13800000001");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		FedActivity fed = Robolectric.buildActivity(FedActivity.class, row(settings, 3)).setup().get();
		EditText text = (EditText) fed.findViewById(R.id.edit);
		// Whitespace-only text counts as empty: it is refused with a toast, and no suggestion is
		// stored.
		text.setText("  ");
		fed.findViewById(R.id.btn_release).performClick();
		assertEquals(app.getString(R.string.enter_content), ShadowToast.getTextOfLatestToast());
		assertTrue(server.list("suggestions").size() == 0);

		text.setText("希望增加作业模板");
		fed.findViewById(R.id.btn_release).performClick();
		waitForToast("反馈成功");
		JsonObject sent = server.find("suggestions", "user", "13800000001");
		assertEquals("希望增加作业模板", sent.get("suggest").getAsString());
		// After a successful send, the feedback screen finishes itself.
		assertTrue(fed.isFinishing());
	}

	@Test
	public void logoutLandsOnOneLoginScreenWithIslogoutSet() {
		signedIn("13800000002");
		XXService service = AppHost.service(XXService.class);
		// The service is signed in directly and awaited, so the logout has a live session to end.
		service.Login("13800000002", "123456");
		waitUntil(service::isAuthenticated);
		ActivityController<FragmentTabActivity> main = Robolectric.buildActivity(FragmentTabActivity.class).setup();
		((TabHost) main.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		waitUntil(() -> main.get().findViewById(R.id.gv_home_list) != null);
		GridView grid = (GridView) main.get().findViewById(R.id.gv_home_list);
		waitUntil(() -> grid.getChildCount() == 4);
		// performItemClick with position and id 3 reaches the grid's item click listener as a user
		// tap would.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
		// Idling the main looper lets the settings screen finish starting before the exit tap.
		shadowOf(Looper.getMainLooper()).idle();

		settings.findViewById(R.id.btn_exit).performClick();
		// Exactly one LoginActivity may be started: once the main screen is finishing and the
		// service is signed out, the null check below fails if another activity was queued.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitUntil(() -> main.get().isFinishing() && !service.isAuthenticated());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(PreferenceUtils.getPrefBoolean(app, "islogout", false));
		assertTrue(settings.isFinishing());
	}
}
