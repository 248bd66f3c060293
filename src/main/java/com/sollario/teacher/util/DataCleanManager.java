package com.sollario.teacher.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's caches for "清除缓存". Databases and shared preferences are kept, so the user
 * stays signed in.
 */
public class DataCleanManager {

	/**
	 * Empties the internal and external cache folders and every extra folder named in filePaths
	 * (blank names are skipped). The folders themselves stay.
	 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		cleanInternalCache(context);
		cleanExternalCache(context);
		if (filePaths != null) {
			for (String filePath : filePaths) {
				if (filePath != null && filePath.trim().length() > 0) {
					deleteFilesIn(new File(filePath));
				}
			}
		}
	}

	/** /data/data/<package>/cache */
	private static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	/** /mnt/sdcard/Android/data/<package>/cache */
	private static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesIn(context.getExternalCacheDir());
		}
	}

	private static void deleteFilesIn(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFilesIn(file);
			}
			file.delete();
		}
	}
}
