/*
 * Tests the profile screens for a signed-in teacher under Robolectric: changing the avatar through
 * a gallery pick and a crop, and editing the login name and the signature. The avatar test starts
 * the chat server and the app's XMPP service, because the picture ends up on the account's vCard.
 * It registers a Gallery provider under the media store authority and answers each
 * started-for-result intent by hand. The editing tests change fields on the modify screen and then
 * check the server's stored profile, the screen and the saved preferences.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.stub.AppHost;
import com.sollario.teacher.im.manager.XmppConnectionManager;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.PreferenceUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab and profile editing, signed in as 王老师 (13800000001). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

	/**
	 * The method and path in this form are what the server records in its request list, so
	 * contains can tell whether an update was sent.
	 */
	private static final String PROFILE_UPDATE = "POST /api/app/parents/profile/update_parents_profile.json";

	@Before
	public void signedIn() {
		signedIn("13800000001");
	}

	/**
	 * String.valueOf avoids a NullPointerException while no toast has been shown yet.
	 */
	private void waitForToast(String text) {
		waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aCroppedGalleryPictureIsShownAndSavedOnTheVCard() throws Exception {
		// Only this test needs the chat server, because the avatar is written to the vCard over
		// XMPP.
		startProsody();
		XXService service = AppHost.service(XXService.class);
		service.Login("13800000001", "123456");
		waitUntil(service::isAuthenticated);
		// The Gallery provider answers media store Uris; add returns a Uri for a file, and file
		// maps a Uri back to its file.
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		File picture = new File(app.getFilesDir(), "me.png");
		// The source is 800 by 600, so a 600 wide result can only come from the cropped picture.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
		ActivityController<FragmentTabActivity> main = Robolectric.buildActivity(FragmentTabActivity.class).setup();
		((TabHost) main.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		// The me tab's views exist only after its fragment is attached.
		waitUntil(() -> main.get().findViewById(R.id.image_change) != null);
		main.get().findViewById(R.id.image_change).performClick();
		ModifyProfileActivity modify = Robolectric.buildActivity(ModifyProfileActivity.class, nextStarted()).setup().get();

		modify.findViewById(R.id.relative_set_avatar).performClick();
		ViewGroup from = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) from.getChildAt(0)).getChildAt(0).performClick(); // 从相册选择
		// The gallery pick is started for a result and answered below with the picture's Uri.
		Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
		shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery.add(picture)));
		// the cropper writes a 600 x 600 picture where it is told, and hands that back
		Intent crop = shadowOf(modify).getNextStartedActivityForResult().intent;
		// The crop intent names its output Uri, and the test writes the cropped file there as the
		// cropper would.
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "png", gallery.file(output));
		shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));

		ImageView avatar = (ImageView) modify.findViewById(R.id.btn_avatar);
		// A width of 600 shows the cropped picture is displayed, not the 800 wide source.
		assertEquals(600, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		byte[] sent = Files.readAllBytes(gallery.file(output).toPath());
		VCard card = new VCard();
		// Loading the vCard can fail or return the old avatar while the upload is pending, so the
		// check keeps polling until the bytes match the cropped file.
		waitUntil(() -> {
			try {
				card.load(XmppConnectionManager.getInstance().getConnection());
			} catch (XMPPException e) {
				return false;
			}
			return Arrays.equals(sent, card.getAvatar());
		});

		// a cropper whose result carries no Uri: the picture is read where it was told to write
		modify.findViewById(R.id.relative_set_avatar).performClick();
		((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(gallery.add(picture)));
		Intent again = shadowOf(modify).getNextStartedActivityForResult().intent;
		ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "png",
				gallery.file(again.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// This result has no Uri, so the screen must read the picture from the output it asked the
		// cropper to use.
		shadowOf(modify).receiveResult(again, Activity.RESULT_OK, new Intent());
		assertEquals(600, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		// Logging out keeps the XMPP session from running into later tests.
		service.logout();
	}

	@Test
	public void editedLoginNameReachesTheServerAndShowsAgainOnTheMeTab() {
		ActivityController<FragmentTabActivity> main = Robolectric.buildActivity(FragmentTabActivity.class).setup();
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		waitUntil(() -> main.get().findViewById(R.id.text_user_number) != null);
		TextView number = (TextView) main.get().findViewById(R.id.text_user_number);
		// The me tab shows a label followed by the login name, which loads from the server.
		waitUntil(() -> "注册账号：13800000001t".equals(number.getText().toString()));

		main.get().findViewById(R.id.image_change).performClick();
		ModifyProfileActivity modify = Robolectric.buildActivity(ModifyProfileActivity.class, nextStarted()).setup().get();
		TextView shown = (TextView) modify.findViewById(R.id.text_user_number);
		waitUntil(() -> "13800000001t".equals(shown.getText().toString()));
		// Tapping the row opens the login name editor, and release saves what is typed.
		modify.findViewById(R.id.relative_user_number).performClick();
		((EditText) modify.findViewById(R.id.edit_user_number)).setText("wanglaoshi");
		modify.findViewById(R.id.btn_release).performClick();
		waitForToast(app.getString(R.string.modify_success));
		assertEquals("wanglaoshi", server.find("profiles", "user", "13800000001").get("login_name").getAsString());
		assertEquals("wanglaoshi", shown.getText().toString());
		// Saving changes the stored profile, the shown name and the account preference together.
		assertEquals("wanglaoshi", PreferenceUtils.getPrefString(app, "account", ""));

		modify.finish();
		// The edit screen is closed and the main screen paused and resumed, so the me tab reloads
		// and shows the new name.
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
		// An empty signature is refused on the device with a toast, and no profile update request
		// is made.
		modify.findViewById(R.id.btn_release).performClick();
		assertEquals(app.getString(R.string.enter_signature), ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests.contains(PROFILE_UPDATE));

		edit.setText("因材施教");
		modify.findViewById(R.id.btn_release).performClick();
		waitForToast(app.getString(R.string.modify_success));
		assertEquals("因材施教", server.find("profiles", "user", "13800000001").get("signature").getAsString());
		assertEquals("因材施教", signature.getText().toString());
		// Saving a signature leaves the account preference as the original account, unlike a login
		// name change.
		assertEquals("13800000001", PreferenceUtils.getPrefString(app, "account", ""));
	}
}
