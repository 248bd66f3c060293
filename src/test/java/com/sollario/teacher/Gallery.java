/*
 * Serves as an in-memory image content provider that maps row ids to file paths. A row id is its
 * position in paths plus one, so add, file and query agree on the same numbering. insert names a
 * path in the cache folder after DISPLAY_NAME without creating the file, while delete and update
 * change nothing and return 0.
 */
package com.sollario.teacher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's gallery: the pictures it holds, by row id, with their file in column 1; a new row
 * is a file in the app's cache folder.
 */
public class Gallery extends ContentProvider {
	/**
	 * Index i holds the path of row id i + 1.
	 */
	private final List<String> paths = new ArrayList<String>();

	Uri add(File picture) {
		paths.add(picture.getPath());
		// The id is the list size after appending, so the first picture is …/media/1 and the third
		// is …/media/3.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
	}

	File file(Uri picture) {
		// Subtracts one to undo the numbering; an id past the list's end throws
		// IndexOutOfBoundsException.
		return new File(paths.get((int) ContentUris.parseId(picture) - 1));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Projection, selection and order are ignored, and the cursor always has one row with
		// these two columns.
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_data" });
		long id = ContentUris.parseId(uri);
		rows.addRow(new Object[] { id, paths.get((int) id - 1) });
		return rows;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return add(new File(getContext().getCacheDir(), values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
