/*
 * Covers class groups and discussion groups: listing and filtering them, creating a discussion
 * group that becomes a MUC room on prosody, leaving and deleting it, entering and leaving a room,
 * and renaming. Sign-in writes preferences only (signIn), and signInOverXmpp also logs the shared
 * XXService into prosody; that session is logged out after each test. New groups are created
 * through the same chain of screens a user takes: contacts list, group list, new-group screen,
 * member picker dialog. Separate XMPP clients from client() stand in for other members, so
 * invitations and occupant counts are checked as they see them. Names built from the clock keep
 * rooms from colliding on the shared prosody.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollario.stub.AppHost;
import com.sollario.teacher.model.ContactGroupBean.ContactGroupData.ContactGroupRecord;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.PreferenceUtils;
import com.sollario.teacher.widget.pulltorefresh.PullToRefreshExpandableListView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Class groups and discussion groups: the lists, creating one (a MUC room on prosody), its details and renaming. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends TestSupport {

	/**
	 * A real XMPP server is needed here because groups become MUC rooms.
	 */
	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	@After
	public void signOut() {
		// Ends any XMPP session a test opened, so the next test starts signed out.
		AppHost.service(XXService.class).logout();
	}

	/** Signed in as the seed user (id is the platform's user id, kept by the sign-in as "userID"). */
	private void signIn(String mobile, String id) {
		signedIn(mobile);
		PreferenceUtils.setPrefString(app, "userID", id);
	}

	/** signIn, with the XMPP session of XXService signed in too. */
	private XXService signInOverXmpp(String mobile, String id) {
		signIn(mobile, id);
		XXService service = AppHost.service(XXService.class);
		// 123456 is the password the seed users share.
		service.Login(mobile, "123456");
		// The test continues only after isAuthenticated reports true.
		waitUntil(service::isAuthenticated);
		return service;
	}

	private ContactGroupActivtiy groupList(int type) {
		// Type 1 lists class groups and type 2 lists discussion groups, as the first test shows.
		Intent intent = new Intent(app, ContactGroupActivtiy.class).putExtra("group_type", type);
		return Robolectric.buildActivity(ContactGroupActivtiy.class, intent).setup().get();
	}

	/** Taps a child row as a finger would: its group is opened first. */
	private static void tapChild(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		// Expanding first gives the child a flat position; for group 1, child 1, with group 0
		// closed, that is 3 (header 0, header 1, child 0 at 2, child 1 at 3).
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** The group details screen as the group chat opens it. */
	private ActivityController<ContactGroupMembersListActivity> details(String room) {
		Intent intent = new Intent(app, ContactGroupMembersListActivity.class).putExtra("room_id", room).putExtra("type", "2");
		return Robolectric.buildActivity(ContactGroupMembersListActivity.class, intent).setup();
	}

	/** The new-group screen as the contacts screen opens it; the member picker lists the contacts that screen stored. */
	private ContactGroupAddActivtiy newGroup() {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ExpandableListView stored = ((PullToRefreshExpandableListView) contacts.findViewById(R.id.elv_contacts)).getRefreshableView();
		// The contacts must be loaded here before the picker can list them.
		waitUntil(() -> stored.getExpandableListAdapter().getGroupCount() == 3);
		contacts.findViewById(R.id.btn_discussion).performClick();
		ContactGroupActivtiy groups = Robolectric.buildActivity(ContactGroupActivtiy.class, nextStarted()).setup().get();
		// The group list's load has to be under way before its release button opens the new-group
		// screen.
		waitUntil(() -> server.requests.contains("GET /api/app/msg_groupinfo/get_msg_groupinfo_list.json"));
		groups.findViewById(R.id.btn_release).performClick();
		return Robolectric.buildActivity(ContactGroupAddActivtiy.class, nextStarted()).setup().get();
	}

	/** Types the group's name and opens the member picker. */
	private static Dialog nameAndOpenPicker(ContactGroupAddActivtiy add, String name) {
		EditText title = add.findViewById(R.id.edit_gruop_detail);
		shadowOf(add).setCurrentFocus(title); // typed into (Robolectric's activity reports only the focus set here)
		title.setText(name);
		GridView tiles = add.findViewById(R.id.grid_group_member_icon);
		// The first tile is built through the adapter, and tapping its icon opens the picker,
		// which is then the latest dialog.
		tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.contact_group_icon).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private JsonObject group(String name) {
		// Returns null when no group has that name, which the delete test relies on.
		return server.find("chat_groups", "name", name);
	}

	@Test
	public void classGroupsAndDiscussionGroupsAreListed() {
		signIn("13800000001", "1");
		ContactGroupActivtiy screen = groupList(1);
		ExpandableListView classes = screen.findViewById(R.id.exlist_group);
		// The seed has two class groups, with 三年级一班 first.
		waitUntil(() -> classes.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("三年级一班", ((ContactGroupRecord) classes.getExpandableListAdapter().getGroup(0)).name);
		((EditText) screen.findViewById(R.id.contact_group_search_et)).setText("二班");
		// Filtering is applied to the list in place, so the same view shrinks to the single match.
		waitUntil(() -> classes.getExpandableListAdapter().getGroupCount() == 1);
		classes.performItemClick(null, 0, 0);
		// A group's chat Intent carries its room JID on the conference domain.
		assertEquals("clz-a-102-三年级二班@conference.im.example", nextStarted().getDataString());

		ExpandableListView discussions = groupList(2).findViewById(R.id.exlist_group);
		waitUntil(() -> discussions.getExpandableListAdapter().getGroupCount() == 1);
		discussions.performItemClick(null, 0, 0);
		assertEquals("三年级教研组@conference.im.example", nextStarted().getDataString());

		// a list that cannot be loaded ends the wait with the empty notice
		server.route("GET", "/api/app/msg_groupinfo/get_msg_groupinfo_list.json", r -> null);
		ContactGroupActivtiy failed = groupList(2);
		// When the load fails, the empty notice must show and the progress bar must be gone.
		waitUntil(() -> failed.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, failed.findViewById(R.id.progress_id).getVisibility());
	}

	@Test
	public void aCreatedGroupIsOnTheServerAndOnProsodyWithItsMembers() throws Exception {
		signInOverXmpp("13800000001", "1");
		// A second client, signed in as 李老师, records every room it is invited to.
		XMPPConnection member = client("13800000002", "GroupsTest-member");
		BlockingQueue<String> invitations = new LinkedBlockingQueue<String>();
		MultiUserChat.addInvitationListener(member, (conn, room, inviter, reason, password, message) -> invitations.add(room));

		// the teacher has changed the login name on the profile screen
		ModifyProfileActivity profile = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
		profile.findViewById(R.id.relative_user_number).performClick();
		((EditText) profile.findViewById(R.id.edit_user_number)).setText("wang_hb77");
		profile.findViewById(R.id.btn_release).performClick();
		// The new login name is stored under the "account" preference.
		waitUntil(() -> "wang_hb77".equals(PreferenceUtils.getPrefString(app, "account", "")));
		ContactGroupAddActivtiy add = newGroup();

		// Taking the clock modulo 1000000 keeps up to six digits; a reading ending in 123456 gives
		// 春游123456, a room name not already on the shared prosody.
		String name = "春游" + System.currentTimeMillis() % 1000000;
		Dialog picker = nameAndOpenPicker(add, name);
		ExpandableListView people = picker.findViewById(R.id.add_member_list);
		tapChild(people, 0, 0); // 李老师
		tapChild(people, 1, 1); // 刘小红爸爸, picked and dropped again
		tapChild(people, 1, 1);
		tapChild(people, 1, 0); // 张小明妈妈
		TextView picked = picker.findViewById(R.id.sum_choosed);
		// Picking, dropping and picking again leaves two picks: 李老师 and 张小明妈妈.
		waitUntil(() -> "2".equals(picked.getText().toString()));
		picker.findViewById(R.id.contact_add_member_submit_button).performClick();
		add.findViewById(R.id.btn_release).performClick();
		waitUntil(add::isFinishing);

		assertEquals("房间创建成功！", ShadowToast.getTextOfLatestToast());
		Map<String, String> members = new HashMap<String, String>();
		for (JsonElement m : group(name).getAsJsonArray("members")) {
			members.put(m.getAsJsonObject().get("user").getAsString(), m.getAsJsonObject().get("nickname").getAsString());
		}
		// Three members: the two picks plus the creator.
		assertEquals(3, members.size());
		assertEquals("李老师", members.get("13800000002"));
		assertEquals("张小明妈妈", members.get("13900000001"));
		// The creator is still stored under the phone number, not the changed login name.
		assertTrue(members.containsKey("13800000001"));

		String room = name + "@conference.im.example";
		// poll returns null if no invitation arrives within ten seconds, which fails the check.
		assertEquals(room, invitations.poll(10, TimeUnit.SECONDS));
		RoomInfo info = MultiUserChat.getRoomInfo(member, room);
		assertEquals("user create", info.getDescription());
		assertTrue(info.isPersistent());
		assertEquals(1, info.getOccupantsCount()); // the owner
		member.disconnect();
	}

	@Test
	public void aMemberQuitsAndTheOwnerDeletes() {
		signIn("13800000002", "2");
		ContactGroupMembersListActivity details = details("三年级教研组").get();
		ListView others = details.findViewById(R.id.group_members_lv);
		// Seen by 13800000002, the list holds the one other member.
		waitUntil(() -> others.getAdapter().getCount() == 1);
		details.findViewById(R.id.quit_or_delete_group_btn).performClick();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		// A member's confirmation uses warning2 with an empty argument; the owner's below uses
		// warning with 该群组.
		assertEquals(app.getString(R.string.contact_member_delete_warning2, ""), shadowOf(leave).getMessage());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(details::isFinishing);
		assertEquals("退出群组成功", ShadowToast.getTextOfLatestToast());
		// Leaving leaves one member in the stored group.
		assertEquals(1, group("三年级教研组").getAsJsonArray("members").size());

		// Switching to the owner only rewrites the preferences; no XMPP session is involved.
		signIn("13800000001", "1");
		ContactGroupMembersListActivity owner = details("三年级教研组").get();
		// The wait ends once the details have hidden group_modify for the owner.
		waitUntil(() -> owner.findViewById(R.id.group_modify).getVisibility() == View.GONE);
		owner.findViewById(R.id.quit_or_delete_group_btn).performClick();
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.contact_member_delete_warning, "该群组"), shadowOf(delete).getMessage());
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(owner::isFinishing);
		assertEquals("删除群组成功", ShadowToast.getTextOfLatestToast());
		assertNull(group("三年级教研组"));
		// Deleting also sets ChatActivity's static isRemoveGroup flag.
		assertTrue(ChatActivity.isRemoveGroup);
	}

	@Test
	public void aGroupTheServerCannotStoreIsReported() throws Exception {
		signInOverXmpp("13800000001", "1");
		// A null route makes storing the room's members fail, even though the room is created over
		// XMPP.
		server.route("POST", "/api/app/msg_groupinfo/add_room_users.json", r -> null);
		ContactGroupAddActivtiy add = newGroup();
		Dialog picker = nameAndOpenPicker(add, "秋游" + System.currentTimeMillis() % 1000000);
		tapChild(picker.findViewById(R.id.add_member_list), 0, 0);
		picker.findViewById(R.id.contact_add_member_submit_button).performClick();
		add.findViewById(R.id.btn_release).performClick();
		waitUntil(() -> "房间创建失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The occupants of a room, as another client sees them. */
	private static int occupants(XMPPConnection viewer, String room) {
		try {
			return MultiUserChat.getRoomInfo(viewer, room).getOccupantsCount();
		} catch (XMPPException e) {
			// -1 stands for room info that cannot be read yet, so waitUntil keeps polling instead
			// of throwing.
			return -1;
		}
	}

	@Test
	public void aRoomEnteredFromTheChatIsLeftOnQuitting() throws Exception {
		XXService service = signInOverXmpp("13800000002", "2");
		XMPPConnection viewer = client("13800000001", "GroupsTest-viewer");
		// The clock keeps this room's name unique on the shared prosody.
		String room = "离开" + System.currentTimeMillis() % 1000000 + "@conference.im.example";

		service.createMultiUserChat(room, "13800000002"); // as the group chat does when it opens
		// The viewer's count of 1 confirms the service has entered the room.
		waitUntil(() -> occupants(viewer, room) == 1);
		service.leaveRoom(room, "13800000002"); // as the group details do on quitting
		waitUntil(() -> occupants(viewer, room) == 0);
		viewer.disconnect();
	}

	@Test
	public void aRenameShowsTheNewNameAndATakenNameIsRefused() {
		signIn("13800000002", "2");
		ActivityController<ContactGroupMembersListActivity> controller = details("三年级教研组");
		ContactGroupMembersListActivity details = controller.get();
		details.findViewById(R.id.group_modify).performClick();
		// The details screen starts the rename for a result, and its Intent is taken from the
		// shadow.
		Intent rename = shadowOf(details).getNextStartedActivityForResult().intent;
		ContactGroupRenameActivity renaming = Robolectric.buildActivity(ContactGroupRenameActivity.class, rename).setup().get();
		EditText field = renaming.findViewById(R.id.edit_gruop_detail);
		assertEquals("三年级教研组", field.getText().toString());
		field.setText("三年级语文组");
		renaming.findViewById(R.id.btn_release).performClick();
		waitUntil(renaming::isFinishing);
		assertEquals("三年级语文组", server.find("chat_groups", "id", 1).get("name").getAsString());

		// Pause, deliver the result and resume follow a return from the rename screen, so the
		// details show the new name on resume.
		controller.pause();
		shadowOf(details).receiveResult(rename, shadowOf(renaming).getResultCode(), shadowOf(renaming).getResultIntent());
		controller.resume();
		assertEquals("三年级语文组", ((TextView) details.findViewById(R.id.group_name)).getText().toString());

		// the old name stays taken (its XMPP room stays on the server)
		details.findViewById(R.id.group_modify).performClick();
		rename = shadowOf(details).getNextStartedActivityForResult().intent;
		// The old_group_name extra now carries the new name.
		assertEquals("三年级语文组", rename.getStringExtra("old_group_name"));
		ContactGroupRenameActivity back = Robolectric.buildActivity(ContactGroupRenameActivity.class, rename).setup().get();
		((EditText) back.findViewById(R.id.edit_gruop_detail)).setText("三年级教研组");
		back.findViewById(R.id.btn_release).performClick();
		waitUntil(() -> "房间名已存在,请重新输入房间名！".equals(ShadowToast.getTextOfLatestToast()));
		// The refused rename leaves the screen open, and the stored name stays unchanged.
		assertFalse(back.isFinishing());
		assertEquals("三年级语文组", server.find("chat_groups", "id", 1).get("name").getAsString());
	}
}
