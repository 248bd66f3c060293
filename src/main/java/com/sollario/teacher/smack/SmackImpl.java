/*
 * Runs one XMPP client session over a shared XMPPConnection: login connects, authenticates, sends
 * the configured presence, then registers the message and pong listeners and flushes stored unsent
 * messages. Incoming chat, group and system messages are timestamped, sorted by sender and type,
 * written through DBChat and announced to the XXService. Outgoing messages are stored with a
 * delivery status, and delivery receipts later update that status by packet id. A fifteen-minute
 * alarm sends pings, and a second alarm logs out when no reply with the ping's id arrives in time.
 * Roster edits and multi-user chat rooms, cached in mucs, run over the same connection.
 */
package com.sollario.teacher.smack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.L;
import com.sollario.teacher.ChatActivity;
import com.sollario.teacher.R;
import com.sollario.teacher.exception.XXException;
import com.sollario.teacher.im.manager.XmppConnectionManager;
import com.sollario.teacher.model.MessageEntity;
import com.sollario.teacher.provider.ChatProvider.ChatConstants;
import com.sollario.teacher.provider.DBChat;
import com.sollario.teacher.provider.RosterProvider;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.smack.protocol.FileIQ;
import com.sollario.teacher.util.JsonParser;
import com.sollario.teacher.util.LogUtil;
import com.sollario.teacher.util.PreferenceUtils;
import com.sollario.teacher.util.StatusMode;
import com.sollario.teacher.util.StringUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * Used as a singleton: getInstance builds it, and logout clears smackInstance and mService so the
 * next getInstance call builds a fresh instance.
 */
public class SmackImpl implements Smack {

	public static final String XMPP_IDENTITY_NAME = "xx";
	public static final String XMPP_IDENTITY_TYPE = "phone";

	/**
	 * These actions name both the PendingIntents and the IntentFilters, so the alarms fire into
	 * the two inner receivers registered in registerPongListener.
	 */
	private static final String PING_ALARM = "com.sollario.action.PING_ALARM";
	private static final String PONG_TIMEOUT_ALARM = "com.sollario.action.PONG_TIMEOUT_ALARM";
	/**
	 * Picks rows this user wrote whose delivery_status is still 0, which sendMessage stores while
	 * unauthenticated and sendOfflineMessage stores directly.
	 */
	private static final String SEND_OFFLINE_SELECTION = "from_me = 1 AND delivery_status = 0";
	private static final String[] SEND_OFFLINE_PROJECTION = { "_id",
			"jid", "message", "date", "pid" };
	// newest first
	private static final String SORT_ORDER = "date DESC";

	public static final String TAG = SmackImpl.class.getName();

	/**
	 * Bare JID of the logged-in user, set by login after stripping the resource. It is static, and
	 * getTime reads it, so getTime needs login to have run first.
	 */
	private static String selfJid;

	private static SmackImpl smackInstance;
	/**
	 * In milliseconds; it is the Smack reply timeout and also the base of the pong deadline (30000
	 * + 3000 = 33000 ms after a ping).
	 */
	private static final int PACKET_TIMEOUT = 30000;

	private XXService mService;

	private XMPPConnection mXMPPConnection;

	private Roster mRoster;
	private RosterListener mRosterListener;

	private ConnectionConfiguration mXMPPConfig;

	private ContentResolver mContentResolver;

	private PacketListener mPacketListener;

	private PacketListener mPongListener;
	/**
	 * Packet id of the ping awaiting a reply; null means none is pending. sendServerPing sends
	 * nothing while it is set, and the pong listener clears it.
	 */
	private String mPingID;
	/**
	 * Send time of the pending ping, used only to log the measured latency.
	 */
	private long mPingTimestamp;

	private Intent mPingAlarmIntent = new Intent(PING_ALARM);
	private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
	/**
	 * Both PendingIntents are built in registerPongListener and cancelled in logout, so they stay
	 * null until the first successful registration.
	 */
	private PendingIntent mPingAlarmPendIntent;
	private PendingIntent mPongTimeoutAlarmPendIntent;
	private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();
	private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
	/**
	 * Holds rooms joined through joinRoom or an invitation. leaveRoom looks rooms up by the name
	 * with the conference suffix, so rooms passed to initMultiUserChat match only if they already
	 * carry it.
	 */
	private LinkedHashMap<String, MultiUserChat> mucs= new LinkedHashMap<String, MultiUserChat>();
	/**
	 * Chat message table access, created in init with the service as context.
	 */
	private DBChat dbChat;

	private SmackImpl() {
		// created through getInstance
	}

	/**
	 * The service argument is used only when no instance exists; later calls ignore it until
	 * logout sets smackInstance back to null.
	 */
	public static SmackImpl getInstance(XXService service) {
		if (smackInstance == null) {
			smackInstance = new SmackImpl();
			smackInstance.init(service);
		}
		return smackInstance;
	}

	/**
	 * Must run before any other method, since all of them use mXMPPConnection, mService or dbChat.
	 */
	public void init(XXService service) {
		mXMPPConnection = XmppConnectionManager.getInstance().init();
		mService = service;
		mContentResolver = service.getContentResolver();
		dbChat = new DBChat(service);
	}

