/*
 * Lets the signed-in user view and edit their profile: avatar, login name, signature, birthday and
 * contact address, with name, gender, school and class shown read-only. On creation it loads the
 * avatar from the memory cache or a VCardTask and requests the profile through ProfileApi. Every
 * server reply comes back as a message to the single mHandler, which fills the fields and views on
 * the main thread. The screen shows either the first page or one edit page at a time, chosen by
 * type; the save button sends a ProfileBean with the user id and the edited fields, and a
 * successful reply returns to the first page. Address editing chains province, city and county
 * requests through the spinners, and avatar changes go through pick or capture, then crop, then a
 * vCard save on a background thread.
 */
package com.sollario.teacher;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.teacher.adapter.ProfileAdapter;
import com.sollario.teacher.api.ProfileApi;
import com.sollario.teacher.api.RegistApi;
import com.sollario.teacher.bean.UserInfoBean;
import com.sollario.teacher.im.manager.UserManager;
import com.sollario.teacher.model.BaseBean;
import com.sollario.teacher.model.ParentsProfileBean;
import com.sollario.teacher.model.ProfileBean;
import com.sollario.teacher.model.ResponeBase;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.oprate.CameraOprate;
import com.sollario.teacher.oprate.HomeworkRemindOprate;
import com.sollario.teacher.util.Fields;
import com.sollario.teacher.util.NetUtil;
import com.sollario.teacher.util.PreferenceUtils;
import com.sollario.teacher.util.TimeUtils;
import com.sollario.teacher.util.VCardTask;
import com.sollario.teacher.util.XMPPHelper;
import com.sollario.teacher.widget.LoadingProgress;
import com.sollario.teacher.widget.ModifyAvatarDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Implements both listeners itself, so all clickable rows, buttons and the three address spinners
 * route into onClick and onItemSelected, which branch by comparing the view or parent with the
 * stored fields.
 */
