/*
 * Drives the login and splash screens under Robolectric against the seeded HTTP server and the
 * chat server. Each test checks which screen is started next, what is left in preferences and the
 * local contacts database, or which toast appears. login fills both fields and taps the button
 * without waiting, and rememberedSession writes the preference keys the splash screen reads to
 * decide between signing in directly and showing login.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollario.teacher.provider.DBAdapter;
import com.sollario.teacher.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

	/**
	 * Sign-in also logs into XMPP, so the chat server has to be up before any test in the class.
	 */
	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	/**
	 * The method returns straight after the tap; callers wait on the next started intent or on a
	 * toast.
	 */
	private LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void signsInOverHttpAndXmppThenOpensTheMainScreen() {
		login("13800000001", "123456");

		// The main screen is expected as the next started activity once both sign-ins succeed.
		Intent main = nextStarted();
		assertEquals(FragmentTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("13800000001", PreferenceUtils.getPrefString(app, "real_account", ""));
		assertEquals("123456", PreferenceUtils.getPrefString(app, "password", ""));
		// The default passed here is true, so a missing key would also fail the check that sign-in
		// cleared the logout flag.
		assertFalse(PreferenceUtils.getPrefBoolean(app, "islogout", true));
		DBAdapter db = new DBAdapter(app).open();
		Cursor contacts = db.getAllContacts();
		// A non-empty contacts table shows that sign-in stored the contact list locally.
		assertTrue(contacts.getCount() > 0);
		contacts.close();
		// The cursor and the database are closed so the next test does not find the file still
		// open.
		db.close();
	}

	@Test
	public void aSignedOutTeacherSignsInAgainWithTheOfferedFields() {
		// Remember password is checked before signing in, so logging out later keeps the fields
		// for the next login screen.
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) first.findViewById(R.id.remember_pwd)).setChecked(true);
		((EditText) first.findViewById(R.id.account)).setText("13800000002");
		((EditText) first.findViewById(R.id.password)).setText("123456");
		first.findViewById(R.id.login).performClick();
		assertEquals(FragmentTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The exit button is expected to start the login screen; its intent is taken just below.
		settings.findViewById(R.id.btn_exit).performClick();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
		assertEquals("13800000002", ((EditText) again.findViewById(R.id.account)).getText().toString());
		// Login succeeds without typing the password again, so the remembered password must have
		// been filled in as well.
		again.findViewById(R.id.login).performClick();
		assertEquals(FragmentTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() {
		login("13800000001", "654321");
		// String.valueOf turns a missing toast into the text null, so polling does not throw
		// before the server's refusal is shown.
		waitUntil(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void emptyAccountIsRefusedBeforeAnyRequest() {
		login("", "123456");
		assertEquals(app.getString(R.string.put_login_name), ShadowToast.getTextOfLatestToast());
		// An empty request log shows the account check happens before any network call.
		assertTrue(server.requests.isEmpty());
	}

	/** What an earlier sign-in of 13800000002 left, with this password, the update check already done. */
	private void rememberedSession(String password) {
		// isupdate set to 1 marks the update check as done, so the splash screen moves on to
		// signing in.
		PreferenceUtils.setPrefInt(app, "isupdate", 1);
		PreferenceUtils.setPrefBoolean(app, "islogout", false);
		PreferenceUtils.setPrefString(app, "real_account", "13800000002");
		PreferenceUtils.setPrefString(app, "password", password);
	}

	@Test
	public void rememberedSessionSignsInFromTheSplash() {
		rememberedSession("123456");
		Robolectric.buildActivity(SplashActivity.class).setup();

		Intent main = nextStarted();
		assertEquals(FragmentTabActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void aRememberedSessionWhosePasswordNoLongerWorksOpensLogin() {
		// The stored password is wrong, so the splash sign-in is refused and the login screen is
		// opened instead.
		rememberedSession("654321");
		Robolectric.buildActivity(SplashActivity.class).setup();

		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
