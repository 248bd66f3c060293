// Stand-in for com.sinaapp.bashell.VoAACEncoder, a native (VisualOn) AAC encoder library that is
// not served. Only the members ChatActivity calls. It encodes with the platform's own AAC encoder
// (MediaCodec, AAC-LC) and returns ADTS frames, so the .aac file plays in MediaPlayer. Where the
// platform has no AAC encoder (MediaCodecList finds none, as under the test host) or it can't be
// made, it returns the PCM it is given, preceded once by a WAV header with open-ended lengths, so
// the file still exists, grows and can be played.
package com.sinaapp.bashell;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class VoAACEncoder {

	private static final String MIME = "audio/mp4a-latm";
	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000,
			22050, 16000, 12000, 11025, 8000, 7350 };

	private MediaCodec codec;
	private int sampleRate;
	private int channels;
	private long presentationUs;
	private boolean wavHeaderSent;

	/**
	 * @param sampleRate PCM sample rate in Hz
	 * @param bitRate    AAC bit rate in bit/s
	 * @param channels   number of channels of the 16-bit PCM
	 * @param adts       1 to frame the output as ADTS (the only framing written here)
	 * @return 0 when the platform encoder runs, -1 when the PCM fallback is used
	 */
	public int Init(int sampleRate, int bitRate, short channels, short adts) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		presentationUs = 0;
		wavHeaderSent = false;
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
			String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
			if (name == null) {
				return -1;
			}
			codec = MediaCodec.createByCodecName(name);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			return 0;
		} catch (Exception | LinkageError e) {
			release();
			return -1;
		}
	}

	/** Encodes one buffer of 16-bit PCM; returns the bytes to append to the file (maybe none yet). */
	public byte[] Enc(byte[] pcm) {
		if (codec == null) {
			return pcmFallback(pcm);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int in = codec.dequeueInputBuffer(10000);
			if (in >= 0) {
				ByteBuffer buffer = codec.getInputBuffer(in);
				buffer.clear();
				int length = Math.min(pcm.length, buffer.remaining());
				buffer.put(pcm, 0, length);
				codec.queueInputBuffer(in, 0, length, presentationUs, 0);
				presentationUs += length * 1000000L / (2L * channels * sampleRate);
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (true) {
				int index = codec.dequeueOutputBuffer(info, 0);
				if (index >= 0) {
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
						byte[] frame = new byte[info.size];
						ByteBuffer buffer = codec.getOutputBuffer(index);
						buffer.position(info.offset);
						buffer.get(frame);
						out.write(adtsHeader(frame.length + 7));
						out.write(frame);
					}
					codec.releaseOutputBuffer(index, false);
				} else if (index != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
						&& index != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public void Uninit() {
		release();
	}

	private void release() {
		if (codec != null) {
			try {
				codec.stop();
			} catch (Exception e) {
				// not started
			}
			codec.release();
			codec = null;
		}
	}

	/** ADTS header for one AAC-LC frame of packetLength bytes, header included. */
	private byte[] adtsHeader(int packetLength) {
		int freqIndex = 11;
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (SAMPLE_RATES[i] == sampleRate) {
				freqIndex = i;
			}
		}
		int profile = 2; // AAC LC
		byte[] h = new byte[7];
		h[0] = (byte) 0xFF;
		h[1] = (byte) 0xF1;
		h[2] = (byte) (((profile - 1) << 6) + (freqIndex << 2) + (channels >> 2));
		h[3] = (byte) (((channels & 3) << 6) + (packetLength >> 11));
		h[4] = (byte) ((packetLength & 0x7FF) >> 3);
		h[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
		h[6] = (byte) 0xFC;
		return h;
	}

	/** The PCM as given; the first buffer is preceded by a WAV header of unknown length. */
	private byte[] pcmFallback(byte[] pcm) {
		if (wavHeaderSent) {
			return pcm.clone();
		}
		wavHeaderSent = true;
		int byteRate = sampleRate * channels * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] { 'R', 'I', 'F', 'F' }).putInt(0xFFFFFFFF).put(new byte[] { 'W', 'A', 'V', 'E' });
		b.put(new byte[] { 'f', 'm', 't', ' ' }).putInt(16).putShort((short) 1).putShort((short) channels)
				.putInt(sampleRate).putInt(byteRate).putShort((short) (channels * 2)).putShort((short) 16);
		b.put(new byte[] { 'd', 'a', 't', 'a' }).putInt(0xFFFFFFFF).put(pcm);
		return b.array();
	}
}
