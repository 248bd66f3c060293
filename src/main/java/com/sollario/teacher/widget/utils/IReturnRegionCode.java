package com.sollario.teacher.widget.utils;

import android.view.View;

import com.sollario.teacher.model.BaseBean;

/**
 * Told which region a RegionSpinner (the view) was set to.
 */
public interface IReturnRegionCode {
	public void resultCode(View view, BaseBean.Data.Bean code);
}
