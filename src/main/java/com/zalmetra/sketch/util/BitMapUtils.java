package com.zalmetra.sketch.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap file helpers of the drawing pad.
 */
public class BitMapUtils {

	/**
	 * Writes the bitmap to path as a PNG, creating missing folders and replacing an existing
	 * file. Returns false for a null bitmap or when the file cannot be written.
	 */
	public static boolean saveToSdCard(String path, Bitmap bitmap) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
