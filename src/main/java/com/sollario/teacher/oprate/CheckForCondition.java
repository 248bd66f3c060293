package com.sollario.teacher.oprate;

import android.app.Activity;
import android.widget.Toast;

/**
 * Input checks shared by the screens.
 */
public class CheckForCondition {

	/**
	 * Returns false when the number is acceptable: 11 digits starting with 1. Otherwise shows why
	 * in a Toast and returns true.
	 */
	public static boolean checkForPhone(Activity activity, String phone) {
		if (phone == null || phone.trim().length() == 0) {
			Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return true;
		}
		if (!phone.trim().matches("1\\d{10}")) {
			Toast.makeText(activity, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
}
