/*
 * Tests one round trip between the app's XXService and a second XMPP client signed in as another
 * teacher. The other client writes first, and the test waits until DBChat holds the incoming row.
 * Then the service replies, and the test checks the reply's JSON body on the other side and the
 * outgoing row in DBChat. The listener is registered before anything is sent so that the reply
 * cannot be missed.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sollario.stub.AppHost;
import com.sollario.teacher.model.MessageEntity;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.provider.DBChat;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.JsonParser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two signed-in teachers: the app's XXService and another client on the same XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class ChatExchangeTest extends TestSupport {

	/**
	 * JUnit runs this once, before any test of the class.
	 */
	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	/** A text message as ChatActivity builds it. */
	private static String text(String text) {
		// msg_type 0 marks a text message, and time is the current clock in milliseconds.
		return "{\"msg_type\":0,\"time\":" + System.currentTimeMillis() + ",\"msg\":{\"text\":\"" + text + "\"}}";
	}

	@Test
	public void messagesTravelBothWaysAndAreStored() throws Exception {
		XXService service = AppHost.service(XXService.class);
		RestClient.sUserId = "13800000001";
		service.Login("13800000001", "123456");
		waitUntil(service::isAuthenticated);

		XMPPConnection other = client("13800000002", "test");
		BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		other.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// Message packets without a body are skipped, so the queue holds only messages
				// that carry text.
				if (((Message) packet).getBody() != null) {
					received.add((Message) packet);
				}
			}
		}, new PacketTypeFilter(Message.class));

		Message hello = new Message("13800000001@im.example", Message.Type.chat);
		hello.setBody(text("明天上午开会"));
		other.sendPacket(hello);

		DBChat chats = new DBChat(app).open();
		waitUntil(() -> {
			// from_me = 0 keeps received rows only; the trailing % lets the jid match whatever
			// resource follows the bare jid.
			Cursor c = chats.query(null, "jid like '13800000002@im.example%' and from_me = 0");
			boolean stored = c.getCount() == 1;
			c.close();
			return stored;
		});

		service.sendMessage("13800000002@im.example", text("收到"), 0, true);
		// poll gives null if nothing arrives within ten seconds, and the test then fails on
		// getBody.
		Message reply = received.poll(10, TimeUnit.SECONDS);
		assertEquals("收到", JsonParser.fromJsonObject(reply.getBody(), MessageEntity.class).msg.text);
		// Expects sendMessage to have stored exactly one outgoing row by the time the reply has
		// reached the other client.
		Cursor sent = chats.query(null, "from_me = 1");
		assertTrue(sent.getCount() == 1);
		sent.close();
		other.disconnect();
		service.logout();
	}
}
