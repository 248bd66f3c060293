/*
 * Runs the photo editor's doodle round trip with native graphics, so real bitmaps are decoded,
 * drawn on and compared. A 200×150 white PNG is written to app storage, the editor opens it and
 * hands its path to the sketch activity, and one stroke is drawn and saved. The sketch's result is
 * then fed back to the editor. The test checks that the stroke changed the pixels, that the editor
 * kept one copy in its folder on external storage, and that saving returns that copy's path.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalmetra.sketch.SketchActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Editing a photo before it is published: the doodle pad and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchTest extends TestSupport {

	/** A stroke of the finger across the middle of the view. */
	private static void stroke(View view) {
		// All four events share down time t and are spaced 20 ms apart, so they form one gesture.
		// x moves through 20%, 50% and 80% of the width along the vertical middle, dipping 5 px at
		// the midpoint.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.2f, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y + 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, view.getWidth() * 0.8f, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y, 0));
	}

	@Test
	public void aDoodleSavedFromTheSketchComesBackAsANewPicture() throws Exception {
		File photo = new File(app.getExternalFilesDir(null), "photo.png");
		Bitmap white = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// PNG is lossless, so every pixel stays white and sameAs can later detect any change
			// the stroke made.
			white.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent edit = new Intent(app, ImageMordifyActivity.class).putExtra("mordify_image_url", Uri.fromFile(photo).toString());
		ImageMordifyActivity modify = Robolectric.buildActivity(ImageMordifyActivity.class, edit).setup().get();

		modify.findViewById(R.id.image_doodle_btn).performClick();
		Intent doodle = nextStarted();
		// The editor passes the sketch a plain file path, not the file URI it was given.
		assertEquals(photo.getPath(), doodle.getStringExtra("bitmap_path"));
		SketchActivity sketch = Robolectric.buildActivity(SketchActivity.class, doodle).setup().get();
		View pad = sketch.findViewById(com.zalmetra.sketch.R.id.sketch);
		// the photo is decoded off the main thread and shown half a second later
		waitUntil(() -> sketch.getSnapshot() != null && sketch.getSnapshot().getWidth() == 200);
		stroke(pad);
		sketch.findViewById(com.zalmetra.sketch.R.id.ok).performClick();

		ShadowActivity drawn = shadowOf(sketch);
		assertEquals(Activity.RESULT_OK, drawn.getResultCode());
		File doodled = new File(drawn.getResultIntent().getStringExtra("bitmap_path"));
		Bitmap result = BitmapFactory.decodeFile(doodled.getPath());
		assertEquals(200, result.getWidth());
		// The result keeps the photo's 200 px width but differs from the white bitmap, so the
		// stroke reached the saved pixels.
		assertFalse(result.sameAs(white));

		// back in the editor, which keeps a copy and returns it on save
		shadowOf(modify).receiveResult(doodle, Activity.RESULT_OK, drawn.getResultIntent());
		File copies = new File(Environment.getExternalStorageDirectory(), "sollarioInfo");
		// The editor writes its copy asynchronously, and exactly one file in the folder is
		// expected.
		waitUntil(() -> copies.list() != null && copies.list().length == 1);
		modify.findViewById(R.id.image_save_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		File saved = new File(shadowOf(modify).getResultIntent().getStringExtra("modify_image_result"));
		assertEquals(copies, saved.getParentFile());
		// The returned copy must match the sketch's output pixel for pixel.
		assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(result));
	}
}
