/*
 * Declares what a screen offers to attachment code: choosing from a list of attachments, showing
 * the photo window, playing voice notes, and a progress dialog keyed by loading type.
 */
package com.sollario.teacher;

import android.view.View;

import com.sollario.teacher.model.AffixBean;

import java.util.List;

public interface IAffixSelectAction {

	/** 选择附件 */
	public void selectAffixDialog(List<AffixBean> affixBeans);

	
	/**
	 * Opens the photo chooser over the given parent view.
	 */
	public void shoSelectPhotoWindow(View parent);
	
	/** 开始播放语音 */
	public void startPlay(String fileName);

	/** 停止播放语音 */
	public void stopPlay();

	/** 销毁语言播放资源 */
	public void destroyPlay();

	/** 显示进度对话框 */
	public void showProgressDialog(int loadingType, int message);

	/** 消失对话框 */
	public void dismisShowDialog(int loadingType);
	
	/** 设置进度框进度 */
	public void setProgressInfo(int progress);
}
