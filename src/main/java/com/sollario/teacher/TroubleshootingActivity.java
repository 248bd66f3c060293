/*
 * Shows a teacher either a paged list of student questions with their answers or, when started
 * with type 1, an expandable list of homework records. onCreate reads the account and the "type"
 * extra and sets up only the list that matches it. onResume asks JobsInfoApi for the first page,
 * and the reply comes back as a Message on mHandler; later question pages arrive on
 * loadMoreHandler and are appended. Both handlers fill the shared childrenProfileRecord list,
 * which QuestionDynamicAdapter draws, and each row nests a QuestionAnswerAdapter for that
 * question's answers. Avatars come from the memory cache or a VCardTask, and XXService can be
 * bound to clear chat notifications for the jid.
 */
package com.sollario.teacher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.teacher.adapter.AnswerImageListAdapter;
import com.sollario.teacher.adapter.AnswerVideoGridAdapter;
import com.sollario.teacher.adapter.ParentExpandableListAdapter;
import com.sollario.teacher.api.JobsInfoApi;
import com.sollario.teacher.model.HomeworkBean.MediaBean;
import com.sollario.teacher.model.TeacherHomeworkBean;
import com.sollario.teacher.model.TeacherHomeworkBean.TeacherHomeworkData;
import com.sollario.teacher.model.TroubleAnswerBean;
import com.sollario.teacher.model.TroubleAnswerBean.AnswerPersonBean.AnswerBean;
import com.sollario.teacher.model.TroubleAnswerBean.AnswerPersonBean.AnswerBean.AnswerDetailBean;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.oprate.CameraOprate;
import com.sollario.teacher.oprate.HomeworkRemindOprate;
import com.sollario.teacher.oprate.SystemPlay;
import com.sollario.teacher.provider.DBChat;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.Constants;
import com.sollario.teacher.util.Fields;
import com.sollario.teacher.util.PreferenceUtils;
import com.sollario.teacher.util.PreferencesUtils;
import com.sollario.teacher.util.StringUtil;
import com.sollario.teacher.util.TimeUtils;
import com.sollario.teacher.util.VCardTask;
import com.sollario.teacher.widget.HomeworkGridView;
import com.sollario.teacher.widget.SollarioListView;
import com.sollario.teacher.widget.xlistview.LoadingListView;
import com.sollario.teacher.widget.xlistview.LoadingListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表页
 * 
 */
public class TroubleshootingActivity extends BaseActivity {

	private final static String TAG = TroubleshootingActivity.class
			.getSimpleName();

	private LayoutInflater inflater;
	private int pageSize;
	/**
	 * The initial 1000 is replaced in onCreate by the "type" extra, which defaults to 0. Only 0
	 * and 1 set up a list, so any other value leaves both list views null.
	 */
	private int type = 1000; // 0表示问题跟踪 1表示作业跟踪
	private ProgressBar pd;
	private LoadingListView gridChildQuestionDynamicList;
	private ExpandableListView expandableHomeworkList;
	private QuestionDynamicAdapter mQuestionDynamicAdapter;
	private ParentExpandableListAdapter mIdeasExpandableListAdapter;
	/**
	 * Holds the question rows that QuestionDynamicAdapter draws. mHandler replaces its contents
	 * with page 1 and loadMoreHandler appends later pages to it.
	 */
	private List<AnswerBean> childrenProfileRecord;
	private TeacherHomeworkBean mTeacherHomeworkBean;
	private List<TeacherHomeworkData.TeacherHomeworkRecord> teacherHomeworkRecords;
	private static final String ADD_DATA = "数据加载中,请稍后...";
	private String realAccount;
	/**
	 * Request code used when AnswerTroubleActivity is started from a row's answer button.
	 */
	private final static int ANSWER_TROUBLE_CODE = 33;
	/**
	 * Chat jid from the "JID" extra. It is used to mark chat rows as read, to clear notifications,
	 * and as the Uri of the service intent.
	 */
	private String jid = null;
	private XXService mXxService;

	/**
	 * Shared singleton loader from Universal Image Loader, passed on to the nested grid adapters.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	/**
	 * Number of the question page last requested. It is 1-based, is reset in onResume, is raised
	 * before each load-more request and is lowered again when that request fails.
	 */
	private int page = 1;

