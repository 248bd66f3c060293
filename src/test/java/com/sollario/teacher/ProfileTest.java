package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.teacher.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab and profile editing, signed in as 王老师 (13800000001). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

	private static final String PROFILE_UPDATE = "POST /api/app/parents/profile/update_parents_profile.json";

	@Before
	public void signedIn() {
		signedIn("13800000001");
	}

	private void waitForToast(String text) {
		waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void editedLoginNameReachesTheServerAndShowsAgainOnTheMeTab() {
		ActivityController<FragmentTabActivity> main = Robolectric.buildActivity(FragmentTabActivity.class).setup();
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		waitUntil(() -> main.get().findViewById(R.id.text_user_number) != null);
		TextView number = (TextView) main.get().findViewById(R.id.text_user_number);
		waitUntil(() -> "注册账号：13800000001t".equals(number.getText().toString()));

		main.get().findViewById(R.id.image_change).performClick();
		ModifyProfileActivity modify = Robolectric.buildActivity(ModifyProfileActivity.class, nextStarted()).setup().get();
		TextView shown = (TextView) modify.findViewById(R.id.text_user_number);
		waitUntil(() -> "13800000001t".equals(shown.getText().toString()));
		modify.findViewById(R.id.relative_user_number).performClick();
		((EditText) modify.findViewById(R.id.edit_user_number)).setText("wanglaoshi");
		modify.findViewById(R.id.btn_release).performClick();
		waitForToast(app.getString(R.string.modify_success));
		assertEquals("wanglaoshi", server.find("profiles", "user", "13800000001").get("login_name").getAsString());
		assertEquals("wanglaoshi", shown.getText().toString());
		assertEquals("wanglaoshi", PreferenceUtils.getPrefString(app, "account", ""));

		modify.finish();
		main.pause().resume();
		waitUntil(() -> "注册账号：wanglaoshi".equals(number.getText().toString()));
	}

	@Test
	public void emptySignatureIsRefusedAndASavedOneLeavesTheAccountAlone() {
		ModifyProfileActivity modify = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
		TextView signature = (TextView) modify.findViewById(R.id.text_user_signature);
		waitUntil(() -> "认真教书，快乐育人".equals(signature.getText().toString()));
		modify.findViewById(R.id.relative_user_signature).performClick();
		EditText edit = (EditText) modify.findViewById(R.id.edit_signature);
		edit.setText("");
		modify.findViewById(R.id.btn_release).performClick();
		assertEquals(app.getString(R.string.enter_signature), ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests.contains(PROFILE_UPDATE));

		edit.setText("因材施教");
		modify.findViewById(R.id.btn_release).performClick();
		waitForToast(app.getString(R.string.modify_success));
		assertEquals("因材施教", server.find("profiles", "user", "13800000001").get("signature").getAsString());
		assertEquals("因材施教", signature.getText().toString());
		assertEquals("13800000001", PreferenceUtils.getPrefString(app, "account", ""));
	}
}
