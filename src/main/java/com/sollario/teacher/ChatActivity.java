/*
 * Runs a one-to-one or group chat screen. onCreate takes the partner or room jid from the intent
 * data, loads that jid's stored rows into a ChatAdapter, and registers MessageBroad, which appends
 * the newest stored row whenever the MESSAGE_INFO broadcast fires. Text goes straight to the bound
 * XXService. Photos, camera shots, videos, sketches and voice clips take two steps: each is first
 * stored as an outgoing row and uploaded, and the upload result then reaches the handler, which
 * sends a message carrying the server URL. The service is bound in onResume and unbound in onPause
 * and finish, and send calls do nothing while it is unbound.
 */
package com.sollario.teacher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.education.jni.UploadFileJNI;
import com.nostra13.universalimageloader.utils.L;
import com.sinaapp.bashell.VoAACEncoder;
import com.zalmetra.sketch.SketchActivity;
import com.sollario.teacher.adapter.ChatAdapter;
import com.sollario.teacher.adapter.EmojiFragmentAdapter;
import com.sollario.teacher.api.UploadApi;
import com.sollario.teacher.im.manager.XmppConnectionManager;
import com.sollario.teacher.model.ChatBean;
import com.sollario.teacher.model.MessageEntity;
import com.sollario.teacher.model.UploadFile;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.provider.ChatProvider.ChatConstants;
import com.sollario.teacher.provider.DBAdapter;
import com.sollario.teacher.provider.DBChat;
import com.sollario.teacher.provider.RosterProvider;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.BitmapHelper;
import com.sollario.teacher.util.ImageCache;
import com.sollario.teacher.util.JsonParser;
import com.sollario.teacher.util.NetUtil;
import com.sollario.teacher.util.PreferenceUtils;
import com.sollario.teacher.util.StatusMode;
import com.sollario.teacher.util.StorageUtils;
import com.sollario.teacher.util.TimeUtils;
import com.sollario.teacher.util.XMPPHelper;
import com.sollario.teacher.widget.TabPageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the shared click listener for the emoji, plus, send/record and delete buttons, and
 * the emoji-picker callback that EmojiFragment uses to insert an emoji into the input.
 */