	/**
	 * new Handler() here posts to the looper of the calling thread, which is the main thread when
	 * called from onCreate, so the database update runs about delay milliseconds later on that
	 * thread.
	 */
	private void markAsReadDelayed(final String id, int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}

	/**
	 * Sets delivery_status to 1 on every DBChat row whose jid column equals the given value. If no
	 * row matches, nothing changes.
	 */
	private void markAsRead(String JID) {
		ContentValues values = new ContentValues();
		values.put("delivery_status", Integer.valueOf(1));
		new DBChat(mContext).update(values, "jid = ?", new String[] { JID });

	}

	/**
	 * The first call attaches the empty view and creates the adapter, and any later call only
	 * refreshes it. The question list must exist, so this only works when type is 0.
	 */
	private void initAdapter() {
		if (mQuestionDynamicAdapter == null) {
			gridChildQuestionDynamicList.setEmptyView(findViewById(R.id.no_trouble_tv));
			mQuestionDynamicAdapter = new QuestionDynamicAdapter();
			gridChildQuestionDynamicList.setAdapter(mQuestionDynamicAdapter);
		} else {
			mQuestionDynamicAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty sUserId falls back to the stored "real_account" preference, which itself
		// defaults to "". A null sUserId does not equal "" and is copied as null.
		if ("".equals(RestClient.sUserId)) {
			realAccount = PreferenceUtils.getPrefString(this,
					"real_account", "");

		} else {
			realAccount = RestClient.sUserId;
		}
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_troubleshooting);
		// Read before any list is set up, because the branches below pick which view to show from
		// it.
		type = getIntent().getIntExtra("type", 0);
		jid = getIntent().getStringExtra("JID");
		// Marking is skipped for a null or empty jid according to StringUtil; otherwise it runs
		// 500 ms later.
		if (!StringUtil.isNullString(jid)) {
			markAsReadDelayed(jid, 500);
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = findViewById(R.id.btn_come_back);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		TextView textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(R.string.information_question);

		pd = (ProgressBar) findViewById(R.id.progress_id);
		childrenProfileRecord = new ArrayList<AnswerBean>();
		// Question mode: load-more is started from the list footer rather than automatically, and
		// pull-to-refresh is off. New pages come through onLoadMore below.
		if (type == 0) { // 问题跟踪
			gridChildQuestionDynamicList = (LoadingListView) findViewById(R.id.child_question_dynamic_list);
			gridChildQuestionDynamicList.setVisibility(View.VISIBLE);

			gridChildQuestionDynamicList.setCanRefresh(false);
			gridChildQuestionDynamicList.setCanLoadMore(true);
			gridChildQuestionDynamicList.setAutoLoadMore(false);

			gridChildQuestionDynamicList
					.setOnLoadListener(new OnLoadMoreListener() {
						public void onLoadMore() {
							Log.e(TAG, "onLoad");
							// The page is raised before the request so the handler knows which
							// page it asked for. For example, after onResume sets page to 1, the
							// first load-more asks for "2"; if that fails, loadMoreHandler lowers
							// it back to 1, so the next tap asks for "2" again.
							page++;
							JobsInfoApi.getHomeworkTroubleList(
									loadMoreHandler, realAccount, page + "");
						}
					});

		} else if (type == 1) { // 作业跟踪
			expandableHomeworkList = (ExpandableListView) findViewById(R.id.expandable_homework_list);
			expandableHomeworkList.setVisibility(View.VISIBLE);
			// A null indicator removes the default expand/collapse arrow from the groups.
			expandableHomeworkList.setGroupIndicator(null);
			mIdeasExpandableListAdapter = new ParentExpandableListAdapter(this);
			expandableHomeworkList
					.setAdapter(mIdeasExpandableListAdapter);
		}
        // Saves the current time in milliseconds under a key made of the user id followed by
        // "children_query_date".
        PreferencesUtils.putLong(this, Constants.getUserId(this) + "children_query_date", System.currentTimeMillis());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts again from page 1, whose rows replace the whole list in mHandler.
		// Type 1 asks for the homework list instead.
		page = 1;
		if (type == 1) {
			JobsInfoApi.getHomeworksList(this, mHandler, realAccount);
		} else {
			JobsInfoApi.getHomeworkTroubleList(mHandler, realAccount, String.valueOf(page));
		}
		pd.setVisibility(View.VISIBLE);
	}

	/**
	 * Reply codes: 10003 is the homework list, 10013 a question list success, 10014 a question list
	 * failure.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Homework reply. The adapter's records are replaced only when the list has at least
			// one entry, so a null or empty reply leaves the rows already shown.
			case 10003: { // 作业列表请求数据成功
				pd.setVisibility(View.GONE);
				mTeacherHomeworkBean = (TeacherHomeworkBean) msg.obj;
				if (mTeacherHomeworkBean != null
						&& mTeacherHomeworkBean.mTeacherHomeworkData.teacherHomeworkRecords != null
						&& mTeacherHomeworkBean.mTeacherHomeworkData.teacherHomeworkRecords
								.size() >= 1) {
					teacherHomeworkRecords = mTeacherHomeworkBean.mTeacherHomeworkData.teacherHomeworkRecords;
					mIdeasExpandableListAdapter
							.setTeacherHomeworkRecords(teacherHomeworkRecords);
					mIdeasExpandableListAdapter.notifyDataSetChanged();
				}
			}
				break;
			// First-page reply for questions. A non-empty answerList replaces every row. An empty
			// list clears the rows and turns off load-more. A null bean turns off load-more but
			// keeps the current rows.
			case 10013: { // 问答列表请求数据成功
				pd.setVisibility(View.GONE);
				TroubleAnswerBean troubleAnswerBean = (TroubleAnswerBean) msg.obj;
				if (troubleAnswerBean == null) {
					gridChildQuestionDynamicList.setCanLoadMore(false);
					gridChildQuestionDynamicList.setFootViewGone();
					initAdapter();
				} else if (troubleAnswerBean.answerPersonBean.answerList != null
						&& troubleAnswerBean.answerPersonBean.answerList.size() > 0) {
					// Clearing before addAll makes each resume show page 1 alone instead of
					// stacking a copy on top of the earlier rows.
					childrenProfileRecord.clear();
					childrenProfileRecord
							.addAll(troubleAnswerBean.answerPersonBean.answerList);
					initAdapter();

				} else {
					childrenProfileRecord.clear();
					gridChildQuestionDynamicList.setCanLoadMore(false);
					gridChildQuestionDynamicList.setFootViewGone();
					initAdapter();
				}
			}
				break;
			// Failure only hides the spinner and makes sure the adapter, and with it the empty
			// view, is attached.
			case 10014: // 问答列表请求数据失败
				pd.setVisibility(View.GONE);
				initAdapter();
				break;
			}
		}
	};

	/**
	 * Handles replies to load-more requests only. Rows are appended, never replaced, and every
	 * branch calls onLoadMoreComplete so the footer leaves its loading state.
	 */
	private Handler loadMoreHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 10013) {
				pd.setVisibility(View.GONE);

				TroubleAnswerBean troubleAnswerBean = (TroubleAnswerBean) msg.obj;

				// A null bean or an empty page means there is nothing more to fetch, so load-more
				// is switched off and the footer hidden.
				if (troubleAnswerBean == null) {
					gridChildQuestionDynamicList.setCanLoadMore(false);
					gridChildQuestionDynamicList.setFootViewGone();
					gridChildQuestionDynamicList.onLoadMoreComplete();

				} else if (troubleAnswerBean.answerPersonBean.answerList != null
						&& troubleAnswerBean.answerPersonBean.answerList.size() > 0) {
					childrenProfileRecord
							.addAll(troubleAnswerBean.answerPersonBean.answerList);
					initAdapter();
					gridChildQuestionDynamicList.onLoadMoreComplete();
				} else {
					gridChildQuestionDynamicList.setCanLoadMore(false);
					gridChildQuestionDynamicList.setFootViewGone();
					gridChildQuestionDynamicList.onLoadMoreComplete();
				}
			} else if (msg.what == 10014) {
				// Undoes the increment made in onLoadMore, so the failed page number is asked for
				// again next time.
				page--;
				gridChildQuestionDynamicList.onLoadMoreComplete();
			}
		}

	};

	/**
	 * Binds each AnswerBean in childrenProfileRecord to a child_question_dynamic_item row and
	 * reuses row views through the ViewHolder kept in the view tag.
	 */
	private class QuestionDynamicAdapter extends BaseAdapter {
		/**
		 * These strings are read when the adapter is built in initAdapter, after the activity is
		 * created, and are used as prefixes for the titles and the finish time.
		 */
		private String questionTitle = getResources().getString(
				R.string.question_title);
		private String homeworkTitle = getResources().getString(
				R.string.homework_title);
		private String finishTimeLabel = getResources().getString(
				R.string.finish_time);

		class ViewHolder {
			ImageView child_header_img;
			TextView child_name;
			TextView child_class_and_grades;
			TextView child_question_subject;
			TextView work_title;
			public LinearLayout child_homework_title;
			TextView child_question_title;
			FrameLayout child_question_body_layout;
			ImageView child_question_body_img;
			TextView child_question_body_paly_time;
			TextView child_question_submit_time;
			SollarioListView person_answer_list;
			Button answerBtn;
			LinearLayout audioPlayLayout;
			ImageView audioPlayIv;
			SeekBar audioSeekBar;
			TextView audioTime;
		}

		public QuestionDynamicAdapter() {

		}

		@Override
		public int getCount() {
			return childrenProfileRecord != null ? childrenProfileRecord.size()
					: 0;
		}

		@Override
		public Object getItem(int arg0) {
			return childrenProfileRecord != null ? childrenProfileRecord
					.get(arg0) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The row data is taken straight from the shared list, so position must be below
			// getCount() at the moment of binding.
			final AnswerBean value = childrenProfileRecord.get(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.child_question_dynamic_item, null);
				vh.child_header_img = (ImageView) convertView
						.findViewById(R.id.child_header_img);
				vh.child_name = (TextView) convertView
						.findViewById(R.id.child_name);
				vh.child_class_and_grades = (TextView) convertView
						.findViewById(R.id.child_class_and_grades);
				vh.child_question_subject = (TextView) convertView
						.findViewById(R.id.child_question_subject);
				vh.work_title = (TextView) convertView
						.findViewById(R.id.work_title);
				vh.child_homework_title = (LinearLayout) convertView
						.findViewById(R.id.child_homework_title);
				vh.child_question_title = (TextView) convertView
						.findViewById(R.id.child_question_title);
				vh.child_question_body_layout = (FrameLayout) convertView
						.findViewById(R.id.child_question_body_layout);
				vh.child_question_body_img = (ImageView) convertView
						.findViewById(R.id.child_question_body_img);
				vh.child_question_body_paly_time = (TextView) convertView
						.findViewById(R.id.child_question_body_paly_time);
				vh.child_question_submit_time = (TextView) convertView
						.findViewById(R.id.child_question_submit_time);
				vh.person_answer_list = (SollarioListView) convertView
						.findViewById(R.id.person_answer_list);
				vh.answerBtn = (Button) convertView
						.findViewById(R.id.trouble_answer_btn);
				vh.audioPlayLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_homework_audio);
				vh.audioPlayIv = (ImageView) convertView
						.findViewById(R.id.work_audio_paly_iv);
				vh.audioSeekBar = (SeekBar) convertView
						.findViewById(R.id.work_audio_play_progress_bar);
				vh.audioTime = (TextView) convertView
						.findViewById(R.id.work_audio_play_time_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The body views are set first by file type. The timestamp is formatted as year,
			// month, day, hour and minute from the long create_date.
			bindQuestionBody(vh, value);
			String questionCreateTime = TimeUtils.getDateFromLong(
					"yyyy年MM月dd日 HH:mm", value.create_date);
			vh.child_question_submit_time.setText(questionCreateTime);

			// The avatar cache is keyed by the jid built from login_name. On a miss, the default
			// avatar shows at once while VCardTask fetches the card, and the callback writes into
			// this holder's image view if it still shows the same person.
			final String jid = HomeworkRemindOprate.getJid(value.login_name);
			Bitmap b = imageCache.getBitmapFromMemCache(jid);
			vh.child_header_img.setTag(jid);
			if (b != null) {
				vh.child_header_img.setImageBitmap(b);
			} else {
				vh.child_header_img
						.setImageResource(R.drawable.ic_contact_user_avatar);
				VCardTask vCardLoader = new VCardTask(jid);
				vCardLoader.execute(value.login_name);
				final ViewHolder holder = vh;
				vCardLoader.setVCardCallback(new VCardTask.VCardCallback() {
					public void onFinish(Bitmap avatar) {
						// The test compares references with !=, so the callback writes only when
						// the image view still holds the exact String object stored by setTag
						// above.
						if (holder.child_header_img.getTag() != jid) {
							return;
						}
						if (avatar != null) {
							holder.child_header_img.setImageBitmap(avatar);
						} else {
							holder.child_header_img.setImageDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.ic_contact_user_avatar));
						}
					}
				});
			}

			vh.child_name.setText(value.full_name);
			vh.child_class_and_grades.setText(value.clz_Name);
			vh.child_question_subject.setText(value.subject_name);

			String title = questionTitle + value.name;
			vh.child_question_title.setText(title);
			title = homeworkTitle + value.homework_name;
			vh.work_title.setText(title);
			// Each bind builds a fresh nested adapter from the row's answers. A null detailBean
			// clears the nested list, so a recycled row does not show another question's answers.
			if (value.detailBean != null) {
				QuestionAnswerAdapter mQuestionAnswerAdapter = new QuestionAnswerAdapter(
						value.detailBean);
				vh.person_answer_list.setAdapter(mQuestionAnswerAdapter);
				mQuestionAnswerAdapter.notifyDataSetChanged();
			} else {
				vh.person_answer_list.setAdapter(null);
			}

			vh.child_homework_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TroubleshootingActivity.this,
							HomeworkDetailInfoActivity.class);
					intent.putExtra("clz", value.clz_Name);
					intent.putExtra("titleName", value.homework_name);
					// Concatenating with "" turns homework_id into a String extra, whatever its
					// numeric type.
					intent.putExtra("id", value.homework_id + "");
					intent.putExtra("create_time", value.create_date);
					// The detail page gets a ready-made label: the finish_time resource text
					// followed by homework_end_date formatted as yyyy-MM-dd.
					String finishTime = finishTimeLabel
							+ TimeUtils.getDateFromLong("yyyy-MM-dd",
									value.homework_end_date);
					intent.putExtra("time", finishTime);
					startActivity(intent);
				}
			});
			vh.answerBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							AnswerTroubleActivity.class);
					intent.putExtra("questionId", value.id);
					intent.putExtra("questionName", value.name);
					// Opens the answer screen for this question id. When it returns, onResume
					// reloads page 1, so a newly posted answer appears in the list.
					startActivityForResult(intent, ANSWER_TROUBLE_CODE);
				}
			});

			return convertView;
		}

		/**
		 * Chooses how the question body looks by file_type. Video and audio show the snapshot
		 * image and open the media on click, an image shows itself, and text hides the body frame.
		 */
		private void bindQuestionBody(ViewHolder vh, final AnswerBean value) {
			switch (value.file_type) {
			case Fields.VIDEO_TYPE: // 视频
				vh.child_question_body_layout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(value.question_snapshot_url,
						vh.child_question_body_img,options);
				vh.audioPlayLayout.setVisibility(View.GONE);
				vh.child_question_body_img
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								SystemPlay.playVideo(mContext,
										value.question_url);
							}
						});
				break;
			// Audio uses the same snapshot image as video but hides the play-time label and hands
			// the url to SystemPlay.playAudio on click.
			case Fields.AUDIO_TYPE:
				vh.child_question_body_layout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(value.question_snapshot_url,
						vh.child_question_body_img,options);
				vh.child_question_body_paly_time.setVisibility(View.GONE);
				vh.audioPlayLayout.setVisibility(View.GONE);
				vh.child_question_body_img
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								SystemPlay.playAudio(mContext, value.question_url);
							}
						});

				break;
			case Fields.IMG_TYPE:
				vh.child_question_body_layout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(value.question_url,
						vh.child_question_body_img,options);
				vh.audioPlayLayout.setVisibility(View.GONE);
				// A one-item list, so the image pager opens at index 0 on this picture.
				final ArrayList<String> mediaUrlList = new ArrayList<String>();
				mediaUrlList.add(value.question_url);
				vh.child_question_body_img
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								CameraOprate.startImagePagerActivity(TroubleshootingActivity.this,
										0, mediaUrlList);
							}
						});
				break;
			case Fields.TEXT_TYPE: // 文本
				vh.child_question_body_layout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Lists the answers of one question inside a row. It sorts each answer's media into image,
	 * audio and video grids, with a ViewHolder per answer row.
	 */
	private class QuestionAnswerAdapter extends BaseAdapter {
		private List<AnswerDetailBean> answerList;

		public  QuestionAnswerAdapter(List<AnswerDetailBean> answerList) {
			this.answerList = answerList;
			// Reads answerList.size() here, which needs a non-null list; getView of
			// QuestionDynamicAdapter only builds this adapter when detailBean is non-null.
			Log.e("List<AnswerDetailBean> --size","answerList size():"+answerList.size());
		}

		@Override
		public int getCount() {

			return answerList != null ? answerList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return answerList != null ? answerList.get(arg0) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {

				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.question_answer_item, null, false);
				vh.answer_person_name = (TextView) convertView
						.findViewById(R.id.answer_person_name);
				vh.answer_time_tv = (TextView) convertView
						.findViewById(R.id.answer_time_tv);
				vh.answer_person_head_img = (ImageView) convertView
						.findViewById(R.id.question_answer_head_iv);
				vh.layoutAudioView = convertView
						.findViewById(R.id.layout_homework_audio);

				vh.workTextTv = (TextView) convertView
						.findViewById(R.id.work_answer_text);
				vh.videoGv = (HomeworkGridView) convertView
						.findViewById(R.id.work_video_gv);
				vh.imgGv = (HomeworkGridView) convertView
						.findViewById(R.id.work_img_gv);
				vh.audioGv = (HomeworkGridView) convertView
						.findViewById(R.id.work_audio_gv);
				vh.audioSnackImg = (ImageView) convertView
						.findViewById(R.id.work_answer_audio_iv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			AnswerDetailBean answerDetailBean = answerList.get(position);
			String personName = "";

			// 家长回答时在名字后面加上妈妈或爸爸
			if (answerDetailBean.answer_user_type == 4) {
				// For answer_user_type 4 the name gets the mother suffix when gender_type is "F"
				// and the father suffix for any other value, null included.
				String gender = answerDetailBean.gender_type;
				if ("F".equals(gender)) {
					personName += "妈妈";
				} else {
					personName += "爸爸";
				}
			}
			vh.answer_person_name.setText(answerDetailBean.answer_user_name+personName);
			// Same avatar scheme as the question rows: the cached bitmap or the default avatar at
			// once, then a VCardTask that writes only if the tag still refers to the same jid
			// String.
			final String jid = HomeworkRemindOprate.getJid(answerDetailBean.login_name);
			vh.answer_person_head_img.setTag(jid);
			Bitmap b = imageCache.getBitmapFromMemCache(jid);
			if (b != null) {

				vh.answer_person_head_img.setImageBitmap(b);
			} else {
				vh.answer_person_head_img
						.setImageResource(R.drawable.ic_contact_user_avatar);
				VCardTask vCardLoader = new VCardTask(jid);
				vCardLoader.execute(answerDetailBean.login_name);
				final ViewHolder holder = vh;
				vCardLoader.setVCardCallback(new VCardTask.VCardCallback() {

					@Override
					public void onFinish(Bitmap avatar) {
						if (holder.answer_person_head_img.getTag() != jid) {
							return;
						}
						if (avatar != null) {

							holder.answer_person_head_img
									.setImageBitmap(avatar);
						} else {

							holder.answer_person_head_img
									.setImageDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.ic_contact_user_avatar));
						}

					}
				});
			}
			String answerCreateTime = TimeUtils.getDateFromLong(
					"yyyy年MM月dd日 HH:mm", answerDetailBean.answer_date);
			vh.answer_time_tv.setText(answerCreateTime);

			// With media present, the grids are rebuilt for this answer. Without media, the branch
			// at the end clears the text and hides all three grids.
			if (answerDetailBean.answer_media_list != null) {
				int size = answerDetailBean.answer_media_list.size();
				final List<MediaBean> imgList = new ArrayList<MediaBean>();
				final List<MediaBean> audioList = new ArrayList<MediaBean>();
				final List<MediaBean> videoList = new ArrayList<MediaBean>();
				final ArrayList<String> imgUrlString = new ArrayList<String>();
				final ArrayList<String> videoUrlString = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					MediaBean mediaBean = answerDetailBean.answer_media_list
							.get(i);
					// The text view is written for every media item, so the last item decides it.
					// For example, [text "hi", image with null content] ends with an empty text.
					if (mediaBean.media_content != null) {
						vh.workTextTv.setText(mediaBean.media_content);
					} else {
						vh.workTextTv.setText("");
					}

					// Media of any other file_type_dsid falls through the switch and lands in none
					// of the three lists.
					switch (mediaBean.file_type_dsid) {
					case Fields.VIDEO_TYPE: // 视频
						videoList.add(mediaBean);
						videoUrlString.add(mediaBean.media_url);
						break;
					case Fields.AUDIO_TYPE: // 音频
						audioList.add(mediaBean);
						break;
					case Fields.IMG_TYPE: // 图片
						imgList.add(mediaBean);
						imgUrlString.add(mediaBean.media_url);
						Log.e("mediaBean.media_url",mediaBean.media_url);
						break;
					}
				}
				// The url list is built in the same order as imgList, so the clicked grid position
				// opens the pager on the matching picture.
				if (imgList.size() > 0 && vh.imgGv != null) {
					vh.imgGv.setVisibility(View.VISIBLE);
					vh.imgGv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							CameraOprate.startImagePagerActivity(TroubleshootingActivity.this,
									position, imgUrlString);
						}
					});
					AnswerImageListAdapter imgAdapter = new AnswerImageListAdapter(
							imgList, imageLoader, inflater,options);
					vh.imgGv.setAdapter(imgAdapter);
					imgAdapter.notifyDataSetChanged();
					vh.layoutAudioView.setVisibility(View.GONE);
				} else {
					vh.imgGv.setVisibility(View.GONE);
				}

				// Audio items are shown through AnswerImageListAdapter like the images, and a
				// click plays the media_url of the item at that position.
				if (audioList.size() > 0 && vh.audioGv != null) {
					vh.layoutAudioView.setVisibility(View.GONE);
					vh.audioSnackImg.setVisibility(View.GONE);
					vh.audioGv.setVisibility(View.VISIBLE);
					vh.audioGv.setVerticalScrollBarEnabled(true);
					vh.audioGv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							MediaBean mediaBean = audioList.get(position);
							SystemPlay.playAudio(mContext, mediaBean.media_url);
						}
					});
					AnswerImageListAdapter audioAdapter = new AnswerImageListAdapter(
							audioList, imageLoader, inflater,options);
					vh.audioGv.setAdapter(audioAdapter);
					audioAdapter.notifyDataSetChanged();
					vh.layoutAudioView.setVisibility(View.GONE);
				} else {
					vh.audioGv.setVisibility(View.GONE);
				}

				if (videoList.size() > 0 && vh.videoGv != null) {
					vh.videoGv.setVisibility(View.VISIBLE);
					vh.layoutAudioView.setVisibility(View.GONE);
					vh.videoGv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							MediaBean video = videoList.get(arg2);
							// The MIME type is guessed from the url's extension. For example, a
							// url ending in ".mp4" gives "mp4" and then "video/mp4", while an
							// unknown extension gives a null type for the ACTION_VIEW intent.
							String extension = MimeTypeMap
									.getFileExtensionFromUrl(video.media_url);
							String mimeType = MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(extension);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(video.media_url),
									mimeType);
							startActivity(intent);
						}
					});
					AnswerVideoGridAdapter videoAdapter = new AnswerVideoGridAdapter(
							videoList, imageLoader, inflater,options);
					vh.videoGv.setAdapter(videoAdapter);
					videoAdapter.notifyDataSetChanged();
				} else {
					vh.videoGv.setVisibility(View.GONE);
				}
				// Returns as soon as the grids are set, so the reset branch below runs only when
				// answer_media_list is null.
				return convertView;
			} else {
				vh.workTextTv.setText("");
				vh.imgGv.setVisibility(View.GONE);
				vh.audioGv.setVisibility(View.GONE);
				vh.videoGv.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView answer_person_name;
			ImageView answer_person_head_img;
			TextView answer_time_tv;
			View layoutAudioView;
			TextView workTextTv;
			ImageView audioSnackImg;
			HomeworkGridView imgGv;
			HomeworkGridView audioGv;
			HomeworkGridView videoGv;

		}

	}

	/**
	 * On connect, the binder yields the XXService instance and notifications for this jid are
	 * cleared. On disconnect, the status callback is unregistered and the reference dropped.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.clearNotifications(jid);
		}

		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * unbindService throws IllegalArgumentException for a connection that is not bound, so the
	 * exception is caught and only logged.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XXService.class);
		// The jid is passed as the intent's data Uri. BIND_AUTO_CREATE starts the service for the
		// binding if it is not already running.
		Uri chatURI = Uri.parse(jid);
		mServiceIntent.setData(chatURI);
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

}
