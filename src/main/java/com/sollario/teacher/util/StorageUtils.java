package com.sollario.teacher.util;

import android.content.Context;

import java.io.File;

/**
 * A named folder of the app's cache, made when missing.
 */
public class StorageUtils {

	public static File getIndividualCacheDirectory(Context context, String cacheDir) {
		File dir = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context),
				cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
