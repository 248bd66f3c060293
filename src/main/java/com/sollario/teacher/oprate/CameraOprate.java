package com.sollario.teacher.oprate;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sollario.teacher.CilentAppApplication;
import com.sollario.teacher.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Camera, gallery, crop and image-viewer intents shared by the screens.
 */
public class CameraOprate {

	/** Request code of a gallery pick; the screens read its result under this code. */
	public static final int SELECT_IMAGE_REQUEST = 1;

	/**
	 * Opens the camera writing its photo to a new picture and returns that picture's Uri (the
	 * camera result carries none). The picture is a new media-store row, or a file in the app's
	 * image folder where there is no media store.
	 */
	public static Uri startPhotoUri(Activity activity, int requestCode) {
		Uri uri = newPicture(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/**
	 * A new picture for the camera or the cropper to write: a new media-store row, or a file in
	 * the app's image folder where there is no media store.
	 */
	private static Uri newPicture(Activity activity) {
		String name = "IMG_" + System.currentTimeMillis() + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = null;
		try {
			uri = activity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (uri == null) {
			File dir = new File(((CilentAppApplication) activity.getApplication()).getImagePath());
			dir.mkdirs();
			uri = Uri.fromFile(new File(dir, name));
		}
		return uri;
	}

	/** Opens the gallery; the chosen picture comes back under request code 1. */
	public static void selectImgIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, SELECT_IMAGE_REQUEST);
	}

	/**
	 * Opens the system cropper on uri with a width:height frame, writing a picture of
	 * width x height to the Uri it returns (the cropper's result seldom carries it). scale lets a
	 * smaller picture be enlarged to that size.
	 */
	public static Uri cropPhoto(Uri uri, Activity activity, int requestCode, int width,
			int height, boolean scale) {
		Uri output = newPicture(activity);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", scale);
		intent.putExtra("scaleUpIfNeeded", scale);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, requestCode);
		return output;
	}

	/** The file path behind a picture Uri, or null when the Uri has none. */
	public static String getRealPathFromURI(Uri uri, Activity activity) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				return column >= 0 ? cursor.getString(column) : null;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Shows the pictures at urls in ImagePagerActivity, opened at position. */
	public static void startImagePagerActivity(Context context, int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putStringArrayListExtra("com.sollario.teacher.IMAGES", urls);
		intent.putExtra("com.sollario.teacher.IMAGE_POSITION", position);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
