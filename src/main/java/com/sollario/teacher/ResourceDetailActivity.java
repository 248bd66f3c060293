/*
 * Plays one resource's video. onCreate reads the grade_id extra (0 when absent) and requests the
 * detail, and the reply reaching mHandler sizes the SWFPlayer and sets its video path.
 */
package com.sollario.teacher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.sollario.teacher.api.ResourceDetailApi;
import com.sollario.teacher.model.ResponeBase;
import com.sollario.teacher.widget.SWFPlayer;

public class ResourceDetailActivity extends Activity implements View.OnClickListener{
	private static final String TAG = ResourceDetailActivity.class.getSimpleName();
	private SWFPlayer mSWFPlayer;
	private Context mContext;
	private ResponeBase mResponeBase;//视频播放地址模型类
	private int grade_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView; the platform throws if a window feature
		// is requested after content is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		mContext = this;
		setContentView(R.layout.activity_resource_detail);
		mSWFPlayer = (SWFPlayer) findViewById(R.id.resource_detail_webview);
		grade_id = getIntent().getIntExtra("grade_id", 0);
		ResourceDetailApi.getResourceDetail(mContext, mHandler, grade_id);
}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// resource detail loaded; message holds the video path
			case 10016:
				// A null reply or null message leaves the player without a path. Otherwise the
				// player is sized to 1280 by 720 before the path is set.
				mResponeBase = (ResponeBase)msg.obj;
				if (mResponeBase != null && mResponeBase.message != null) {
					mSWFPlayer.setPlayerLayoutParams(1280, 720);
					mSWFPlayer.setVideoPath(mResponeBase.message);
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		
	}
}