@SuppressLint("NewApi")
public class ChatActivity extends FragmentActivity implements View.OnClickListener,
        EmojiFragment.OnEmojiItemSelectedListener {

    private static final String TAG = ChatActivity.class.getSimpleName();
    private CilentAppApplication application;
    /**
     * Bound service handle. It is null before onServiceConnected and after onServiceDisconnected,
     * so both send helpers check it before calling.
     */
    private XXService mXxService;
    /**
     * Contact database that queryName reads the partner's nickname, role and gender from.
     */
    private DBAdapter db;
    private EditText input;
    private ImageButton emoji, plus;
    private Button fun;
    private Button btnAudioRecord;
    private LinearLayout emojiControllLayout;
    private ListView chatMsgList;
    private ViewPager emojiList;
    private GridView attach;
    private Button emojiDel;
    private TextView groupNameTv;
    // For Audio record
    private ImageView voiceRcdHintAnim;
    private RelativeLayout voice_rcd_hint_anim_area, voice_rcd_hint_cancel_area;
    private FrameLayout voice_rcd_hint_rcding;
    private LinearLayout voice_rcd_hint_tooshort;

    /**
     * Values kept in chatType and written to the type column of outgoing rows. GROUP_CHAT is
     * chosen when the partner jid ends with the conference domain.
     */
    public static final int SINGLE_CHAT = 0;
    public static final int GROUP_CHAT = 1;
    /**
     * Request codes given to startActivityForResult and dispatched in onActivityResult. They only
     * need to differ; GROUP_LIST has no case there and falls to default.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 1;
    private static final int REQUEST_CODE_SELECT_CAMERA = 2;
    private static final int REQUEST_CODE_SELECT_VIDEO = 3;
    private static final int REQUEST_CODE_SELECT_CONTACT = 4;
    private static final int REQUEST_CODE_SELECT_SKETCH = 5;
    private static final int GROUP_LIST = 6;
    /**
     * Nickname used to join the group room and stored as group_msg_from on outgoing group rows.
     * Because it is static, it holds the value from the last group chat opened.
     */
    public static String sJoinName = "";// 加入群的nick
    /**
     * Public static flag that this class only clears. If onResume finds it true, it resets it,
     * deletes this jid's history and closes the screen instead of binding.
     */
    public static boolean isRemoveGroup = false;

    /**
     * Mode flags for the shared fun button. isAudioRecordMode swaps the text input for the
     * hold-to-record button. isSendMessageMode is set by TextWatcherListener while the input has
     * text, so a fun tap sends instead of entering recording.
     */
    private boolean isAudioRecordMode = false;
    private boolean isSendMessageMode = false;
    private int chatType = SINGLE_CHAT;
    /**
     * "1" for rooms whose jid starts with clz and "2" for other rooms; it stays null in single
     * chats. It is passed as the type extra to ContactGroupMembersListActivity.
     */
    private String groupType;
    private String groupName = "";

    private List<ChatBean> beanList;
    private ChatAdapter chatAdapter;

    /**
     * Intent extra key; onCreate reads its value into jid.
     */
    public static final String INTENT_EXTRA_JID = "JID";

    /**
     * Contact columns requested by queryName; of these it reads only user_role, nick_name and
     * gender.
     */
    private static final String[] PROJECTION = new String[]{
            "jid",
            "name",
            "nick_name",
            "gender",
            "user_role",
            "date",
            "valid"
    };
    
    /**
     * Chat-table columns copied into a ChatBean by setBean. setBean looks up each of these names
     * with getColumnIndex, so each one has to be present in the cursor.
     */
    private static final String[] PROJECTION_FROM = new String[] {
        "_id", "date", "from_me", "jid", "self_jid",
        "message", "msg_type", "type", "group_msg_from", "delivery_status"};

    /**
     * Roster columns read by updateContactStatus: the status ordinal and the status text.
     */
    private static final String[] STATUS_QUERY = new String[] {
        "status_mode", "status_message" };

    /**
     * Icons and labels for the attach grid, paired by index. That index is the position switched
     * on in AttachItemClickListener (0 picture, 1 camera, 2 video, 3 contact, 4 sketch), so
     * reordering means changing both arrays and the switch together.
     */
    private int[] chatAttachImage = new int[] {
            R.drawable.chat_tool_photo, R.drawable.chat_tool_camera,
            R.drawable.chat_tool_send_file, R.drawable.chat_tool_secretfile,
            R.drawable.chat_tool_paint
    };

    private String[] chatAttachText = new String[]{
            "图片", "拍照", "影片", "联系人", "白板"
    };

    /**
     * Intent data string, lower-cased. It serves as the jid column value, the service binding URI,
     * the roster key and the group room name.
     */
    private String mWithJabberID/* 好友的JID */ = null;
    private String mSelfJabberId/* 自己的JID */ = null;// 进入对话界面的时候赋予
    /**
     * Camera target file, created before the camera launches. The handler clears it when any
     * upload result arrives, so a later camera result without a new path shows the failure toast.
     */
    private String mPhotoPath;
    /**
     * Media type of the upload in progress. The handler reads it when the result arrives to label
     * the file message, and reads recordTime only when it is TYPE_MSG_AUDIO.
     */
    private int mediaType;
    private String jid;// 我发给谁 对方jid
    /**
     * Child id stored on each row and used to filter queries. It comes from the CHILD_ID extra (0
     * when absent) and is replaced by MessageBroad whenever a broadcast carries a positive
     * CHILD_ID.
     */
    private long childId;
    /**
     * Length of the last recording in milliseconds (endTime - startTime). The handler formats it
     * as the length of an audio message.
     */
    private long recordTime;
    /**
     * startTime is set on the recording thread just after startRecording; endTime is set when the
     * finger lifts.
     */
    private long startTime, endTime;
    private String savePath;
    private String mRecordFileName;
    /**
     * AAC output stream. It is opened in startRecord and closed by the recording thread once its
     * loop exits.
     */
    private FileOutputStream fos;
    /**
     * Sample rate in Hz, passed to both the encoder and AudioRecord so the two agree.
     */
    private int SAMPLERATE = 8000;
    private AudioRecord recordInstance;
    /**
     * volatile so the recording thread sees stopRecord clearing it. The loop checks it once per
     * 2048-byte read.
     */
    private volatile boolean isStartRecord;
    /**
     * The thread started by startRecord; stopRecord joins it.
     */
    private Thread recordThread;

    /**
     * Stopped in stopPlay if set, before a new recording begins.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Adapter index of the row belonging to the upload in progress, or -1 when none. It is taken
     * from chatAdapter.getCount() just before addChatMessage, which is the index a row appended
     * afterwards gets.
     */
    private int currentUploadPosition = -1;

    /**
     * True from the start of an attachment upload until the handler processes its result. While
     * true, new attachments are refused and back/up ask for confirmation first.
     */
    private boolean isUploading = false;

    /**
     * Receiver registered in onCreate and unregistered in onDestroy.
     */
    private MessageBroad broad = new MessageBroad();

    /**
     * Runs from onPause, finish and onDestroy, so it can be called when nothing is bound.
     * unbindService throws IllegalArgumentException in that case, and the exception is caught and
     * logged.
     */
    private void unbindXMPPService() {
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Service wasn't bound!");
        }
    }

    /**
     * The chat jid is set as the intent data of the binding intent. BIND_AUTO_CREATE creates the
     * service if it is not running.
     */
    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(this, XXService.class);
        Uri chatURI = Uri.parse(mWithJabberID);
        mServiceIntent.setData(chatURI);
        bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * On each bind, which happens on every onResume, this logs in with the stored account and
     * password if the service reports it is not authenticated. It then clears notifications for
     * this jid, and for group chats joins the room under sJoinName.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mXxService = ((XXService.XXBinder) service).getService();
            if (!mXxService.isAuthenticated()) {
                String usr = PreferenceUtils.getPrefString(ChatActivity.this, "real_account", "");
                String password = PreferenceUtils.getPrefString(ChatActivity.this, "password", "");
                mXxService.Login(usr, password);
            }

            mXxService.clearNotifications(mWithJabberID);
            if (chatType == GROUP_CHAT) {
                mXxService.createMultiUserChat(groupName, sJoinName);
            }
        }

        // Called by the system when the service connection is lost. The handle is nulled, so send
        // calls are skipped until the next bind.
        public void onServiceDisconnected(ComponentName className) {
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };

    /**
     * Order matters here. mWithJabberID must be set before the group check and the header setup;
     * the content view must exist before buildViews looks up views; and buildViews must create
     * chatMsgList before setChatWindowAdapter attaches the adapter.
     */
    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        beanList = new ArrayList<ChatBean>();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bg));
        db = new DBAdapter(this);
        application = (CilentAppApplication) getApplication();
        // Precondition: the launching intent carries a data URI. The string is lower-cased before
        // the suffix checks and the database queries.
        mWithJabberID = getIntent().getDataString().toLowerCase();
        mSelfJabberId = XmppConnectionManager.getInstance().getConnection().getUser();
        jid = getIntent().getStringExtra(INTENT_EXTRA_JID);
        childId = getIntent().getLongExtra("CHILD_ID", 0);

        // Strips the resource part, e.g. a@b/res becomes a@b.
        if (!TextUtils.isEmpty(mSelfJabberId) && mSelfJabberId.contains("/")) {
            mSelfJabberId = mSelfJabberId.split("/")[0];
        }
        if (mSelfJabberId == null) {
            mSelfJabberId = PreferenceUtils.getPrefString(this, "real_account", "") + "@"
                    + "im.example";
        }
        // Room jids end with the conference subdomain; any other jid is handled as a one-to-one
        // chat.
        if (mWithJabberID.endsWith("@conference.im.example")) {
            chatType = GROUP_CHAT;
            groupName = mWithJabberID;
            // Own username from the connection, used only as the default when no real_account
            // preference exists.
            String user = XMPPHelper.splitJidAndServer(XmppConnectionManager.getInstance().getConnection().getUser());
            sJoinName = PreferenceUtils.getPrefString(this, "real_account", user);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Rooms whose jid starts with clz get type 1 and the class icon; the remaining rooms
            // get type 2 and the discussion icon.
            if(mWithJabberID.startsWith("clz") && mWithJabberID.endsWith("@conference.im.example")) {
                groupType = "1";
                actionBar.setIcon(R.drawable.ic_group_class);
            } else if(mWithJabberID.endsWith("@conference.im.example")) {
                groupType = "2";
                actionBar.setIcon(R.drawable.ic_group_disscuss);
            }

            // Group chats show a custom action bar view in place of the title.
            View actionBarView = getLayoutInflater().inflate(R.layout.ab_chat_for_group, null);
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);

            buildActionBarViews(actionBarView);

        } else {
            chatType = SINGLE_CHAT;
            // Local part of the partner jid, e.g. t42@host gives t42.
            String name = mWithJabberID.split("@")[0];
            // Names with this prefix get a fixed customer-service title instead of a contact
            // lookup.
            if (name.startsWith("zalmetra_service"))
                actionBar.setTitle("在线客服");
            else
                queryName(actionBar, name);

            // The icon comes from the memory cache, keyed by the full lower-cased jid.
            actionBar.setIcon(new BitmapDrawable(getResources(), ImageCache.getInstance()
                    .getBitmapFromMemCache(mWithJabberID)));
        }
        Log.i(TAG, "onCreate mWithJabberID=" + mWithJabberID);
        setContentView(R.layout.activity_conversation_chat);
        buildViews();
        setChatWindowAdapter();
        // Registered before this screen sends any broadcast of its own, so its outgoing messages
        // reach the list through MessageBroad.
        registerReceiver(broad, new IntentFilter("com.sollario.teacher.action.intent.MESSAGE_INFO"));
        // The 100 ms delay runs the update after onCreate has returned.
        markAsReadDelayed(mWithJabberID, 100);
    }

    /**
     * new Handler() binds to the calling thread's looper, here the UI thread, so markAsRead runs
     * there after delay milliseconds.
     */
    private void markAsReadDelayed(final String id, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                markAsRead(id);
            }
        }, delay);
    }

    /**
     * Sets delivery_status to 1 for every received row of the given jid.
     */
    private void markAsRead(String JID) {
        ContentValues values = new ContentValues();
        values.put("delivery_status", 1);
        DBChat dbChat = new DBChat(this);
        // Only incoming rows (from_me = 0) are updated, so the status of the user's own messages
        // is left unchanged.
        dbChat.update(values, "jid = ? AND from_me = 0", new String[] { JID });
    }

    /**
     * Looks up this child's contact row by jid or name and sets the title from it. If no row
     * matches, the title keeps whatever it had.
     */
    private void queryName(final ActionBar actionBar, String jid) {
        // Callers already pass the local part; this split applies only when a full jid is given.
        if(jid.contains("@")) {
            jid = jid.split("@")[0];
        }
        // quotes are doubled so the jid stays a plain SQL string literal
        String safeJid = jid.replace("'", "''");
        // childId is a long, so concatenating it needs no escaping; only the jid text is escaped.
        final String selection = "(jid = '" + safeJid + "' OR name = '" + safeJid + "') AND child_id='"
                + childId + "'";
        Cursor cursor = db.query(PROJECTION, selection);
        if (cursor != null) {
            // On an empty cursor moveToFirst returns false, and the count check below then skips
            // the column reads.
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {
                final int userRoll = cursor.getInt(cursor.getColumnIndex("user_role"));
                final String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
                final String gender = cursor.getString(cursor.getColumnIndex("gender"));
                Log.d(TAG, "nickname:" + nickName);
                // The title change is posted to the UI handler, so it is applied in a later turn
                // of the message loop, after onCreate.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Role 4 gets a parent title: nickname X with gender F shows X plus the
                        // mother suffix, while any other gender, null included, shows X plus the
                        // father suffix. Other roles show the bare nickname.
                        if (userRoll == 4) {
                            if ("F".equals(gender))
                                actionBar.setTitle(nickName + "妈妈");
                            else
                                actionBar.setTitle(nickName + "爸爸");
                        } else {
                            actionBar.setTitle(nickName);
                        }
                    }
                });
            }
            cursor.close();
        }
    }

    /**
     * Fills the custom group bar. Class rooms (jid starting with clz) show only the text after the
     * last hyphen of the room name, e.g. clz-12-3a shows 3a. Each kind of room also gets its own
     * hint line.
     */
    private void buildActionBarViews(View actionBarView) {
        LinearLayout group = (LinearLayout) actionBarView.findViewById(R.id.group_name_layout);
        groupNameTv = (TextView) findViewById(R.id.group_name);
        TextView groupMember = (TextView) findViewById(R.id.group_member);
        String name = XMPPHelper.splitJidAndServer(mWithJabberID);
        if(mWithJabberID.startsWith("clz")) {
            // lastIndexOf returns -1 when there is no hyphen, so +1 keeps the whole name.
            name = name.substring(name.lastIndexOf("-") + 1, name.length());
            groupMember.setText("点击这里查看班级群资讯");
        } else {
            groupMember.setText("点击这里查看讨论组资讯");
        }
        groupNameTv.setText(name);

        // A tap opens the member list for the room id, which is the jid's local part, and requests
        // a result under GROUP_LIST.
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomId = mWithJabberID.split("@")[0];
                Log.d(TAG, roomId);
                Intent i = new Intent();
                i.setClass(ChatActivity.this, ContactGroupMembersListActivity.class);
                i.putExtra("room_id", roomId);
                i.putExtra("type", groupType);
                startActivityForResult(i, GROUP_LIST);
            }
        });
    }

    /**
     * Up behaves like back: during an upload it asks for confirmation first. group_info opens the
     * same member list as the group bar but does not request a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isUploading) {
                showComfirmUploadDialog();
            } else {
                finish();
            }
        } else if (item.getItemId() == R.id.group_info) {
            String roomId = mWithJabberID.split("@")[0];
            Log.d(TAG, roomId);
            Intent i = new Intent();
            i.setClass(ChatActivity.this, ContactGroupMembersListActivity.class);
            i.putExtra("room_id", roomId);
            i.putExtra("type", groupType);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binding here pairs with the unbind in onPause. If isRemoveGroup was set while the screen was
     * away, the room's stored history is deleted and the screen closes without binding.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isRemoveGroup) {
            isRemoveGroup = false;
            deleteChatMessageFromDB(mWithJabberID);
            finish();
        } else {
            bindXMPPService();
            updateContactStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindXMPPService();
    }

    /**
     * Unregistering the receiver pairs with registerReceiver in onCreate; the contact observer is
     * unregistered here as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasWindowFocus()) {
            unbindXMPPService();
        }
        getContentResolver().unregisterContentObserver(mContactObserver);
        unregisterReceiver(broad);
    }

    @Override
    public void onBackPressed() {
        if (isUploading) {
            showComfirmUploadDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Unbinds before finishing. Since unbindXMPPService catches the exception from a second
     * unbind, both this method and onPause can safely call it.
     */
    @Override
    public void finish() {
        unbindXMPPService();
        super.finish();
    }

    /**
     * Confirming clears isUploading, calls UploadFileJNI.uploadRelease on a new thread, and
     * finishes. Declining only dismisses the dialog, and the upload carries on.
     */
    private void showComfirmUploadDialog() {
        new AlertDialog.Builder(this)
        .setTitle("取消发送")
        .setMessage("正在发送文件，是否离开取消发送？")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks the flag again because the upload may have finished while the dialog was
                // open.
                if (isUploading) {
                    isUploading = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UploadFileJNI.uploadRelease(); // cancel uploading
                        }
                    }).start();
                }
                finish();
            }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .show();
    }

    /**
     * Must run after setContentView. It looks up the views, wires the listeners, fills the emoji
     * pager and the attach grid, and registers OnUploadListener with UploadFileJNI.
     */
    private void buildViews() {
        chatMsgList = (ListView) findViewById(R.id.chat_messages);
        emojiList = (ViewPager) findViewById(R.id.pager);
        attach = (GridView) findViewById(R.id.attach);
        /** 录音时弹出的布局 */
        voice_rcd_hint_rcding = (FrameLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_anim_area = (RelativeLayout) findViewById(R.id.voice_rcd_hint_anim_area);
        voice_rcd_hint_cancel_area = (RelativeLayout) findViewById(R.id.voice_rcd_hint_cancel_area);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);

        // The recording overlay stays hidden until a long press starts a recording.
        voice_rcd_hint_rcding.setVisibility(View.GONE);
        voiceRcdHintAnim = (ImageView) findViewById(R.id.voice_rcd_hint_anim);

        emojiControllLayout = (LinearLayout) findViewById(R.id.emoji_controll_layout);
        emoji = (ImageButton) findViewById(R.id.emo_btn);
        emoji.setOnClickListener(this);
        emojiDel = (Button) findViewById(R.id.emoji_del);
        emojiDel.setOnClickListener(this);

        plus = (ImageButton) findViewById(R.id.plus_btn);
        plus.setOnClickListener(this);
        fun = (Button) findViewById(R.id.fun_btn);
        fun.setOnClickListener(this);
        fun.setBackgroundResource(R.drawable.aio_send_audio_btn);
        // 录音按钮
        btnAudioRecord = (Button) findViewById(R.id.audio_record);
        // A long press stops any playback, starts recording and shows the overlay. Returning true
        // consumes the long click; release and drag are handled by AudioButtonTouchListener.
        btnAudioRecord.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                stopPlay();
                startRecord();
                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                voice_rcd_hint_rcding.bringToFront();
                voice_rcd_hint_anim_area.setVisibility(View.VISIBLE);
                voice_rcd_hint_cancel_area.setVisibility(View.GONE);
                btnAudioRecord.setText(R.string.chatfooter_releasetofinish);
                return true;
            }
        });
        btnAudioRecord.setOnTouchListener(new AudioButtonTouchListener());

        input = (EditText) findViewById(R.id.input);
        input.addTextChangedListener(new TextWatcherListener());
        // Touching the input closes the emoji and attach panels. Returning false lets the EditText
        // still take focus and place the cursor.
        input.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmojiKeyboard();
                hideAttachKeyboard();
                return false;
            }
        });

        // Always-scroll transcript mode keeps the list at the bottom as rows are added.
        chatMsgList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        EmojiFragmentAdapter emojiFragmentAdapter = new EmojiFragmentAdapter(
                getSupportFragmentManager(), this);
        emojiList.setAdapter(emojiFragmentAdapter);
        // 初始化Emoji指示器
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(emojiList);

        // 发送框+按钮
        List<Map<String, Object>> attachItems = new ArrayList<Map<String, Object>>();
        // One map per attach option, keyed image and text to match the from-keys and view ids
        // passed to the SimpleAdapter.
        for (int i = 0; i < chatAttachImage.length; i++) {
            Map<String, Object> attachItem = new HashMap<String, Object>();
            attachItem.put("image", chatAttachImage[i]);
            attachItem.put("text", chatAttachText[i]);
            attachItems.add(attachItem);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, attachItems, R.layout.adapter_attach_item, new String[] { "image", "text"}, new int[] { R.id.image, R.id.text });
        attach.setAdapter(simpleAdapter);
        attach.setOnItemClickListener(new AttachItemClickListener());

        // Upload progress and results from UploadFileJNI arrive through this listener.
        UploadFileJNI.setOnUploadFileCallback(new OnUploadListener());
    }

    /**
     * Loads this jid's rows in the order the query returns them, attaches the adapter and selects
     * the last row. With no history the selection index is getCount() - 1, which is -1.
     */
    private void setChatWindowAdapter() {
        // Quotes are doubled here the same way queryName does it.
        final String selection = "jid='"+ mWithJabberID.replace("'", "''") + "'";
        Cursor cursor = new DBChat(this).query(PROJECTION_FROM, selection);
        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {
                while (!cursor.isAfterLast()) {
                    ChatBean bean = setBean(cursor);
                    beanList.add(bean);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        chatAdapter = new ChatAdapter(this, beanList);
        chatMsgList.setAdapter(chatAdapter);
        chatMsgList.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Copies one cursor row into a ChatBean. The cursor must include every column named here;
     * getColumnIndex gives -1 for a missing one, and the getter then fails.
     */
    private ChatBean setBean(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String message = cursor.getString(cursor.getColumnIndex("message"));
        int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
        int come = cursor.getInt(cursor.getColumnIndex("from_me"));
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String selfJid = cursor.getString(cursor.getColumnIndex("self_jid"));
        String groupMsgFrom = cursor.getString(cursor.getColumnIndex("group_msg_from"));
        // The type column holds the chat kind (SINGLE_CHAT or GROUP_CHAT, as written by
        // addChatMessage), which is separate from msg_type.
        int chatType = cursor.getInt(cursor.getColumnIndex("type"));
        int delivery_status = cursor.getInt(cursor.getColumnIndex("delivery_status"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));

        ChatBean bean = new ChatBean();
        bean.setId(id);
        bean.setMessage(message);
        bean.setMsgType(msgType);
        bean.setComeMessage(come);
        bean.setJid(jid);
        bean.setSelfJid(selfJid);
        bean.setGroupMsgFrom(groupMsgFrom);
        bean.setChatType(chatType);
        bean.setDelivery_status(delivery_status);
        bean.setDate(date);
        return bean;
    }


    /** 根据幅度长短显示不同的话筒圖片*/
    void updateAmplitudeAnim(double voiceValue) {
        if (voiceValue < 400.0) {
            voiceRcdHintAnim.setImageResource(R.drawable.chat_amp1);
        }
        else if (voiceValue > 400.0 && voiceValue < 1600.0) {
            voiceRcdHintAnim.setImageResource(R.drawable.chat_amp2);
        }
        else if (voiceValue > 1600.0 && voiceValue < 5000.0) {
            voiceRcdHintAnim.setImageResource(R.drawable.chat_amp3);
        }
        else if (voiceValue > 5000.0 && voiceValue < 10000.0) {
            voiceRcdHintAnim.setImageResource(R.drawable.chat_amp4);
        }
        else if (voiceValue > 10000.0 && voiceValue < 17000.0) {
            voiceRcdHintAnim.setImageResource(R.drawable.chat_amp5);
        }
        else if (voiceValue > 17000.0 && voiceValue < 24000.0) {
            voiceRcdHintAnim.setImageResource(R.drawable.chat_amp6);
        }
        else if (voiceValue > 24000.0) {
            voiceRcdHintAnim.setImageResource(R.drawable.chat_amp7);
        }
    }

    /**
     * Each media case follows the same steps: start UploadApi.uploadFile, build a MessageEntity
     * pointing at the local file, report the start and row position to callbackUpload, set
     * isUploading, store the row with addChatMessage, and broadcast MESSAGE_INFO so MessageBroad
     * shows it. The handler later sends the server URL. Results that are not RESULT_OK skip every
     * case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PICTURE:
                    Uri uri = data.getData();
                    // Only the DATA column (the file path) is read. The constant comes from the
                    // audio playlist class but resolves to the same _data column that the video
                    // case names directly.
                    Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Audio.Playlists.Members.DATA}, null, null, null);
                    if (cursor == null) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
                    cursor.close();
                    // When the provider gives no file path, the user is told the picture was not
                    // found and nothing is uploaded.
                    if (path == null) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    File file = new File(path); 

                    Log.d(TAG, "File name:" + file.getName());
                    if (file.exists()) {
                        mediaType = ChatConstants.TYPE_MSG_PHOTO;
                        // The upload starts before the row is stored; its result comes back later
                        // through OnUploadListener.
                        UploadApi.uploadFile(path, mediaType);
                        File fileTemp = new File(path);

                        MessageEntity entity = new MessageEntity();
                        entity.msgType = mediaType;
                        entity.time = System.currentTimeMillis();
                        entity.file = entity.new FileContent();
                        entity.child_id = childId;
                        // The stored row points at the local file. The message the handler sends
                        // after the upload carries the server URL instead.
                        entity.file.url = "file://" + path;
                        entity.file.name = fileTemp.getName();
                        entity.file.length = String.valueOf(fileTemp.length());
                        String json = JsonParser.toJsonObject(entity);
                        Log.d(TAG, "chat send photo message:" + json);
                        if (callbackUpload != null)
                            callbackUpload.onStart("file://" + path);
                        // isUploading is set before the result can arrive. currentUploadPosition
                        // is read before addChatMessage, so it equals the new row's index.
                        isUploading = true;
                        currentUploadPosition = chatAdapter.getCount();
                        if (callbackUpload != null)
                            callbackUpload.onUploadCurrentPosition(currentUploadPosition);
                        addChatMessage(json, mediaType, childId);
                        // This broadcast also reaches this activity's own MessageBroad, which
                        // appends the stored row to the list.
                        Intent intent = new Intent("com.sollario.teacher.action.intent.MESSAGE_INFO");
                        intent.putExtra("CHILD_ID", childId);
                        sendBroadcast(intent);
                        Log.d(TAG, "currentUploadPosition:" + currentUploadPosition);
                    }
                    break;

                case REQUEST_CODE_SELECT_CAMERA:
                    // mPhotoPath is not saved across activity recreation, and the handler clears
                    // it after each upload result. Either case leads to the failure toast.
                    File photoFile = mPhotoPath != null ? new File(mPhotoPath) : null;
                    if (photoFile != null && photoFile.exists()) {
                        Log.i(TAG, "Send file path:" + mPhotoPath);
                        mediaType = ChatConstants.TYPE_MSG_PHOTO;
                        UploadApi.uploadFile(mPhotoPath, mediaType);
                        File fileTemp = new File(mPhotoPath);

                        MessageEntity entity = new MessageEntity();
                        entity.msgType = mediaType;
                        entity.time = System.currentTimeMillis();
                        entity.file = entity.new FileContent();
                        entity.child_id = childId;
                        entity.file.url = "file://" + mPhotoPath;
                        entity.file.name = fileTemp.getName();
                        entity.file.length = String.valueOf(fileTemp.length());
                        String json = JsonParser.toJsonObject(entity);
                        Log.d(TAG, "chat send camera photo message:" + json);
                        if (callbackUpload != null) 
                            callbackUpload.onStart("file://" + mPhotoPath);
                        isUploading = true;
                        currentUploadPosition = chatAdapter.getCount();
                        if (callbackUpload != null)
                            callbackUpload.onUploadCurrentPosition(currentUploadPosition);
                        addChatMessage(json, mediaType, childId);
                        Intent intent = new Intent("com.sollario.teacher.action.intent.MESSAGE_INFO");
                        intent.putExtra("CHILD_ID", childId);
                        sendBroadcast(intent);
                    } else {
                        Toast.makeText(ChatActivity.this, "拍照失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_CODE_SELECT_VIDEO:
                    Uri uriVideo = data.getData();
                    Cursor videoCursor = getContentResolver().query(uriVideo, 
                            new String[] {MediaStore.Audio.Playlists.Members.DATA}, null, null, null);
                    if (videoCursor == null) {
                        Toast.makeText(this, "视频没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    videoCursor.moveToFirst();
                    String videoPath = videoCursor.getString(videoCursor.getColumnIndex("_data"));
                    videoCursor.close();
                    if (videoPath == null) {
                        Toast.makeText(this, "视频没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d(TAG, "videoPath:" + videoPath);
                    // Size in KiB, checked against 1024 * 4 = 4096 KiB (4 MiB). For example, a
                    // 5,000,000-byte file is 4882 KiB and is rejected with a dialog.
                    long length = new File(videoPath).length() / 1024;
                    Log.d(TAG, "length:" + length);
                    if (length > 1024 * 4) {
                        showAlertDialog("请选择4M以内的视频！");
                        break;
                    } else {
                        mediaType = ChatConstants.TYPE_MSG_VIDEO;
                        UploadApi.uploadFile(videoPath, mediaType);
                        File fileVideoTemp = new File(videoPath);

                        MessageEntity entity = new MessageEntity();
                        entity.msgType = mediaType;
                        entity.time = System.currentTimeMillis();
                        entity.file = entity.new FileContent();
                        entity.file.url = videoPath;
                        entity.child_id = childId;
                        entity.file.name = fileVideoTemp.getName();
                        entity.file.length = String.valueOf(fileVideoTemp.length());
                        String json = JsonParser.toJsonObject(entity);
                        if (callbackUpload != null)
                            callbackUpload.onStart(videoPath);
                        isUploading = true;
                        currentUploadPosition = chatAdapter.getCount();
                        if (callbackUpload != null)
                            callbackUpload.onUploadCurrentPosition(currentUploadPosition);
                        addChatMessage(json, mediaType, childId);
                        Intent intent = new Intent("com.sollario.teacher.action.intent.MESSAGE_INFO");
                        intent.putExtra("CHILD_ID", childId);
                        sendBroadcast(intent);
                        Log.d(TAG, "currentUploadPosition:" + currentUploadPosition);
                    }
                    break;

                case REQUEST_CODE_SELECT_CONTACT:
                    Uri contactData = data.getData();  
                    // managedQuery ties the cursor to the activity's lifecycle, so it is not
                    // closed here.
                    Cursor c = managedQuery(contactData, null, null, null, null);  
                    if (c.moveToFirst()) {  
                        String name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                        Log.i(TAG, name);
                        String _id = c.getString(c.getColumnIndex(PhoneLookup._ID));

                        // Fetches every phone number of the chosen contact; the contact id is
                        // concatenated directly into the selection.
                        Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
                                null,
                                Phone.CONTACT_ID + "=" + _id,
                                null, null);
                        String phoneNo = "";
                        if (phones != null) {
                            phones.moveToFirst();
                            while(! phones.isAfterLast()) {
                                String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                                Log.i(TAG, phoneNumber);
                                // Each number is followed by a comma, so two numbers give 123,456,
                                // including a trailing comma.
                                phoneNo = phoneNo + phoneNumber + ",";
                                phones.moveToNext();
                            }
                            phones.close();
                        }
                        // Puts name:numbers into the input for the user to send as text; nothing
                        // is sent here.
                        input.setText(name + ":" + phoneNo);
                    }
                    break;

                case REQUEST_CODE_SELECT_SKETCH:
                    // SketchActivity returns the saved image path in the bitmap_path extra.
                    String bitmapPath = data.getStringExtra("bitmap_path");
                    Log.d(TAG, "onActivityResult path:" + bitmapPath);
                    File fileSketch = new File(bitmapPath);
                    Log.d(TAG, "File name:" + fileSketch.getName());

                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // inSampleSize 2 halves the width and height, leaving a quarter of the pixels,
                    // before the copy is saved.
                    op.inSampleSize = 2;
                    Bitmap bitmapSketch = BitmapFactory.decodeFile(bitmapPath, op);
                    if (bitmapSketch != null) {
                        try {
                            // The copy is saved under the chatfiles cache directory as
                            // <millis>-<original name>, so repeated sketches with the same name
                            // get distinct files.
                            String filePath = BitmapHelper.saveBitmapToSDCard(StorageUtils.getIndividualCacheDirectory(
                                    this, "chatfiles").getPath(), System.currentTimeMillis() + "-" + fileSketch.getName(), 
                                    bitmapSketch);

                            Log.i(TAG, "Send file path:" + filePath);
                            // The bitmap is recycled once it is written, because only the saved
                            // file is uploaded.
                            if (! bitmapSketch.isRecycled()) {
                                bitmapSketch.recycle();
                            }
                            mediaType = ChatConstants.TYPE_MSG_PHOTO;
                            UploadApi.uploadFile(filePath, mediaType);
                            File fileTemp = new File(filePath);

                            MessageEntity entity = new MessageEntity();
                            entity.msgType = mediaType;
                            entity.time = System.currentTimeMillis();
                            entity.file = entity.new FileContent();
                            entity.child_id = childId;
                            entity.file.url = "file://" + filePath;
                            entity.file.name = fileTemp.getName();
                            entity.file.length = String.valueOf(fileTemp.length());
                            String json = JsonParser.toJsonObject(entity);
                            Log.d(TAG, "send skech file:" + json);
                            if (callbackUpload != null) {
                                callbackUpload.onStart("file://" + filePath);
                            }
                            isUploading = true;
                            currentUploadPosition = chatAdapter.getCount();
                            if (callbackUpload != null) {
                                callbackUpload.onUploadCurrentPosition(currentUploadPosition);
                            }
                            addChatMessage(json, mediaType, childId);
                            Intent intent = new Intent("com.sollario.teacher.action.intent.MESSAGE_INFO");
                            intent.putExtra("CHILD_ID", childId);
                            sendBroadcast(intent);
                            Log.d(TAG, "currentUploadPosition:" + currentUploadPosition);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "发送文件失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "文件不存在...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a one-button dialog with the given message; used for the video size limit.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Dispatches by identity on the four views registered in buildViews. emoji and plus open their
     * panels and return to text input. fun either leaves record mode, sends the typed text, or
     * enters record mode, depending on the two mode flags. emojiDel deletes backward.
     */
    @Override
    public void onClick(View v) {
        if (v == emoji) {// 点击smail图标
            hideSoftKeyboard();
            hideAttachKeyboard();
            showEmojiKeyboard();// 显示smail布局
            showTextInput();
        } else if (v == plus) {// 点击加号图标
            hideSoftKeyboard();
            hideEmojiKeyboard();
            showAttachKeyboard();// 显示+布局
            showTextInput();
        } else if (v == fun) {// 录音或发送消息
            if (isAudioRecordMode) {
                // 隐藏话筒，显示文字输入框
                showSoftKeyboard();
                hideAttachKeyboard();
                hideEmojiKeyboard();
                showTextInput();
            } else {
                if (isSendMessageMode) {// 发送消息
                    // A network state of 0 is treated as offline: the toast is shown and nothing
                    // is sent.
                    if (NetUtil.getNetworkState(this) == 0) {
                        Toast.makeText(this, R.string.network_vaild, Toast.LENGTH_SHORT).show();
                    } else { // 判断网络类型

                        // The text is trimmed, so input made only of whitespace sends nothing.
                        String content = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(content)) {// 消息不为空
                            MessageEntity entity = new MessageEntity();
                            entity.msgType = ChatConstants.TYPE_MSG_TEXT;
                            entity.child_id = childId;
                            entity.time = System.currentTimeMillis();
                            entity.msg = entity.new Message();
                            entity.msg.text = content;
                            String json = JsonParser.toJsonObject(entity);
                            // The network is checked a second time. If it now reports 0,
                            // setNetworkMethod is called instead of sending, and the input keeps
                            // its text.
                            if (NetUtil.getNetworkState(this) != 0) {
                                // Text is sent with store set to true. File messages, whose rows
                                // addChatMessage already wrote, are sent from the handler with
                                // store false.
                                sendChatMessage(json, ChatConstants.TYPE_MSG_TEXT, true);// 发送消息
                                input.setText("");// 清空输入框
			                    // Tells MessageBroad, and any other receiver of this action, to
			                    // refresh from the database.
			                    Intent intent = new Intent("com.sollario.teacher.action.intent.MESSAGE_INFO");
			                    intent.putExtra("CHILD_ID", childId);
			                    sendBroadcast(intent);

                            } else {// 检查网络
                                NetUtil.setNetworkMethod(this);
                            }
                        }
                    }
                } else {// 录音
                    // 隐藏其他布局，显示录音按钮
                    hideAttachKeyboard();
                    hideEmojiKeyboard();
                    hideSoftKeyboard();
                    // Switching fun to the keyboard icon means the next tap takes the
                    // isAudioRecordMode branch back to text input.
                    fun.setBackgroundResource(R.drawable.aio_keyboard_selector);
                    input.setVisibility(View.GONE);
                    btnAudioRecord.setVisibility(View.VISIBLE);
                    isAudioRecordMode = true;
                }
            }
        } else if (v == emojiDel) {// 删除文字
            deleteEmoji();
        }
    }
    
    /**
     * Routes by chatType to the one-to-one or the room send call.
     */
    private void sendChatMessage(String message, int msgType, boolean store) {
        if (chatType == SINGLE_CHAT) { // 一对一消息
            sendMessageIfNotNull(message, msgType, store);
        } else { // 群消息
            sendGroupMessageIfNotNull(message, msgType, store);
        }
    }

    /**
     * Does nothing while the service is unbound.
     */
    private void sendMessageIfNotNull(String message, int msgType, boolean store) {
        if (mXxService != null) {
            mXxService.sendMessage(mWithJabberID, message, msgType, store);
            mXxService.isAuthenticated();
        }
    }

    private void sendGroupMessageIfNotNull(String message, int msgType, boolean store) {
        if (mXxService != null) {
            mXxService.sendGroupMessage(mWithJabberID, message, msgType, store);
            // a group message is neither sent nor kept while signed out
            if (!mXxService.isAuthenticated()) {
                Toast.makeText(this, "发送消息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores an outgoing row for this chat with DS_SENT_OR_READ and the current time; group rows
     * also carry sJoinName as group_msg_from. If the connection user is null or has no resource
     * part, RestClient.sUserId at the server domain is used as the self jid.
     */
    private void addChatMessage(String message, int msgType, long childId) {
        String selfJid = XmppConnectionManager.getInstance().getConnection().getUser();
        if (selfJid != null && selfJid.contains("/")) {
            selfJid = selfJid.split("/")[0];
        } else {
            selfJid = RestClient.sUserId + "@" + "im.example";
        }
        if (chatType == SINGLE_CHAT) {
            addChatMessageToDB(ChatConstants.OUTGOING, mWithJabberID, childId, selfJid, message,
                    msgType, SINGLE_CHAT, null, ChatConstants.DS_SENT_OR_READ,
                    System.currentTimeMillis(), null);
        } else {
            addChatMessageToDB(ChatConstants.OUTGOING, mWithJabberID, childId, selfJid, message,
                    msgType, GROUP_CHAT, ChatActivity.sJoinName,
                    ChatConstants.DS_SENT_OR_READ, System.currentTimeMillis(), null);
        }
    }

    /**
     * These column names must match the ones setBean and the queries read. packetID is stored as
     * pid, and both calls in this class pass null.
     */
    private void addChatMessageToDB(int direction, String JID, long childId, String selfJid,
            String message, int msgType, int type, String groupMsgFrom, int delivery_status,
            long ts, String packetID) {
        ContentValues values = new ContentValues();
        values.put("from_me", direction);
        values.put("jid", JID);
        values.put("self_jid", selfJid);
        values.put("child_id", childId);
        values.put("message", message);
        values.put("msg_type", msgType);
        values.put("type", type);
        values.put("group_msg_from", groupMsgFrom);
        values.put("delivery_status", delivery_status);
        values.put("date", ts);
        values.put("pid", packetID);
        DBChat dbChat = new DBChat(this);
        dbChat.insert(values);
    }
    
    /**
     * Removes every row with this jid, whatever its child id.
     */
    public void deleteChatMessageFromDB(String jid) {
        new DBChat(this).delete("jid = ?", new String[] { jid });
    }

    /** ContentObserver to watch contact status changes */
    private class ContactObserver extends ContentObserver {

        /**
         * The Handler is created on the thread that builds the activity's fields, so onChange is
         * delivered there.
         */
        public ContactObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            L.d("ContactObserver.onChange: " + selfChange);
            updateContactStatus();
        }
    }

    /**
     * The observer instance that onDestroy unregisters.
     */
    private ContentObserver mContactObserver = new ContactObserver();

    /**
     * Reads the roster row for this jid and uses it only when exactly one row matches. Runs on
     * each onResume and whenever the observer reports a change.
     */
    private void updateContactStatus() {
        Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI, STATUS_QUERY,
                "jid = ?", new String[] { mWithJabberID }, null);

        // Column indexes are resolved once, before the row is read.
        int MODE_IDX = cursor.getColumnIndex("status_mode");
        int MSG_IDX = cursor.getColumnIndex("status_message");

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            int status_mode = cursor.getInt(MODE_IDX);
            String status_message = cursor.getString(MSG_IDX);

            L.d("contact status changed: " + status_mode + " " + status_message);
            // status_mode is used as an index into StatusMode.values(), so it must be a valid
            // ordinal of that enum.
            StatusMode.values()[status_mode].getDrawableId();
        }

        cursor.close();
    }

    /**
     * Deletes backward from the cursor. If the character before it is ], everything from the
     * nearest [ before the cursor up to the cursor goes as one emoji token; e.g. ab[smile] with
     * the cursor at the end becomes ab. Otherwise one character is removed, and with the cursor at
     * 0 nothing happens.
     */
    private void deleteEmoji() {
        int selection = input.getSelectionStart();
        String text = input.getText().toString();
        if (selection > 0) {
            // With the cursor at the end, the search covers the whole text for the last [.
            if (selection == text.length()) {
                String text2 = text.substring(selection - 1);
                if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                    int start = text.lastIndexOf("[");
                    int end = selection;
                    input.getText().delete(start, end);
                    return;
                }
            } else {
                // With the cursor mid-text, only the text before it is searched, so a [ after the
                // cursor is ignored.
                String text3 = text.substring(0, selection);
                String text4 = text3.substring(selection - 1);
                if ("]".equals(text4) && text3.lastIndexOf("[") >= 0) {
                    int start = text3.lastIndexOf("[");
                    int end = selection;
                    input.getText().delete(start, end);
                    return;
                }
            }
            input.getText().delete(selection - 1, selection);
        }
    }

    /**
     * Inserts the emoji name, e.g. [smile], with an image span over its bracketed part. At the end
     * of the text (or in empty text) the span is simply appended. In the middle, StringBuffer
     * flattens the spans to plain text, so the whole input is rebuilt by
     * XMPPHelper.convertNormalStringToSpannableString.
     */
    @Override
    public void onEmojiItemSelectedListener(String name, int id) {
        Log.d(TAG, "Emoji name:" + name);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                id);
        if (bitmap != null) {
            ImageSpan imageSpan = new ImageSpan(this,
                    bitmap);
            SpannableString spannableString = new SpannableString(
                    name);
            // The span ends at indexOf(']') + 1 because span ends are exclusive.
            spannableString.setSpan(imageSpan, name.indexOf('['), name.indexOf(']') + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int selection = input.getSelectionStart();
            String text = input.getText().toString();
            if (!TextUtils.isEmpty(text) && selection != text.length()) {
                String text1 = text.substring(0, selection);
                String text2 = text.substring(selection);
                StringBuffer sb = new StringBuffer();
                sb.append(text1).append(spannableString).append(text2);
                // 将表情符号以字符串形式显示到textview
                input.setText("");
                input.setText(XMPPHelper.convertNormalStringToSpannableString(this, sb.toString(),
                        false));
                // Puts the cursor after the inserted name; e.g. cursor 3 and name [ok], which has
                // length 4, gives cursor 7.
                input.setSelection(selection + spannableString.length());
            } else {
                input.append(spannableString);
            }
        }
    }

    /**
     * Hides both the emoji control row and the pager.
     */
    private void hideEmojiKeyboard() {
        emojiControllLayout.setVisibility(View.GONE);
        emojiList.setVisibility(View.GONE);
    }

    private void showEmojiKeyboard() {
        emojiList.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the emoji pager first so that only one panel is visible.
     */
    private void showAttachKeyboard() {
        emojiList.setVisibility(View.GONE);
        attach.setVisibility(View.VISIBLE);
    }

    private void hideAttachKeyboard() {
        attach.setVisibility(View.GONE);
    }

    /**
     * Needs a focused view for its window token; with nothing focused, the call is skipped.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Asks the input method to show the keyboard for the input field with SHOW_IMPLICIT.
     */
    private void showSoftKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns to text mode. Clearing isAudioRecordMode means the next fun tap either sends or
     * enters recording.
     */
    private void showTextInput() {
        fun.setBackgroundResource(R.drawable.aio_send_audio_btn);
        input.setVisibility(View.VISIBLE);
        input.requestFocus();
        btnAudioRecord.setVisibility(View.GONE);
        isAudioRecordMode = false;
    }

    /**
     * Handles the MESSAGE_INFO broadcast that follows each local send. It adopts a positive
     * CHILD_ID, then selects this chat's rows whose date equals the newest date of some jid, which
     * for this jid is its newest row, and hands the first match to chatAdapter.setData.
     */
    class MessageBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                long groupChildId = intent.getLongExtra("CHILD_ID", 0);
                if(groupChildId > 0) {
                    childId = groupChildId;
                }
            }
            // self_jid is built from RestClient.sUserId, matching the fallback in addChatMessage.
            // Rows stored with the connection's jid match only when the two values are equal.
            String selfJid = RestClient.sUserId + "@" + "im.example";
            final String selection = "self_jid='" + selfJid + "' AND jid='"
                    + mWithJabberID.replace("'", "''") + "' AND child_id='"
                    + childId + "' AND date in (select max(date) from " + DBChat.DATABASE_TABLE + " group by jid)";
            Cursor cursor = new DBChat(ChatActivity.this).query(PROJECTION_FROM, selection);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0 && cursor.moveToFirst()) {
                    ChatBean bean = setBean(cursor);
                    chatAdapter.setData(bean);
                }
                cursor.close();
            }
        }
    }

    /**
     * Implemented by whatever calls setCallbackUpload. Order of calls: onStart,
     * onUploadCurrentPosition, any number of onProgress calls from OnUploadListener, and onFinish,
     * which the handler calls only when an upload fails.
     */
    public interface CallbackUpload {

        void onUploadCurrentPosition(int adapterPosition);

        void onStart(String mediaUri);

        void onProgress(String progress);

        void onFinish();
    }

    /**
     * onResult parses the JSON into an UploadFile, hands it to the UI handler as message 273, then
     * releases the upload. A parse that yields null reaches the handler's failure branch.
     */
    class OnUploadListener implements UploadFileJNI.OnUploadFileCallback {

        @Override
        public void onProcess(String value) {
            Log.d(TAG, value);
            if (callbackUpload != null) {
                callbackUpload.onProgress(value);
            }
        }

        @Override
        public void onResult(String value) {
            Log.d(TAG, value);
            UploadFile uploadFile = JsonParser.fromJsonObject(value, UploadFile.class);
            handler.obtainMessage(273, uploadFile).sendToTarget();
            UploadFileJNI.uploadRelease();
        }

    }

    /**
     * Null until setCallbackUpload is called; each use checks for null first.
     */
    private CallbackUpload callbackUpload;

    public void setCallbackUpload(CallbackUpload callbackUpload) {
        this.callbackUpload = callbackUpload;
    }