	@Override
	public boolean login(String account, String password) throws XXException {
		try {
			// drop an existing connection before connecting again
			if (mXMPPConnection.isConnected()) {
				try {
					mXMPPConnection.disconnect();
				} catch (Exception e) {
					L.d("conn.disconnect() failed: " + e);
				}
			}

			// A global Smack setting, so room joins that read getPacketReplyTimeout also wait up
			// to 30 s.
			SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
			// Smack 3.2.1 has no periodic ping of its own. Keepalive comes from the
			// fifteen-minute alarm set in registerPongListener.

			mXMPPConnection.connect();
			// connect can return without throwing yet leave the connection down, so this case is
			// turned into an XXException too.
			if (!mXMPPConnection.isConnected()) {

				throw new XXException(
						"SMACK connect failed without exception!");
			}
			// The listener is added after each successful connect in login.
			mXMPPConnection.addConnectionListener(new ConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception e) {
					// The message is compared as a whole string. For a conflict the connection is
					// dropped as well, and in every case the error text goes to
					// postConnectionFailed.
					if("stream:error (conflict)".equals(e.getMessage())){
						// the account was logged in elsewhere
						Log.d(TAG, "connectionClosedOnError stream:error (conflict)");
						mXMPPConnection.disconnect();
					}
					mService.postConnectionFailed(e.getMessage());
				}

				@Override
				public void connectionClosed() {
				}

				@Override
				public void reconnectingIn(int seconds) {
				}

				@Override
				public void reconnectionFailed(Exception e) {
				}

				@Override
				public void reconnectionSuccessful() {
				}
			});

