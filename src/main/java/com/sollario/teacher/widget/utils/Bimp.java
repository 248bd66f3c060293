package com.sollario.teacher.widget.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos chosen on a publish screen, shared by the screen, its GridAdapter and PhotoActivity.
 * drr holds the file paths (zipped when publishing), bmp the thumbnails at the same indexes, and
 * max how many paths of drr already have their thumbnail in bmp.
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static int max = 0;

	/** Longest side of a thumbnail. */
	private static final int THUMB_SIZE = 480;

	public static void clearData() {
		drr.clear();
		bmp.clear();
		max = 0;
	}

	/**
	 * The picture at path, scaled down by a power of two until its longest side is at most 480.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		return decode(path, THUMB_SIZE);
	}

	/**
	 * The picture at path, scaled down by a power of two until its longest side is at most
	 * maxSide. Throws when the file is missing or is no picture.
	 */
	public static Bitmap decode(String path, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}
}
