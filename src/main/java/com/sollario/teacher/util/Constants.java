package com.sollario.teacher.util;

import android.content.Context;

import com.sollario.teacher.net.RestClient;

public class Constants {

	/** The stored account of the signed-in user; per-user settings keys start with it. */
	public static String getUserId(Context context) {
		return PreferenceUtils.getPrefString(context, PreferenceConstants.REAL_ACCOUNT, "");
	}

	/** Names the stored user in the requests when nobody has set one since the app started. */
	public static void setHttpHeader(Context context) {
		if (StringUtil.isNullString(RestClient.sUserId)) {
			RestClient.sUserId = getUserId(context);
		}
	}
}