/**
 * Created on the UI thread with the activity, so upload results handled here can update views. On
 * code 0 with data, it builds a file message with the server URL, the URL's last path segment as
 * the name, and, for audio, recordTime as the length ("0" otherwise). Any other result shows a
 * failure toast and calls onFinish. Both paths clear isUploading and currentUploadPosition.
 */
private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 273:
                mPhotoPath = null;
                UploadFile uploadFile = (UploadFile) msg.obj;
                if (uploadFile != null) {
                    if (uploadFile.code == 0 && uploadFile.data != null) {
                        String url = uploadFile.data.uploadUrl;
                        // The name is the last path segment, e.g. a URL ending in /a/b.png gives
                        // b.png.
                        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
                        String length = "0";
                        Log.d(TAG, "upload file uri:" + url);

                        if (mediaType == ChatConstants.TYPE_MSG_AUDIO) {
                            length = TimeUtils.getRecordTime(recordTime);
                        }

                        MessageEntity entity = new MessageEntity();
                        entity.msgType = mediaType;
                        entity.time = System.currentTimeMillis();
                        entity.file = entity.new FileContent();
                        entity.child_id = childId;
                        entity.file.url = url;
                        entity.file.name = name;
                        entity.file.length = length;
                        String json = JsonParser.toJsonObject(entity);
                        Log.d(TAG, "media type:" + mediaType);
                        Log.d(TAG, "send chat file message:" + json);
                        if (NetUtil.getNetworkState(ChatActivity.this) != 0) {// 检查网络
                            // Sent with store false because the outgoing row was already written
                            // when the upload started.
                            sendChatMessage(json, mediaType, false);
                        } else {
                            NetUtil.setNetworkMethod(ChatActivity.this);
                        }
                        isUploading = false;
                        currentUploadPosition = -1;
                    } else {
                        if (callbackUpload != null)
                            callbackUpload.onFinish();
                        isUploading = false;
                        currentUploadPosition = -1;
                        Toast.makeText(ChatActivity.this, "发送文件失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (callbackUpload != null)
                        callbackUpload.onFinish();
                    isUploading = false;
                    currentUploadPosition = -1;
                    Toast.makeText(ChatActivity.this, "发送文件失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
};

    /** 发送消息框中的文本输入框监听 */
    private class TextWatcherListener implements TextWatcher {

        /**
         * Switches fun between the record icon (empty input) and the send button (any text); the
         * flag decides what the next fun tap does.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 设置发送按钮样式
            if (s.length() <= 0) {
                isSendMessageMode = false; // 录音
                fun.setText("");
                fun.setBackgroundResource(R.drawable.aio_send_audio_btn);
            } else {
                isSendMessageMode = true; // 发送消息
                fun.setBackgroundResource(R.drawable.aio_send_btn);
                fun.setText(R.string.send_message);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /** 发送消息框下面的+按钮选项处理 */
    private class AttachItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Refuses new attachments while offline or while an upload is running, because mediaType,
         * mPhotoPath and currentUploadPosition can each track only one upload.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if (NetUtil.getNetworkState(ChatActivity.this) == 0) {
                Toast.makeText(ChatActivity.this, R.string.network_vaild, Toast.LENGTH_SHORT).show();
            } else {
                if (isUploading) {
                    Toast.makeText(ChatActivity.this, "正在上传文件，请稍后...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 跳转多媒体模块
                switch (position) {
                    case 0: // 图片
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_SELECT_PICTURE);
                        break;

                    case 1: // 拍照
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // An empty file is created first and passed as EXTRA_OUTPUT, so the camera
                        // writes the full image there. onActivityResult then reads mPhotoPath
                        // back.
                        mPhotoPath = StorageUtils.getIndividualCacheDirectory(ChatActivity.this, "chatfiles").getPath();
                        mPhotoPath += "/camera-" + System.currentTimeMillis() + ".png";
                        File mPhotoFile = new File(mPhotoPath);
                        if (! mPhotoFile.exists()) {
                            try {
                                mPhotoFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        Uri photoUri = Uri.fromFile(mPhotoFile);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intentCamera, REQUEST_CODE_SELECT_CAMERA);
                        break;

                    case 2: // 影片
                        Intent intentVideo = new Intent();
                        intentVideo.setAction(Intent.ACTION_PICK);
                        intentVideo.setType("video/*");
                        startActivityForResult(Intent.createChooser(intentVideo, "选择视频"), REQUEST_CODE_SELECT_VIDEO);
                        break;

                    case 3: // contact
                        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);  
                        startActivityForResult(contactIntent, REQUEST_CODE_SELECT_CONTACT);
                        break;

                    case 4: // sketch
                        Intent sketch = new Intent(ChatActivity.this, SketchActivity.class);
                        startActivityForResult(sketch, REQUEST_CODE_SELECT_SKETCH);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stops playback if a player is set; called before recording starts.
     */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * On release: if a recording is running and not cancelled, it stops and either shows the
     * too-short hint or uploads and stores an audio row; otherwise it deletes any partial file and
     * stops. On move, a finger above the button's top edge (y < 0) arms cancel. Returning false
     * lets the view's long-click detection still run.
     */
    private class AudioButtonTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction()==MotionEvent.ACTION_UP) {
                // recordInstance is created on the recording thread. A release before that thread
                // has created it therefore takes the else branch.
                if (recordInstance != null && !isCancel && isStartRecord) { // is start record
                    // stop record
                    final String path = mRecordFileName;
                    if (path == null) {
                        Toast.makeText(ChatActivity.this, "录音已取消", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // stopRecord joins the recording thread, so the file is closed before it
                        // is uploaded.
                        stopRecord();

                        mediaType = ChatConstants.TYPE_MSG_AUDIO;
                        endTime = System.currentTimeMillis();
                        recordTime = endTime - startTime;
                        String recordLength = TimeUtils.getRecordTime(recordTime);
                        Log.d(TAG, "recordLength:" + recordLength);
                        // A length formatted as 0'' counts as too short. The file stays on disk,
                        // nothing is stored or sent, and the hint hides after 1000 ms.
                        if (recordLength.equals("0''")) {
                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                            voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                            handler.postDelayed(tooShort, 1000);
                        } else {
                            UploadApi.uploadFile(path, mediaType);
                            Log.d(TAG, "audio path:" + path);
                            File fileTemp = new File(path);

                            MessageEntity entity = new MessageEntity();
                            entity.msgType = mediaType;
                            entity.time = System.currentTimeMillis();
                            entity.file = entity.new FileContent();
                            entity.child_id = childId;
                            entity.file.url = path;
                            entity.file.name = fileTemp.getName();
                            entity.file.length = recordLength;

                            String json = JsonParser.toJsonObject(entity);
                            Log.d(TAG, "chat record message:" + json);
                            // The audio row is stored with the local path and the formatted
                            // length. The handler later sends the server URL, with the length
                            // computed again from recordTime.
                            addChatMessage(json, mediaType, childId);

			                Intent intent = new Intent("com.sollario.teacher.action.intent.MESSAGE_INFO");
			                intent.putExtra("CHILD_ID", childId);
                            sendBroadcast(intent);
                        }
                    }
                } else {
                    // Cancelled, or the recording never started: the partial file is deleted if a
                    // recording had begun.
                    if (recordInstance != null) {
                        final String path = mRecordFileName;
                        if (path != null) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    stopRecord();
                }

                btnAudioRecord.setText(R.string.long_press_audio_record);
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                voice_rcd_hint_anim_area.setVisibility(View.GONE);
                voice_rcd_hint_cancel_area.setVisibility(View.GONE);
                // Resets the cancel state so the next gesture starts fresh.
                isCancel = false;
            } else if(event.getAction()==MotionEvent.ACTION_MOVE){

                float y = event.getY();
                Log.d(TAG, "audio move y:" + y);
                // Negative y means the finger has moved above the button's top edge.
                if (y < 0){
                    voice_rcd_hint_anim_area.setVisibility(View.GONE);
                    voice_rcd_hint_cancel_area.setVisibility(View.VISIBLE);
                    btnAudioRecord.setText(R.string.chatfooter_cancel_rcd_release);
                    isCancel = true;
                } else {
                    btnAudioRecord.setText(R.string.chatfooter_releasetofinish);
                    voice_rcd_hint_anim_area.setVisibility(View.VISIBLE);
                    voice_rcd_hint_cancel_area.setVisibility(View.GONE);
                    isCancel = false;
                }
            }

            return false;
        }
    }

    /**
     * Hides the too-short hint; posted with a 1000 ms delay on release.
     */
    private Runnable tooShort = new Runnable(){
        @Override
        public void run() {
            voice_rcd_hint_tooshort.setVisibility(View.GONE);
        }
    };
    /**
     * Set while dragging, read on release, and reset after each release.
     */
    boolean isCancel = false;

    /**
     * Opens the output file on the calling thread, then starts a thread that reads 16-bit mono PCM
     * at SAMPLERATE in 2048-byte blocks, encodes each block to AAC and writes it while
     * isStartRecord stays true. That thread itself stops and releases AudioRecord, uninits the
     * encoder and closes the file.
     */
    public void startRecord() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "请插入SD卡！", Toast.LENGTH_SHORT).show();
        } else {

            try {
                savePath = StorageUtils.getIndividualCacheDirectory(this, "chatfiles").getPath();
                long time = System.currentTimeMillis();
                // The file is named with the current milliseconds in the chatfiles cache
                // directory.
                mRecordFileName = savePath + "/audio-record-" + time + ".aac";
                fos = new FileOutputStream(mRecordFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            System.out.println("fos = " + fos);

            isStartRecord = true;
            recordThread = new Thread(new Runnable() {
                public void run() {

                    VoAACEncoder vo = new VoAACEncoder();

                    // The encoder is set up with the same SAMPLERATE as the capture.
                    vo.Init(SAMPLERATE, 16000, (short) 1, (short) 1);

                    int bufferSize = AudioRecord.getMinBufferSize(SAMPLERATE,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);

                    // Raises the buffer to at least 2048 bytes so AudioRecord holds a full read of
                    // tempBuffer; a reported minimum of 640, or an error value such as -1, becomes
                    // 2048.
                    if (bufferSize < 2048) {
                        bufferSize = 2048;
                    }
                    // 2048 bytes are 1024 16-bit samples, which is 128 ms of audio at 8000 Hz.
                    byte[] tempBuffer = new byte[2048];
                    recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    recordInstance.startRecording();
                    // startTime is taken after recording starts, so recordTime leaves out the
                    // setup time.
                    startTime = System.currentTimeMillis();
                    while (isStartRecord) {
                        int bufferRead = recordInstance.read(tempBuffer, 0, 2048);

                        // The whole buffer is encoded on each pass, but the result is written only
                        // when the read returned data.
                        byte[] ret = vo.Enc(tempBuffer);

                        if (bufferRead > 0) {
                            try {
                                fos.write(ret);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Cleanup runs on the recording thread once the flag clears; nulling
                    // recordInstance is what the touch listener checks for a running recording.
                    recordInstance.stop();
                    recordInstance.release();
                    recordInstance = null;
                    vo.Uninit();

                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                });
            recordThread.start();
        }
    }

    public void stopRecord() {
        // Clears the flag, then waits for the recording thread: it does the actual stop and
        // cleanup (the file is closed) once its current read completes.
        isStartRecord = false;
        // A local copy keeps the null check and the join on the same thread object. The UI thread
        // waits here roughly one read, about 128 ms at 8000 Hz, plus the thread's cleanup.
        Thread t = recordThread;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see that the thread was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }
}
