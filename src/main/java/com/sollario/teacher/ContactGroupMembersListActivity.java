/*
 * Shows the members of one chat group, a course group when the intent's "type" is "1" or a
 * discussion group when it is "2", and lets the user add members, rename the group, quit it or
 * delete it. onCreate reads the room id and type from the intent, starts a progress indicator and
 * fires two ContactApi requests whose results come back to the handler as messages told apart by
 * msg.what. The handler fills the adapter and builds comma-joined member buffers, and it reacts to
 * add, delete and quit results. The static UsersAvatar and UsersName lists are read there as
 * parallel jid and name lists and are cleared after an add result and on destroy. The activity
 * binds XXService on resume so that a delete or quit can leave the XMPP room before finishing.
 */
package com.sollario.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.teacher.api.ContactApi;
import com.sollario.teacher.im.manager.XmppConnectionManager;
import com.sollario.teacher.model.ContactGroupMembersListBean;
import com.sollario.teacher.model.GroupOwnerBean;
import com.sollario.teacher.model.ResponeBase;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.ImageCache;
import com.sollario.teacher.util.PreferenceUtils;
import com.sollario.teacher.util.ProgressUtil;
import com.sollario.teacher.util.VCardTask;
import com.sollario.teacher.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class ContactGroupMembersListActivity extends Activity implements
		OnClickListener {
	private static final String TAG = ContactGroupMembersListActivity.class
			.getSimpleName();
	private Context 	context; 
	private TextView 	groupName;
	private TextView 	groupCreatedTime;
	private TextView 	groupMembersCount;
	private TextView 	title;
	private TextView 	addMembersTV;
	private Button 		btnBack;
	private ListView 	membersListView;
	private ImageView 	groupIcon;
	private ImageView  	groupModify;
	private ImageView 	lineIV;
	private Button 		quitOrDeleteGroup; 
	private RelativeLayout addMembersLayout;
	private ProgressUtil pd;
	private ContactGroupMembersListBean			membersBean;// 群组成员列表
	private GroupMembersListAdapter 			groupMembersListAdapter; // 群组联系人Adapter
	private PopupWindow							ppw;
	/**
	 * Static, so the value outlives this instance; onCreate seeds it from the header text, and
	 * onResume writes it back into the header.
	 */
	public static String						newGroupName;
	private ContactAddMemberDialog				AddMemberDialog;
	/**
	 * Parallel to UsersAvatar: the add handler indexes both lists with the same i, so they must
	 * have equal length.
	 */
	public static List<String>					UsersName = new ArrayList<String>();
	/**
	 * Entries are used as bare account names: joined into the jid list, and each one is invited to
	 * the room with the server suffix added.
	 */
	public static List<Object>					UsersAvatar = new ArrayList<Object>();
	/**
	 * Drawable id used as the icon of the quit or delete dialog; it stays 0 when the type is
	 * neither "1" nor "2".
	 */
	private int									group_icon;
	/**
	 * Set only by the owner response (what 8); while it is null, showDialog takes the non-owner
	 * branch and offers to quit rather than delete.
	 */
	private String								groupOwnerId;
	/**
	 * Built as ",jid1,jid2" with a leading comma, so the add handler can append it straight after
	 * the selected jids; it is null until the member list has arrived.
	 */
	private StringBuffer                        groupMembersSB;
	private StringBuffer                        groupMembersNameSB;
	private String 								room_name;
	private String								groupType; // 用来区分课程群聊还是讨论组 ,
	private int                                 mGroupType;
	/**
	 * The current user's account name, used as the sender in the chat intent, as the member
	 * removed on quit, and by the add-member dialog.
	 */
	private String								jid;
	private XXService							mXxService;
	private ImageCache                         imageCache = ImageCache.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_group_members_list);
        // The application context is the one handed to every ContactApi call and to the list
        // adapter.
        context = getApplicationContext();
        pd = new ProgressUtil(this);
        jid = PreferenceUtils.getPrefString(getApplicationContext(), "real_account", "");
		title = (TextView) findViewById(R.id.text_title);
        btnBack = (Button) findViewById(R.id.btn_come_back);
        btnBack.setOnClickListener(this);
        addMembersLayout = (RelativeLayout) findViewById(R.id.contact_add_members_layout);    
        addMembersTV = (TextView) findViewById(R.id.contact_detail_add_members_text);
        groupMembersCount = (TextView) findViewById(R.id.group_members_count);
        groupCreatedTime = (TextView) findViewById(R.id.group_create_time);
        groupIcon = (ImageView) findViewById(R.id.group_icon);
        groupName = (TextView) findViewById(R.id.group_name);
        groupModify = (ImageView) findViewById(R.id.group_modify);
        groupModify.setOnClickListener(this);
        lineIV = (ImageView) findViewById(R.id.group_parting_line);
        quitOrDeleteGroup = (Button) findViewById(R.id.quit_or_delete_group_btn);
        // room_name is the key for every group request; for course groups it also supplies the
        // displayed name.
        room_name = getIntent().getStringExtra("room_id");
        groupType = getIntent().getStringExtra("type");
        addMembersLayout.setOnClickListener(this);
        quitOrDeleteGroup.setOnClickListener(this);
        
        // Course groups get no rename, quit or add controls and use a second ListView; only the
        // list chosen here is made visible below.
        if("1".equals(groupType)){
			groupModify.setVisibility(View.GONE);
			lineIV.setVisibility(View.GONE);
			quitOrDeleteGroup.setVisibility(View.GONE);
			addMembersLayout.setVisibility(View.GONE);
        	membersListView = (ListView) findViewById(R.id.group_members_lv_2);
        	title.setText(getResources().getString(R.string.contact_class_detail));
        }else{
        	 membersListView = (ListView) findViewById(R.id.group_members_lv);
        	 addMembersTV.setText(getResources().getString(R.string.group_add_new_members_into));
             title.setText(getResources().getString(R.string.contact_group_detail));
        }
        membersListView.setVisibility(View.VISIBLE);
        groupMembersListAdapter = new GroupMembersListAdapter(context);
        membersListView.setAdapter(groupMembersListAdapter); 
        membersListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chat intent's data is the clicked member's jid, taken by position from
				// membersBean, and the "JID" extra is the current user's account after
				// splitJidAndServer strips the server part.
				Log.i(TAG, "chat room:" + membersBean.data.records.get(position).jid);
				Uri userNameUri = Uri.parse(membersBean.data.records.get(position).jid);
				Intent toChatIntent = new Intent(ContactGroupMembersListActivity.this, ChatActivity.class);
				toChatIntent.setData(userNameUri);
				toChatIntent.putExtra("JID", XMPPHelper.splitJidAndServer(jid + "@" + "im.example"));
				
				startActivity(toChatIntent);
			}
        });
        Log.i(TAG, "group_type:"+groupType);
        if("1".equals(groupType)){
        	groupIcon.setBackgroundResource(R.drawable.ic_group_class);
	    	group_icon = R.drawable.ic_group_class;
	    	// Shows the part after the last '-'; for example "a-b-Math" shows "Math", and a name
	    	// with no '-' gives lastIndexOf -1, so the whole name is shown.
	    	groupName.setText(room_name.substring(room_name.lastIndexOf("-")+1, room_name.length()));
        }else if("2".equals(groupType)){
        	 groupIcon.setBackgroundResource(R.drawable.ic_group_disscuss);
        	 group_icon = R.drawable.ic_group_disscuss;
        	 groupName.setText(room_name);
        }
        // Seeding the static name from the header means onResume's setText leaves the header
        // unchanged unless a rename has replaced the name.
        newGroupName = groupName.getText().toString();
        // The indicator is dismissed when the member-list response (what 0) arrives.
        pd.startPro(getString(R.string.login));
        // The two requests run independently, so their results (what 0 and what 8) can reach the
        // handler in either order.
        ContactApi.getGroupMembersList(context, handler, room_name);
        ContactApi.getGroupOwner(context, handler, room_name);
	}
	
	/**
	 * Both finish and onDestroy call this, so the second call meets a connection that is no longer
	 * bound; the catch absorbs the IllegalArgumentException that unbindService throws then.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "Service wasn't bound!");
		}
	}
	
	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XXService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; mXxService is set later, in
		// onServiceConnected, not by this call.
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Binding on every resume keeps mXxService available to the delete and quit handlers,
		// which leave the room through it.
		bindXMPPService();
		// onActivityResult runs before onResume, so a name returned by the rename screen shows up
		// here.
		groupName.setText(newGroupName);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** A rename (ContactGroupRenameActivity) gives the group its new name, shown by onResume. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// room_name is replaced too, so later requests and the MUC room address use the new
			// name.
			newGroupName = room_name = data.getStringExtra("newGroupName");
		}
	}

	@Override
	public void finish() {
		// The service is unbound before finishing, because the delete and quit handlers call
		// finish right after leaving the room.
		unbindXMPPService();
		super.finish();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unbindXMPPService();
		// The static selection lists are cleared so that the next instance does not start with
		// this one's picks.
		UsersName.clear();
		UsersAvatar.clear();
	}
	
	
	@Override
	public void onClick(View v) {
		// The rename icon is matched by view id; the other controls are matched by reference
		// against the stored fields.
		if (v.getId() == R.id.group_modify) {
			Intent intent = new Intent();
			intent.setClass(this, ContactGroupRenameActivity.class);
			intent.putExtra("old_group_name", groupName.getText());
			startActivityForResult(intent, 0);
		} else if (v == addMembersLayout) { // 添加群组成员管理
			// groupMembersSB is still null if the member list has not arrived yet.
			AddMemberDialog = new ContactAddMemberDialog(this, handler,R.style.ContactAddMemberDialog, jid,true, groupMembersSB);
			AddMemberDialog.setCanceledOnTouchOutside(false);
			AddMemberDialog.show();
		} else if (v == quitOrDeleteGroup) {
			showDialog(v);//退出或删除群组
		} else if (v == btnBack) {
			finish();
		}
	}
	
	/**
	 *  群组设置中的添加或删除群成员界面
	 *
	 */
	 private void showPPW(View v) {
		// The popup offers add, delete or quit, and rename, matching the actions of the on-screen
		// controls handled in onClick.
		LinearLayout mLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.contact_group_ppw_item, null);
		TextView PPWtv = (TextView) mLayout.findViewById(R.id.add_members_into_group2);
		TextView PPWtv2 = (TextView) mLayout.findViewById(R.id.delete_this_group2);
		TextView PPWtv3 = (TextView) mLayout.findViewById(R.id.rename_group);
		PPWtv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ppw != null) {
					AddMemberDialog = new ContactAddMemberDialog(ContactGroupMembersListActivity.this, handler,R.style.ContactAddMemberDialog, jid, true, groupMembersSB);
					ppw.dismiss();
					AddMemberDialog.setCanceledOnTouchOutside(false);
					AddMemberDialog.show();
				}
			}
		});
		PPWtv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(v);
				if (ppw != null) {
					ppw.dismiss();
				}
			}
		});
		
		PPWtv3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ContactGroupMembersListActivity.this, ContactGroupRenameActivity.class);
				intent.putExtra("old_group_name", groupName.getText());
				startActivityForResult(intent, 0);
				if (ppw != null) {
					ppw.dismiss();
				}
			}
		});
		// The listeners above read ppw only when clicked, and by then this assignment has run, so
		// their null checks pass.
		ppw = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY); // 以下设置透明度  
        ppw.setBackgroundDrawable(colorDrawable);
		ppw.setFocusable(true);
		// An alpha of 60 out of 255 makes the gray background mostly transparent.
		ppw.getBackground().setAlpha(60); // 设置半透明
		// The offsets, in pixels, move the popup 220 to the left of the anchor and 5 up.
		ppw.showAsDropDown(v, -220, -5);
		PPWtv2.requestFocus();
	}
	
	private void showDialog(View v){
		// The owner, whose "userID" preference matches the group owner id, is asked to delete the
		// whole group; anyone else is asked to remove their own account from it.
		if (groupOwnerId != null && groupOwnerId.equals(PreferenceUtils.getPrefString(getApplicationContext(), "userID", ""))) {
					Dialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("Warning!")
							.setMessage(getApplicationContext().getString(R.string.contact_member_delete_warning,"该群组"))
							.setIcon(group_icon)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The progress indicator is dismissed by the handler
											// case that handles the delete result.
											pd.startPro(getString(R.string.login));
											ContactApi.deleteGroup(context,handler, room_name);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).create();
					alertDialog.show();
				} else {
					PreferenceUtils.getPrefString(getApplicationContext(), "name","");
					Dialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("Warning!")
							.setMessage(getApplicationContext().getString(R.string.contact_member_delete_warning2,""))
							.setIcon(group_icon)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											pd.startPro(getString(R.string.login));
											// The member removed is jid, the current user's own
											// account, so this is the quit path.
											ContactApi.deleteContactGroupMember(getApplicationContext(), handler, room_name, jid);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
										}
									}).create();
					alertDialog.show();
				}
	}
	
	/**
	 * Created on the UI thread, so every response is handled on the main thread, where the views
	 * can be updated directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 群组成员列表
				// membersBean is replaced only by a complete response, and the item click handler
				// reads records from it by position.
				ContactGroupMembersListBean newMembersBean = (ContactGroupMembersListBean) msg.obj;
				if (newMembersBean == null
						|| newMembersBean.data == null
						|| newMembersBean.data.records == null) {

					pd.dismissPro();
					break;
				} else {
					membersBean = newMembersBean;
					pd.dismissPro();
					// Trace: records a and b give ",a,b" and ",nameA,nameB"; the leading comma
					// lets case 1 append these buffers after its own list.
					groupMembersSB = new StringBuffer(",");
					groupMembersNameSB = new StringBuffer(",");
					for (int i = 0; i < membersBean.data.records.size(); i++) {
						groupMembersSB.append(membersBean.data.records.get(i).jid);
						groupMembersNameSB.append(membersBean.data.records.get(i).nickname);
						if(i!=membersBean.data.records.size()-1){
							groupMembersSB.append(",");
							groupMembersNameSB.append(",");
						}
					}
					
					// The shown count is the record count plus one; for example, 3 records display
					// 4.
					groupMembersCount.setText(String.valueOf(membersBean.data.records.size() + 1));
					groupMembersListAdapter.setItem(membersBean.data.records);
					groupMembersListAdapter.notifyDataSetChanged();
				}
				break;

			// Builds the full member list for addOrUpdateGroup: selected jids, then the existing
			// members, then the user's own account. For example, selections [x,y], existing ",a,b"
			// and account me give "x,y,a,b,me".
			case 1:// 添加群组
				if(UsersAvatar!=null)
				{
					StringBuffer memberJids = new StringBuffer(""); //前面刚创建的群组的群成员
					StringBuffer memberNames = new StringBuffer("");
					if(UsersAvatar!=null ) 
					{		
						for(int i = 0;i<UsersAvatar.size();i++){
							memberJids.append(UsersAvatar.get(i));
							memberNames.append(UsersName.get(i));
							if(i != UsersAvatar.size()-1){	
								memberJids.append(",");
								memberNames.append(",");
							}
						}	
					}
					
					// Without a loaded member list, only the selections and the user's own account
					// are sent.
					if(groupMembersSB!=null && groupMembersNameSB!=null){
						memberJids.append(groupMembersSB);
						memberNames.append(groupMembersNameSB);
						memberJids.append(","+PreferenceUtils.getPrefString(getApplicationContext(), "real_account", ""));
						// The display name for the user's own entry is the stored "name" plus a
						// suffix chosen by whether the "gender" preference is "1".
						if("1".equals(PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "gender", ""))){
							memberNames.append(","+PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "name", "")+"爸爸");
						}else{
							memberNames.append(","+PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "name", "")+"妈妈");
						}
					}else{
						memberJids.append(","+PreferenceUtils.getPrefString(getApplicationContext(), "real_account", ""));
						if("1".equals(PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "gender", ""))){
							memberNames.append(","+PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "name", "")+"爸爸");
						}else{
							memberNames.append(","+PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "name", "")+"妈妈");
						}
					}
					Log.i("groupName", String.valueOf(groupName.getText()));
					Log.i("jid", memberJids.toString());
					Log.i("nickName", memberNames.toString());
					// The group is sent under the name currently shown in the header, so a rename
					// made on this screen is included.
					ContactApi.addOrUpdateGroup(getApplicationContext(), handler,
							String.valueOf(groupName.getText()),
							memberJids.toString(), memberNames.toString());
				}
				break;

			case 3:// 群成员增加

				// On success, the member list is fetched again, so case 0 rebuilds the buffers and
				// the adapter with the new members.
				ResponeBase bean = (ResponeBase) msg.obj;
				if (bean == null) {
					Toast.makeText(getApplicationContext(), "添加新成员失败！", Toast.LENGTH_LONG).show();
				} else {
					ContactApi.getGroupMembersList(context, handler, room_name);
					pd.dismissPro();
					
					Toast.makeText(
							getApplicationContext(),
							"添加新成员成功！", Toast.LENGTH_LONG).show();
					
					//invite the new members
					MultiUserChat muc=new MultiUserChat(XmppConnectionManager.getInstance().getConnection(), room_name+"@conference.im.example");
					if(UsersAvatar!=null ) 
					{					
						for(int i = 0;i<UsersAvatar.size();i++){
							String user = UsersAvatar.get(i).toString();
							muc.invite(user+"@"+"im.example", "add you to the group");
						}
					}					
				}
				// The lists are cleared on both failure and success, after the invites have been
				// sent, so the next add starts empty.
				UsersAvatar.clear();
				UsersName.clear();	
				break;

			case 4://删除群组
				ResponeBase message = (ResponeBase) msg.obj;
				if (message == null) {
					pd.dismissPro();
				} else {
					// Only code 0 counts as success; any other code shows the failure toast and
					// keeps the screen open.
					if(message.code == 0){
						// A static flag on ChatActivity records that the group was removed.
						ChatActivity.isRemoveGroup = true;
						pd.dismissPro();
						Log.d(TAG, "mXxService:"+String.valueOf(mXxService));
						if (mXxService != null) {
						    Log.d(TAG, "leave room:"+room_name);
						    // The connection's user, with the server part stripped, is only the
						    // fallback used when no "account" preference is stored.
						    String username = XMPPHelper.splitJidAndServer(XmppConnectionManager.getInstance().getConnection().getUser());
							String userName = PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "account", username);
						 	mXxService.leaveRoom(room_name, userName);
						}
						// finish also unbinds the service, so leaveRoom must be called before it.
						finish();
						Toast.makeText(context, "删除群组成功", Toast.LENGTH_LONG).show();
						
					}else{
						pd.dismissPro();
						Toast.makeText(context, "删除群组失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
				
			case 6://退出群组
				// Handled like the delete result: on code 0 the user leaves the XMPP room and the
				// screen closes.
				ResponeBase quitResult = (ResponeBase) msg.obj;
				if (quitResult == null) {
					pd.dismissPro();
				} else {
					pd.dismissPro();
					if(quitResult.code == 0){
						ChatActivity.isRemoveGroup = true;
						pd.dismissPro();
						Log.d(TAG, "mXxService:"+String.valueOf(mXxService)+" leave room");
						if (mXxService != null) {
						    Log.d(TAG, "leave room:"+room_name);
						    String username = XMPPHelper.splitJidAndServer(XmppConnectionManager.getInstance().getConnection().getUser());
							String userName = PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "account", username);
						 	mXxService.leaveRoom(room_name, userName);
						}
						finish();
						Toast.makeText(context, "退出群组成功", Toast.LENGTH_LONG).show();
						
					}else{
						pd.dismissPro();
						Toast.makeText(context, "退出群组失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
				
			case 8://获取群组主人的Id
					GroupOwnerBean ownerBean = ((GroupOwnerBean) msg.obj);
					if(ownerBean!=null ) {
						// The owner id is compared with the "userID" preference, both here and in
						// showDialog.
						groupOwnerId = ownerBean.data;
						if(groupOwnerId!=null && groupOwnerId.equals(PreferenceUtils.getPrefString(getApplicationContext(), "userID", ""))){
							// The rename icon and its divider are hidden when the current user
							// owns the group.
							groupModify.setVisibility(View.GONE);
							lineIV.setVisibility(View.GONE);
						}
					}	
				break;
			}
		}
	};

	/**
	 * Renders one row per member record: nickname text plus an avatar taken from the memory cache
	 * or loaded by a VCardTask.
	 */
	private class GroupMembersListAdapter extends BaseAdapter {
		private Context mContext;
		private List<ContactGroupMembersListBean.ContactGroupMembersData.ContactGroupMembersRecord> item;

		public GroupMembersListAdapter(Context context) {
			mContext = context;
		}

		public void setItem(
				List<ContactGroupMembersListBean.ContactGroupMembersData.ContactGroupMembersRecord> myItem) {
			// The adapter keeps the caller's list itself, so the handler must call
			// notifyDataSetChanged after each setItem.
			this.item = myItem;
		}

		@Override
		public int getCount() {
			// Before the first member response the list is null, and the view shows no rows.
			return item != null ? item.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return item != null ? item.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings({ "unused", "unused" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the holder stored in the view's tag, so the views are
			// looked up once per inflated row.
			ViewHolder vh = null; 
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(
								R.layout.contact_group_members_list_item,
								null);
				vh.memberAdmin = (TextView) convertView
						.findViewById(R.id.group_list_member_admin);
				vh.memberName = (TextView) convertView
						.findViewById(R.id.group_list_member_name);
				vh.MemberIcon = (ImageView) convertView
						.findViewById(R.id.group_list_member_icon);
				convertView.setTag(vh);
				
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.memberName.setText(item.get(position).nickname);
			
			final String login_name = XMPPHelper.splitJidAndServer(item.get(position).jid);
			// The icon is tagged with the member it was bound for; a recycled row gets a new tag,
			// and a late VCard result for the old member is ignored.
			vh.MemberIcon.setTag(login_name);
			if(!TextUtils.isEmpty(login_name)){
				//加载头像
				Bitmap bitmap = imageCache.getBitmapFromMemCache(login_name);
				if (bitmap != null) {
					vh.MemberIcon.setImageBitmap(bitmap);
					Log.d(TAG, "load avatar from momery");
					// A cache hit returns at once and starts no VCard load.
					return convertView;
				} else {
					// The placeholder is set first, so a recycled row never shows the previous
					// member's avatar while the new one loads.
					vh.MemberIcon.setImageResource(R.drawable.ic_avatar);
					VCardTask vCardTask = new VCardTask(login_name);
					vCardTask.execute(login_name);
					final ViewHolder holder = vh;
					vCardTask.setVCardCallback(new VCardTask.VCardCallback() {
						
						@Override
						public void onFinish(Bitmap bitmap) {
							// The tag check drops a bitmap that arrives after this row has been
							// rebound to a different member.
							if (login_name.equals(holder.MemberIcon.getTag())) {
								holder.MemberIcon.setImageBitmap(bitmap);
							}
						}
					});
				}
					}
			return convertView;
		}

		class ViewHolder {

			ImageView MemberIcon;
			TextView memberName;
			TextView memberAdmin;
			TextView memberFeeling;
		}
	}
	
	/**
	 * Keeps mXxService set while bound; on connect it logs in with the stored "real_account" and
	 * "password" if the service is not yet authenticated.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			mXxService = ((XXService.XXBinder)binder).getService();

			if(!mXxService.isAuthenticated()) {
				final String usr = PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this,
						"real_account", "");
				final String password = PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this,
						"password", "");
				mXxService.Login(usr, password);
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			// The callback registration is removed before the reference is dropped; afterwards the
			// delete and quit handlers skip leaveRoom because mXxService is null.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};
}
