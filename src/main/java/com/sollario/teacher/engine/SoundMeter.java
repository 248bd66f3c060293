package com.sollario.teacher.engine;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Hold-to-record voice notes: records the microphone as AAC into the given file and reports the
 * loudness while recording.
 */
public class SoundMeter {

	/** getMaxAmplitude reaches 32767; divided by this the level runs from 0 to about 12. */
	private static final double AMPLITUDE_STEP = 2700.0;

	private MediaRecorder mRecorder;

	/**
	 * Starts recording into path. Does nothing while a recording is running; a recorder that
	 * cannot start is released, so getAmplitude then reads 0.
	 */
	public void start(String path) {
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			release();
		} catch (RuntimeException e) {
			e.printStackTrace();
			release();
		}
	}

	/** Stops and closes the file. */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop right after start, before any audio arrived: the file is left empty.
				e.printStackTrace();
			}
			release();
		}
	}

	/** The peak level since the previous call, about 0 to 12; 0 when not recording. */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
		}
		return 0;
	}

	private void release() {
		mRecorder.release();
		mRecorder = null;
	}
}