public class ModifyProfileActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private static final String TAG = ModifyProfileActivity.class
			.getSimpleName();
	public static final String IMAGE_PATH = "sollario";
	/** Dialog id */
	private static final int DATE_DIALOG_ID = 0;
	/** 获得sdcard路径 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/** 临时图片名称 */
	private static String localTempImageFileName = "";

	private View btnBack;
	/** "保存" 按钮 */
	private Button btnRelease;
	/** 标题 */
	private TextView textTitle;
	/** 用户头像 */
	private ImageView btnAvatar;
	/** 用户登录号编辑框 */
	private EditText editLoginName;
	/** 清除输入 */
	private ImageView imageClear;
	/** 用户登录号 */
	private TextView textUserNumber;
	/** 用户姓名 */
	private TextView textUserName;
	/** 用户性别 */
	private TextView textUserSex;
	/** 用户出生年月 */
	private TextView textUserBirthday;
	/** 用户签名 */
	private TextView textUserSignature;
	/** 用户编辑签名 */
	private EditText editSignature;
	/** 用户居住地 */
	private TextView textUserAddress;
	/** 用户通讯地址 */
	private EditText editAddress;
	/** 修改个人头像 */
	private RelativeLayout relativeSetAvatar;
	/** 修改用户登录号 */
	private RelativeLayout relativeSetUserNumber;
	/** 修改出生年月 */
	private RelativeLayout relativeSetBirthday;
	/** 个性签名 */
	private RelativeLayout relativeSetSignature;
	/** 联系地址 */
	private RelativeLayout relativeSetAddress;
	/** 清除联系地址 */
	private ImageView imageClearAddress;
	/**
	 * Province, city and county spinners form a cascade: each selection requests the list for the
	 * next level down.
	 */
	private Spinner spProvince, spCity, spCounty, spSchool, spClass;
	/** 修改个人信息第一页 */
	private LinearLayout linearFirstPage;
	/** 选择地址 */
	private LinearLayout linearSelectAddress;
	/** 性别图标 */
	private ImageView imageSex;
	/** 初始化的Year */
	private int mYear;
	/** 初始化的 Month */
	private int mMonth;
	/** 初始化的 Day */
	private int mDay;
	/** 生日 */
	private String birthday;

	private int location_code;
	/** 用户id */
	private String userId;
	/** 用户签名 */
	private String signature;
	/** 用户地址 */
	private String address;
	/** 用户居住地 */
	private String locationCode;
	/** 用户通讯地址 */
	private String contactAddr;
	/** 接口获取省份名称 */
	private String provinceName;
	/** 接口获取城市名称 */
	private String cityName;
	/** 接口获取县份 */
	private String countyName;
	/**
	 * Login name cached in the "account" preference; onCreate copies it into number so the first
	 * page shows a value before the server profile arrives, and a successful login-name change
	 * writes the new value back.
	 */
	private String loginNum;

	/**
	 * Account sent with the profile request and used to derive jid; taken from RestClient.sUserId
	 * when that is non-empty, otherwise from the "real_account" preference.
	 */
	private String loginAccount;
	/** 用户登录号 */
	private String number;
	/** 用户姓名 */
	private String name;
	/** 用户性别 */
	private String gender_type;
	/** 班级 */
	private String clzNames;
	/** 省市县下标 */
	private int provinceId, cityId, countyId;
	/** 当前编辑类型：1登录号 2签名 3地址 */
	private int type;
	/** 区县code */
	private String countyCode;
	/** 头像是否被设置 */
	private boolean isSetAvatar;
	/** 选中图片路径 */
	private String selectedImagePath;
	/**
	 * Chat id derived from loginAccount; it is the avatar memory-cache key, both when getHeadImg
	 * reads it and when a new crop replaces it.
	 */
	private String jid;
	/** 省份Map */
	private HashMap<String, String> mProvinceMap;
	/**
	 * Name-to-code lookups filled from each address reply; onItemSelected maps the chosen display
	 * name back to the code that the next request or the save needs. Names are the keys, so if one
	 * reply holds duplicate names only the last code is kept.
	 */
	private HashMap<String, String> mCityMap;
	private HashMap<String, String> mRegionMap;
	/**
	 * School and class maps store each record's id rather than its value.
	 */
	private HashMap<String, String> mSchoolMap;
	private HashMap<String, String> mClassMap;
	/** 字体大小 */
	private int fontSize = 10;
	/** 是否已打开过生日选择 */
	private boolean isFirst = false;
	/** 是否在第一页 */
	private boolean isFirstPage = true;
	/**
	 * Shows school and class under section headers through profileAdapter.
	 */
	private ListView classListView;
	/**
	 * Both hold the school and classListString list objects themselves, so appending to those
	 * lists and then calling notifyAdapter is how the section rows change.
	 */
	private ClassAdapter schoolAdapter, classAdapter;
	/**
	 * Display names in spinner order; the position passed to onItemSelected indexes these lists
	 * directly, so each list must match the adapter currently set on its spinner.
	 */
	private List<String> provinceNameList, cityNameList, countyNameList,
			schoolNameList, classNameList;
	private List<String> school, classListString;
	private ParentsProfileBean parentsProfileBean;
	// 拍照图片URI
	private Uri mCapturedImageURI;
	// 裁剪图片URI
	private Uri mCropImageURI;
	private LoadingProgress loadingDialog;
	/**
	 * Shown before each ProfileApi request and hidden by the handler branches that receive profile
	 * data or a change result.
	 */
	private ProgressBar pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the camera and crop URIs saved in onSaveInstanceState lets onActivityResult
		// find the photo even if the activity was recreated while the camera or cropper was open.
		if (savedInstanceState != null) {
			mCapturedImageURI = savedInstanceState.getParcelable("captured_image_uri");
			mCropImageURI = savedInstanceState.getParcelable("crop_image_uri");
		}
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_profile);
		btnBack = findViewById(R.id.btn_come_back);
		btnRelease = (Button) findViewById(R.id.btn_release);
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(R.string.setup_my_data);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		btnBack.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
		
		
		//从本地获取存储好的登录号
		loginNum = PreferenceUtils.getPrefString(this, "account", "");
		number = loginNum;

		spProvince = (Spinner) findViewById(R.id.sp_province);
		spCity = (Spinner) findViewById(R.id.sp_city);
		spCounty = (Spinner) findViewById(R.id.sp_county);
		editLoginName = (EditText) findViewById(R.id.edit_user_number);
		imageClear = (ImageView) findViewById(R.id.image_clear);
		editSignature = (EditText) findViewById(R.id.edit_signature);
		imageClearAddress = (ImageView) findViewById(R.id.image_clear_address);
		editAddress = (EditText) findViewById(R.id.edit_address);
		btnAvatar = (ImageView) findViewById(R.id.btn_avatar);
		imageSex = (ImageView) findViewById(R.id.image_user_sex);
		textUserNumber = (TextView) findViewById(R.id.text_user_number);
		textUserName = (TextView) findViewById(R.id.text_user_name);
		textUserSex = (TextView) findViewById(R.id.text_user_sex);
		textUserBirthday = (TextView) findViewById(R.id.text_user_birthday);
		textUserSignature = (TextView) findViewById(R.id.text_user_signature);
		textUserAddress = (TextView) findViewById(R.id.text_user_address);
		relativeSetAvatar = (RelativeLayout) findViewById(R.id.relative_set_avatar);
		relativeSetUserNumber = (RelativeLayout) findViewById(R.id.relative_user_number);
		relativeSetBirthday = (RelativeLayout) findViewById(R.id.relative_user_birthday);
		relativeSetSignature = (RelativeLayout) findViewById(R.id.relative_user_signature);
		relativeSetAddress = (RelativeLayout) findViewById(R.id.relative_user_address);
		linearFirstPage = (LinearLayout) findViewById(R.id.linear_first_page);
		linearSelectAddress = (LinearLayout) findViewById(R.id.linear_select_address);


		relativeSetAvatar.setOnClickListener(this);
		relativeSetUserNumber.setOnClickListener(this);
		relativeSetBirthday.setOnClickListener(this);
		relativeSetSignature.setOnClickListener(this);
		relativeSetAddress.setOnClickListener(this);
		imageClear.setOnClickListener(this);
		imageClearAddress.setOnClickListener(this);
		spProvince.setOnItemSelectedListener(this);
		spCity.setOnItemSelectedListener(this);
		spCounty.setOnItemSelectedListener(this);

		//设置登录号
		textUserNumber.setText(number);
		// An empty sUserId falls back to the account kept in preferences.
		if ("".equals(RestClient.sUserId)) {
			loginAccount = PreferenceUtils
					.getPrefString(this, "real_account", "");
		} else {
			loginAccount = RestClient.sUserId;
		}
		// loginAccount must already be set here: getHeadImg derives jid from it and getProfile
		// sends it.
		getHeadImg();
		getProfile();
		provinceNameList = new ArrayList<String>();
		cityNameList = new ArrayList<String>();
		countyNameList = new ArrayList<String>();
		schoolNameList = new ArrayList<String>();
		classNameList = new ArrayList<String>();
		mProvinceMap = new HashMap<String, String>();
		mCityMap = new HashMap<String, String>();
		mRegionMap = new HashMap<String, String>();
		mSchoolMap = new HashMap<String, String>();
		mClassMap = new HashMap<String, String>();
		school = new ArrayList<String>();
		classListString = new ArrayList<String>();
		classListView = (ListView) findViewById(R.id.class_list);
		// Each section adapter keeps a reference to its list, so later additions to school and
		// classListString appear after notifyAdapter is called.
		schoolAdapter = new ClassAdapter(school);
		classAdapter = new ClassAdapter(classListString);
		// profileAdapter is a field initializer, so it already exists here even though it is
		// declared further down.
		profileAdapter.addSection("学校", schoolAdapter);
		profileAdapter.addSection("班级", classAdapter);
		classListView.setAdapter(profileAdapter);
		pro.setVisibility(View.VISIBLE);
	}

	/**
	 * Notifies the two section adapters first and then the sectioned wrapper, so the list recounts
	 * its rows after school or class entries are added.
	 */
	private void notifyAdapter() {
		schoolAdapter.notifyDataSetChanged();
		classAdapter.notifyDataSetChanged();
		profileAdapter.notifyDataSetChanged();
	}

	/** 获取用户各项信息 */
	private void getProfile() {
		pro.setVisibility(View.VISIBLE);
		ProfileApi.getParentsProfile(this, mHandler, loginAccount);
	}

	/**
	 * Uses the cached bitmap when there is one; otherwise a VCardTask, given the result of
	 * XMPPHelper.splitJidAndServer(jid), loads the image into btnAvatar.
	 */
	private void getHeadImg() {
		jid = HomeworkRemindOprate.getJid(loginAccount);
		Bitmap bitmap = imageCache.getBitmapFromMemCache(jid);
		if (bitmap != null) {
			btnAvatar
					.setImageBitmap(bitmap);
		} else {
			VCardTask task = new VCardTask(jid, btnAvatar);
			task.execute(XMPPHelper.splitJidAndServer(jid));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("captured_image_uri", mCapturedImageURI);
		outState.putParcelable("crop_image_uri", mCropImageURI);
	}

	/**
	 * Avatar flow keyed by request code: 3 is the code given to startPhotoUri in doGoToPhone,
	 * SELECT_IMAGE_REQUEST is the gallery pick, and both pass their image to cropPhoto with
	 * request code 9, whose result is shown, cached and saved to the vCard. Non-OK results skip
	 * all of this but still reach super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:// 拍照修改头像
				// A camera capture is read from mCapturedImageURI, which was stored when the
				// camera was launched, not from data.
				selectedImagePath = CameraOprate.getRealPathFromURI(
						mCapturedImageURI, this);
				// 裁剪图片
				mCropImageURI = CameraOprate.cropPhoto(mCapturedImageURI, this,
						9, 600, 600, true);
				break;
			case CameraOprate.SELECT_IMAGE_REQUEST:// 本地相册修改头像
				if (null != data) {
					Uri mImageCaptureUri = data.getData();
					// When the picker returns no URI, the general external images URI is used as
					// the source.
					if (mImageCaptureUri == null) {
						mImageCaptureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					}
					selectedImagePath = CameraOprate.getRealPathFromURI(
							mImageCaptureUri, this);
					// A null path means the picked URI did not resolve to a file, so cropping is
					// not started.
					if (selectedImagePath == null) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// 裁剪图片
					mCropImageURI = CameraOprate.cropPhoto(mImageCaptureUri, this,
							9, 600, 600, false);
				}
				break;
			case 9:// 裁剪完成
				// Without a returned URI the picture is read where the cropper was told to write it.
				Uri copUri = data.getData();
				if (copUri == null) {
					copUri = mCropImageURI;
				}
				Cursor cursorPicture = getContentResolver().query(copUri, null,
						null, null, null);
				if (cursorPicture == null) {
					Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the first row is read; its DATA column holds the file path that is decoded
				// here and uploaded later.
				cursorPicture.moveToFirst();
				String imgPath = cursorPicture.getString(cursorPicture.getColumnIndex(MediaStore.Images.Media.DATA));// 图片文件路径
				final Bitmap b = BitmapFactory.decodeFile(imgPath);
				btnAvatar.setImageBitmap(b);
				// The new picture is already on screen at this point, so when offline the avatar
				// changes visually but isSetAvatar stays false and nothing is saved.
				int result = NetUtil.getNetworkState(this);
				if (result == 0) {
					Toast.makeText(this, "网络已断开，请重新连接", Toast.LENGTH_LONG).show();
					return;
				}
				final File avatar = new File(imgPath);
				// Makes the back button on the first page report RESULT_OK to the caller.
				isSetAvatar = true;
				// The old cached avatar is dropped at once. The new bitmap enters the cache only
				// after the vCard save succeeds, so a failed read or save leaves no entry for jid.
				imageCache.removeKey(jid);
				// Reading the file and saving the vCard run off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						VCard vCard = new VCard();
						try {
							byte[] bytes = UserManager.getFileBytes(avatar);
							vCard.setAvatar(bytes);
							UserManager.saveUserVCard(vCard);
							imageCache.changeBitmapToMemoryCache(jid, b);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				}).start();
				// The cursor was only needed for imgPath, which has already been read, so closing
				// it here does not affect the background thread.
				if (!cursorPicture.isClosed()) {
					cursorPicture.close();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// While NetUtil reports state 0, every click, including back, only shows a toast.
		int result = NetUtil.getNetworkState(this);
		if (result == 0) {
			Toast.makeText(this, "网络已断开，请重新连接", Toast.LENGTH_LONG).show();
			return;
		}
		if (v == relativeSetAvatar) {
			// 设置个人头像 上传选择图片或者拍照
			ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(this) {

				@Override
				public void doGoToImg() {
					dismiss();
					CameraOprate.selectImgIntent(ModifyProfileActivity.this);
				}

				@Override
				public void doGoToPhone() {
					dismiss();
					// Without mounted external storage the camera is not started, and nothing
					// happens after the dialog closes.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						mCapturedImageURI = CameraOprate.startPhotoUri(
								ModifyProfileActivity.this,
								3);
					}
				}
			};
			// Centered title at 25 dip; both spans cover the whole title string, from 0 to its
			// length.
			AlignmentSpan span = new AlignmentSpan.Standard(
					Layout.Alignment.ALIGN_CENTER);
			AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
			SpannableStringBuilder spannable = new SpannableStringBuilder();
			String dTitle = getString(R.string.select_picture);
			spannable.append(dTitle);
			spannable.setSpan(span, 0, dTitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(span_size, 0, dTitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			modifyAvatarDialog.setTitle(spannable);
			modifyAvatarDialog.show();

		} else if (v == btnBack) {
			// On an edit page the button only returns to the first page; on the first page it
			// finishes, reporting RESULT_OK only if an avatar was changed on this screen.
			if (isFirstPage) {
				Intent intent = new Intent();
				if (isSetAvatar) {
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_CANCELED, intent);
				}
				ModifyProfileActivity.this.finish();
			} else {
				returnFirstPage();
			}
		} else if (v == relativeSetUserNumber) {
			// type tells btnRelease which field to save; here 1, the login name.
			type = 1;
			// 点击修改登录号
			linearFirstPage.setVisibility(View.GONE);
			editLoginName.setVisibility(View.VISIBLE);
			btnRelease.setVisibility(View.VISIBLE);
			imageClear.setVisibility(View.VISIBLE);
			editLoginName.setText(number);
			isFirstPage = false;
		} else if (v == relativeSetBirthday) {
			// 修改出生年月
			isFirst = true;
			// showDialog builds the dialog through onCreateDialog on first use and reuses it
			// afterwards.
			showDialog(DATE_DIALOG_ID);
		} else if (v == relativeSetSignature) {
			type = 2;
			linearFirstPage.setVisibility(View.GONE);
			editSignature.setVisibility(View.VISIBLE);
			btnRelease.setVisibility(View.VISIBLE);
			imageClear.setVisibility(View.VISIBLE);
			editSignature.setText(signature);
			textTitle.setText(R.string.signature);
			isFirstPage = false;
		} else if (v == relativeSetAddress) {
			// The province list is requested each time this page opens; its reply starts the
			// province, city and county cascade.
			getProvinces();
			type = 3;
			linearFirstPage.setVisibility(View.GONE);
			linearSelectAddress.setVisibility(View.VISIBLE);
			btnRelease.setVisibility(View.VISIBLE);

			editAddress.setVisibility(View.VISIBLE);
			imageClearAddress.setVisibility(View.VISIBLE);
			textTitle.setText("联系地址");
			editAddress.setText(contactAddr);
			isFirstPage = false;
		} else if (v == btnRelease) {
			// Each type sends a ProfileBean carrying the user id and only the edited fields; the
			// reply returns to mHandler.
			if (type == 1) {

				// Blank or whitespace-only input is ignored without a message, but the untrimmed
				// text is what gets sent: "  ab " is sent as "  ab ".
				if (!"".equals(editLoginName.getText().toString().trim())) {
					number = editLoginName.getText().toString();
					ProfileBean profileBean = new ProfileBean();
					profileBean.setUserId(userId);
					profileBean.setLoginName(number);
					pro.setVisibility(View.VISIBLE);
					ProfileApi.changeProfile(mHandler, profileBean);
				}
			} else if (type == 2) {
				// 保存用户签名
				signature = editSignature.getText().toString();
				// signature is overwritten before the emptiness check and before the server
				// answers.
				if ("".equals(signature)) {
					Toast.makeText(this, R.string.enter_signature,
							Toast.LENGTH_SHORT).show();
				} else {

					ProfileBean profileBean = new ProfileBean();
					profileBean.setSignature(signature);
					profileBean.setUserId(userId);
					pro.setVisibility(View.VISIBLE);
					ProfileApi.changeProfile(mHandler, profileBean);

				}
			} else if (type == 3) {
				// 保存联系地址
				contactAddr = editAddress.getText().toString();
				// address is rebuilt from the current spinner names, so names A, B and C give
				// "ABC". An empty contact address is left off the bean, while countyCode is always
				// taken from the last county selection.
				address = provinceName + cityName + countyName;
				ProfileBean profileBean = new ProfileBean();
				profileBean.setDistrict(countyCode);
				profileBean.setUserId(userId);
				if (!"".equals(contactAddr)) {
					profileBean.setContactAddr(contactAddr);
				}
				pro.setVisibility(View.VISIBLE);
				ProfileApi.changeProfile(mHandler, profileBean);

			}
		} else if (v == imageClear) {
				//清除签名和登录号
				editSignature.setText("");
				// One clear icon serves both the login-name and signature pages, so it empties
				// both boxes.
				editLoginName.setText("");
			
		} else if (v == imageClearAddress) {
			// 联系地址
			editAddress.setText("");
		}
	}

	/**
	 * Drives the cascade: a province pick requests its cities, a city pick requests its counties,
	 * and a county pick stores the code that the address save sends. Selections made by the
	 * handler's setSelection calls also arrive here, which is how the profile's own place is
	 * restored level by level.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String key;
		if (parent == spProvince) {
			provinceName = provinceNameList.get(position);
			key = mProvinceMap.get(provinceName);
			getCitys(key);
		} else if (parent == spCity) {
			cityName = cityNameList.get(position);
			key = mCityMap.get(cityName);
			getCountys(key);
		} else if (parent == spCounty) {
			countyName = countyNameList.get(position);
			countyCode = mRegionMap.get(countyName);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Created during construction, so it is bound to the main thread's looper and its branches can
	 * touch views directly; msg.what selects the reply type and msg.obj carries the parsed bean.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30002://个人信息
				ModifyProfileActivity.this.pro.setVisibility(View.GONE);
				// Each string taken from data is defaulted to "", so the concatenations and equals
				// calls below never meet null.
				parentsProfileBean = (ParentsProfileBean) msg.obj;
				if (parentsProfileBean != null
						&& parentsProfileBean.data != null) {
					
					//集中处理数据
					name = parentsProfileBean.data.name != null ? parentsProfileBean.data.name : "";
					number = parentsProfileBean.data.login_name != null ? parentsProfileBean.data.login_name : "";
					// getDate splits this string on '-', so the yyyy-MM-dd pattern here must stay
					// in step with it.
					birthday = TimeUtils.getDateFromLong("yyyy-MM-dd", parentsProfileBean.data.birthDate);
					signature = parentsProfileBean.data.signature != null ? parentsProfileBean.data.signature : "";
					provinceName = parentsProfileBean.data.province_name != null ? parentsProfileBean.data.province_name : "";
					cityName = parentsProfileBean.data.city_name != null ? parentsProfileBean.data.city_name : "";
					countyName = parentsProfileBean.data.district_name != null ? parentsProfileBean.data.district_name : "";
					locationCode = parentsProfileBean.data.location_code != null ? parentsProfileBean.data.location_code : "";
					//联系地址
					contactAddr = parentsProfileBean.data.contact_addr != null ? parentsProfileBean.data.contact_addr : "";
					address = parentsProfileBean.data.location_name != null ? parentsProfileBean.data.location_name : "";
					userId = parentsProfileBean.data.id != null ? parentsProfileBean.data.id: "";
					
					gender_type = parentsProfileBean.data.gender != null ? parentsProfileBean.data.gender: "";
					clzNames = parentsProfileBean.data.clzNames != null ? parentsProfileBean.data.clzNames : "";
					String organizationName = parentsProfileBean.data.organizationName != null ? parentsProfileBean.data.organizationName : "";
					
					// The profile holds one class string and one organization name, and each is
					// appended as a single row of its section.
					classListString.add(clzNames);
					school.add(organizationName);
					
					UserInfoBean userInfoBean = new UserInfoBean();
					userInfoBean.setName(name);
					userInfoBean.setNumber(number);
					userInfoBean.setBirthday(birthday);
					userInfoBean.setSignature(signature);
					userInfoBean.setProvinceName(provinceName);
					userInfoBean.setCityName(cityName);
					userInfoBean.setCountyCode(locationCode);
					userInfoBean.setUserId(userId);
					userInfoBean.setGenderType(gender_type);
					userInfoBean.setContactAddr(contactAddr);
					
					//设置登录号和姓名
					textUserNumber.setText(number);
					// Only "M" maps to male; any other value, including empty, shows the female
					// label and icon.
					if (gender_type.equals("M")) {
						textUserSex.setText("男");
						textUserName.setText(name);
						imageSex.setBackgroundResource(R.drawable.icon_boy);
					} else {
						textUserSex.setText("女");
						textUserName.setText(name);
						imageSex.setBackgroundResource(R.drawable.icon_girl);
					}
					textUserBirthday.setText(birthday);
					textUserSignature.setText(signature);
					// The first page shows the three place names followed by the contact address;
					// returnFirstPage later uses address instead, which starts as location_name.
					textUserAddress.setText(provinceName + cityName + countyName + contactAddr);
					// Parsing the birthday seeds mYear, mMonth and mDay, so the date dialog opens
					// at the stored date.
					getDate(birthday);
					notifyAdapter();
				}
				break;
			case 30004:// 修改结果
				ModifyProfileActivity.this.pro.setVisibility(View.GONE);
				ResponeBase response = (ResponeBase) msg.obj;
				if (response != null) {
					// 0 means success; any other code shows the server's message and leaves the
					// edit page open.
					if (response.code == 0) {
						// A changed login name is stored under "account", the preference that
						// onCreate reads into number.
						if (type == 1) {
							PreferenceUtils.setPrefString(ModifyProfileActivity.this,
									"account", editLoginName.getText().toString());
						}
						Toast.makeText(ModifyProfileActivity.this,
								R.string.modify_success, Toast.LENGTH_SHORT).show();

						// Must come after the type check, because returnFirstPage resets type to
						// 0.
						returnFirstPage();
					} else {
						Toast.makeText(ModifyProfileActivity.this,
								response.message, Toast.LENGTH_SHORT).show();
					}
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									textUserNumber.getWindowToken(), 2);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									textUserSignature.getWindowToken(), 2);
				}
				break;
			// For this reply, the school and class sections each receive a placeholder row instead
			// of profile data.
			case 30001:
				ModifyProfileActivity.this.pro.setVisibility(View.GONE);
				classListString.add("暂未获取到班级");
				school.add("暂未获取到学校");
				break;
			case 30006:// 修改網絡故障错误
				Toast.makeText(ModifyProfileActivity.this, R.string.modify_failer,
						Toast.LENGTH_SHORT).show();
				break;
			case Fields.GET_PROVINCE_SUCCESS:// 省
				BaseBean provinceResult = (BaseBean) msg.obj;
				// Only a non-empty record list replaces the previous list and map; a null or empty
				// reply keeps the old entries and only logs.
				if (provinceResult != null && provinceResult.data != null
						&& provinceResult.data.records != null
						&& provinceResult.data.records.size() > 0) {
					provinceNameList.clear();
					mProvinceMap.clear();
					for (BaseBean.Data.Bean proviceBen : provinceResult.data.records) {
						provinceNameList.add(proviceBen.name);
						mProvinceMap.put(proviceBen.name, proviceBen.value);
					}
					ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
							ModifyProfileActivity.this,
							R.drawable.drop_list_hover, provinceNameList);
					// 设置下拉样式
					provinceAdapter
							.setDropDownViewResource(R.layout.drop_list_ys);
					spProvince.setAdapter(provinceAdapter);
					// Selecting the profile's own province triggers onItemSelected, which requests
					// that province's cities; indexOf returns -1 when the name is not in the list.
					provinceId = provinceNameList.indexOf(provinceName);
					spProvince.setSelection(provinceId);
				} else {
					Log.d(TAG, "MSG_PROVINCES null");
				}
				break;
			case Fields.GET_CITY_SUCCESS://市
				BaseBean city = (BaseBean) msg.obj;
				if (city != null && city.data != null
						&& city.data.records != null
						&& city.data.records.size() > 0) {
					cityNameList.clear();
					mCityMap.clear();
					for (BaseBean.Data.Bean cityBean : city.data.records) {
						cityNameList.add(cityBean.name);
						mCityMap.put(cityBean.name, cityBean.value);
					}
					ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
							ModifyProfileActivity.this,
							R.drawable.drop_list_hover, cityNameList);
					// 设置下拉样式
					cityAdapter.setDropDownViewResource(R.layout.drop_list_ys);
					spCity.setAdapter(cityAdapter);
					// Selecting the profile's city in the same way triggers the county request.
					cityId = cityNameList.indexOf(cityName);
					spCity.setSelection(cityId);
				} else {
					Log.d(TAG, "MSG_CITYS null");
				}
				break;
			case Fields.GET_REGION_SUCCESS://县
				BaseBean county = (BaseBean) msg.obj;
				if (county != null && county.data != null
						&& county.data.records != null
						&& county.data.records.size() > 0) {
					countyNameList.clear();
					mRegionMap.clear();
					for (BaseBean.Data.Bean ountyBean : county.data.records) {
						countyNameList.add(ountyBean.name);
						mRegionMap.put(ountyBean.name, ountyBean.value);
					}
					ArrayAdapter<String> countyAdapter = new ArrayAdapter<String>(
							ModifyProfileActivity.this,
							R.drawable.drop_list_hover, countyNameList);
					// 设置下拉样式
					countyAdapter
							.setDropDownViewResource(R.layout.drop_list_ys);
					spCounty.setAdapter(countyAdapter);
					// Selecting the county lets onItemSelected store countyCode without another
					// request.
					countyId = countyNameList.indexOf(countyName);
					spCounty.setSelection(countyId);
				} else {
					Log.d(TAG, "MSG_COUNTYS null");
				}
				break;
			case Fields.GET_SCHOOL_SUCCESS://获取学校
				BaseBean school = (BaseBean) msg.obj;
				if (school != null && school.data != null
						&& school.data.records != null
						&& school.data.records.size() > 0) {
					schoolNameList.clear();
					mSchoolMap.clear();
					for (BaseBean.Data.Bean schoolBean : school.data.records) {
						schoolNameList.add(schoolBean.name);
						// Unlike the address lists, the school and class maps take the record id.
						mSchoolMap.put(schoolBean.name, schoolBean.id);
					}
					ArrayAdapter<String> schoolAdapter = new ArrayAdapter<String>(
							ModifyProfileActivity.this,
							R.drawable.drop_list_hover, schoolNameList);
					// 设置下拉样式
					schoolAdapter
							.setDropDownViewResource(R.layout.drop_list_ys);
					spSchool.setAdapter(schoolAdapter);
					spSchool.setSelection(0);
				} else {
					Log.d(TAG, "MSG_SCHOOL null");
				}
				break;
			case Fields.GET_CLASSES_SUCCESS://获取班级
				BaseBean classes = (BaseBean) msg.obj;
				if (classes != null && classes.data != null
						&& classes.data.records != null
						&& classes.data.records.size() > 0) {
					classNameList.clear();
					mClassMap.clear();
					for (BaseBean.Data.Bean classBean : classes.data.records) {
						classNameList.add(classBean.name);
						mClassMap.put(classBean.name, classBean.id);
					}
					ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(
							ModifyProfileActivity.this,
							R.drawable.drop_list_hover, classNameList);
					// 设置下拉样式
					classAdapter
							.setDropDownViewResource(R.layout.drop_list_ys);
					spClass.setAdapter(classAdapter);
					spClass.setSelection(0);
				} else {
					Log.d(TAG, "MSG_SCHOOL_CLASS null");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The province list needs no parent code; cities, counties, schools and classes each take
	 * their parent's code looked up in the maps above.
	 */
	private void getProvinces() {
		RegistApi.getProvince(mHandler);
	}

	private void getCitys(String provinceCode) {
		RegistApi.getCity(mHandler, provinceCode);
	}

	/** 区/县 */
	private void getCountys(String cityCode) {
		RegistApi.getRegion(mHandler, cityCode);
	}

	private void getSchools(String regionCode) {
		RegistApi.getSchool(mHandler, regionCode);
	}

	private void getClasses(String schoolCode) {
		RegistApi.getClasses(mHandler, schoolCode);
	}

	/**
	 * Plain one-line list adapter over a list reference; a null list counts as empty.
	 */
	class ClassAdapter extends BaseAdapter {
		private List<String> listName;

		public ClassAdapter(List<String> listName) {
			this.listName = listName;
		}

		@Override
		public int getCount() {
			return (listName == null) ? 0 : listName.size();
		}

		@Override
		public Object getItem(int position) {
			return (listName == null) ? null : listName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// New rows keep their TextView in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(ModifyProfileActivity.this)
						.inflate(R.layout.class_list_content_tv, null, false);
				textView = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(listName.get(position));
			return convertView;
		}
	}

	/**
	 * Section headers for the school and class list; a recycled header is cast straight to
	 * TextView, so the header layout's root must be a TextView.
	 */
	private ProfileAdapter profileAdapter = new ProfileAdapter() {
		@Override
		protected View getHeaderView(String caption, int index,
				View convertView, ViewGroup parent) {
			TextView result = (TextView) convertView;
			if (convertView == null) {
				result = (TextView) getLayoutInflater().inflate(
						R.layout.class_list_head_tv, null);
			}
			result.setText(caption);
			return (result);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on an edit page returns to the first page and consumes the key; on the first page
		// it calls finish and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isFirstPage) {
				returnFirstPage();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets type to 0 so the save branch matches nothing, hides every edit control and refreshes
	 * the first-page texts from the fields.
	 */
	private void returnFirstPage() {
		type = 0;
		linearFirstPage.setVisibility(View.VISIBLE);
		editLoginName.setVisibility(View.GONE);
		editSignature.setVisibility(View.GONE);
		linearSelectAddress.setVisibility(View.GONE);
		btnRelease.setVisibility(View.GONE);
		imageClear.setVisibility(View.GONE);
		editAddress.setVisibility(View.GONE);
		imageClearAddress.setVisibility(View.GONE);
		textTitle.setText(R.string.setup_person_data);
		isFirstPage = true;
		textUserNumber.setText(number);
		textUserSignature.setText(signature);
		// After an address save, address holds the joined place names, so this line reads, for
		// example, "ABC" followed by the contact address.
		textUserAddress.setText(address + contactAddr);
	}

	/**
	 * monthOfYear is zero-based, hence mMonth + 1: picking year 2012, month 0, day 7 gives
	 * "2012-01-07". A request is sent only when that text differs from what is shown, so picking
	 * the same date again sends nothing.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			birthday = mYear + "-" + pad(mMonth + 1) + "-" + pad(mDay);
			if (!textUserBirthday.getText().toString()
					.equals(birthday.toString())) {
				textUserBirthday.setText(birthday);
				ProfileBean profileBean = new ProfileBean();
				profileBean.setBirthday(birthday.toString());
				profileBean.setUserId(userId);
				pro.setVisibility(View.VISIBLE);
				ProfileApi.changeProfile(mHandler, profileBean);
			}
		}
	};

	// 将时间转换成String 需要的时间格式
	// 如果小于10 自动匹配 0
	private static String pad(int c) {
		// Two-digit padding for month and day: 7 becomes "07", while 12 stays "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Activity.showDialog calls this only the first time for an id; later openings reuse the
	 * dialog and its starting date.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			Log.e(TAG, "mYear------" + mYear);
			// mYear stays 0 until getDate parses a birthday, so with no stored date the picker
			// starts at today.
			if (mYear == 0) {
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				// mMonth 按 1 起计, 与 getDate 保持一致
				mMonth = c.get(Calendar.MONTH) + 1;
				mDay = c.get(Calendar.DAY_OF_MONTH);
				// DatePickerDialog takes a zero-based month, so the one-based mMonth is lowered by
				// one: March, stored as 3, is passed as 2.
				dialog = new DatePickerDialog(this, mDateSetListener, mYear,
						mMonth - 1, mDay);
			} else {
				dialog = new DatePickerDialog(this, mDateSetListener, mYear,
						mMonth - 1, mDay);
			}
			break;

		}
		return dialog;
	}

	/** 解析生日年月日 */
	private void getDate(String dateString) {
		// Splits a "yyyy-MM-dd" string at its first two dashes: "2010-03-05" gives mYear 2010,
		// tmpDate "03-05", mMonth 3 and mDay 5. Null or empty input leaves the fields untouched,
		// while a string without two dashes or with non-digit parts throws from substring or
		// parseInt.
		if (dateString != null && !dateString.equals("")) {
			String tmpDate = dateString
					.substring(dateString.indexOf("-") + 1);
			mYear = Integer.parseInt(dateString.substring(0,
					dateString.indexOf("-")));
			mMonth = Integer.parseInt(tmpDate.substring(0,
					tmpDate.indexOf("-")));
			mDay = Integer.parseInt(tmpDate.substring(tmpDate.indexOf("-") + 1));
			Log.d(TAG, "mYear===" + mYear + "===" + "mMonth===" + mMonth
					+ "===" + "mDay===" + mDay);
		}
	}
}
