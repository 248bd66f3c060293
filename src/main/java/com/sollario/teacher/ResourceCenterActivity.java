/*
 * Shows a paged grid of resources split over three tabs, and each tab keeps its own page counter
 * and its own growing list. onCreate builds the views, asks for resource types and posts getData.
 * getData shows the progress dialog and requests one page for the tab in sepId with the current
 * search text. Replies reach mHandler, which appends the page to that tab's list and rebinds the
 * adapter if that tab is still selected. Tab clicks in onClick either rebind a cached list or post
 * getData, and touchListener posts getData for the next page when an upward swipe ends at the
 * bottom of the grid.
 */
package com.sollario.teacher;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sollario.teacher.api.ResourceApi;
import com.sollario.teacher.api.ResourceTypeApi;
import com.sollario.teacher.api.ShareMediaChildrenApi;
import com.sollario.teacher.model.ResourceBean;
import com.sollario.teacher.model.ResourceTypeBean;
import com.sollario.teacher.oprate.SystemPlay;
import com.sollario.teacher.widget.SollarioDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceCenterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ResourceCenterActivity.class.getSimpleName();
	/**
	 * Tab identifiers: the three values are consecutive, which the reply handler relies on when it
	 * maps a sepId of 1, 2 or 3 to 101, 102 or 103.
	 */
	private static final int TYPE_SUBJECT_COACH = 101;
	private static final int TYPE_OPEN_CLASS = 102;
	private static final int TYPE_E_BOOK = 103;
	private static final int ANIMATION_FLAG = 1001;
	private static final int SYN_CLASS_FLAG = 1002;
	private static final int STUDY_MORE_FLAG = 1003;
	private static final int OVER_DEVE_FLAG = 1004;
	private GridView resourceListView;
	private RelativeLayout resource_layout;
	private Context mContext;
	private ImageButton actionbar_back_btn;
	private TextView subject_coach_text,open_class_text,e_book_text;
	private TextView subject_coach_line,open_class_line,e_book_line;
	private TextView actionbar_title;
	private EditText resource_search;
	/**
	 * Tab currently shown. The colors, onClick and touchListener all key off it, and a list reply
	 * only reaches the grid when its tab equals this value.
	 */
	private int subject_type = TYPE_SUBJECT_COACH;
	private SollarioDialog dialog;
	/**
	 * Page number sent by getData. It is copied from the selected tab's counter below whenever a
	 * tab is chosen or the next page is requested, so each tab resumes at the last page it asked
	 * for.
	 */
	private int page = 1;
	private int pageSubjectCoach = 1;
	private int pageOpenClass = 1;
	private int pageEBook = 1;
	private int page_size = 10;
	/**
	 * Search text, read from the search field on every click and sent with each request.
	 */
	private String media_name = "";
	private ResourceCenterAdapter resourceAdapter;
	private List<ResourceBean.Data.Resource> resourceList;
	private List<ResourceTypeBean.Data.ResourceType> resourceTypeList;
	private ResourceBean mResourceBean;
	private ResourceTypeBean mResourceTypeBean;
	/**
	 * Category number sent with each request: 1, 2 and 3 go with the subject coach, open class and
	 * e-book tabs, and onClick sets it together with subject_type.
	 */
	private int sepId = 1;
	/**
	 * After a reply with data this points at one of the three per-tab lists below rather than
	 * holding a copy, so clearing it clears that tab's cache.
	 */
	private List<ResourceBean.Data.Resource> allResourceList = new ArrayList<ResourceBean.Data.Resource>();
	private List<ResourceBean.Data.Resource> allSubjectCoachResourceList = new ArrayList<ResourceBean.Data.Resource>();
	private List<ResourceBean.Data.Resource> allOpenClassResourceList = new ArrayList<ResourceBean.Data.Resource>();
	private List<ResourceBean.Data.Resource> allEBookResourceList = new ArrayList<ResourceBean.Data.Resource>();
	private boolean allResourceListClearFlag;
	/**
	 * True from the moment a next-page request is posted until a list reply arrives, so repeated
	 * swipes at the bottom don't ask for more pages in between.
	 */
	private boolean loadingMore;
	/**
	 * Last values reported by the grid's scroll listener; touchListener uses them to tell whether
	 * the last item is on screen.
	 */
	private int gridViewFirstVisibleItem = 0;
	private int gridViewVisibleItemCount = 0;
	private int gridViewTotalItemCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		View viewTitleBar = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
		getActionBar().setCustomView(viewTitleBar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		actionbar_back_btn = (ImageButton) viewTitleBar.findViewById(R.id.actionbar_back_btn);
		actionbar_title = (TextView) viewTitleBar.findViewById(R.id.actionbar_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("资源中心");
		setContentView(R.layout.activity_resource_center);
		resourceListView = (GridView) findViewById(R.id.animation_list);
		resource_layout = (RelativeLayout) findViewById(R.id.resource_layout);
        subject_coach_text = (TextView) findViewById(R.id.subject_coach_text);
        open_class_text = (TextView) findViewById(R.id.open_class_text);
        e_book_text = (TextView) findViewById(R.id.e_book_text);
        subject_coach_line = (TextView) findViewById(R.id.subject_coach_line);
        open_class_line = (TextView) findViewById(R.id.open_class_line);
        e_book_line = (TextView) findViewById(R.id.e_book_line);
        resource_search = (EditText) findViewById(R.id.resource_search);
        subject_coach_text.setOnClickListener(this);
        open_class_text.setOnClickListener(this);
        e_book_text.setOnClickListener(this);
        setSubjectTextColor(TYPE_SUBJECT_COACH);
		// The grid starts empty, since getCount returns 0 until setmList is called from a reply or
		// a tab click.
		resourceAdapter = new ResourceCenterAdapter(5);
		resourceListView.setAdapter(resourceAdapter);
        // The types reply is handled as message 10014, which only fills resourceTypeList.
        ResourceTypeApi.getResourceTypes(mContext, mHandler);
        // forward touches on the surrounding layout to the grid
        resource_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return resourceListView.dispatchTouchEvent(event);
			}
        });
		// touchListener returns false, so the grid still scrolls on the same events it watches.
		resourceListView.setOnTouchListener(touchListener);
		resourceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				gridViewFirstVisibleItem = firstVisibleItem;
				gridViewVisibleItemCount = visibleItemCount;
				gridViewTotalItemCount = totalItemCount;
			}
        });
        if (dialog == null) {
        	dialog = new SollarioDialog(mContext);
        	dialog.show();
		}else {
			dialog.show();
		}
        // The first request goes out half a second later, for page 1 of tab 1 with no search text,
        // because those are the field defaults.
        mHandler.postDelayed(getData, 500);
	}
	
	@Override
	protected void onDestroy() {
		// Dropping pending getData runnables and messages keeps a delayed request or a late reply
		// from touching the dialog or grid after the activity is gone. The dialog is dismissed so
		// its window isn't left attached.
		mHandler.removeCallbacksAndMessages(null);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Marks the chosen tab by coloring its label and underline dark green, and colors the other
	 * two black and gray. An unknown type leaves all colors as they were.
	 */
	private void setSubjectTextColor(int subjectType){
		switch (subjectType) {
		case TYPE_SUBJECT_COACH:
			
			subject_coach_text.setTextColor(getResources().getColor(R.color.color_green_dark));
			open_class_text.setTextColor(getResources().getColor(R.color.color_black));
			e_book_text.setTextColor(getResources().getColor(R.color.color_black));
			subject_coach_line.setBackgroundColor(getResources().getColor(R.color.color_green_dark));
			open_class_line.setBackgroundColor(getResources().getColor(R.color.gray));
			e_book_line.setBackgroundColor(getResources().getColor(R.color.gray));
			break;
		case TYPE_OPEN_CLASS:
			
			subject_coach_text.setTextColor(getResources().getColor(R.color.color_black));
			open_class_text.setTextColor(getResources().getColor(R.color.color_green_dark));
			e_book_text.setTextColor(getResources().getColor(R.color.color_black));
			subject_coach_line.setBackgroundColor(getResources().getColor(R.color.gray));
			open_class_line.setBackgroundColor(getResources().getColor(R.color.color_green_dark));
			e_book_line.setBackgroundColor(getResources().getColor(R.color.gray));
			break;
		case TYPE_E_BOOK:
			
			subject_coach_text.setTextColor(getResources().getColor(R.color.color_black));
			open_class_text.setTextColor(getResources().getColor(R.color.color_black));
			e_book_text.setTextColor(getResources().getColor(R.color.color_green_dark));
			subject_coach_line.setBackgroundColor(getResources().getColor(R.color.gray));
			open_class_line.setBackgroundColor(getResources().getColor(R.color.gray));
			e_book_line.setBackgroundColor(getResources().getColor(R.color.color_green_dark));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Empties only the cached list of the given tab, and any other value empties all three. Page
	 * counters are not touched here, so callers reset them themselves.
	 */
	private void cleanDataList(int subjectType){
		switch (subjectType) {
		case TYPE_SUBJECT_COACH:
			
			allSubjectCoachResourceList.clear();
			break;
		case TYPE_OPEN_CLASS:
			
			allOpenClassResourceList.clear();
			break;
		case TYPE_E_BOOK:
			
			allEBookResourceList.clear();
			break;

		default:
			allSubjectCoachResourceList.clear();
			allOpenClassResourceList.clear();
			allEBookResourceList.clear();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The search text is captured first, so both the cache check and any posted request see
		// the value typed at click time. Clicking the tab that is already selected changes nothing
		// but the stored search text.
		media_name = resource_search.getText().toString();
		if (v == actionbar_back_btn) {
			
			finish();
			
		}else if (v == subject_coach_text) {
			
			sepId = 1;
			page = pageSubjectCoach;
			if (subject_type != TYPE_SUBJECT_COACH) {
				subject_type = TYPE_SUBJECT_COACH;
				// A tab with cached rows and an empty search box is shown from its cache with no
				// request. With search text, the cache is dropped and page 1 is fetched.
				if (allSubjectCoachResourceList.size() > 0) {
					if (media_name == null || "".equals(media_name) || media_name.length() == 0) {
						resourceAdapter.setmList(allSubjectCoachResourceList);
						resourceAdapter.notifyDataSetChanged();
					}else {
						
						// a search starts the tab again from its first page
						cleanDataList(subject_type);
						page = pageSubjectCoach = 1;
						mHandler.postDelayed(getData, 500);
					}
				}else {
					
					// Nothing cached yet, so the tab's saved page is requested.
					mHandler.postDelayed(getData, 500);						
				}
			}
			
		}else if (v == open_class_text) {
			
			sepId = 2;
			page = pageOpenClass;
			if (subject_type != TYPE_OPEN_CLASS) {
				subject_type = TYPE_OPEN_CLASS;
				if (allOpenClassResourceList.size() > 0) {
					if (media_name == null || "".equals(media_name) || media_name.length() == 0) {
						resourceAdapter.setmList(allOpenClassResourceList);
						resourceAdapter.notifyDataSetChanged();						
					}else {
						
						// a search starts the tab again from its first page
						cleanDataList(subject_type);
						page = pageOpenClass = 1;
						mHandler.postDelayed(getData, 500);						
					}
				}else {
					
					mHandler.postDelayed(getData, 500);						
				}
			}
			
		}else if (v == e_book_text) {
			
			sepId = 3;
			page = pageEBook;
			if (subject_type != TYPE_E_BOOK) {
				subject_type = TYPE_E_BOOK;
				if (allEBookResourceList.size() > 0) {
					if (media_name == null || "".equals(media_name) || media_name.length() == 0) {
						resourceAdapter.setmList(allEBookResourceList);
						resourceAdapter.notifyDataSetChanged();						
					}else {

						// a search starts the tab again from its first page
						cleanDataList(subject_type);
						page = pageEBook = 1;
						mHandler.postDelayed(getData, 500);						
					}
				}else {

					mHandler.postDelayed(getData, 500);						
				}
			}
			
		}
		// Runs for every click, including the back button, and recolors from subject_type.
		setSubjectTextColor(subject_type);
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main thread and the adapter calls below happen on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// resource list loaded
			case 10011:
				// Cleared on any list reply, even an empty one, so the next bottom swipe can
				// request again.
				loadingMore = false;
				// the tab whose sepId (1 to 3) went with the request
				int replyType = TYPE_SUBJECT_COACH - 1 + msg.arg1;
				
				// When the flag is set, the list that allResourceList currently points to is
				// emptied before new rows are added; after the first reply, that list is one of
				// the tab caches.
				if (allResourceListClearFlag) {
					if (allResourceList != null) {						
						allResourceList.clear();
					}
				}
				// A null body or null data skips the append, but the rebind check and the dialog
				// dismissal below still run.
				mResourceBean = (ResourceBean)msg.obj;
				if (mResourceBean != null && mResourceBean.data != null) {					
					resourceList = mResourceBean.data.records;
					// Results are appended to the list of the tab the request was sent for,
					// whichever tab is selected when the reply arrives.
					switch (replyType) {
					// Example: a reply with arg1 of 2 gives 101 - 1 + 2 = 102, the open class
					// case.
					case TYPE_SUBJECT_COACH:
						if (resourceList != null) {							
							allSubjectCoachResourceList.addAll(resourceList);
						}
						allResourceList = allSubjectCoachResourceList;
						break;
						
					case TYPE_OPEN_CLASS:
						if (resourceList != null) {							
							allOpenClassResourceList.addAll(resourceList);
						}
						allResourceList = allOpenClassResourceList;
						break;
						
					case TYPE_E_BOOK:
						if (resourceList != null) {							
							allEBookResourceList.addAll(resourceList);
						}
						allResourceList = allEBookResourceList;
						break;
	
					default:
						break;
					}
				}
				// If the reply has no data, the adapter is pointed at whatever allResourceList
				// already held. A reply for another tab than the selected one leaves the grid.
				if (replyType == subject_type) {
					// The adapter keeps a reference to the tab list itself, so later appends show
					// up after the next notifyDataSetChanged.
					resourceAdapter.setmList(allResourceList);
					resourceAdapter.notifyDataSetChanged();
				}
				// Nulling after dismissing makes getData build a fresh dialog for the next
				// request.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;

			// resource types loaded
			case 10014:
				// Kept in resourceTypeList; nothing else changes on this reply.
				mResourceTypeBean = (ResourceTypeBean)msg.obj;
				if (mResourceTypeBean != null && mResourceTypeBean.data != null) {					
					resourceTypeList = mResourceTypeBean.data.records;
				}
				
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Binds the grid to whatever list setmList last received and reads it live rather than copying
	 * it, so callers must call notifyDataSetChanged after changing that list.
	 */
	private class ResourceCenterAdapter extends BaseAdapter{
		
		private int adapterSize = 5;
		private List<ResourceBean.Data.Resource> mList;
		private ResourceCenterAdapter(int adapterSize) {
			this.adapterSize = adapterSize;
		}
		
		public void setmList(List<ResourceBean.Data.Resource> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView is only reached for positions below getCount, so mList is non-null here. A
			// null entry in the list leaves the row as it was inflated or recycled.
			final ResourceBean.Data.Resource resource = mList.get(position);
			ViewHolder vh;
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.resource_center_list_item, null);
				vh.resource_icon = (ImageView) convertView.findViewById(R.id.resource_icon);
				vh.resource_name = (TextView) convertView.findViewById(R.id.resource_name);
				vh.resource_content = (TextView) convertView.findViewById(R.id.resource_content);
				vh.resource_share_btn = (Button) convertView.findViewById(R.id.resource_share_btn);
				vh.resource_download_btn = (Button) convertView.findViewById(R.id.resource_download_btn);
				vh.resource_play_btn = (ImageButton) convertView.findViewById(R.id.resource_play_btn);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (resource != null) {
				// Rows with a snapshot URL show the loading animation until the loader reports
				// start, failure, completion or cancellation; rows without one get a plain white
				// drawable.
				if(resource.media_snapshot_url != null && !"".equals(resource.media_snapshot_url)){
					// The cast below needs R.anim.loading to inflate to an AnimationDrawable; any
					// other drawable type throws ClassCastException.
					vh.resource_icon.setImageResource(R.anim.loading);
					// Each bind keeps its own drawable, and the listener callbacks act on the
					// drawable of the row they were created for.
					final AnimationDrawable animationDrawable = (AnimationDrawable) vh.resource_icon.getDrawable();
				loader.displayImage(resource.media_snapshot_url, 
						vh.resource_icon, options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								animationDrawable.start();
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
								animationDrawable.stop();
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
								animationDrawable.stop();
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								animationDrawable.stop();
							}
						});
				}else
				vh.resource_icon.setImageDrawable(getResources().getDrawable(R.drawable.white));
				vh.resource_name.setText(resource.name);
				// paly_count is converted with String.valueOf and a fixed text suffix is appended.
				vh.resource_content.setText(new StringBuilder(String.valueOf(resource.paly_count)).append("次播放").toString());
				// Listeners are replaced on every bind, so a recycled row acts on the resource it
				// now shows, not the one it showed before.
				vh.resource_play_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Types 3, 5 and 6 start the image viewer intent, type 1 hands media_url
						// to SystemPlay.playVideo, and any other type does nothing.
						if(resource.file_type_dsid == 3 || resource.file_type_dsid == 6 || resource.file_type_dsid == 5){

							Intent i = new Intent("com.sollario.parent.action.intent.CLASSDYNAMICPHOTO");
							// The viewer gets a one-item list built from media_url.
							i.putStringArrayListExtra("com.sollario.teacher.IMAGES", new ArrayList<String>(Arrays.asList(resource.media_url)));
							if (i != null) {
								startActivity(i);	
							}
							
						}else if (resource.file_type_dsid == 1) {
							// play the video in an external player
							Log.d(TAG, "resource.media_url == " + resource.media_url);
							SystemPlay.playVideo(mContext, resource.media_url);
						}
					}
				});
				vh.resource_share_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The share call is given mHandler, so any reply it posts goes through
						// handleMessage.
						ShareMediaChildrenApi.shareMediaToChildren(mContext, mHandler, resource.id + "");
					}
				});
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView resource_icon;
			TextView resource_name;
			TextView resource_content;
			Button resource_share_btn;
			Button resource_download_btn;
			ImageButton resource_play_btn;
		}
	}
	
	// loads the next page of the current tab when swiping up at the end of the list
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Y positions of the gesture's start and end; yBegin is reset to 0 after each lift.
		float yBegin = 0;
		float yEnd = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yBegin = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				yEnd = event.getY();
				// A smaller Y at lift than at press means the finger moved up, which scrolls the
				// grid toward its end.
				boolean up = (yBegin - yEnd > 0) ? true : false;		
				if (up) {
					// The last item is visible when first visible plus visible count equals the
					// total, for example 5 + 5 = 10 rows. An empty grid gives 0 + 0 = 0 and also
					// counts as the end.
					if ((gridViewFirstVisibleItem+gridViewVisibleItemCount) ==  gridViewTotalItemCount && !loadingMore) {
						Log.d(TAG, "向下滑动到底");
						// With the flag false, the new page is appended to the tab's list rather
						// than replacing it.
						allResourceListClearFlag = false;
						switch (subject_type) {
						case TYPE_SUBJECT_COACH:
							// Example: subject coach on page 1 at the end of its rows, so the
							// counter becomes 2, page becomes 2, and getData asks for page 2 with
							// sepId 1.
							pageSubjectCoach++;
							page = pageSubjectCoach;
							break;
						case TYPE_OPEN_CLASS:
							pageOpenClass++;
							page = pageOpenClass;
							break;
						case TYPE_E_BOOK:
							pageEBook++;
							page = pageEBook;
							break;
						default:
							break;
						}
						// Set before posting, so a second swipe during the 500 ms delay is already
						// blocked.
						loadingMore = true;
						mHandler.postDelayed(getData, 500);
					}else {
							Log.d(TAG, "向下滑动");
					}
				}else {
					Log.d(TAG, "向上滑动");
				}
				yBegin = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				  // If no start was recorded, the first move position serves as the start. A press
				  // exactly at Y 0 is treated the same way.
				  if(yBegin == 0)yBegin = event.getY();  
				break;
			default:
				break;
			}
			// Not consuming the event lets the grid handle its own scrolling and clicks.
			return false;
		}
	};
	/**
	 * Reads sepId, media_name and page when it runs, not when it was posted, so changes made
	 * during the 500 ms delay go into the request. Posting it twice before it runs sends two
	 * requests.
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			// Reuses the dialog if one is still open and otherwise makes a new one, since the list
			// reply nulls it after dismissing.
			if (dialog == null) {
	        	dialog = new SollarioDialog(mContext);
	        	dialog.show();
			}else {
				dialog.show();
			}
			ResourceApi.getResources(mContext, mHandler, 1, sepId, media_name, page, page_size);
		}
	};
}
