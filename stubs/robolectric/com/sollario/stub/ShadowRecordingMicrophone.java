/*
 * Stand-in for the device's microphone and AAC encoder behind android.media.MediaRecorder: a
 * Robolectric shadow (Robolectric's own recorder writes no file). Named per test with
 * @Config(shadows = ShadowRecordingMicrophone.class). On stop it writes silent AAC (ADTS) frames
 * for the time recorded into the output file, as a recording of a quiet room would be.
 */
package com.sollario.stub;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowRecordingMicrophone extends ShadowMediaRecorder {

	/** One silent AAC-LC frame, 44.1 kHz mono, with its ADTS header (1024 samples, about 23 ms). */
	private static final byte[] SILENT_FRAME = { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F,
			(byte) 0xFC, 0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80 };

	private long started;

	@Override
	@Implementation
	protected void start() {
		super.start();
		started = System.currentTimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		long frames = Math.max(1, (System.currentTimeMillis() - started) * 44100 / 1024 / 1000);
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			for (long i = 0; i < frames; i++) {
				out.write(SILENT_FRAME);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
