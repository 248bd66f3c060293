/*
 * Follows a password reset from the sign-in screen through to signing in again. The test adds its
 * own teacher to the stub server's users, opens the reset screen from the "forget password" link
 * with the phone already typed, and sends a code. It then reads that code back from the server's
 * auth_codes record, submits the new password, and signs in with it on the original login
 * activity. The reset runs against prosody, which is started once for the class.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sollario.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password: a code to the phone, a new password, then signing in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends TestSupport {

	/** A teacher no other test uses: the reset sets its password on the shared prosody. */
	private static final String PHONE = "13800000511";

	/**
	 * Runs once before the class's tests, so every test shares one prosody.
	 */
	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	@Test
	public void resetsThePasswordThenSignsInWithIt() {
		JsonObject teacher = new JsonObject();
		teacher.addProperty("id", 511);
		teacher.addProperty("mobile", PHONE);
		teacher.addProperty("password", "123456");
		teacher.addProperty("name", "周老师");
		teacher.addProperty("role", 3);
		// The same JsonObject is kept, so the check after submitting can read the password the
		// server wrote into it.
		server.list("users").add(teacher);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(PHONE);
		// The link passes the typed account on, which the check below confirms as the prefilled
		// phone field.
		login.findViewById(R.id.forget_pwd).performClick();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, nextStarted())
				.setup().get();
		assertEquals(PHONE, ((EditText) forget.findViewById(R.id.edit_forget_phone)).getText().toString());
		forget.findViewById(R.id.btn_forget_send_code).performClick();
		// The toast appears only after the send-code request returns, so the test waits for its
		// exact text.
		waitUntil(() -> ("验证码已发送至" + PHONE).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The code the app would send by SMS is taken from the stub server's auth_codes record for
		// this phone.
		String code = StubServer.str(server.find("auth_codes", "mobile", PHONE), "code");
		((EditText) forget.findViewById(R.id.edit_forget_code)).setText(code);
		((EditText) forget.findViewById(R.id.edit_forget_new_password)).setText("654321");
		((EditText) forget.findViewById(R.id.edit_forget_confirm_password)).setText("654321");
		forget.findViewById(R.id.btn_forget_submit).performClick();
		// On success the reset screen finishes itself.
		waitUntil(forget::isFinishing);
		assertEquals("654321", StubServer.str(teacher, "password"));

		((EditText) login.findViewById(R.id.password)).setText("654321");
		// The original login activity is reused; a successful sign-in with the new password starts
		// the main tab screen.
		login.findViewById(R.id.login).performClick();
		Intent main = nextStarted();
		assertEquals(FragmentTabActivity.class.getName(), main.getComponent().getClassName());
	}
}