			// Runs before authentication, so the disco feature and the receipt listener are in
			// place before any chat stanza arrives.
			initServiceDiscovery();
			// A connection that is already authenticated skips the login and keeps its selfJid.
			if (!mXMPPConnection.isAuthenticated()) {
				String ressource = PreferenceUtils.getPrefString(mService,
						"account_resource", "AndroidClient");
				mXMPPConnection.login(account, password, ressource);
				// getUser returns the full JID. Splitting at the first slash keeps the bare part,
				// e.g. "alice@host/AndroidClient" becomes "alice@host".
				selfJid= mXMPPConnection.getUser();
				if(selfJid.contains("/")){
					selfJid = selfJid.split("/")[0];
					Log.d(TAG, selfJid);
				}
			}
			// Presence, and carbons if enabled, go out only after authentication.
			setStatusFromConfig();
		} catch (XMPPException e) {
			// An XMPPException keeps its wrapped throwable as the cause; any other exception falls
			// to the next catch and keeps its own cause.
			Log.e("XMPPException", "XMPPException:" + e.getMessage());
			throw new XXException(e.getLocalizedMessage(), e.getWrappedThrowable());
		} catch (Exception e) {
			// actually we just need to catch XMPPEception here
			// However to make sure ...
			Log.e(SmackImpl.class.getName(), "login(): " + Log.getStackTraceString(e));

			throw new XXException(e.getLocalizedMessage(), e.getCause());
		}
		// Reached only when the try block did not throw, so a failed login leaves no listeners
		// registered.
		registerAllListener();
		return mXMPPConnection.isAuthenticated();
	}

	/**
	 * isAuthenticated may try a fresh login with stored credentials. The message listener is
	 * registered before queued messages are flushed by sendOfflineMessages.
	 */
	private void registerAllListener() {
		if (isAuthenticated()) {
			registerMessageListener();
			registerMessageSendFailureListener();
			registerPongListener();
			sendOfflineMessages();
			// When mService is null the connection is disconnected right after the flush.
			if(mService == null)
				mXMPPConnection.disconnect();
		}
	}

	/**
	 * Returns the date of the newest stored type-1 (group) row for the given jid, but never
	 * earlier than seven days ago. With the newest row 2 days old it returns that date; with it 10
	 * days old, or no rows, it returns now minus 7 days. A null cursor gives 0.
	 */
	private long getTime(String from){
		String jid = null;
		if(selfJid.contains("@")){
			jid = selfJid.split("@")[0];
			Log.d(TAG, jid);
		}
		long time = 0;
		// Single quotes are doubled for the SQL literal, e.g. o'neil becomes 'o''neil'.
		String selection = "type= 1 and jid = " + "'" + from.replace("'", "''") + "'";
		Cursor msgcursor =  dbChat.queryOrder(new String[]{"date"}, selection, SORT_ORDER);
		if (msgcursor != null) {
			// The date column holds the long stored by addChatMessageToDB, read as text and parsed
			// back.
			msgcursor.moveToFirst();
			Calendar cal1 = Calendar.getInstance();
			cal1.add(Calendar.DAY_OF_MONTH, -7);
			long sevenDate = cal1.getTimeInMillis();
			if(msgcursor.getCount()>0)
				time =  Long.parseLong(msgcursor.getString(msgcursor.getColumnIndex("date")));
			else
				time = 0;
			if(time < sevenDate)
				time = sevenDate;
			msgcursor.close();
		}
		return time;
	}

	/**
	 * Each incoming message with a body ends in exactly one of four branches, chosen by sender
	 * prefix or group type. Every branch except part of the system branch stores a row and calls
	 * mService.newMessage.
	 */
	private void registerMessageListener() {
		// do not register multiple packet listeners
		if (mPacketListener != null)
			mXMPPConnection.removePacketListener(mPacketListener);

		// Only Message stanzas reach this listener; IQs go to the pong listener.
		PacketTypeFilter filter = new PacketTypeFilter(Message.class);

		mPacketListener = new PacketListener() {
			@Override
			public void processPacket(final Packet packet) {
				Log.d(TAG, "packet:" + packet.getFrom());
				try {
					if (packet instanceof Message) {
						Message msg = (Message) packet;
						String chatMessage = msg.getBody();
						// Messages without a body are ignored.
						if (chatMessage == null) {
							return;
						}
						// Error-typed messages are logged here and go no further: nothing is
						// stored or announced for them.
						if (msg.getType() == Message.Type.error) {
							chatMessage = "<Error> " + chatMessage;
							Log.e(TAG, "send message error");
						} else {
							// extract timestamp
							long ts;
							// The standard delay element (urn:xmpp:delay) is tried first, then the
							// legacy jabber:x:delay one; without either, the local receive time is
							// used.
							DelayInformation timestamp = (DelayInformation) msg.getExtension("delay",
									"urn:xmpp:delay");
							if (timestamp == null)
								timestamp = (DelayInformation) msg
										.getExtension("x", "jabber:x:delay");
							if (timestamp != null){
								ts = timestamp.getStamp().getTime();
							}else {
								ts = System.currentTimeMillis();
							}

							int msg_type = 0;
							long child_id = 0;
							 // Bodies wrapped in braces are treated as MessageEntity JSON. msgType
							 // and child_id are lifted into columns, and the time field is
							 // replaced with the local receive time before re-serializing.
							 if (chatMessage.startsWith("{") && chatMessage.endsWith("}")) {
								
								MessageEntity msgEntity = JsonParser.fromJsonObject(chatMessage, MessageEntity.class);
								 msg_type = msgEntity.msgType;
								 child_id = msgEntity.child_id;
								 msgEntity.time = System.currentTimeMillis();
								 chatMessage = JsonParser.toJsonObject(msgEntity);
								 Log.i(TAG, "msg_type:"+msg_type);
							}
							
							// Drops the resource and lowercases, so the sender prefix checks below
							// see bare lowercase JIDs.
							String fromJID = getJabberID(msg.getFrom());
							
							LogUtil.I("message===",fromJID+"===="+chatMessage);
							// From the system sender, only NEWS and COLLECTNO bodies are stored,
							// under the JID with that tag appended, e.g. the sender followed by
							// "<NEWS>_". Other system bodies are only broadcast.
							if(fromJID.startsWith("zalmetra_system")){
								if(chatMessage.startsWith("<NEWS>_")){
									fromJID  =fromJID+"<NEWS>_";
									Log.d(TAG, "recevieMessage selfJid:"+selfJid);
									addChatMessageToDB(0, fromJID,
											child_id,selfJid , chatMessage,msg_type, 0, null,
											0, ts, msg.getPacketID());
									mService.newMessage(fromJID, chatMessage);
								}else if(chatMessage.startsWith("<COLLECTNO>_")){
									fromJID  =fromJID+"<COLLECTNO>_";
									Log.d(TAG, "recevieMessage selfJid:"+selfJid);
									addChatMessageToDB(0, fromJID,
											child_id,selfJid , chatMessage,msg_type, 0, null,
											0, ts, msg.getPacketID());
									mService.newMessage(fromJID, chatMessage);
								} 
								// Sent for every message from the system sender, stored or not.
								mService.sendBroadcast(new Intent("com.sollario.teacher.action.intent.SYSTEM_MESSAGE"));
								
							}else if (msg.getType() == Message.Type.groupchat) {
								String groupFrom = null;
								long since = getTime(fromJID);
								// This parses msg.getBody(), the sender's original text, so the
								// time compared and stored is the sender's timestamp, not the
								// rewritten receive time.
								if (chatMessage.startsWith("{") && chatMessage.endsWith("}")) {
									MessageEntity msgEntity = JsonParser.fromJsonObject(msg.getBody(), MessageEntity.class);
									 long time =  msgEntity.time;
									if(time > since){
										String froms = msg.getFrom();
										int type = 1;
										// The part after the slash is the sender's room nickname.
										// Messages from the room itself, with no slash, are
										// dropped.
										if(froms.contains("/")){
											groupFrom = froms.split("/")[1];
											// skip our own messages echoed by the room
											if(groupFrom.equals(ChatActivity.sJoinName))
												return;
											Log.d(TAG, "recevieGroup selfJid:"+selfJid);
											// Stored as type 1 with the sender's nickname, the
											// same rows getTime reads back for this room.
											addChatMessageToDB(0, fromJID,
													child_id,selfJid , chatMessage,msg_type,type, groupFrom,
													0,time, msg.getPacketID());
											mService.newMessage(fromJID, chatMessage);
										}
									}
								}
							}else if(fromJID.startsWith("zalmetra_service")){
								String roomName = null;
								if(chatMessage.startsWith("<REMOVEROOM>_")){	
									String [] messages = chatMessage.split("-");
									roomName = messages[1].trim();
									chatMessage = chatMessage.substring(chatMessage.indexOf("_")+1,chatMessage.length());
								}
								addChatMessageToDB(0, fromJID,
										0L,selfJid , chatMessage,msg_type, 0, null,
										0, ts, msg.getPacketID());
								// The room is left only when both selfJid and the parsed room name
								// are non-empty.
								if(!StringUtil.isNullString(selfJid)){
									if(!StringUtil.isNullString(roomName))
										mService.leaveRoom(roomName, selfJid);
								}
								mService.newMessage(fromJID, chatMessage);
							}else {
								// QA bodies trigger the system broadcast but are still stored and
								// announced like ordinary chat.
								if(chatMessage.startsWith("<QA>_")){//老师问答  系统消息
									mService.sendBroadcast(new Intent("com.sollario.teacher.action.intent.SYSTEM_MESSAGE"));
									
								}
								
								Log.d(TAG, "recevieMessage selfJid:"+selfJid);
								addChatMessageToDB(0, fromJID,
										child_id,selfJid , chatMessage,msg_type, 0, null,
										0, ts, msg.getPacketID());
								mService.newMessage(fromJID, chatMessage);
							}
						}

					}
				} catch (Exception e) {
					// Any failure here, such as a body that does not parse as a MessageEntity, is
					// logged and only that packet is dropped.
					L.e("failed to process packet:");
					e.printStackTrace();
				}
			}
		};
		mXMPPConnection.addPacketListener(mPacketListener, filter);
	}

	/**
	 * direction goes to from_me (0 received, 1 sent), and type is 0 for one-to-one or 1 for group.
	 * A delivery_status of 0 marks an outgoing row that sendOfflineMessages still has to send.
	 */
	private void addChatMessageToDB(int direction, String JID, long child_id,
			String selfJid, String message, int msg_type, int type, String groupFrom, int delivery_status,
			long ts,String packetID) {
		ContentValues values = new ContentValues();

		values.put("from_me", direction);
		values.put("jid", JID);
		values.put("self_jid", selfJid);
		values.put("message", message);
		values.put("child_id", child_id);
		values.put("msg_type", msg_type);
		values.put("type", type);
		values.put("group_msg_from", groupFrom);
		values.put("delivery_status", delivery_status);
		values.put("date", ts);
		values.put("pid",packetID);
		dbChat.insert(values);
	}

	private void registerMessageSendFailureListener() {
	}

	/**
	 * Matches only outgoing rows by packet id. The receipt listener calls it with DS_ACKED; this
	 * works because sent and resent messages keep their stored pid.
	 */
	public void changeMessageDeliveryStatus(String packetID, int new_status) {
		ContentValues cv = new ContentValues();
		cv.put("delivery_status", new_status);
		dbChat.update(cv, "pid = ? AND from_me = 1",
				new String[] { packetID });
	}

	/**
	 * Called on each login through registerAllListener. The old pong listener is replaced, the
	 * receivers are registered again, and the ping alarm is set again.
	 */
	private void registerPongListener() {
		// reset ping expectation on new connection
		mPingID = null;
		// Removing the previous listener keeps one pong listener per connection.
		if (mPongListener != null)
			mXMPPConnection.removePacketListener(mPongListener);

		// Receives every IQ and acts only on the one whose id matches the pending ping, whether it
		// is a result or an error.
		mPongListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet == null)
					return;

				if (packet.getPacketID().equals(mPingID)) {
					L.i(String.format("Ping: server latency %1.3fs",
							(System.currentTimeMillis() - mPingTimestamp) / 1000.0));
					// Clearing the id lets the next alarm send a new ping, and cancelling the
					// timeout alarm keeps PongTimeoutAlarmReceiver from logging out.
					mPingID = null;
					((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
					.cancel(mPongTimeoutAlarmPendIntent);
				}
			}
		};
		mXMPPConnection.addPacketListener(mPongListener, new PacketTypeFilter(IQ.class));

		// register ping and ping timeout handlers
		mPingAlarmPendIntent = PendingIntent.getBroadcast(mService.getApplicationContext(), 0, mPingAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent each login, so
		// logout cancels whatever alarm is set.
		mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(mService.getApplicationContext(),0, mPongTimeoutAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// logout unregisters both receivers.
		mService.registerReceiver(mPingAlarmReceiver, new IntentFilter(PING_ALARM));
		mService.registerReceiver(mPongTimeoutAlarmReceiver, new IntentFilter(PONG_TIMEOUT_ALARM));

		// ping the server every fifteen minutes
		((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
				.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
						+ AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
						mPingAlarmPendIntent);
	}

	/**
	 * Resends every stored pending outgoing message, marking each row DS_SENT_OR_READ before
	 * handing it to the connection.
	 */
	public void sendOfflineMessages() {
		Cursor cursor = dbChat.query(SEND_OFFLINE_PROJECTION, SEND_OFFLINE_SELECTION);
		if (cursor != null) {
			final int _ID_COL = cursor.getColumnIndexOrThrow("_id");
			final int JID_COL = cursor.getColumnIndexOrThrow("jid");
			final int MSG_COL = cursor.getColumnIndexOrThrow("message");
			final int TS_COL = cursor.getColumnIndexOrThrow("date");
			final int PACKETID_COL = cursor.getColumnIndexOrThrow("pid");

			final ContentValues mark_sent = new ContentValues();
			mark_sent.put("delivery_status", ChatConstants.DS_SENT_OR_READ);

			cursor.moveToPosition(-1); // DBChat.query leaves it on the first row
			// mark_sent is reused across rows. A row that already has a pid removes the key, so
			// the pid of an earlier row is not written onto it.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(_ID_COL);
				String toJID = cursor.getString(JID_COL);
				String message = cursor.getString(MSG_COL);
				String packetID = cursor.getString(PACKETID_COL);
				long ts = cursor.getLong(TS_COL);
				L.d("sendOfflineMessages: " + toJID + " > " + message);

				// Rows are sent as one-to-one chat, whatever their stored type.
				final Message newMessage = new Message(toJID, Message.Type.chat);
				newMessage.setBody(message);

				// The original compose time goes out in both the current and the legacy delay
				// formats, so the receiver can show when the message was written.
				DelayInformation delay = new DelayInformation(new Date(ts));
				newMessage.addExtension(delay);
				newMessage.addExtension(new DelayInfo(delay));
				newMessage.addExtension(new DeliveryReceiptRequest());
				// Reusing the stored pid lets a receipt for the resent packet match the row. Rows
				// without one get the new packet's id stored so receipts can match later.
				if (packetID != null && packetID.length() > 0) {
					newMessage.setPacketID(packetID);
					mark_sent.remove("pid");
				} else {
					packetID = newMessage.getPacketID();
					mark_sent.put("pid", packetID);
				}
				
				// The row is updated before sendPacket is called.
				dbChat.update(mark_sent, "_id = ?", new String[] { String.valueOf(id) });
				mXMPPConnection.sendPacket(newMessage);
			}
			cursor.close();
		}
	}

	/**
	 * Queues a message without a connection: delivery_status 0 and no pid, so sendOfflineMessages
	 * assigns a pid when it flushes the row. child_id stays 0 if parsing gives null.
	 */
	public static void sendOfflineMessage(XXService mService, String toJID, String message) {
		MessageEntity msgEntity = null;
		msgEntity = JsonParser.fromJsonObject(message, MessageEntity.class);
		long child_id = 0;
		if(msgEntity != null)
			child_id = msgEntity.child_id;
		ContentValues values = new ContentValues();
		values.put("from_me", 1);
		values.put("jid", toJID);
		values.put("child_id", child_id);
		values.put("message", message);
		values.put("delivery_status", 0);
		values.put("date", System.currentTimeMillis());
		
		// A fresh DBChat is built because this static method has no instance to use.
		new DBChat(mService).insert(values);
	}

	/**
	 * e.g. "Alice@Host/res" becomes "alice@host"; a JID without a resource is only lowercased.
	 */
	private String getJabberID(String from) {
		String[] res = from.split("/");
		return res[0].toLowerCase();
	}

	/**
	 * Maps an available presence to the StatusMode constant with the same name as its mode, or to
	 * available when no mode is set. Any other presence type maps to offline.
	 */
	private StatusMode getStatus(Presence presence) {
		if (presence.getType() == Presence.Type.available) {
			if (presence.getMode() != null) {
				return StatusMode.valueOf(presence.getMode().name());
			}
			return StatusMode.available;
		}
		return StatusMode.offline;
	}

	@SuppressWarnings("unused")
	private int getStatusInt(Presence presence) {
		return getStatus(presence).ordinal();
	}

	/**
	 * Reads carbons (default true), status mode, status text and priority from preferences.
	 * status_mode must name a Presence.Mode constant such as "available" or "away", or valueOf
	 * throws IllegalArgumentException, which login rewraps as XXException.
	 */
	@Override
	public void setStatusFromConfig() {
		boolean messageCarbons = PreferenceUtils.getPrefBoolean(mService, "carbons", true);
		String statusMode = PreferenceUtils.getPrefString(mService, "status_mode", "available");
		String statusMessage = PreferenceUtils.getPrefString(mService, "status_message",
				mService.getString(R.string.status_online));
		int priority = PreferenceUtils.getPrefInt(mService, "account_prio", 0);

		// When carbons are off nothing is sent, so a setting enabled earlier is not turned off
		// here.
		if (messageCarbons) {
			CarbonManager.getInstanceFor(mXMPPConnection).sendCarbonsEnabled(true);
		}

		Presence presence = new Presence(Presence.Type.available);
		Presence.Mode mode = Presence.Mode.valueOf(statusMode);
		presence.setMode(mode);
		presence.setStatus(statusMessage);
		presence.setPriority(priority);
		mXMPPConnection.sendPacket(presence);
	}

	/**
	 * Registers per-connection extensions before login: a disco feature, ping flood protection,
	 * and delivery receipts.
	 */
	private void initServiceDiscovery() {
		// register connection features
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mXMPPConnection);
		if (sdm == null)
			sdm = new ServiceDiscoveryManager(mXMPPConnection);

		sdm.addFeature("http://jabber.org/protocol/disco#info");

		// reference PingManager, set ping flood protection to 10s
		PingManager.getInstanceFor(mXMPPConnection).setPingMinimumInterval(10 * 1000L);

		// register delivery receipts
		DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(mXMPPConnection);
		// Auto receipts answer receipt requests from others. The listener below marks our own sent
		// message acknowledged, using the receipt id, which equals the packet id stored in pid.
		dm.enableAutoReceipts();
		dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
			@Override
			public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
				Log.d(SmackImpl.class.getName(), "got delivery receipt for " + receiptId);
				changeMessageDeliveryStatus(receiptId, ChatConstants.DS_ACKED);
			}
		});

	}

	/**
	 * Returns false when the connection is null. If the connection is not authenticated and
	 * real_account and password are both stored, it tries a blocking login with them first, so
	 * calling this can cause network traffic.
	 */
	@Override
	public boolean isAuthenticated() {
		if (mXMPPConnection != null) {
			if (mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated())
				return true;
			if(mService != null){
				String account = PreferenceUtils.getPrefString(mService, "real_account", "");
				String pass = PreferenceUtils.getPrefString(mService, "password", "");
				if(!StringUtil.isNullString(account) && !StringUtil.isNullString(pass)){
					try {
						// Uses the two-argument login, without the account_resource preference
						// that login applies. Any failure, including an unconnected socket, is
						// logged and ends in false.
						mXMPPConnection.login(account, pass);
						if(mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated())
							return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adds the user to the roster in a single group, wrapping Smack errors as XXException.
	 */
	@Override
	public void addRosterItem(String user, String alias, String group) throws XXException {

		addRosterEntry(user, alias, group);
	}

	private void addRosterEntry(String user, String alias, String group) throws XXException {
		mRoster = mXMPPConnection.getRoster();
		try {
			mRoster.createEntry(user, alias, new String[] { group });
		} catch (XMPPException e) {

			throw new XXException(e.getLocalizedMessage());
		}
	}

	/**
	 * rosterChanged is reached only when removal does not throw; an unknown user is not an error.
	 */
	@Override
	public void removeRosterItem(String user) throws XXException {
		L.d("removeRosterItem(" + user + ")");
		removeRosterEntry(user);
		mService.rosterChanged();
	}

	private void removeRosterEntry(String user) throws XXException {
		mRoster = mXMPPConnection.getRoster();
		try {
			RosterEntry rosterEntry = mRoster.getEntry(user);
			if (rosterEntry != null) {
				mRoster.removeEntry(rosterEntry);
			}
		} catch (XMPPException e) {
			throw new XXException(e.getLocalizedMessage());
		}
	}

	/**
	 * An empty new name or a user not on the roster throws XXException before anything changes.
	 */
	@Override
	public void renameRosterItem(String user, String newName) throws XXException {
		mRoster = mXMPPConnection.getRoster();
		RosterEntry rosterEntry = mRoster.getEntry(user);

		if (!(newName.length() > 0) || rosterEntry == null) {
			throw new XXException("JabberID to rename is invalid!");
		}
		rosterEntry.setName(newName);
	}

	/**
	 * The entry leaves all its current groups and then joins the named one, created if missing.
	 */
	@Override
	public void moveRosterItemToGroup(String user, String group) throws XXException {
		tryToMoveRosterEntryToGroup(user, group);
	}

	private void tryToMoveRosterEntryToGroup(String userName, String groupName) throws XXException {
		mRoster = mXMPPConnection.getRoster();
		RosterGroup rosterGroup = getRosterGroup(groupName);
		RosterEntry rosterEntry = mRoster.getEntry(userName);

		// Removal from old groups comes first, so a failure adding to the new group leaves the
		// entry with no group.
		removeRosterEntryFromGroups(rosterEntry);

		// an empty group name leaves the entry without a group
		if (groupName.length() != 0) {
			try {
				rosterGroup.addEntry(rosterEntry);
			} catch (XMPPException e) {
				throw new XXException(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Stops at the first group that fails and throws XXException from there.
	 */
	private void removeRosterEntryFromGroups(RosterEntry rosterEntry) throws XXException {
		Collection<RosterGroup> oldGroups = rosterEntry.getGroups();

		for (RosterGroup group : oldGroups) {
			tryToRemoveUserFromGroup(group, rosterEntry);
		}
	}

	private void tryToRemoveUserFromGroup(RosterGroup group, RosterEntry rosterEntry) throws XXException {
		try {
			group.removeEntry(rosterEntry);
		} catch (XMPPException e) {
			throw new XXException(e.getLocalizedMessage());
		}
	}

	/**
	 * Creates a group only for a non-empty name, so an empty name returns whatever getGroup gives,
	 * possibly null, which tryToMoveRosterEntryToGroup never uses.
	 */
	private RosterGroup getRosterGroup(String groupName) {
		RosterGroup rosterGroup = mRoster.getGroup(groupName);
		// when roster Group does not exist create it
		if (groupName.length() > 0 && rosterGroup == null) {
			rosterGroup = mRoster.createGroup(groupName);
		}
		return rosterGroup;
	}

	/**
	 * Renames only an existing group; an unknown name does nothing.
	 */
	@Override
	public void renameRosterGroup(String group, String newGroup) {
		L.i("oldgroup=" + group + ", newgroup=" + newGroup);

		mRoster = mXMPPConnection.getRoster();
		RosterGroup groupToRename = mRoster.getGroup(group);

		if (groupToRename != null) {
			groupToRename.setName(newGroup);
		}
	}

	/**
	 * Sends a subscribe presence to the user, asking them to authorize our presence subscription.
	 */
	@Override
	public void requestAuthorizationForRosterItem(String user) {
		Presence response = new Presence(Presence.Type.subscribe);
		response.setTo(user);
		mXMPPConnection.sendPacket(response);
	}

	@Override
	public void addRosterGroup(String group) {
		mRoster = mXMPPConnection.getRoster();
		mRoster.createGroup(group);
	}

	/**
	 * child_id comes from the JSON body when it parses. Unauthenticated messages are stored with
	 * status 0 and the packet id whatever store is, and sendOfflineMessages later sends them under
	 * that id.
	 */
	@Override
	public void sendMessage(String toJID, String message,int msg_type,boolean store) {
		final Message newMessage = new Message(toJID, Message.Type.chat);
		newMessage.setBody(message);
		newMessage.addExtension(new DeliveryReceiptRequest());
		// The id is read before sending so the stored row and any receipt share it.
		String packetID = newMessage.getPacketID();

		MessageEntity msgEntity = null;
		msgEntity = JsonParser.fromJsonObject(message, MessageEntity.class);
		long child_id = 0;
		if(msgEntity != null)
			child_id = msgEntity.child_id;
		
		// May trigger a login with stored credentials.
		if (isAuthenticated()) {
			if(store){
				Log.d(TAG, "sendMessage selfJid:"+selfJid);
				addChatMessageToDB(1, toJID,
						child_id,selfJid , message, msg_type,0, null,1, System.currentTimeMillis(), packetID);
			}
			
			mXMPPConnection.sendPacket(newMessage);
		}else {
			// keep it for sendOfflineMessages
			addChatMessageToDB(1, toJID,
					child_id,selfJid , message, msg_type,0, null,0,System.currentTimeMillis(),packetID);
		}
	}
	/**
	 * Unlike sendMessage, nothing is stored or sent when not authenticated. Stored rows carry type
	 * 1 and our own nickname, the same nickname the listener skips when the room echoes the
	 * message.
	 */
	@Override
	public void sendGroupMessage(String groupJid, String message,int msg_type,boolean store) {
		final Message newMessage = new Message(groupJid);
		newMessage.setBody(message);
		newMessage.setType(Message.Type.groupchat);
		newMessage.addExtension(new DeliveryReceiptRequest());
		
		MessageEntity msgEntity = null;
		msgEntity = JsonParser.fromJsonObject(message, MessageEntity.class);
		long child_id = 0;
		if(msgEntity != null)
			child_id = msgEntity.child_id;
		try {
		// Exceptions from storing or sending are logged and dropped.
		if (isAuthenticated()) {
			if(store){
				Log.d(TAG, "sendGroup selfJid:"+selfJid);
				addChatMessageToDB(1, groupJid,
						child_id,selfJid , message, msg_type,1, ChatActivity.sJoinName,1, System.currentTimeMillis(), newMessage.getPacketID());
			}
			
			mXMPPConnection.sendPacket(newMessage);
		} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the text as a set-type FileIQ to the user; without authentication it is dropped with
	 * no record.
	 */
	@Override
	public void sendExtensionMessage(String user, String message) {
		FileIQ newMessage = new FileIQ();
		newMessage.setTo(user);
		newMessage.setData(message);
		newMessage.setType(IQ.Type.SET);
		newMessage.setFrom(mXMPPConnection.getUser());
		if (isAuthenticated()) {
			Log.d(TAG, "sendExtensionMessage:"+message);
			mXMPPConnection.sendPacket(newMessage);
		}
	}

	/**
	 * Sends at most one ping at a time to the server named in preferences and sets a one-shot
	 * alarm 33 s later (30000 + 3000 ms). The pong listener cancels that alarm if the reply
	 * arrives first.
	 */
	@Override
	public void sendServerPing() {
		if (mPingID != null) {
			L.d("Ping: requested, but still waiting for " + mPingID);
			return; // a ping is still on its way
		}
		Ping ping = new Ping();
		ping.setType(IQ.Type.GET);
		ping.setTo(PreferenceUtils.getPrefString(mService, "server", "im.example"));
		// Set before sending, so a reply arriving at once still finds the id to match.
		mPingID = ping.getPacketID();
		mPingTimestamp = System.currentTimeMillis();

		L.d("Ping: sending ping " + mPingID);
		mXMPPConnection.sendPacket(ping);

		((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + PACKET_TIMEOUT + 3000, mPongTimeoutAlarmPendIntent);

	}

	/**
	 * Reads the connection's own state rather than isAuthenticated, so an alarm never triggers a
	 * login attempt.
	 */
	private class PingAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			if (mXMPPConnection.isAuthenticated()) {
				sendServerPing();
			} else {
				L.d("Ping: alarm received, but not connected to server.");
			}
		}
	}

	/**
	 * Fires only if the matching reply did not cancel the alarm in time; the failure is reported
	 * before the session is torn down.
	 */
	private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			L.d("Ping: timeout for " + mPingID);
			mService.postConnectionFailed("pong timeout");
			logout();
		}
	}

	/**
	 * Returns the roster name when it is non-empty, otherwise the JID itself.
	 */
	@Override
	public String getNameForJID(String jid) {
		mRoster = mXMPPConnection.getRoster();
		if (mRoster.getEntry(jid) != null && mRoster.getEntry(jid).getName() != null
				&& mRoster.getEntry(jid).getName().length() > 0) {
			return mRoster.getEntry(jid).getName();
		} else {
			return jid;
		}
	}

	/**
	 * unregisterReceiver throws for a receiver that was never registered, so logout before any
	 * listener registration returns false and keeps the connection and singleton as they were.
	 */
	@Override
	public boolean logout() {
		L.d("unRegisterCallback()");
		// remove callbacks _before_ tossing old connection
		try {
			mXMPPConnection.getRoster().removeRosterListener(mRosterListener);
			mXMPPConnection.removePacketListener(mPacketListener);
			mXMPPConnection.removePacketListener(mPongListener);
			// unregister ping alarm
			((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).cancel(mPingAlarmPendIntent);
			((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).cancel(mPongTimeoutAlarmPendIntent);
			mService.unregisterReceiver(mPingAlarmReceiver);
			mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
		} catch (Exception e) {
			return false;
		}
		// logout returns before the disconnect finishes.
		if (mXMPPConnection.isConnected()) {
			// disconnect on a separate thread
			new Thread() {
				@Override
				public void run() {
					L.d("shutDown thread started");
					mXMPPConnection.disconnect();
					L.d("shutDown thread finished");
				}
			}.start();
		}
		// Roster rows are marked offline while mContentResolver is still set; dropping mService
		// and smackInstance afterwards makes getInstance build a new instance.
		setStatusOffline();
		mService = null;
		smackInstance = null;
		return true;
	}

	/**
	 * A null selection updates every roster row to the offline ordinal.
	 */
	private void setStatusOffline() {
		ContentValues values = new ContentValues();
		values.put("status_mode", StatusMode.offline.ordinal());
		mContentResolver.update(RosterProvider.CONTENT_URI, values, null, null);
	}

	/**
	 * Joins a room by name, using the cached MultiUserChat when there is one, with no history. A
	 * join failure shows a short toast instead of throwing.
	 */
	@Override
	public void createMultiUserChat(String room, String jidName) {
		// Appends the conference domain when missing, so "math" and the full room JID name the
		// same room and cache key.
		if(!room.endsWith("@conference.im.example"))
			room += "@conference.im.example";
		if (isAuthenticated()) {
			MultiUserChat muc = null;
			if(mucs != null && mucs.containsKey(room)){
				muc = mucs.get(room);
				Log.i(TAG, "muc has been created, jidName:" + jidName);
			}else {
			  muc = new MultiUserChat(mXMPPConnection, room);
			}
			try {
				// A room already joined is left as it is and not stored again.
				if(!muc.isJoined()){
					DiscussionHistory history = new DiscussionHistory();
					// An explicit join or an invitation requests no room history. joinRoom asks for
					// recent history instead.
					history.setMaxStanzas(0);
					muc.join(jidName, "", history ,SmackConfiguration.getPacketReplyTimeout());
					mucs.put(room, muc);
				}else {
					Log.i(TAG, "muc has been joined, jidName:" + jidName);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				Toast.makeText(mService, "进入群失败，请尝试重新进入!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Joins every listed room on one background thread, in list order, so the caller does not wait
	 * on the network.
	 */
	@Override
	public void initMultiUserChat(final List<String> rooms, final String jidName) {
		if(rooms != null)
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Each room's threshold comes from getTime on the background thread.
					for(String room : rooms){
						Log.d(TAG, "init join room:"+room);
						joinRoom(jidName, getTime(room), room);
					}
				}
			}).start();
	}
	
	/**
	 * Joins and caches the room under the name as given. A failed join is only logged, and the
	 * room stays out of mucs.
	 */
	public void joinRoom(String jidName,long time, String room){
		if (isAuthenticated()) {
			MultiUserChat muc = new MultiUserChat(mXMPPConnection, room);
			try {
				DiscussionHistory history = new DiscussionHistory();
				// At most 10 stanzas, starting at time: if the newest stored message is 2 days
				// old, history starts there, and anything older than 7 days is never asked for.
				history.setMaxStanzas(10);
				history.setSince(new Date(time));
				muc.join(jidName, "", history ,SmackConfiguration.getPacketReplyTimeout());
				mucs.put(room, muc);
			} catch (XMPPException e) {
				Log.e(TAG, "join room error:", e);
			}
		}
	}

	/**
	 * Leaves the room and deletes its stored messages only when the leave does not throw, whether
	 * the room is cached or not.
	 */
	@Override
	public void leaveRoom(String room,String jidName) {
		if(!room.endsWith("@conference.im.example"))
			room += "@conference.im.example";
		if(mucs.containsKey(room)){
			MultiUserChat muc = mucs.get(room);
			try {
				muc.leave();
				new DBChat(mService).delete("jid = ?", new String[] { room });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// A room missing from the cache gets a fresh MultiUserChat, and leave is called only
			// when that instance reports itself joined.
			MultiUserChat muc = new MultiUserChat(mXMPPConnection, room);
			if(muc.isJoined()){
				try {
					muc.leave();
					new DBChat(mService).delete("jid = ?", new String[] { room });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each call adds another invitation listener for the given nickname.
	 */
	@Override
	public void addInvitationListener(String jidName) {
		MultiUserChat.addInvitationListener(mXMPPConnection, new InVitateListener(jidName));
	}
	
	/**
	 * Joins any room it is invited to under the nickname captured at creation, with no history,
	 * caching the room under the JID from the invitation.
	 */
	class InVitateListener implements InvitationListener {

		String jidName;
		public InVitateListener(String jidName){
			this.jidName = jidName;
		}

		@Override
		public void invitationReceived(Connection conn, String room,
				String inviter, String reason, String password, Message message) {

			Log.i(TAG, "recive group invitation");
			Log.i(TAG, "recive group room:" + room);
			Log.i(TAG, "recive group inviter:" + inviter);
			Log.i(TAG, "recive group reason:" + reason);
			Log.i(TAG, "recive group message:" + message);

			// Without authentication the invitation is logged and otherwise ignored.
			if (isAuthenticated()) {
				MultiUserChat muc = new MultiUserChat(mXMPPConnection,
						room);
				try {
					DiscussionHistory history = new DiscussionHistory();
					history.setMaxStanzas(0);
					muc.join(jidName, "", history, SmackConfiguration.getPacketReplyTimeout());
					mucs.put(room, muc);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
