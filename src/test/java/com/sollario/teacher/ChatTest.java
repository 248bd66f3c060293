/*
 * End-to-end tests of ChatActivity and XXService against a running XMPP server and the file server
 * that the tests reach as server. Before each test the app's account signs in with a fresh
 * resource, and a second client connects; its listener queues only the messages sent from that
 * exact session. Helpers build message bodies the way the chat does, open the chat by intent, find
 * an adapter row by its text, and answer the attach picker through a content provider. Another
 * helper holds the record button while a shadowed microphone delivers sound in real time. The
 * tests cover text with emoji, photo upload and download, voice notes, the image viewer and
 * deletion, rooms, sending while signed out, notifications and refused media.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.stub.AppHost;
import com.sollario.teacher.im.manager.XmppConnectionManager;
import com.sollario.teacher.model.ChatBean;
import com.sollario.teacher.model.MessageEntity;
import com.sollario.teacher.provider.DBChat;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.JsonParser;
import com.sollario.teacher.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Chat between two signed-in teachers: 王老师 in the app (XXService), 李老师 on a plain XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends TestSupport {

	/**
	 * Bare jid of the other account; chats are opened with it and messages sent to it reach the
	 * second client.
	 */
	private static final String LI = "13800000002@im.example";

	private XXService service;
	/** 王老师's full jid: 李老师 writes to this session only. */
	private String wang;
	private XMPPConnection other;
	/**
	 * Filled by the listener set up in signIn. JUnit makes a new instance for each test, so every
	 * test starts with an empty queue.
	 */
	private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	@Before
	public void signIn() throws Exception {
		signedIn("13800000001");
		// a resource of its own keeps this session apart from other clients of the account
		PreferenceUtils.setPrefString(app, "account_resource", "test" + System.nanoTime());
		service = AppHost.service(XXService.class);
		service.Login("13800000001", "123456");
		waitUntil(service::isAuthenticated);
		// Read only after authentication, since the full jid with its resource exists only once
		// the session is signed in.
		wang = XmppConnectionManager.getInstance().getConnection().getUser();

		other = client("13800000002", "test" + System.nanoTime());
		other.addPacketListener(p -> {
			// Comparing with wang drops messages from any other session of the app's account.
			if (((Message) p).getBody() != null && wang.equals(p.getFrom())) {
				received.add((Message) p);
			}
		}, new PacketTypeFilter(Message.class));
	}

	@After
	public void signOut() {
		// Only the second client is closed; the app's service stays up for the next test.
		other.disconnect();
	}

	/** A message as ChatActivity builds it. */
	private static String text(String text) {
		MessageEntity entity = new MessageEntity();
		entity.time = System.currentTimeMillis();
		// entity.new is required because Message is an inner class of MessageEntity.
		entity.msg = entity.new Message();
		entity.msg.text = text;
		return JsonParser.toJsonObject(entity);
	}

	/** A photo message as ChatActivity sends it once the file is uploaded. */
	private static String photo(String url) {
		MessageEntity entity = new MessageEntity();
		entity.msgType = 1;
		entity.time = System.currentTimeMillis();
		entity.file = entity.new FileContent();
		entity.file.url = url;
		// The name is whatever follows the last slash: a URL ending in /res_math.png gives
		// res_math.png.
		entity.file.name = url.substring(url.lastIndexOf('/') + 1);
		entity.file.length = "0";
		return JsonParser.toJsonObject(entity);
	}

	/** 李老师 sends this body to 王老师. */
	private void send(String body) {
		Message message = new Message(wang, Message.Type.chat);
		message.setBody(body);
		other.sendPacket(message);
	}

	private static int count(DBChat chats, String selection) {
		// Only the row count is needed, so the projection is just _id.
		Cursor c = chats.query(new String[] { "_id" }, selection);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Opens the chat as the contact list does: data = the jid, JID = its local part. */
	private ChatActivity openChat(String jid) {
		Intent intent = new Intent(app, ChatActivity.class).setData(Uri.parse(jid))
				.putExtra(ChatActivity.INTENT_EXTRA_JID, jid.split("@")[0]);
		// setup() takes the activity through create, start and resume, so the chat is live when it
		// returns.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// the input has the focus when the screen opens, as on a device
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.input));
		return chat;
	}

	/** The next message 李老师 gets, the app running meanwhile. */
	private Message next() {
		waitUntil(() -> !received.isEmpty());
		return received.poll();
	}

	/** The chat's row of the newest message holding this text, as its adapter makes it (null: none). */
	private static View row(ChatActivity chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.chat_messages);
		int i = list.getAdapter().getCount() - 1;
		// Searches from the newest row backwards, so the newest match wins.
		while (i >= 0 && !((ChatBean) list.getAdapter().getItem(i)).getMessage().contains(text)) {
			i--;
		}
		// getView with a null convertView builds a fresh row carrying the adapter's listeners, not
		// the view the list shows.
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	/** Taps the attach item and answers the screen it starts with this media file. */
	private static void attach(ChatActivity chat, int item, File file) {
		chat.findViewById(R.id.plus_btn).performClick();
		GridView attach = (GridView) chat.findViewById(R.id.attach);
		// The position picks the kind of attachment: the tests use 0 for a photo and 2 for a
		// video.
		attach.performItemClick(null, item, item);
		// The file is registered with the Gallery provider, and the returned URI answers the
		// picker.
		Uri picked = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).add(file);
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The last activity started for a result is the picker, and it is answered with RESULT_OK
		// and the file's URI.
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void textAndEmojiTravelAndShowInTheChat() {
		ChatActivity chat = openChat(LI);
		chat.findViewById(R.id.emo_btn).performClick();
		((TextView) chat.findViewById(R.id.input)).append("收到");
		// The emoji grid appears only after the panel has opened, so the test waits for it before
		// clicking.
		waitUntil(() -> chat.findViewById(R.id.emoji) != null);
		((AdapterView<?>) chat.findViewById(R.id.emoji)).performItemClick(null, 0, 0);
		// With text in the input, fun_btn sends it.
		chat.findViewById(R.id.fun_btn).performClick();

		Message sent = next();
		// The first emoji appends its bracketed code to the typed text.
		assertEquals("收到[微笑]", JsonParser.fromJsonObject(sent.getBody(), MessageEntity.class).msg.text);

		send(text("好的[呲牙]"));
		waitUntil(() -> row(chat, "好的") != null);
		CharSequence shown = ((TextView) row(chat, "好的").findViewById(R.id.text)).getText();
		assertEquals("好的[呲牙]", shown.toString());
		// The shown text keeps the code as characters, but exactly one ImageSpan draws the emoji
		// over it.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void photoFromTheGalleryIsUploadedSentAndDownloadedByTheReceiver() throws Exception {
		File photo = new File(app.getExternalFilesDir(null), "class-photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40 by 30 PNG is written as the gallery photo.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] bytes = Files.readAllBytes(photo.toPath());
		ChatActivity chat = openChat(LI);
		attach(chat, 0, photo);

		Message sent = next();
		MessageEntity entity = JsonParser.fromJsonObject(sent.getBody(), MessageEntity.class);
		assertEquals(1, entity.msgType);
		assertEquals(server.fileUrl("1/class-photo.png"), entity.file.url);
		// The body must point at the uploaded copy, and the server must hold the very same bytes.
		assertArrayEquals(bytes, server.file("1/class-photo.png"));

		// 李老师 forwards the photo: 王老师's chat fetches it from the stand-in server
		send(sent.getBody());
		// The incoming row is found by http because the forwarded message still holds the remote
		// URL.
		waitUntil(() -> row(chat, "http") != null);
		DBChat chats = new DBChat(app);
		String[] local = new String[1];
		waitUntil(() -> {
			Cursor c = chats.query(new String[] { "message" }, "from_me = 0 AND message like '%class-photo%'");
			local[0] = JsonParser.fromJsonObject(c.getString(0), MessageEntity.class).file.url;
			c.close();
			// The wait ends once the stored URL stops starting with http, that is, once the chat
			// has replaced it with a local path.
			return !local[0].startsWith("http");
		});
		assertTrue(server.requests.contains("GET /files/1/class-photo.png"));
		// The local file must equal the original photo byte for byte.
		assertArrayEquals(bytes, Files.readAllBytes(new File(local[0]).toPath()));
	}

	/** Holds the record button for this long (the microphone gives 8 kHz 16-bit sound in real time). */
	private static void record(ChatActivity chat, long millis) {
		// Mounted storage lets the recorder write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// One second of 8 kHz 16-bit sound is 16000 bytes, so a read of size bytes
					// blocks size*1000/16000 ms; a read of 3200 bytes waits 200 ms.
					Thread.sleep(size * 1000L / 16000); // SystemClock.sleep only moves the test clock on
				} catch (InterruptedException e) {
					// Restores the interrupt flag that sleep cleared.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// Pressed with an empty input, fun_btn comes before use of the record button.
		chat.findViewById(R.id.fun_btn).performClick();
		View button = chat.findViewById(R.id.audio_record);
		// The long click starts recording, real time passes, and the ACTION_UP at (10, 10)
		// releases the button.
		button.performLongClick();
		long start = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - start > millis);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void recordedVoiceNoteArrivesAsType2AndPlays() {
		ChatActivity chat = openChat(LI);
		record(chat, 1500);

		MessageEntity entity = JsonParser.fromJsonObject(next().getBody(), MessageEntity.class);
		assertEquals(2, entity.msgType);
		// A 1500 ms recording is reported as 1'', so the length is given in whole seconds.
		assertEquals("1''", entity.file.length);
		// Removing the file server's URL prefix leaves the path under which the server stored the
		// upload.
		assertTrue(server.file(entity.file.url.substring(server.fileUrl("").length())).length > 0);

		Cursor own = new DBChat(app).query(new String[] { "message" }, "from_me = 1 AND msg_type = 2");
		String recorded = JsonParser.fromJsonObject(own.getString(0), MessageEntity.class).file.url;
		own.close();
		// MediaInfo(1500, 0) gives the recorded source a 1500 ms duration and no preparation
		// delay, so the player can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded), new ShadowMediaPlayer.MediaInfo(1500, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created from here on, so the one created by the tap can be
		// checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		row(chat, "audio-record").findViewById(R.id.chat_item_content_layout).performClick();
		assertTrue(players.get(0).isPlaying());
		assertEquals(DataSource.toDataSource(recorded), shadowOf(players.get(0)).getDataSource());
	}

	@Test
	public void photoOpensTheViewerAndDeletingOneMessageLeavesTheOthers() {
		send(text("第一条"));
		send(text("第二条"));
		send(photo(server.fileUrl("res_math.png")));
		DBChat chats = new DBChat(app);
		// The photo is sent last, and the chat is opened only after it has been stored.
		waitUntil(() -> count(chats, "message like '%res_math%'") == 1);
		ChatActivity chat = openChat(LI);

		row(chat, "res_math").findViewById(R.id.chat_image).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		// resolveActivity finds the screen the intent leads to even when the intent names no
		// component.
		assertEquals(ImagePagerActivity.class.getName(),
				app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, view).setup().get();
		// The chat holds one photo, so the viewer has one page.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

		row(chat, "第一条").findViewById(R.id.chat_item_content_layout).performLongClick();
		// The long click opens a confirmation, and its positive button deletes the message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> row(chat, "第一条") == null);
		assertTrue(row(chat, "第二条") != null && row(chat, "res_math") != null);
		assertEquals(0, count(chats, "message like '%第一条%'"));
		// Only the chosen message leaves the database; the second one stays.
		assertEquals(1, count(chats, "message like '%第二条%'"));
	}

	@Test
	public void groupMessagesReachTheOtherMemberOfTheRoom() throws Exception {
		String room = "三年级教研组@conference.im.example";
		MultiUserChat li = new MultiUserChat(other, room);
		DiscussionHistory none = new DiscussionHistory();
		// MaxStanzas 0 makes the room replay no history, so the first message received is the
		// app's.
		none.setMaxStanzas(0);
		li.join("13800000002", "", none, 10000);
		ChatActivity chat = openChat(room);
		// The app must be in the room before it posts, or the other member would miss the message.
		waitUntil(() -> li.getOccupant(room + "/13800000001") != null);

		((TextView) chat.findViewById(R.id.input)).append("周五开会");
		chat.findViewById(R.id.fun_btn).performClick();
		Message sent = li.nextMessage(10000);
		while (sent.getBody() == null) { // the room's subject
			sent = li.nextMessage(10000);
		}
		assertEquals("周五开会", JsonParser.fromJsonObject(sent.getBody(), MessageEntity.class).msg.text);

		li.sendMessage(text("收到"));
		waitUntil(() -> row(chat, "收到") != null);
		// the sender is not a contact yet: the list shows the name once its profile comes from the server
		ListView list = (ListView) chat.findViewById(R.id.chat_messages);
		waitUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View shown = list.getChildAt(i);
				TextView text = (TextView) shown.findViewById(R.id.text);
				TextView name = (TextView) shown.findViewById(R.id.name);
				// Checks the views the list shows rather than row(), because the name is filled in
				// later on the displayed rows.
				if (text != null && "收到".equals(text.getText().toString()) && "李老师".equals(name.getText().toString())) {
					return true;
				}
			}
			return false;
		});
		assertTrue(server.requests.contains("GET /api/app/tp_contact/get_user_profile.json"));

		chat.findViewById(R.id.group_name_layout).performClick();
		Intent members = nextStarted();
		assertEquals(ContactGroupMembersListActivity.class.getName(), members.getComponent().getClassName());
		// room_id is the room jid's part before '@'.
		assertEquals("三年级教研组", members.getStringExtra("room_id"));
	}

	@Test
	public void aGroupMessageThatCannotBeSentWhileSignedOutIsReported() {
		service.logout();
		waitUntil(() -> !XmppConnectionManager.getInstance().getConnection().isConnected());
		// With the password empty, the chat cannot sign in again, so a message to the room fails.
		PreferenceUtils.setPrefString(app, "password", ""); // the chat cannot sign in again
		ChatActivity chat = openChat("三年级教研组@conference.im.example");
		((TextView) chat.findViewById(R.id.input)).append("周五开会");
		chat.findViewById(R.id.fun_btn).performClick();
		// The failure is reported by a toast at once, right after the send button.
		assertEquals("发送消息失败", ShadowToast.getTextOfLatestToast());
		service.Login("13800000001", "123456"); // the service closes this session when it stops
		waitUntil(service::isAuthenticated);
	}

	@Test
	public void newMessageNotifiesWhileItsChatIsClosedOnly() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		send(text("明天见"));
		// The chat is closed, so an incoming message raises one notification.
		waitUntil(() -> shadowOf(notifications).size() == 1);
		Notification note = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(note.tickerText.toString().endsWith("明天见"));
		// Sound is off, so DEFAULT_SOUND is not set.
		assertEquals(0, note.defaults & Notification.DEFAULT_SOUND); // the sound switch is off

		Intent tapped = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tapped.getComponent().getClassName());
		ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, tapped).setup();
		// Opening the chat from the notification's intent removes the notification.
		waitUntil(() -> shadowOf(notifications).size() == 0);
		send(text("几点"));
		waitUntil(() -> row(open.get(), "几点") != null);
		// While the chat is open, new messages raise no notification.
		assertEquals(0, shadowOf(notifications).size());

		open.pause().stop().destroy();
		// The sound switch in the settings screen turns sound on for the next notification.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.btn_set_sound).performClick();
		send(text("九点"));
		waitUntil(() -> shadowOf(notifications).size() == 1);
		note = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_SOUND, note.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void mediaRefusedOnTheWayAreNotSent() throws Exception {
		ChatActivity chat = openChat(LI);
		File video = new File(app.getExternalFilesDir(null), "lesson.mp4");
		try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
			// 5,000,000 bytes lies above four megabytes whether that is counted as 4,000,000 or
			// 4,194,304 bytes.
			out.setLength(5000000);
		}
		attach(chat, 2, video);
		assertEquals("请选择4M以内的视频！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		record(chat, 400);
		// A 400 ms recording only shows the too-short hint, and nothing is uploaded.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		assertTrue(server.requests.isEmpty());

		File empty = new File(app.getExternalFilesDir(null), "empty.png");
		empty.createNewFile();
		attach(chat, 0, empty);
		waitUntil(() -> "发送文件失败".equals(ShadowToast.getTextOfLatestToast()));
		// The empty file is posted once, the upload fails, and nothing reaches the other client.
		assertEquals(Arrays.asList("POST /upload"), server.requests);
		assertTrue(received.isEmpty());
	}

	@Test
	public void messageWrittenWhileSignedOutIsSentAtTheNextSignIn() {
		service.logout();
		waitUntil(() -> !XmppConnectionManager.getInstance().getConnection().isConnected());
		// Written while signed out, the message is queued rather than sent.
		service.sendMessage(LI, text("离线时写的"), 0, true);

		// the chat shows the queued message and signs in again
		ChatActivity chat = openChat(LI);
		assertTrue(row(chat, "离线时写的") != null);
		// Opening the chat signs in again, and the queued message is then delivered.
		assertEquals("离线时写的", JsonParser.fromJsonObject(next().getBody(), MessageEntity.class).msg.text);
	}
}
